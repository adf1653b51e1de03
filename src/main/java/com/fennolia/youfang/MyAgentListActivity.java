package com.fennolia.youfang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fennolia.youfang.adapter.MyAgentListAdapter;
import com.fennolia.youfang.dao.AgentDetailDAO;
import com.fennolia.youfang.util.JSONHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's favourite agents. A row opens the agent's page; when that page reports with
 * needReload that the favourite was removed, the list is fetched again.
 */
public class MyAgentListActivity extends BaseActivity {

	private AgentDetailDAO dao;
	private String resString;
	private MyAgentListAdapter adapter;
	private ListView list;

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_agent_list);
		viewUtil.setViewLister(R.id.left);
		dao = new AgentDetailDAO();
		list = (ListView) findViewById(R.id.list);
		adapter = new MyAgentListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// The only row without data is the "no data" placeholder.
					if (adapter.hasData()) {
						JSONObject json = (JSONObject) adapter.getList().get(arg2);
						Intent intent = new Intent();
						intent.setClass(MyAgentListActivity.this, AgentDetailActivity.class);
						intent.putExtra("agentid", json.getString("agentid"));
						intent.putExtra("name", json.getString("name"));
						intent.putExtra("url", json.getString("avatarurl"));
						startActivityForResult(intent, 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		runGetFavoriteAgentList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getBooleanExtra("needReload", false)) {
			runGetFavoriteAgentList();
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

	public void runGetFavoriteAgentList() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					@Override
					public void run() {
						resString = dao.getFavoriteAgentList(getUser_2().getId());
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
}
