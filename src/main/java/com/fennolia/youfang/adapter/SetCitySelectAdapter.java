/*
 * Lists cities grouped by their "alpha" field, showing a letter header on the first row of each
 * group and a check mark on the row whose name equals currentCity. alphaIndexer and sections are
 * rebuilt from the list after every data change. Grouping compares each row only with the row
 * before it, so rows must arrive ordered with equal letters adjacent.
 */
package com.fennolia.youfang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolia.youfang.R;

import java.util.HashMap;

import org.json.JSONException;

public class SetCitySelectAdapter extends YoufangAdapter {
	/**
	 * Maps each letter to the position of the first row that carries it; for alphas A, A, B it
	 * holds A→0 and B→2.
	 */
	public HashMap<String, Integer> alphaIndexer;
	/**
	 * Has the same length as the list, with a letter only at each group start and null elsewhere;
	 * for A, A, B it is [A, null, B].
	 */
	public String[] sections;
	public String currentCity;

	public SetCitySelectAdapter(Context mContext) {
		super(mContext);
		alphaIndexer = new HashMap<String, Integer>();
		// The base constructor has just created an empty list, so the index built here is empty.
		// Rows added later are indexed in notifyDataSetChanged.
		sections = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			try {
				String currentStr = list.get(i).getString("alpha");
				// Position 0 is compared against " ", so the first row always opens a group unless
				// its own letter is " ".
				String previousStr = (i - 1) >= 0 ? list.get(i - 1).getString("alpha") : " ";
				if (!previousStr.equals(currentStr)) {
					String name = list.get(i).getString("alpha");
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// super must run first because it moves the buffered rows into list. Indexing before it
		// would miss the newly added page.
		super.notifyDataSetChanged();
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			try {
				String currentStr = list.get(i).getString("alpha");
				String previousStr = (i - 1) >= 0 ? list.get(i - 1).getString("alpha") : " ";
				if (!previousStr.equals(currentStr)) {
					String name = list.get(i).getString("alpha");
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class ViewHolder {
		TextView alpha;
		TextView name;
		ImageView imageCheck;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_setcity, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.imageCheck = (ImageView) convertView.findViewById(R.id.imageCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			holder.name.setText(list.get(position).getString("name"));
			String currentStr = list.get(position).getString("alpha");
			String previousStr = (position - 1) >= 0 ? list.get(position - 1).getString("alpha") : " ";
			if (!previousStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			// currentCity is public and set from outside. While it is null, equals returns false
			// and no row is checked.
			if (list.get(position).getString("name").equals(currentCity)) {
				holder.imageCheck.setVisibility(View.VISIBLE);
			} else {
				holder.imageCheck.setVisibility(View.INVISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
