/*
 * Shows a paged, pull-to-refresh list of demands; tapping one opens PublishDetailActivity with its
 * "demandid" and "type". Pulling down reloads from index "0" after clearing the adapter, and
 * pulling up asks for the page that starts at the current item count. Both go through
 * runGetDemandList, which fetches on a worker thread, stores the response in resString and posts a
 * message with arg1 = 1. The handler then ends the refresh indicators and appends the parsed
 * items. The first load is started from onCreate by a programmatic pull-down.
 */
package com.fennolia.youfang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.fennolia.youfang.adapter.PublishNewListAdapter;
import com.fennolia.youfang.dao.PublishListDAO;
import com.fennolia.youfang.util.JSONHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishListActivity extends BaseActivity {

	private PublishListDAO dao;
	private String resString;
	private PublishNewListAdapter adapter;
	private PullToRefreshListView mPullListView;
	private ListView mListView;

	/**
	 * Month-day hour:minute pattern, used only for the "last updated" label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				try {
					// The handler does not know whether a pull-down or a pull-up started the
					// request, so it ends both indicators.
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					// Results are always appended. A full reload still replaces the list because
					// runGetDemandList cleared the adapter when the index was "0".
					List<JSONObject> temp = JSONHelper.JSONArray(resString);
					adapter.addAll(temp);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_list);
		viewUtil.setViewLister(R.id.left);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lineList);
		mPullListView = new PullToRefreshListView(this);
		dao = new PublishListDAO();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mPullListView.setLayoutParams(lp);

		linearLayout.addView(mPullListView);
		mPullListView.setPullRefreshEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		mListView = mPullListView.getRefreshableView();
		mListView.setSelector(R.drawable.list_selector);
		mListView.setDivider(null);
		adapter = new PublishNewListAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				JSONObject json;
				try {
					// Reading the adapter's list is skipped when it holds no data, so an empty
					// list never leads to a lookup.
					if (adapter.hasData()) {
						json = adapter.getList().get(position);
						String demandid = json.getString("demandid");
						String type = json.getString("type");
						Intent intent = new Intent();
						intent.setClass(PublishListActivity.this,
								PublishDetailActivity.class);
						intent.putExtra("demandid", demandid);
						intent.putExtra("type", type);
						startActivity(intent);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// 下拉刷新时回调
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				setLastUpdateTime();
				Log.i("", "up");
				// Index "0" asks for the first page, and runGetDemandList clears the list for that
				// index.
				runGetDemandList("0", "" + adapter.pagesize);
			}

			// 上拉加载时回调
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				setLastUpdateTime();
				// The offset is the number of items already shown. With 20 items loaded, index
				// "20" asks for the page that follows them.
				runGetDemandList(adapter.getCount() + "", ""
						+ adapter.pagesize);
				Log.i("", "down");
			}
		});

		// 当第一次进入页面时主动下拉刷新
		mPullListView.doPullRefreshing(true, 500);
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label. setLastUpdateTime always passes the current time, so
		// it gets a formatted value.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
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

	/**
	 * get demand list
	 */
	public void runGetDemandList(final String index, final String pageSize) {
		// Clearing happens on the calling thread before the request starts, so the list empties at
		// once and the response fills an empty adapter.
		if (index.equals("0")) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		if (isNetworkConnected()) {
			new Thread() {

				@Override
				public void run() {
					// Each call starts its own thread, and the response is handed to the handler
					// only through resString and the message.
					resString = dao.getDemandList(getUserOrEmpty().getId(), index,
							pageSize);
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
				}

			}.start();
		} else {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
}
