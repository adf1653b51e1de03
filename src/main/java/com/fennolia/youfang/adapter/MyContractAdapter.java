/*
 * Lists contacts from JSON entries with "name", "phone" and "pinyin" keys and groups them under
 * letter headers by the first character of "pinyin". A header starts wherever an entry's initial
 * differs from the one before it, so each initial gets one header only if the list is sorted by
 * pinyin. alphaIndexer and sections record where each group starts. The constructor builds them
 * and notifyDataSetChanged rebuilds them, so a change to the list must be followed by
 * notifyDataSetChanged.
 */
package com.fennolia.youfang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolia.youfang.R;

import java.util.HashMap;

import org.json.JSONException;

public class MyContractAdapter extends YoufangAdapter {
    /**
     * Maps each initial to the position of the first entry in its group; if the same initial
     * appears again in a later run, the later position replaces the earlier one.
     */
    public HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

    /**
     * One slot per entry, set only where a group starts and null everywhere else.
     */
    public String[] sections = new String[list.size()];

    public MyContractAdapter(Context mContext) {
        super(mContext);
        for (int i = 0; i < list.size(); i++) {
            try{
                // An entry with an empty "pinyin" goes under "#".
                String currentStr =(list.get(i).getString("pinyin") + "#").substring(0, 1);
                // Example: pinyin values "an", "bo", "bu" and "" give alphaIndexer {a=0, b=1, #=3}
                // and sections [a, b, null, #]. Position 0 is compared with " ", so it always
                // starts a group, and the comparison is case-sensitive.
                String previousStr = (i - 1) >= 0 ? (list
                        .get(i - 1).getString("pinyin") + "#")
                        .substring(0, 1) : " ";
                if (!previousStr.equals(currentStr)) {

                    String name = (list.get(i).getString("pinyin") + "#").substring(0, 1);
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
        super.notifyDataSetChanged();
        // New map and array objects replace the old ones, so references taken before this call
        // keep the old grouping.
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            try{
                String currentStr =(list.get(i).getString("pinyin") + "#").substring(0, 1);
                String previousStr = (i - 1) >= 0 ? (list
                        .get(i - 1).getString("pinyin") + "#")
                        .substring(0, 1) : " ";
                if (!previousStr.equals(currentStr)) {

                    String name = (list.get(i).getString("pinyin") + "#").substring(0, 1);
                    alphaIndexer.put(name, i);
                    sections[i] = name;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_contract, null);
            holder = new ViewHolder();
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try{
            holder.name.setText(list.get(position).getString("name"));
            // show the letter header only on the first entry of each initial
            String currentStr = (list.get(position).getString("pinyin") + "#").substring(0, 1);
            String previousStr = (position - 1) >= 0 ? (list
                    .get(position - 1).getString("pinyin") + "#")
                    .substring(0, 1) : " ";
            if (!previousStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            } else {
                // GONE also removes the header's space on rows that are not the first of their
                // group.
                holder.alpha.setVisibility(View.GONE);
            }
            holder.phone.setText(list.get(position).getString("phone"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {
        TextView alpha;
        TextView name;
        TextView phone;

    }

}
