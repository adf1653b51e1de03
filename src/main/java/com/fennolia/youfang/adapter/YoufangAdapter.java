/*
 * Base adapter for paged JSON lists, whose subclasses supply getView. Callers add a page with
 * addAll, which only buffers the rows in temp. notifyDataSetChanged then appends temp to list,
 * clears temp and counts the page in index. hasMore compares the rows implied by index and
 * pagesize against total.
 */
package com.fennolia.youfang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class YoufangAdapter extends BaseAdapter {
	public int total;
	public int index;
	public int pagesize;
	protected List<JSONObject> list;
	protected List<JSONObject> temp;
	protected Context mContext;
	protected LayoutInflater inflater;
	protected int visibleItemCount; 
	protected int visibleLastIndex; 
	protected LinearLayout linearLayout = null; 
	
	public YoufangAdapter() {
	}

	public YoufangAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);

		list = new LinkedList<JSONObject>();
		temp = new LinkedList<JSONObject>();
		total = 0;
		index = 0;
		pagesize = 20;
	}

	public List<JSONObject> getList() {
		return list;
	}
	
	/**
	 * Only list is emptied; temp, index and total keep their values.
	 */
	public void clear() {
		list.clear();
	}

	@Override
	public int getCount() {
		if (list != null && list.size() > 0)
			return list.size();
		else 
			return 0;
	}
	public boolean hasData(){
		return list != null && list.size()>0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * The rows stay invisible to getCount and getView until the next notifyDataSetChanged moves
	 * them into list.
	 */
	public void addAll(List<JSONObject> temp) {
		if (temp != null)
			this.temp.addAll(temp);
	}

	public Boolean hasMore() {
		// With pagesize 20 and total 45, this stays true until index reaches 3 (60 ≥ 45). index
		// counts every notifyDataSetChanged call, including calls with nothing buffered.
		if (index * pagesize >= total)
			return false;
		else
			return true;
	}

	@Override
	public void notifyDataSetChanged() {
		// Merging before super's notify means the view sees the new rows when it redraws.
		list.addAll(temp);
		temp.clear();
		index++;
		super.notifyDataSetChanged();
	}

}
