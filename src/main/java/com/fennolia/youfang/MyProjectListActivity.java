package com.fennolia.youfang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fennolia.youfang.adapter.MyProjectListAdapter;
import com.fennolia.youfang.dao.ProjectDetialDAO;
import com.fennolia.youfang.util.JSONHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's favourite projects. A row opens the project's page; when that page reports with
 * needReload that the favourite was removed, the list is fetched again.
 */
public class MyProjectListActivity extends BaseActivity {

	private ProjectDetialDAO dao;
	private String resString;
	private MyProjectListAdapter adapter;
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
		setContentView(R.layout.activity_my_project_list);
		viewUtil.setViewLister(R.id.left);
		dao = new ProjectDetialDAO();
		list = (ListView) findViewById(R.id.list);
		adapter = new MyProjectListAdapter(this);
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
						intent.setClass(MyProjectListActivity.this, ProjectDetailActivity.class);
						intent.putExtra("projectid", json.getString("projectid"));
						intent.putExtra("projectName", json.getString("name"));
						intent.putExtra("imageurl", json.getString("coverpicurl"));
						startActivityForResult(intent, 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		runGetFavoriteProjectList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getBooleanExtra("needReload", false)) {
			runGetFavoriteProjectList();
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

	public void runGetFavoriteProjectList() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					@Override
					public void run() {
						resString = dao.getFavoriteProjectList(getUser_2().getId());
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
