/*
 * Picks and saves a district within a city. The city comes from the "city" extra and the current
 * region from "data". onCreate calls runGetDistrict, whose worker thread fetches the district list
 * into strDistrict and sends arg1 1. The handler parses it as a JSON array and gives it to the
 * adapter. Tapping a row sets region and its highlight. Submit runs runSetRegion, whose worker
 * writes its reply into the same strDistrict and sends arg1 2; on success the cached user's region
 * is updated and the screen finishes with result code 1. Both back paths return result code 0 with
 * needReload.
 */
package com.fennolia.youfang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fennolia.youfang.adapter.SetRegionSelectAdapter;
import com.fennolia.youfang.dao.SelfSetDAO;
import com.fennolia.youfang.entity.User;
import com.fennolia.youfang.util.JSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetRegionActivity extends BaseActivity {
	private String city;
	private String region;
	
	private SelfSetDAO selfSetDAO;
	/**
	 * One field holds both replies: the district list and then the save answer, each read by the
	 * handler right after its message.
	 */
	private String strDistrict;
	
	
	private ListView listView;
	private SetRegionSelectAdapter adapter;
	
	private boolean needReload;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1) {
				case 1:
					loading.dismiss();
					try {
						// A reply that isn't a JSON array throws here; the broad catch only logs
						// it, so the list keeps its previous content.
						JSONArray jsonArray = new JSONArray(strDistrict);
						if(jsonArray != null) {
							// The whole array is replaced, not merged, so each load shows only the
							// districts of this reply.
							adapter.jsonArray = jsonArray;
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					loading.dismiss();
					try {
						JSONObject json = JSONHelper.JSONTokener(strDistrict);
						// A save reply without "success" is logged and ignored; the screen stays
						// open.
						boolean success = json.getBoolean("success");
						if(success) {
							needReload = true;
							Intent aintent = new Intent(SetRegionActivity.this, SelfSetActivity.class);
							aintent.putExtra("needReload", needReload);
							
							// Result code 1 on success differs from the 0 returned by both back
							// paths.
							setResult(1, aintent);
							User user = getUserOrEmpty();
							user.setRegion(region);
							getApp().setUser(user);
							finish();
						}else{
							String message = json.getString("message");
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						}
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
        setContentView(R.layout.activity_set_region);
        
        viewUtil.setViewLister(R.id.imageBack);
        viewUtil.setViewLister(R.id.submit);
        
        Intent intent = getIntent();
        city = intent.getStringExtra("city");
        // region starts as the passed-in value, so submitting without tapping a row resends it if
        // it is non-blank.
        region = intent.getStringExtra("data");
        
        listView = (ListView)findViewById(R.id.list);
        adapter = new SetRegionSelectAdapter(this);
        adapter.currentRegion = region;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The selected region is the string form of the adapter's item at the tapped
				// position.
				region = adapter.getItem(position).toString();
				adapter.currentRegion = region;
				adapter.notifyDataSetChanged();
			}
        });
        
        selfSetDAO = new SelfSetDAO();
        
        needReload = false;
        
        // The district list is requested as soon as the screen is built.
        runGetDistrict();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent mIntent = new Intent();
			// needReload is still false on these paths, since a successful save finishes the
			// screen itself.
			mIntent.putExtra("needReload", needReload);
			setResult(0, mIntent);

			finish();
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imageBack:
				Intent mIntent = new Intent();
				mIntent.putExtra("needReload", needReload);
				setResult(0, mIntent);
				finish();
				break;
			case R.id.submit:
				runSetRegion();
				break;
		}
	}
	
	public void runSetRegion() {
		if(isNetworkConnected())
		{
			// Null, empty or "null" regions are never sent, and a request while the dialog shows
			// is skipped.
			if(region != null && !region.equals("") && !region.equals("null") && !loading.isShowing()){
				loading.show();
				new Thread(){
					public void run() {
						strDistrict = selfSetDAO.setRegion(getUserOrEmpty().getId(), region);
						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					}
				}.start();
			}
			
		}
		else
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	public void runGetDistrict() {
		if(isNetworkConnected())
		{
			// If the dialog is already showing, the list is not requested and nothing retries it.
			if(!loading.isShowing()){
				loading.show();
				new Thread(){
					public void run() {
						strDistrict = selfSetDAO.getDistrict("0",city);
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
			
		}
		else
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	

}
