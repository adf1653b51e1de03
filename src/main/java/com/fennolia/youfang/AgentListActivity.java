/*
 * Lists agents in a pull-to-refresh view filtered by city, region, sex and level. A pull-down
 * clears the adapter and loads from index 0, while a pull-up loads the next page from the current
 * row count; both go through runGetAgentList, whose worker leaves the reply in resString for the
 * handler to append. When needLoadCondition is set, that worker first reads the city from
 * preferences and fetches the region list and the sex and level choices, which the three filter
 * rows hand to ConditionActivity. A picked value returns in onActivityResult, updates its filter
 * and label, and starts a new pull-down.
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
import com.fennolia.youfang.adapter.AgentListAdapter;
import com.fennolia.youfang.dao.AgentListDAO;
import com.fennolia.youfang.util.JSONHelper;
import com.fennolia.youfang.util.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentListActivity extends BaseActivity {
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private AgentListAdapter adapter;
	/**
	 * Formats the last-update label as month-day and hours:minutes.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private AgentListDAO dao;
	/**
	 * Filter values sent to getAgentList: sex and level start as "全部", region as an empty string,
	 * and city is filled by the worker.
	 */
	private String sex,level,region,city;
	/**
	 * JSON strings from the search dictionary, passed to ConditionActivity as its choices; null
	 * until the first condition load parses them.
	 */
	private String dataSex,dataLevel;
	private String resString;
	/**
	 * Region choices as a JSON array with "全部" prepended, so ["A","B"] becomes ["全部","A","B"]; if
	 * the reply is not an array, the raw reply is kept.
	 */
	private String resRegion;
	/**
	 * Set on create and on every pull-down so the worker refetches the city and filter choices
	 * before the list.
	 */
	private boolean needLoadCondition;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1){
			case 1:
				try {
					// Both indicators are completed because the handler cannot tell which
					// direction started the load; this runs before parsing, so a bad reply still
					// ends the spinner.
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					List<JSONObject> temp=JSONHelper.JSONArray(resString);
					// Always appends; the clear that runGetAgentList does for index "0" turns a
					// pull-down into a full replace.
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
		setContentView(R.layout.activity_agent_list);
		viewUtil.setViewLister(R.id.left);
		viewUtil.setViewLister(R.id.relRegion);
		viewUtil.setViewLister(R.id.relSex);
		viewUtil.setViewLister(R.id.relLevel);
		dao=new AgentListDAO();
		sex="全部";
		level="全部";
		region="";
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lineList);
		mPullListView = new PullToRefreshListView(this);
		needLoadCondition=true;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		mPullListView.setLayoutParams(lp);
		linearLayout.addView(mPullListView);
		mPullListView.setPullRefreshEnabled(true);
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView();
		mListView.setSelector(R.drawable.list_selector);
		mListView.setDivider(null);
		adapter = new AgentListAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	        @Override  
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
	        	try{
	        		if(adapter.hasData()){
			        	JSONObject json=adapter.getList().get(position);
			        	String agentid=json.getString("agentid");
			        	String name=json.getString("name").replace("null", "");
			        	String avatarurl =json.getString("avatarurl");
			        }
	        	}catch(JSONException e){
	        		e.printStackTrace();
	        	}
	        }  
	    });
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				setLastUpdateTime();
				needLoadCondition=true;
				Log.i("", "up");
				// Index "0" makes runGetAgentList clear the adapter first.
				runGetAgentList("0", "" + adapter.pagesize);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				setLastUpdateTime();
				// The next page starts at the rows already shown, so 20 loaded rows give index
				// "20".
				runGetAgentList(adapter.getCount()+"","" + adapter.pagesize);
				Log.i("", "down");
			}
		});
		// Runs the first load through the same pull-down listener a user refresh uses.
		mPullListView.doPullRefreshing(true, 500);
	}
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	public void runGetAgentList(final String index,final String pageSize){
		// Clearing on the main thread before the worker starts keeps old rows out of the fresh
		// first page; when offline, the list is still left empty.
		if(index.equals("0")){
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		if(isNetworkConnected()){
					new Thread() {
						@Override
						public void run() {
							if(needLoadCondition){
								// The city is read only when conditions reload, and later loads
								// reuse it; replace removes every "市" character from it.
								city=SharedPreferencesUtil.getValue(AgentListActivity.this, "locCity");
								city=city.replace("市", "");
								resRegion=dao.getDistrict(getUserOrEmpty().getId(),city);
								String restemp=dao.getAgentSearchDic();
								JSONObject jsontemp;
								try {
									jsontemp = JSONHelper.JSONTokener(restemp);
									// A dictionary that fails to parse leaves dataLevel and
									// dataSex at their earlier values.
									dataLevel=jsontemp.getString("level");
									dataSex=jsontemp.getString("sex");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								try {
									JSONArray json=new JSONArray(resRegion);
									JSONArray choices=new JSONArray().put("全部");
									for(int i=0;i<json.length();i++) choices.put(json.get(i));
									resRegion=choices.toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Runs after the condition fetch on the same worker, so the list query
							// uses the city just read.
							resString=dao.getAgentList(city, region, sex, level, index, pageSize);
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.sendToTarget();
						}
					}.start();
		}else{
			Toast.makeText(this, getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT)
	        .show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when ConditionActivity closes without a result; the filters stay.
		if (data == null) return;
		switch (requestCode) {
		// Request codes 1, 2 and 3 match the region, sex and level rows in onClick.
		case 1:
			// An empty selection leaves the filter unchanged. "全部" resets it and restores the
			// placeholder label.
			String region=data.getStringExtra("data");
			if(region.equals("全部")){
				viewUtil.setTextView(R.id.textRegion, "区域");
				this.region="";
				mPullListView.doPullRefreshing(true, 500);
			}else if(!region.equals("")){
				viewUtil.setTextView(R.id.textRegion, region);
				this.region=region;
				mPullListView.doPullRefreshing(true, 500);
			}
			break;
		case 2:
			String sex=data.getStringExtra("data");
			// Unlike region, sex keeps "全部" as its value and sends it to getAgentList as is; level
			// below does the same.
			if(sex.equals("全部")){
				this.sex="全部";
				viewUtil.setTextView(R.id.textSex, "性别");
				mPullListView.doPullRefreshing(true, 500);
			}else if(!sex.equals("")){
				viewUtil.setTextView(R.id.textSex, sex);
				this.sex=sex;
				mPullListView.doPullRefreshing(true, 500);
			}
			break;
		case 3:
			String level=data.getStringExtra("data");
			if(level.equals("全部")){
				this.level="全部";
				viewUtil.setTextView(R.id.textLevel, "级别");
				mPullListView.doPullRefreshing(true, 500);
			}else if(!level.equals("")){
				viewUtil.setTextView(R.id.textLevel, level);
				this.level=level;
				mPullListView.doPullRefreshing(true, 500);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.left:
			this.finish();
			break;
		case R.id.relRegion:
			Intent intent1 = new Intent();   
            intent1.setClass(this, ConditionActivity.class);
            intent1.putExtra("title", "区域");
            // Each row hands ConditionActivity a title and its choices JSON, which is still null
            // if the first condition load has not finished.
            intent1.putExtra("data", resRegion);
            startActivityForResult(intent1,1);
			this.overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		case R.id.relSex:
			Intent intent2 = new Intent();   
            intent2.setClass(this, ConditionActivity.class);
            intent2.putExtra("title", "性别");
            intent2.putExtra("data", dataSex);
            startActivityForResult(intent2,2);
			this.overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		case R.id.relLevel:
			Intent intent3 = new Intent();   
            intent3.setClass(this, ConditionActivity.class);
            intent3.putExtra("title", "级别");
            intent3.putExtra("data", dataLevel);
            startActivityForResult(intent3,3);
			this.overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		default:
			break;
		}
	}
}
