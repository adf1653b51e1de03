/*
 * Shows a single-choice list of strings taken from a JSON array in the "data" extra, with the
 * optional "title" extra as its header. A tapped entry goes back to the caller as the "data"
 * result extra. The back key and the back button both finish with an empty "data" string, so the
 * caller can tell a cancel only by that emptiness. Every exit uses result code 0 and the same
 * slide-down animation.
 */
package com.fennolia.youfang;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ConditionActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Item strings in adapter order, so the click handler can map a list position back to its
	 * text.
	 */
	private List<String> listData;
	private TextView titleView;

	private String title;
	private String data;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_condition);
		viewUtil.setButtonLister(R.id.back);
		listView = (ListView) findViewById(R.id.list);
		titleView = (TextView) findViewById(R.id.textTitle);
		Intent intent = getIntent();
		listData = new LinkedList<>();
		title = intent.getStringExtra("title");
		// A missing or blank title keeps the layout's default header text.
		if (title != null && !title.equals("")) {
			titleView.setText(title);
		}
		data = intent.getStringExtra("data");
		String[] from = { "Text" };
		int[] to = { R.id.type };
		List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
		JSONArray jsonArray = null;
		// Any exception from parsing is caught and jsonArray stays null, so the screen shows an
		// empty list.
		try {
			jsonArray = new JSONArray(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					// Each element is taken through toString, so a number such as 3 becomes "3"
					// and a nested object becomes its JSON text.
					listData.add(jsonArray.get(i).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Each string is wrapped in a one-key map so SimpleAdapter binds its "Text" value to the
		// R.id.type view of each row.
		for (int i = 0; i < listData.size(); i++) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("Text", listData.get(i));
			list.add(m);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.list_item_condition, from, to);
		// 配置适配器
		listView.setAdapter(adapter);

		// 设置点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击列表项的时候触发的回调方法
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes listData directly because the adapter rows were built from
				// it in the same order.
				String data = listData.get(position);
				Intent mIntent = new Intent();
				mIntent.putExtra("data", data);
				setResult(0, mIntent);
				finish();
				// This is called right after finish so the closing plays the slide-down animation.
				overridePendingTransition(R.anim.no_anim,
						R.anim.out_from_bottom);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent mIntent = new Intent();
			mIntent.putExtra("data", "");
			setResult(0, mIntent);
			finish();
			overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
			break;
		}
		// Returns false for every key, including back after it has already finished the screen.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent mIntent = new Intent();
			mIntent.putExtra("data", "");
			setResult(0, mIntent);
			finish();
			overridePendingTransition(R.anim.no_anim, R.anim.out_from_bottom);
			break;
		}
	}
}
