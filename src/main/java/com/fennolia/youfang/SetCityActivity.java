/*
 * Shows a city list fetched from the server and saves the city the user picks. onCreate wires the
 * list, its adapter and the letter index, then getCityList runs the request on a worker thread,
 * stores the raw reply in res and posts a message with arg1 1. The handler parses that reply on
 * the main thread into name/alpha rows and puts the located city first. Tapping a row only changes
 * curCity and the highlight. Submit runs runSetCity, whose worker writes its reply into the same
 * res and posts arg1 2, where a successful reply updates the cached user and finishes with result
 * code 1.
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
import android.widget.TextView;
import android.widget.Toast;

import com.fennolia.youfang.adapter.SetCitySelectAdapter;
import com.fennolia.youfang.dao.CityListDAO;
import com.fennolia.youfang.dao.SelfSetDAO;
import com.fennolia.youfang.entity.User;
import com.fennolia.youfang.util.JSONHelper;
import com.fennolia.youfang.view.MyLetterListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCityActivity extends BaseActivity {

	/**
	 * Only ever set to true, right before it is put into the success result intent.
	 */
	private boolean needReload;
	private ListView listCity;
	private SetCitySelectAdapter cityAdapter;
	private TextView overlay;
	private MyLetterListView letterListView;
	private CityListDAO dao;
	private OverlayThread overlayThread;

	private String curCity;
	private String locCity;
	/**
	 * Raw server reply shared by both requests: the worker thread writes it just before sending
	 * its message, and the handler reads it after.
	 */
	private String res;
	
	private SelfSetDAO selfSetDAO;
	
	/**
	 * arg1 tells the two replies apart: 1 is the city list, 2 is the answer to a set-city request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1 == 1) {
				loading.dismiss();
				// A null or empty list reply still dismisses the dialog but leaves the list as it
				// was.
				if(res != null && !res.equals("")) {
					try {
						 // Each server object becomes a row of the form {name, alpha}, where name
						 // is its "city" value.
						 List<JSONObject> cityJson = JSONHelper.JSONArray(res);
						 for(JSONObject jsonObject : cityJson) {
							 JSONObject o = new JSONObject();
							 o.put("name", jsonObject.getString("city"));
							 // The section letter is the first character of "pinyin", upper-cased;
							 // a city with an empty pinyin value goes under "#".
							 o.put("alpha", (jsonObject.getString("pinyin") + "#").substring(0,1).toUpperCase());
							 cityAdapter.getList().add(o);
						 }
						 // The located city is added after the loop at index 0, so it stays the
						 // first row whatever order the server rows come in.
						 JSONObject o = new JSONObject();
						 try {
							o.put("name",locCity);
							o.put("alpha", "当前城市");
						 } catch (JSONException e) {
							e.printStackTrace();
						 }
						 cityAdapter.getList().add(0,o);
						 cityAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}else if(msg.arg1 == 2) {
				loading.dismiss();
				try {
					JSONObject json = JSONHelper.JSONTokener(res);
					// getBoolean throws when "success" is absent, so such a reply is only logged
					// and the screen stays open.
					boolean success = json.getBoolean("success");
					if(success) {
						needReload = true;
						Intent aintent = new Intent(SetCityActivity.this, SelfSetActivity.class);
						aintent.putExtra("needReload", needReload);
						
						// Result code 1 marks a saved change; both back paths use 0.
						setResult(1, aintent);
						User user = getUserOrEmpty();
						user.setCity(curCity);
						// The cached region is blanked together with the city change, so a region
						// picked under the old city is not kept.
						user.setRegion("");
						getApp().setUser(user);
						finish();
					}else{
						String message = json.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_city);
        
        overlay = (TextView) findViewById(R.id.overlay);
        
        viewUtil.setViewLister(R.id.imageBack);
        viewUtil.setViewLister(R.id.submit);
        
        Intent intent = getIntent();
        // curCity may be null here; runSetCity refuses null, "" and the text "null", so submitting
        // without a pick sends nothing.
        curCity = intent.getStringExtra("data");
        
        listCity = (ListView) findViewById(R.id.city_list);
        
        listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position also counts the located-city row at index 0, so tapping it selects
				// locCity.
				JSONObject city = cityAdapter.getList().get(position);
				try {
					curCity = city.getString("name");
					cityAdapter.currentCity = curCity;
					cityAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
        
        cityAdapter = new SetCitySelectAdapter(this);
        cityAdapter.currentCity = curCity;
        listCity.setAdapter(cityAdapter);
        
        letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		overlayThread = new OverlayThread();
        
        dao = new CityListDAO();
        selfSetDAO = new SelfSetDAO();
        // The shared map must already hold a "locCity" entry; a missing key makes this toString
        // call fail.
        locCity = getMap().get("locCity").toString();
        getCityList();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent mIntent = new Intent();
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
				// Leaving by this button saves nothing on the server; it hands back the current
				// pick as "city" and also keeps it under "preCity" in the shared map.
				mIntent.putExtra("city", curCity);
				getMap().put("preCity", curCity);
				setResult(0, mIntent);
				finish();
				break;
			case R.id.submit:
				runSetCity();
				break;
		}
	}
	
	public void getCityList() {
		// While the dialog shows, the call is skipped entirely, so no second request overlaps the
		// first.
		if(!loading.isShowing()){
			loading.show();
			new Thread(){
				public void run() {
					res = dao.getCityList();
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
				};
			}.start();
			
		}
	}
	
	public void runSetCity() {
		// Offline, only the toast appears and no request is made.
		if(isNetworkConnected())
		{
			if(curCity != null && !curCity.equals("") && !curCity.equals("null") && !loading.isShowing()){
				loading.show();
				new Thread(){
					public void run() {
						// The request uses the cached user's id together with the currently
						// selected curCity.
						res = selfSetDAO.setCity(getUserOrEmpty().getId(), curCity);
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
	
	
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// alphaIndexer maps a letter to a list position; a letter that has no cities returns
			// null and is ignored.
			if(cityAdapter.alphaIndexer.get(s) != null){
				int position = cityAdapter.alphaIndexer.get(s);
				listCity.setSelection(position);
				// sections is indexed by list position, so the overlay shows the section name of
				// the row jumped to.
				overlay.setText(cityAdapter.sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide first means rapid letter changes keep restarting the
				// delay instead of stacking several hides.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}
	
	
	
	/**
	 * Posted through handler, so run() happens on the main thread and may touch the overlay view.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

}
