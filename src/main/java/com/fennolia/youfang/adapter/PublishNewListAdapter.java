/*
 * Shows "new publish" rows from the inherited list in list_item_publish_new, or a single
 * list_item_nodata row when the list is empty. getCount reports 1 for an empty list, so the
 * ListView calls getView once and gets back the no-data view. For a real row, getView fills the
 * date, region, house type, budget, property kind and area. It treats the text "null" or an empty
 * value (for area, "0") as "不限", then chooses a buy or rent icon set and a fitment field from
 * "type". Each field sits in its own try block, so one bad key skips only that field.
 */
package com.fennolia.youfang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolia.youfang.R;
import com.fennolia.youfang.util.DataFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishNewListAdapter extends YoufangAdapter {
	public PublishNewListAdapter(Context mContext) {
		super(mContext);
	}
	
	/**
	 * Unlike the base class, which returns 0, this returns 1 for an empty list to make room for
	 * the placeholder row. Calling getItem(0) in that state would throw from list.get.
	 */
	@Override
	public int getCount() {
		if (list != null && list.size()>0)
			return list.size();
		else 
			return 1;
	}
	private class ViewHolder {
		TextView textDate;
		TextView textPrice;
		TextView textProperty;
		TextView textArea;
		TextView textFitment;
		TextView	textRegion;
		TextView	textHouseType;
		TextView	labFitment;
		ImageView iconPrice;
		ImageView iconProperty;
		ImageView iconArea;
		ImageView iconFitment;
		ImageView iconRegion;
		ImageView iconHouseType;
		ImageView imageType;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The no-data view is inflated fresh each time and gets no tag, which the holder check
		// below relies on.
		if(!hasData())
		{
			return inflater.inflate(R.layout.list_item_nodata, null);
		}else
		{		
			ViewHolder holder = null;
			// A recycled view may be the untagged no-data view. So a null tag, as well as a null
			// convertView, leads to inflating a fresh row layout.
			if (convertView != null)
				holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				convertView = inflater.inflate(R.layout.list_item_publish_new, null);
				holder = new ViewHolder();
				holder.textDate = (TextView) convertView.findViewById(R.id.textDate);
				holder.textPrice = (TextView) convertView.findViewById(R.id.textPrice);
				holder.textProperty= (TextView) convertView.findViewById(R.id.textProperty);
				holder.textArea= (TextView) convertView.findViewById(R.id.textArea);
				holder.textFitment= (TextView) convertView.findViewById(R.id.textFitment);
				holder.textRegion= (TextView) convertView.findViewById(R.id.textRegion);
				holder.textHouseType= (TextView) convertView.findViewById(R.id.textHouseType);
				holder.labFitment= (TextView) convertView.findViewById(R.id.labFitment);
				
				holder.iconPrice = (ImageView) convertView.findViewById(R.id.iconPrice);
				holder.iconProperty = (ImageView) convertView.findViewById(R.id.iconProperty);
				holder.iconArea = (ImageView) convertView.findViewById(R.id.iconArea);
				holder.iconFitment = (ImageView) convertView.findViewById(R.id.iconFitment);
				holder.iconRegion = (ImageView) convertView.findViewById(R.id.iconRegion);
				holder.iconHouseType = (ImageView) convertView.findViewById(R.id.iconHouseType);
				
				holder.imageType=(ImageView) convertView.findViewById(R.id.imageType);
				convertView.setTag(holder);
			} 
			final JSONObject jsonObject = list.get(position);
			
			try {
				// getString returns a JSON null as the text "null", and an empty string is treated
				// the same way. Both show "不限".
				if(jsonObject.getString("demandarea").equals("null")||jsonObject.getString("demandarea").equals(""))
				{
					holder.textRegion.setText("不限");
				}else
				{
					holder.textRegion.setText(jsonObject.getString("demandarea"));
				}
			} catch (JSONException e1) {
					e1.printStackTrace();
				}
			try {
				holder.textDate.setText(DataFormat.formatDate(jsonObject.getString("inputdate"), "yyyy-MM-dd  HH:mm"));
			} catch (JSONException e1) {
					e1.printStackTrace();
				}
			try {
				if(jsonObject.getString("housetype").equals("null")||jsonObject.getString("housetype").equals(""))
					{
					holder.textHouseType.setText("不限");
					}else
					{
						holder.textHouseType.setText(jsonObject.getString("housetype"));
					}
			} catch (JSONException e1) {
					e1.printStackTrace();
				}
			try {
				if(jsonObject.getString("budget").equals("null")||jsonObject.getString("budget").equals(""))
				{
					holder.textPrice.setText("不限");
				}else
				{
					holder.textPrice.setText(jsonObject.getString("budget"));
				}
			} catch (JSONException e1) {
					e1.printStackTrace();
				}
			try {
				if(jsonObject.getString("propertykind").equals("null")||jsonObject.getString("propertykind").equals(""))
				{
					holder.textProperty.setText("不限");
				}else
				{
					holder.textProperty.setText(jsonObject.getString("propertykind"));
				}
			} catch (JSONException e1) {
					e1.printStackTrace();
				}
			try {
				// Area uses "0", not an empty string, as its second "no value" marker.
				if(jsonObject.getString("area").equals("null")||jsonObject.getString("area").equals("0"))
				{
					holder.textArea.setText("不限");
				}else
				{
					holder.textArea.setText(jsonObject.getString("area"));
				}
			} catch (JSONException e1) {
					e1.printStackTrace();
				}
			try {
				
				// Only "1" selects the a-drawable icons, the mai3 badge and the housekind field
				// under a "类型" label. Any other type gets the b-drawable icons, zu3, and the
				// fitment field under "装修". Every icon and the label are set in both branches
				// because recycled rows keep the previous row's images.
				if (jsonObject.getString("type").equals("1")) {
					holder.iconPrice.setImageResource(R.drawable.a01);
					holder.iconProperty.setImageResource(R.drawable.a03);
					holder.iconArea.setImageResource(R.drawable.a02);
					holder.iconFitment.setImageResource(R.drawable.a06);
					holder.iconRegion.setImageResource(R.drawable.a05);
					holder.iconHouseType.setImageResource(R.drawable.a04);
					holder.labFitment.setText("类型");
					if(jsonObject.getString("housekind").equals("null")||jsonObject.getString("housekind").equals(""))
					{
						holder.textFitment.setText("不限");
					}else
					{
						holder.textFitment.setText(jsonObject.getString("housekind"));
					}
					holder.imageType.setImageResource(R.drawable.mai3);
				}else
				{
					holder.iconPrice.setImageResource(R.drawable.b01);
					holder.iconProperty.setImageResource(R.drawable.b03);
					holder.iconArea.setImageResource(R.drawable.b02);
					holder.iconFitment.setImageResource(R.drawable.b06);
					holder.iconRegion.setImageResource(R.drawable.b05);
					holder.iconHouseType.setImageResource(R.drawable.b04);
					holder.labFitment.setText("装修");
					if(jsonObject.getString("fitment").equals("null")||jsonObject.getString("fitment").equals(""))
					{
						holder.textFitment.setText("不限");
					}else
					{
						holder.textFitment.setText(jsonObject.getString("fitment"));
					}
					holder.imageType.setImageResource(R.drawable.zu3);
				}
			} catch (JSONException e) {
					e.printStackTrace();
				}
			
			return convertView;
		}
	}
	

}
