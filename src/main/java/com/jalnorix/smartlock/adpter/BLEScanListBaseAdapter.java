/*
 * Adapter for scanned BLE devices, with one HashMap per row holding keys "content1" to "content5".
 * On each call getView inflates a new item_listview_style2 row and sets the title and notice from
 * content1 and content2. It picks the icon from the device type in content4 and sets up the bind
 * button from content5. Bind clicks go out through onItemBondDeivceListener with the row position.
 */
package com.jalnorix.smartlock.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorix.smartlock.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"ViewHolder", "InflateParams"})
public class BLEScanListBaseAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String,String>> list;
	private LayoutInflater inflater;
	final int VIEW_TYPE = 1;
	 final int TYPE_0 =0;
	// Set through setOnItemBondDeviceClickListener; it must be set before any bind button is
	// pressed, because the click handler calls it without a null check.
	private onItemBondDeivceListener mOnItemBondDeviceListener;
	
	public BLEScanListBaseAdapter(ArrayList<HashMap<String,String>> list,Context context){
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
    	int type = getItemViewType(position);
		switch(type){
		case TYPE_0:	
		ViewHolder1 holder1 = new ViewHolder1();
		convertView = inflater.inflate(R.layout.item_listview_style2, null);	
		holder1.tv1 = (TextView)convertView.findViewById(R.id.SetItemText);
		holder1.tv2 = (TextView)convertView.findViewById(R.id.NoticeText);
		holder1.btn1 = (Button)convertView.findViewById(R.id.openlock_btn);
		holder1.image1 = (ImageView)convertView.findViewById(R.id.imageView1);
		
		
		holder1.tv1.setText(list.get(position).get("content1").toString());
		holder1.tv2.setText(list.get(position).get("content2").toString());
		String Type = list.get(position).get("content4").toString();
		// "wifi_access", "ble_access" and "ble_lock" each get their own icon, and any other type
		// leaves the layout's image. For "ble_access", content3 equal to "2" selects the reader
		// icon instead of the access icon.
		if (Type.equals("wifi_access")) {
			holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_wifi_access_v1));
		}else if(Type.equals("ble_access")){
			if (list.get(position).get("content3").toString().equals("2")) {
				holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_reader));
			} else {
				holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_access));
			}
		}else if(Type.equals("ble_lock")){
			    holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_ble_lock_v1));
	}
		
		// Only the exact string "yes" marks a device as already bound: the button is disabled,
		// greyed and relabelled. Any other value enables it with the blue label.
		if (list.get(position).get("content5").toString().equals("yes")) {
			holder1.btn1.setEnabled(false);
			holder1.btn1.setTextColor(Color.rgb(180, 180, 180));
			holder1.btn1.setText("已绑定");

		} else {
			holder1.btn1.setEnabled(true);
			holder1.btn1.setTextColor(Color.rgb(22, 121, 255));
			holder1.btn1.setText("绑定");
		}

		holder1.btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// The final position captured here identifies the row to the listener; it is an index
			// into the same list this adapter holds.
			mOnItemBondDeviceListener.onBondClick(position);
				
			}
		});	
		
		
		convertView.setTag(holder1);
		break;		
		}	
		return convertView;			
	}
	
public void setOnItemBondDeviceClickListener(onItemBondDeivceListener listener) {

	this.mOnItemBondDeviceListener = listener;
}

public  interface onItemBondDeivceListener {

	void onBondClick(int position);
	
	}

	   
	   public final class ViewHolder1{
			TextView tv1;
			TextView tv2;
			Button btn1;
			ImageView image1;
			
		}
}
