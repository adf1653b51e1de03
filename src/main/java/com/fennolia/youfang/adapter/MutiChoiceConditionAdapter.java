/*
 * Draws each item of the inherited JSON list as a name with a ticked or unticked check image, read
 * from the item's "name" and "isSel".
 */
package com.fennolia.youfang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolia.youfang.R;

import org.json.JSONObject;

/**
 * Rows of the multi-choice picker: each item's "name", with a tick when its "isSel" is true.
 */
public class MutiChoiceConditionAdapter extends YoufangAdapter {

	public MutiChoiceConditionAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, so both the text and the image are set on every call and no
		// earlier row's state leaks through.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_muti_choice, null);
		}
		// A missing "name" shows as empty text, and a missing or non-boolean "isSel" counts as
		// false, so the row is unticked.
		JSONObject json = list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(json.optString("name"));
		((ImageView) convertView.findViewById(R.id.imageCheck))
				.setImageResource(json.optBoolean("isSel") ? R.drawable.check2 : R.drawable.check1);
		return convertView;
	}
}
