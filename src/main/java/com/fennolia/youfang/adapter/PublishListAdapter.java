/*
 * Binds each JSON row of the inherited list to a row of list_item_publish, showing a buy or rent
 * listing depending on the row's "type" field. getView reuses recycled rows through a ViewHolder
 * kept in the view's tag. It then fills the region, date, house type, contract marker and the
 * price and property block from that row's JSON. Each field is read in its own try block, so a
 * missing or mistyped key leaves only that field unset and the fields after it are still filled.
 */
package com.fennolia.youfang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolia.youfang.R;
import com.fennolia.youfang.util.DataFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishListAdapter extends YoufangAdapter {
	public PublishListAdapter(Context mContext) {
		super(mContext);
	}
	/**
	 * Caches the child views of one inflated row, so findViewById runs once per layout rather than
	 * on every bind.
	 */
	private class ViewHolder {
		TextView textType;
		TextView labProperty;
		TextView textProperty;
		TextView labTotalPrices;
		TextView textTotalPrices;
		TextView textHouseType;
		TextView	textRegion;
		TextView	textDate;
		TextView	labPayType;
		TextView	textPayType;
		TextView 	isContract;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A non-null convertView was inflated by this method earlier and carries its holder as its
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_publish, null);
			holder = new ViewHolder();
			holder.textDate = (TextView) convertView.findViewById(R.id.textDate);
			holder.textType = (TextView) convertView.findViewById(R.id.textType);
			holder.labProperty = (TextView) convertView.findViewById(R.id.labProperty);
			holder.textProperty = (TextView) convertView.findViewById(R.id.textProperty);
			holder.labTotalPrices = (TextView) convertView.findViewById(R.id.labTotalPrices);
			holder.textTotalPrices = (TextView) convertView.findViewById(R.id.textTotalPrices);
			holder.textHouseType = (TextView) convertView.findViewById(R.id.textHouseType);
			holder.textRegion = (TextView) convertView.findViewById(R.id.textRegion);
			holder.labPayType = (TextView) convertView.findViewById(R.id.labPayType);
			holder.textPayType = (TextView) convertView.findViewById(R.id.textPayType);
			holder.isContract=(TextView) convertView.findViewById(R.id.isContract);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsonObject = list.get(position);
		try {
			// A JSON null reads back from getString as the text "null", so it is compared as a
			// string and replaced by "不限".
			if(!jsonObject.getString("demandarea").equals("null"))
				holder.textRegion.setText(jsonObject.getString("demandarea"));
			else
				holder.textRegion.setText("不限");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			holder.textDate.setText(DataFormat.formatDate(jsonObject.getString("inputdate"), "yyyy-MM-dd  HH:mm"));
		} catch (JSONException e1) {
			e1.printStackTrace();
			}
		try {
			// The replace call also strips any "null" text that appears inside a value which is
			// not itself "null".
			if(!jsonObject.getString("housetype").equals("null"))
			holder.textHouseType.setText(jsonObject.getString("housetype").replace("null", ""));
			else
				holder.textHouseType.setText("不限");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			boolean iscontract=jsonObject.getBoolean("iscontract");
			// INVISIBLE keeps the marker's space in the layout. Both states are set because a
			// recycled row keeps the visibility its previous row left.
			if(iscontract)
				holder.isContract.setVisibility(View.VISIBLE);
			else 
				holder.isContract.setVisibility(View.INVISIBLE);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// Only the string "1" selects the buy layout, and every other value goes to the rent
			// branch. If "type" is missing, the throw skips this whole block.
			if(jsonObject.getString("type").equals("1"))
			{
				holder.textType.setText("买房");
				holder.textType.setBackgroundResource(R.drawable.btn_red_back_4);
				holder.labProperty.setText("属性");
				holder.textProperty.setText(jsonObject.getString("propertykind").replace("null", ""));
				holder.labTotalPrices.setText("总价");
				int min=jsonObject.getInt("pricemin");
				int max=jsonObject.getInt("pricemax");
				String totalprice="";
				// The min of 0 is checked before the max limit. So min 0, max 300 gives "300万元以下";
				// min 200, max 2000000 gives "200万元以上"; and min 100, max 300 gives "100-300万元".
				if(min==0)
					totalprice=max+"万元以下";
				else if(max>1000000)
					totalprice=min+"万元以上";
				else
					totalprice=min+"-"+max+"万元";
				holder.textTotalPrices.setText(totalprice);
				// The pay-type views are hidden here and shown again in the rent branch. Both
				// states must be set because recycled rows keep the previous row's visibility.
				holder.labPayType.setVisibility(View.GONE);
				holder.textPayType.setVisibility(View.GONE);	
			}else
			{
				holder.textType.setText("租房");
				holder.textType.setBackgroundResource(R.drawable.btn_blue_back_4);
				holder.labProperty.setText("类型");
				holder.textProperty.setText(jsonObject.getString("renttype").replace("null", ""));
				holder.labTotalPrices.setText("租金");
				int min=jsonObject.getInt("pricemin");
				int max=jsonObject.getInt("pricemax");
				String totalprice="";
				// These are the same three cases as the buy branch, with a monthly unit: min 0,
				// max 3000 gives "3000元/月以下".
				if(min==0)
					totalprice=max+"元/月以下";
				else if(max>1000000)
					totalprice=min+"元/月以上";
				else 
					totalprice=min+"-"+max+"元/月";
				holder.textTotalPrices.setText(totalprice);
				holder.labPayType.setVisibility(View.VISIBLE);
				holder.textPayType.setVisibility(View.VISIBLE);
				holder.textPayType.setText(jsonObject.getString("paytype").replace("null", ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	

}
