/*
 * Binds agent JSON entries into the same row layout the user's agent list uses: avatar, sex icon,
 * name, level and phone. No empty-state row is built here and getCount is inherited. Rows are
 * reused through a ViewHolder kept in the view's tag, and each field is read in its own try block,
 * so a missing key leaves only that field unchanged.
 */
package com.fennolia.youfang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fennolia.youfang.R;
import com.fennolia.youfang.util.DisplayUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishAgentListAdapter extends YoufangAdapter {

    public PublishAgentListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row with a holder is reused; a new row or one without a tag is inflated and
        // given a holder.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder == null) {
            convertView = inflater.inflate(R.layout.list_item_my_agent, null);
            holder = new ViewHolder();
            holder.imageHeader = (ImageView) convertView.findViewById(R.id.imageHeader);
            holder.imageSex = (ImageView) convertView.findViewById(R.id.imageSex);
            holder.textName = (TextView) convertView.findViewById(R.id.textName);
            holder.textLevel = (TextView) convertView.findViewById(R.id.textLevel);
            holder.textPhone = (TextView) convertView.findViewById(R.id.textPhone);
            convertView.setTag(holder);
        }
        JSONObject json = list.get(position);
        try {
            // Every "null" substring is removed from the name; phone and level are shown as
            // received.
            holder.textName.setText(json.getString("name").replace("null", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            holder.textPhone.setText(json.getString("phone"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            holder.textLevel.setText(json.getString("level"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String header = json.getString("avatarurl");
            // The avatar is only loaded for a URL that is neither empty nor "null", with memory
            // and disk caching and 4dp rounded corners.
            if (!header.equals("null") && !header.equals("")) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(mContext, 4)))
                        .build();
                ImageLoader.getInstance().displayImage(header, holder.imageHeader, options);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String sex = json.getString("sex");
            // A JSON null sex hides the icon.
            if (json.isNull("sex")) {
                holder.imageSex.setVisibility(View.INVISIBLE);
            } else {
                holder.imageSex.setVisibility(View.VISIBLE);
                // Any non-null value other than the male string shows the female icon.
                if (sex.equals("男")) {
                    holder.imageSex.setImageResource(R.drawable.male);
                } else {
                    holder.imageSex.setImageResource(R.drawable.female);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Fields whose key was missing keep whatever the recycled row showed before.
        return convertView;
    }

    private class ViewHolder {
        ImageView imageHeader;
        ImageView imageSex;
        TextView textName;
        TextView textLevel;
        TextView textPhone;
    }

}
