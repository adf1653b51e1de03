package com.fennolia.youfang;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fennolia.youfang.adapter.YoufangAdapter;
import com.fennolia.youfang.util.JSONHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of the user's favourites from the server. A row opens its page; when that page reports
 * with needReload that the favourite was removed, the list is fetched again.
 */
public abstract class FavoriteListActivity extends BaseActivity {
	/**
	 * The worker thread writes this before it sends the message, and the main thread reads it only
	 * in the handler.
	 */
	private String resString;
	private YoufangAdapter adapter;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there. arg1 1 means the
	 * fetch has finished.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					// The reply replaces the rows shown, so a reload does not append to them.
					List<JSONObject> temp = JSONHelper.JSONArray(resString);
					adapter.clear();
					adapter.addAll(temp);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/** The favourites, a JSON array, as the server replies. */
	protected abstract String getFavorites(String uid);

	/** The intent that opens the page of a row's item. */
	protected abstract Intent openItem(JSONObject json) throws JSONException;

	/** Shows the layout's list of favourites and fetches them. */
	protected void showList(int layout, YoufangAdapter listAdapter) {
		setContentView(layout);
		viewUtil.setViewLister(R.id.left);
		adapter = listAdapter;
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// The only row without data is the "no data" placeholder.
					if (adapter.hasData()) {
						// Request code 1 is not checked on return. Only the needReload extra
						// decides a reload.
						startActivityForResult(openItem(adapter.getList().get(position)), 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		runGetFavorites();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getBooleanExtra("needReload", false)) {
			runGetFavorites();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left:
			finish();
			break;
		default:
			break;
		}
	}

	public void runGetFavorites() {
		if (isNetworkConnected()) {
			// While the dialog is showing a fetch is already running, so a second call starts
			// none.
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					@Override
					public void run() {
						// A logged-out user sends the empty user's id rather than failing here.
						resString = getFavorites(getUserOrEmpty().getId());
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			// Without a network nothing is fetched and the rows shown stay.
			Toast.makeText(this, getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
}
