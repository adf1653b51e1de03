package com.fennolia.youfang.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolia.youfang.R;
import com.fennolia.youfang.util.ViewUtil;

import org.json.JSONObject;

/**
 * Lists the user's favourite projects (cover and name); like the agents' list, it shows a single
 * "no data" row when the list is empty.
 */
public class MyProjectListAdapter extends MyAgentListAdapter {
    private ViewUtil viewUtil;

    public MyProjectListAdapter(Context mContext) {
        super(mContext);
        // The context must be an Activity, or this cast throws.
        viewUtil = new ViewUtil((Activity) mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no data the parent draws its "no data" row.
        if (!hasData()) {
            return super.getView(position, convertView, parent);
        }
        // A fresh row is inflated each time, so a reused placeholder view never becomes a project
        // row.
        View view = inflater.inflate(R.layout.list_item_my_project, null);
        JSONObject json = list.get(position);
        ((TextView) view.findViewById(R.id.textName)).setText(json.optString("name").replace("null", ""));
        viewUtil.loadImageViewByUrlForCircle((ImageView) view.findViewById(R.id.imageCover),
                json.optString("coverpicurl"), 0);
        return view;
    }
}
