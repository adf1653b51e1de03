/*
 * Shows one project's detail page in a WebView and lets the user like, unlike, favorite,
 * unfavorite and share it. Each toggle button starts a worker thread that calls the DAO, stores
 * the reply and posts a numbered message to the handler. The handler parses that JSON on the main
 * thread and flips the matching icon, label and flag. The hasCol and hasPri flags decide which
 * request a tap sends, and itemid names the favorite record that a removal targets. The loading
 * dialog serves as a busy lock, and needReload is handed back to the caller when the page closes.
 */
package com.fennolia.youfang;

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

import com.fennolia.youfang.dao.ProjectDetialDAO;
import com.fennolia.youfang.global.Config;
import com.fennolia.youfang.util.JSONHelper;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailActivity extends BaseActivity {
	private ProjectDetialDAO dao;
	private ImageView imgCollection, imgPrise;
	private TextView labCollection, labPrise;
	/**
	 * id is the project id from the launching intent; itemid names the user's favorite record and
	 * is sent by runDelFavorite; resString is written by the worker threads and read by the
	 * handler.
	 */
	private String id, projectName, imageurl, resString, itemid;
	private WebView proDetial;
	/**
	 * hasCol and hasPri mirror the server state and pick the request in onClick; needReload
	 * becomes true only after a favorite is removed and false after one is added, and is returned
	 * through setResult.
	 */
	private boolean hasCol, hasPri, needReload;
	/**
	 * One share controller serves both the share content and the login callbacks forwarded from
	 * onActivityResult.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Results arrive here on the main thread, keyed by msg.arg1: 1 like, 2 favorite, 3 initial
	 * state, 4 remove favorite, 5 remove like. The initial state comes with its message, as it can
	 * run beside another task; the other cases read the shared resString, so it must hold the
	 * reply of the task that posted this message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					// Each worker assigns resString before calling sendToTarget, so the handler
					// sees that worker's reply.
					JSONObject res = JSONHelper.JSONTokener(resString);
					// getBoolean throws JSONException if "success" is absent or not a boolean; the
					// catch only logs, so the icon, label and flag stay as they were.
					Boolean success = res.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "点赞成功",
								Toast.LENGTH_SHORT).show();
						imgPrise.setImageResource(R.drawable.p_prise1);
						hasPri = true;
						labPrise.setText("已点赞");
					} else {
						// On failure the server's own "message" text is shown as is.
						String message = res.getString("message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 2:
				loading.dismiss();
				try {
					JSONObject res = JSONHelper.JSONTokener(resString);
					Boolean success = res.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "收藏成功",
								Toast.LENGTH_SHORT).show();
						imgCollection.setImageResource(R.drawable.p_col1);
						hasCol = true;
						// Adding the favorite back clears a reload request left by an earlier
						// removal on this page.
						needReload = false;
						// The returned "data" becomes itemid, so a later removal targets the
						// record just created.
						itemid = res.getString("data");
						labCollection.setText("已收藏");
					} else {
						String message = res.getString("message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// There is no loading.dismiss here, because runProjectDetailOpr never shows the
			// dialog.
			case 3:
				try {
					JSONObject res = JSONHelper.JSONTokener((String) msg.obj);
					Boolean canheart = res.getBoolean("canheart");
					// itemid is read before either flag, so a reply without "itemid" throws and
					// neither button state is applied.
					itemid = res.getString("itemid");
					// Only a false value changes the UI; true leaves the defaults set in onCreate.
					if (!canheart) {
						imgPrise.setImageResource(R.drawable.p_prise1);
						labPrise.setText("已点赞");
						hasPri = true;
					}
					// If canheart was false but "canfavorite" is missing, the liked state is
					// already shown and the favorite state stays at its default.
					Boolean canfavorite = res.getBoolean("canfavorite");
					if (!canfavorite) {
						imgCollection.setImageResource(R.drawable.p_col1);
						labCollection.setText("已收藏");
						hasCol = true;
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
						Toast.makeText(getApplicationContext(), "删除成功",
								Toast.LENGTH_SHORT).show();
						imgCollection.setImageResource(R.drawable.p_col);
						hasCol = false;
						// Setting this makes the back key and the left button report to the caller
						// that the list should reload.
						needReload = true;
						labCollection.setText("收藏");
					} else {
						String message = res.getString("message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				loading.dismiss();

				try {
					JSONObject res = JSONHelper.JSONTokener(resString);
					Boolean success = res.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "取消成功",
								Toast.LENGTH_SHORT).show();
						imgPrise.setImageResource(R.drawable.p_prise);
						hasPri = false;
						labPrise.setText("点赞");
					} else {
						String message = res.getString("message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_detail);
		// These registrations route taps on the four views to onClick.
		viewUtil.setViewLister(R.id.left);
		viewUtil.setViewLister(R.id.btnCollection);
		viewUtil.setViewLister(R.id.btnPrise);
		viewUtil.setViewLister(R.id.btnShare);
		imgCollection = (ImageView) findViewById(R.id.imgCollection);
		imgPrise = (ImageView) findViewById(R.id.imgPrise);
		labCollection = (TextView) findViewById(R.id.labCollection);
		labPrise = (TextView) findViewById(R.id.labPrise);
		
		Intent intent = getIntent();
		// A missing extra leaves the field null, and it then goes into the URLs and requests as
		// is.
		id = intent.getStringExtra("projectid");
		projectName = intent.getStringExtra("projectName");
		imageurl = intent.getStringExtra("imageurl");
		proDetial = (WebView) findViewById(R.id.proDetial);
		proDetial.getSettings().setJavaScriptEnabled(true);
		// A logged-in user's id goes into the page URL; otherwise userid is 0. For example,
		// project 42 and user 7 give Config.webUrl +
		// "Home/ProjectDetailsAndroid?projectid=42&userid=7".
		if (isLogin()) {
			proDetial.loadUrl(Config.webUrl
					+ "Home/ProjectDetailsAndroid?projectid=" + id
					+ "&userid=" + getUserOrEmpty().getId());
		} else {
			proDetial.loadUrl(Config.webUrl
					+ "Home/ProjectDetailsAndroid?projectid=" + id
					+ "&userid=0");
		}
		// Both branches return true, so the WebView never navigates by itself: same-site links are
		// reloaded here and all others are handed to an external viewer.
		proDetial.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isSiteUrl(url)) {
					view.loadUrl(url);
				} else {
					try {
						// If no app can handle the link, the exception is only logged and the tap
						// does nothing.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
		// Page scripts reach toAgent through a global object named FangJiaKe.
		proDetial.addJavascriptInterface(new WebAppInterface(
				ProjectDetailActivity.this), "FangJiaKe");
		proDetial.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The dialog is dismissed once the page reports full progress.
				if(newProgress==100){
					loading.dismiss();
				}
			}
		});
		// The DAO must exist before runProjectDetailOpr, whose worker thread uses it.
		dao = new ProjectDetialDAO();
		initShare();
		// The flags start false so that handler case 3 only has to set them true.
		hasCol = false;
		hasPri = false;
		needReload = false;

		initShare();
		runProjectDetailOpr();
	}
	/**
	 * Compares scheme and host (ignoring case) and port with Config.webUrl, ignoring path and
	 * query. If neither URL gives a port, both ports are -1 and match, while "http" against
	 * "https" fails. If Config.webUrl has no scheme or host, every link counts as external.
	 */
	private boolean isSiteUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri site = Uri.parse(Config.webUrl);
		Uri target = Uri.parse(url);
		return site.getScheme() != null && site.getHost() != null
				&& site.getScheme().equalsIgnoreCase(target.getScheme())
				&& site.getHost().equalsIgnoreCase(target.getHost())
				&& site.getPort() == target.getPort();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set but the event is not consumed, so super still handles the back key and
		// the activity closes normally.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent aintent = new Intent(this, MyProjectListActivity.class);
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Fetches whether the user may still like or favorite the project. When offline it only shows
	 * a toast, and both buttons keep their default state.
	 */
	public void runProjectDetailOpr() {
		if (isNetworkConnected()) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					// This calls getUserOrEmpty().getId() without checking isLogin(), unlike the page
					// load in onCreate.
					String state = dao
							.getProjectDetailOpr(getUserOrEmpty().getId(), id);

					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					msg.obj = state;
					msg.sendToTarget();
				}
			};
			thread.start();
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override  
	 protected void onActivityResult(int requestCode, int resultCode, Intent data){  
		 super.onActivityResult(requestCode, resultCode, data);  
		 // Only request codes that belong to a registered login handler get a handler back; all
		 // others yield null and are ignored.
		 UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;  
		 if(ssoHandler != null){  
		     ssoHandler.authorizeCallBack(requestCode, resultCode, data);  
		 }  
	 } 
	
	/**
	 * Registers the login and share handlers for each platform on the shared controller; the
	 * second chat handler is switched to circle posts with setToCircle.
	 */
	private void initShare(){
		
		UMWXHandler wxHandler = new UMWXHandler(ProjectDetailActivity.this,Config.weixin_appid,Config.weixin_appSecret);  
	    wxHandler.addToSocialSDK();
	    
	 // 添加微信朋友圈  
	    UMWXHandler wxCircleHandler = new UMWXHandler(ProjectDetailActivity.this,Config.weixin_appid,Config.weixin_appSecret);  
	    wxCircleHandler.setToCircle(true);  
	    wxCircleHandler.addToSocialSDK();
	    
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(ProjectDetailActivity.this, Config.qq_appid,
				Config.qq_appkey);
		qqSsoHandler.addToSocialSDK();  
	    
		mController.getConfig().setSsoHandler(new SinaSsoHandler()); 
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());  
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(ProjectDetailActivity.this,Config.qq_zone_appid,Config.qq_zone_appkey);  
		qZoneSsoHandler.addToSocialSDK();  
	}
	
	/**
	 * Builds one content object per platform, each with the same link and the image from imageurl,
	 * and sets each on the controller. The circle post uses Content as its title. The QZone text
	 * has the url appended, so "Garden" and link U give "GardenU".
	 */
	private void initShareData(String title,String Content ,String url){
						// 设置微信好友的分享内容和title
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareContent(Content);
		weixinContent.setShareImage(new UMImage(ProjectDetailActivity.this, imageurl));
		mController.setShareMedia(weixinContent);
		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(Content);
		circleMedia.setTargetUrl(url);
		// 设置朋友圈title
		circleMedia.setTitle(Content);
		circleMedia.setShareImage(new UMImage(ProjectDetailActivity.this, imageurl));
		mController.setShareMedia(circleMedia);

		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(Content);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(new UMImage(ProjectDetailActivity.this, imageurl));
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);

		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(Content+url);
		qzone.setTargetUrl(url);
		qzone.setTitle(title);
		UMImage img=new UMImage(ProjectDetailActivity.this, imageurl);
		qzone.setShareImage(img);
		mController.setShareMedia(qzone);

		// 设置腾讯微博分享内容
		TencentWbShareContent tenWB = new TencentWbShareContent();
		tenWB.setShareContent(Content);
		tenWB.setShareImage(new UMImage(ProjectDetailActivity.this, imageurl));
		tenWB.setTitle(title);
		tenWB.setTargetUrl(url);
		mController.setShareMedia(tenWB);

		SinaShareContent sinaShare = new SinaShareContent();
		sinaShare.setShareContent(Content);
		sinaShare.setTitle(title);
		sinaShare.setShareImage(new UMImage(ProjectDetailActivity.this, imageurl));
		sinaShare.setTargetUrl(url);
		mController.setShareMedia(sinaShare);
		
	}
	@Override
	public void onClick(View view) {
		// Each button toggles: when the flag is set it sends the removal request, otherwise the
		// add request.
		switch (view.getId()) {
		case R.id.left:
			Intent aintent = new Intent(this, MyProjectListActivity.class);
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent);
			finish();
			break;
		case R.id.btnCollection:
			if (hasCol)
				runDelFavorite();
			else
				runFavoriteTask();
			break;
		case R.id.btnPrise:
			if (hasPri)
				runDelHeartTask();
			else
				runHeartTask();
			break;
		case R.id.btnShare:
			// The shared link always uses userid=0 rather than the current user's id.
			initShareData("哟房", projectName, Config.webUrl
					+ "Home/ProjectDetailsAndroid?projectid=" + id
					+ "&userid=0");

			// 是否只有已登录用户才能打开分享选择页
			mController.openShare(this, false);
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

		/** Open the agent detail page; id is "agentid_name_url" */
		@JavascriptInterface
		public void toAgent(String id) {
			// The split is on every underscore, so "12_A_x_y.jpg" yields agentid "12", name "A"
			// and url "x", and the rest is dropped. An empty id still yields one element, so
			// arr[0] is always present.
			String arr[]=id.split("_");
			Intent intent = new Intent();
			intent.putExtra("agentid", arr[0]);
			if(arr.length>1)
			intent.putExtra("name", arr[1]);
			if(arr.length>2)
			intent.putExtra("url", arr[2]);
			intent.setClass(ProjectDetailActivity.this, AgentDetailActivity.class);
			startActivity(intent);
		}
	}

	
	 public void runDelHeartTask() {
			if (isNetworkConnected()) {
				// While a request is in flight the dialog is showing, so further taps are ignored
				// until the handler dismisses it.
				if (!loading.isShowing()) {
					loading.show();
					Thread thread = new Thread() {
						@Override
						public void run() {
							// The current user's id is sent in both the first and third arguments.
							resString = dao.delHeartTask(getUserOrEmpty()
									.getId(), id, getUserOrEmpty().getId());
							Message msg = handler.obtainMessage();
							msg.arg1 = 5;
							msg.sendToTarget();
						}
					};
					thread.start();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
			}
		}
	 public void runDelFavorite() {
			if (isNetworkConnected()) {
				if (!loading.isShowing()) {
					loading.show();
					Thread thread = new Thread() {
						@Override
						public void run() {
							// itemid comes from handler case 3 or case 2; if neither has set it,
							// null is sent.
							resString = dao.delFavorite(getUserOrEmpty()
									.getId(), itemid);
							Message msg = handler.obtainMessage();
							msg.arg1 = 4;
							msg.sendToTarget();
						}
					};
					thread.start();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
			}
		}
	public void runFavoriteTask() {
		// Only the favorite action checks login. A logged-out user is sent to LoginActivity and no
		// request is made.
		if(!isLogin()){
				Intent intent = new Intent();
				intent.setClass(this,LoginActivity.class);
				startActivity(intent); 
		}else{
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				Thread thread = new Thread() {
					@Override
					public void run() {
						// On reply, handler case 2 stores the returned id in itemid.
						resString = dao.favoriteTask(getUserOrEmpty()
								.getId(), id, getUserOrEmpty().getId());

						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					}
				};
				thread.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
		}
	}
	public void runHeartTask() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				Thread thread = new Thread() {
					@Override
					public void run() {
						// The reply is handled by case 1, which marks the project as liked on
						// success.
						resString = dao.heartTask(getUserOrEmpty()
								.getId(), id, getUserOrEmpty().getId());
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				};
				thread.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}
}
