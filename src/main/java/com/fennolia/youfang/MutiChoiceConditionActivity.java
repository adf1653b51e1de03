/*
 * A multi-select picker. It shows the strings of a JSON array from the "data" extra and pre-ticks
 * those named in "hasSelect", a "、"-separated list. It returns the edited selection as one
 * "、"-joined string. Each row is a JSONObject with "name" and "isSel" held by
 * MutiChoiceConditionAdapter; a tap flips isSel and adds the name to resData or removes it. Submit
 * returns resData, while the back key and back button return the original "hasSelect" unchanged.
 * Every exit uses result code 0.
 */
package com.fennolia.youfang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolia.youfang.adapter.MutiChoiceConditionAdapter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MutiChoiceConditionActivity extends BaseActivity {

	private ListView listView;
	private TextView titleView;

	private String title;
	private String data;
	/**
	 * The running selection. It starts as the incoming "hasSelect" value, and names are appended
	 * in tap order: "A、B" becomes "A、B、C" after tapping C.
	 */
	private String resData;

	private MutiChoiceConditionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_muti_choice_condition);
		viewUtil.setButtonLister(R.id.back);
		viewUtil.setButtonLister(R.id.submit);
		listView = (ListView) findViewById(R.id.list);
		titleView = (TextView) findViewById(R.id.textTitle);
		Intent intent = getIntent();
		adapter = new MutiChoiceConditionAdapter(this);
		title = intent.getStringExtra("title");
		if (title != null && !title.equals("")) {
			titleView.setText(title);
		}
		data = intent.getStringExtra("data");
		resData = intent.getStringExtra("hasSelect");

		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Used only to pre-tick rows, matching whole names exactly.
		Set<String> set = new HashSet<String>();
		if (resData != null && !resData.equals("")) {
			String[] temp = resData.split("、");
			for (String s : temp) {
				set.add(s);
			}
		}
		if (jsonArray != null) {
			List<JSONObject> list = new LinkedList<JSONObject>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					// A row is ticked only when its exact text appears as one of the "hasSelect"
					// parts.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("name", jsonArray.get(i).toString());
					if (set.contains(jsonArray.get(i).toString())) {
						jsonObject.put("isSel", true);
					} else {
						jsonObject.put("isSel", false);
					}
					list.add(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			adapter.addAll(list);
			adapter.notifyDataSetChanged();
		}
		listView.setAdapter(adapter);
		// 设置点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击列表项的时候触发的回调方法
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The flag is written into the object returned by getList, and
				// notifyDataSetChanged then redraws the row with its new state.
				JSONObject json = adapter.getList().get(position);
				String name = "";
				boolean isSel = false;
				try {
					name = json.getString("name");
					isSel = json.getBoolean("isSel");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (isSel) {
					try {
						json.put("isSel", false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Drops the name itself from the "、"-separated picks; a longer name that
					// contains it stays.
					List<String> names = new LinkedList<String>(Arrays.asList(resData.split("、")));
					// remove(Object) drops only the first equal entry; for example, "A、B、C" minus
					// B gives "A、C".
					names.remove(name);
					resData = TextUtils.join("、", names);
				} else {
					try {
						json.put("isSel", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// With no earlier selection the first pick is stored without a leading
					// separator.
					if (resData != null && !resData.equals("")) {
						resData += "、" + name;
					} else {
						resData = name;
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Leaving without submitting hands back the selection the picker was opened with.
			Intent mIntent = new Intent();
			mIntent.putExtra("data", getIntent().getStringExtra("hasSelect"));
			setResult(0, mIntent);
			finish();
			overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent mIntent = new Intent();
			mIntent.putExtra("data", getIntent().getStringExtra("hasSelect"));
			setResult(0, mIntent);
			finish();
			overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
			break;
		case R.id.submit:
			Intent mIntent1 = new Intent();
			// resData can be null here if no "hasSelect" was given and nothing was ever ticked.
			mIntent1.putExtra("data", resData);
			setResult(0, mIntent1);
			finish();
			overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
			break;
		}
	}
}
