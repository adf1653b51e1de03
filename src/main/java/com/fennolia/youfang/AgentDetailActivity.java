/*
 * Loads an agent's profile page into a WebView keyed by agentid and, on a worker thread, fetches
 * the agent's phone number and favorite status, which the handler applies on the main thread. The
 * favorite button adds or removes depending on hasCol, and both requests leave their reply in
 * resString for the same handler, which updates the icon, label, itemid and needReload. needReload
 * goes back to the caller as the result of both the back key and the left button. Page scripts can
 * open a project screen through the toProject bridge.
 */
package com.fennolia.youfang;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolia.youfang.dao.AgentDetailDAO;
import com.fennolia.youfang.global.Config;
import com.fennolia.youfang.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an agent profile page in a WebView and lets the user favorite, message or call the agent.
 * Network results come back through resString (the detail with its message) and are read on the
 * main thread by the handler.
 */
public class AgentDetailActivity extends BaseActivity {
	private WebView agentDetial;
	private AgentDetailDAO dao;
	private String agentid;
	/**
	 * Id of the favorite record, taken from canFavorite on load or from the add reply's "data";
	 * runDelFavorite sends it to remove the favorite.
	 */
	private String itemid;
	private String resString;
	private String name;
	private String phone;
	private String imageURL;
	/**
	 * Written by the detail worker before it posts message 1: "0" means not favorited, any other
	 * value is used as the existing favorite's id.
	 */
	private String canFavorite;
	private ImageView imgCollection;
	private TextView labCollection;
	/**
	 * Picks the favorite button's action: true removes through itemid, false adds.
	 */
	private boolean hasCol;
	/**
	 * Returned to the caller on leaving; set true after a removal and false after an add.
	 */
	private boolean needReload;
	/**
	 * Dispatches on msg.arg1: 1 is detail loaded, 2 is favorite added, 4 is favorite removed.
	 * The detail comes with its message, as it can run beside a favorite request; the favorite
	 * workers write the shared resString right before posting.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				try {
					// If reading "phone" throws a JSONException, the favorite check below is
					// skipped too, so the button stays in its add state.
					JSONObject json = JSONHelper.JSONTokener((String) msg.obj);
					phone = json.getString("phone");
					// The worker wrote canFavorite before sending this message, so its value is
					// visible here.
					if(!canFavorite.equals("0")){
						itemid=canFavorite;
						labCollection.setText("       已收藏");
						imgCollection.setImageResource(R.drawable.p_col1);
						hasCol=true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// Dismissing first lets runFavoriteagent's isShowing guard pass again even when
				// the reply fails to parse.
				loading.dismiss();
				try {
					JSONObject json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT)
								.show();
						imgCollection.setImageResource(R.drawable.p_col1);
						hasCol=true;
						needReload=false;
						// The new favorite's id comes back in "data" and is kept for a later
						// removal.
						itemid=json.getString("data");
						labCollection.setText("       已收藏");
					} else {
						String message = json.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				loading.dismiss();

				try {
					JSONObject res = JSONHelper.JSONTokener(resString);
					Boolean success = res.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT)
								.show();
						imgCollection.setImageResource(R.drawable.p_col);
						labCollection.setText("       收藏");
						hasCol=false;
						needReload=true;
					} else {
						String message = res.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
			}
		};
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_detail);
		viewUtil.setViewLister(R.id.left);
		viewUtil.setViewLister(R.id.btnPhone);
		viewUtil.setViewLister(R.id.btnMsg);
		viewUtil.setViewLister(R.id.btnCollection);
		imgCollection = (ImageView) findViewById(R.id.imgCollection);
		labCollection = (TextView) findViewById(R.id.labCollection);
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		agentid = intent.getStringExtra("agentid");
		imageURL = intent.getStringExtra("url");
		if (name != null && !name.equals("null")) {
			viewUtil.setTextView(R.id.name, name);
		}
		agentDetial = (WebView) findViewById(R.id.agentDetial);
		// JavaScript is needed by the page and by the FangJiaKe bridge added next, which lets page
		// scripts call toProject.
		agentDetial.getSettings().setJavaScriptEnabled(true);
		agentDetial.addJavascriptInterface(new WebAppInterface(this), "FangJiaKe");
		agentDetial.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isSiteUrl(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
		// Logged-out users are sent to the page as userid 0.
		if (this.isLogin()) {
			agentDetial
					.loadUrl(Config.webUrl + "Home/AgentDetailsAndroid?userid="
							+ getUserOrEmpty().getId() + "&&agentid=" + agentid);
		} else {
			agentDetial
					.loadUrl(Config.webUrl + "Home/AgentDetailsAndroid?userid="
							+ 0 + "&&agentid=" + agentid);
		}
		agentDetial.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					loading.dismiss();
				}
			}
		});
		// Starts in the add state until message 1 reports an existing favorite.
		hasCol=false;
		dao = new AgentDetailDAO();
		// runGetAgentDetail calls getUserOrEmpty().getId() even when not logged in, on a worker thread.
		runGetAgentDetail();
	}

	/**
	 * Compares scheme and host ignoring case and the port exactly; Uri.getPort gives -1 when no
	 * port is written, so a URL that spells out its default port does not match one that omits it.
	 * A null url, or one without scheme or host, is never on-site.
	 */
	private boolean isSiteUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri site = Uri.parse(Config.webUrl);
		return target.getScheme() != null
				&& target.getScheme().equalsIgnoreCase(site.getScheme())
				&& target.getHost() != null
				&& target.getHost().equalsIgnoreCase(site.getHost())
				&& target.getPort() == site.getPort();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets result code 1 with needReload before super handles back, so the back key reports
		// the same result as the left button; the intent's target class only carries the extra.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent aintent = new Intent(this, MyProjectListActivity.class);
			aintent.putExtra("needReload", needReload);
			this.setResult(1, aintent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left:
			Intent aintent = new Intent(this, MyProjectListActivity.class);
			aintent.putExtra("needReload", needReload);
			this.setResult(1, aintent);
			this.finish();
			break;
		case R.id.btnCollection:
			if (this.isLogin()) {
				if (hasCol) {
					runDelFavorite();
				} else {
					runFavoriteagent();
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.btnMsg:
			if (this.isLogin()) {
				Intent intent = new Intent(this, ChatActivity.class);
				// The chat id is the agent id with "_1" appended, so agent "42" becomes "42_1".
				intent.putExtra("userId", agentid + "_1");
				intent.putExtra("username", name);
				intent.putExtra("avatarurl", imageURL);
				startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.btnPhone:
			Intent intent2 = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phone));
			this.startActivity(intent2);
			break;
		default:
			break;
		}
	}

	private class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * Splits the id on underscores: "12_Name_pic" gives projectid 12, projectName Name and
		 * imageurl pic, while a plain "12" sends only the projectid; parts past the third are
		 * ignored. The WebView calls this on a background thread, not the main thread.
		 */
		@JavascriptInterface
		public void toProject(String id) {

			String[] arr = id.split("_");
			Intent intent = new Intent();
			intent.putExtra("projectid", arr[0]);
			if (arr.length > 1) {
				intent.putExtra("projectName", arr[1]);
			}
			if (arr.length > 2) {
				intent.putExtra("imageurl", arr[2]);
			}
			intent.setClass(AgentDetailActivity.this,
					ProjectDetailActivity.class);
			AgentDetailActivity.this.startActivity(intent);
		}
	}

	/**
	 * Ignores the tap while the loading dialog is up, so one favorite request runs at a time until
	 * the handler's case 4 dismisses it; the worker fills resString before posting.
	 */
	public void runDelFavorite() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					@Override
					public void run() {
						resString = dao.delFavorite(getUserOrEmpty().getId(), itemid);
						Message msg = handler.obtainMessage();
						msg.arg1 = 4;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Same guard and flow as runDelFavorite, posting case 2 with the add reply in resString.
	 */
	public void runFavoriteagent() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					@Override
					public void run() {
						resString = dao.userfavoriteagent(getUserOrEmpty().getId(),
								agentid);
						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Runs the detail and favorite-status requests one after the other on a single worker, then
	 * posts case 1. Offline, only a toast shows, so phone stays unset and the button stays in its
	 * add state.
	 */
	public void runGetAgentDetail() {
		if (isNetworkConnected()) {
			new Thread() {
				@Override
				public void run() {
					String detail = dao.getAgentDetail(getUserOrEmpty().getId(), agentid);
					canFavorite=dao.canFavorite(getUserOrEmpty().getId(), agentid);
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.obj = detail;
					msg.sendToTarget();
				}
			}.start();
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT)
					.show();
		}
	}
}
