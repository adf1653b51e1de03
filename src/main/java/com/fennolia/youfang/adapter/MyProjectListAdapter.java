package com.fennolia.youfang.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolia.youfang.R;
import com.fennolia.youfang.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's favourite projects (cover and name) and shows a single "no data" row when the
 * list is empty.
 */
public class MyProjectListAdapter extends YoufangAdapter {
    ViewUtil viewUtil;

    public MyProjectListAdapter(Context mContext) {
        super(mContext);
        viewUtil = new ViewUtil((Activity) mContext);
    }

    @Override
    public int getCount() {
        // one row for the "no data" placeholder when the list is empty
        if (!(list != null && list.size() > 0)) {
            return 1;
        } else {
            return list.size();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (!hasData()) {
            convertView = inflater.inflate(R.layout.list_item_nodata, null);
        } else {
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder == null) {
                convertView = inflater.inflate(R.layout.list_item_my_project, null);
                holder = new ViewHolder();
                holder.imageCover = (ImageView) convertView.findViewById(R.id.imageCover);
                holder.textName = (TextView) convertView.findViewById(R.id.textName);
                convertView.setTag(holder);
            }
            JSONObject json = list.get(position);
            try {
                holder.textName.setText(json.getString("name").replace("null", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                viewUtil.loadImageViewByUrlForCircle(holder.imageCover, json.getString("coverpicurl"), 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView imageCover;
        TextView textName;
    }
}
