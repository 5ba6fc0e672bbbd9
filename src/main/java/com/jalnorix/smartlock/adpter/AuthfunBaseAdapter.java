/*
 * Adapter for a fixed menu list in which each row is a HashMap with "content1" as the title and
 * "content2" as the notice text. Every row uses one view type. On each call getView inflates a
 * fresh auth_funitemlistview layout, fills both texts, and picks the icon from the row's position.
 * Item ids are the positions themselves.
 */
package com.jalnorix.smartlock.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorix.smartlock.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"InflateParams", "ViewHolder"})
public class AuthfunBaseAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String,String>> list;
	int MODE_PRIVATE;
	LayoutInflater inflater;

	
	// getViewTypeCount returns this and getItemViewType always returns TYPE_0, so the switch in
	// getView has a single case.
	final int VIEW_TYPE = 1;
	 final int TYPE_0 =0;
	public AuthfunBaseAdapter(ArrayList<HashMap<String,String>> list,Context context,int mode){
		this.context = context;
		this.MODE_PRIVATE = mode;
		this.list = list;
	    this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getItemViewType(int position) {
		return TYPE_0;
	}
	
	@Override
	public int getViewTypeCount() {
		  return VIEW_TYPE;
	}

	@Override
	public int getCount() {
		return list.size();
	}


	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	
	@SuppressLint("CutPasteId")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	int type = getItemViewType(position);
		switch(type){
		case TYPE_0:	
		ViewHolder1 holder1 = new ViewHolder1();
		convertView = inflater.inflate(R.layout.auth_funitemlistview, null);	

		holder1.tv1 = (TextView)convertView.findViewById(R.id.SetItemText);
		holder1.tv2 = (TextView)convertView.findViewById(R.id.NoticeText);
		holder1.image1 = (ImageView)convertView.findViewById(R.id.imageView1);
		
		// A row missing either key throws a NullPointerException on toString.
		holder1.tv1.setText(list.get(position).get("content1").toString());
		holder1.tv2.setText(list.get(position).get("content2").toString());
		// Icons are tied to positions 0 to 3, so reordering the list changes which icon each entry
		// shows; rows from index 4 on keep the layout's default image.
		if (position == 0){
			holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_share_device));
		}
		if (position == 1){
			holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_vistor));
		}
		if (position == 2){
			holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_sharemanagment));
		}
		if (position == 3){
			holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_handover));
		}
		convertView.setTag(holder1);
		break;	
		}	
		return convertView;
	}

	   
	   public final class ViewHolder1{
			TextView tv1;
			TextView tv2;
			ImageView image1;
		}
}
