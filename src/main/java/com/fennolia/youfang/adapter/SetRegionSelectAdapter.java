/*
 * Lists the names in a JSON array of districts and marks the one equal to currentRegion with a
 * visible check.
 */
package com.fennolia.youfang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennolia.youfang.R;

import org.json.JSONArray;

/**
 * The districts of a city, by name; the current region shows its tick.
 */
public class SetRegionSelectAdapter extends BaseAdapter {
	/**
	 * Both public fields are set directly by the caller, who must then call notifyDataSetChanged
	 * for the list to redraw.
	 */
	public JSONArray jsonArray = new JSONArray();
	/**
	 * When it is null or matches no name, no row is ticked, since equals never matches null.
	 */
	public String currentRegion;
	private LayoutInflater inflater;

	public SetRegionSelectAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// optString gives an empty string for a missing or out-of-range index instead of throwing.
		return jsonArray.optString(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_region, null);
		}
		String name = jsonArray.optString(position);
		((TextView) convertView.findViewById(R.id.name)).setText(name);
		// INVISIBLE rather than GONE keeps the check's space, so names stay aligned. Both states
		// are set on every call because rows are recycled.
		convertView.findViewById(R.id.imageCheck).setVisibility(name.equals(currentRegion) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
