/*
 * Adapter for a selectable device list in which each HashMap row gives a name in "content1" and a
 * device id in "content2". getView inflates a fresh dpm_devicelistview row per call, shows the
 * name, and keeps the id in a hidden text view. Checkbox changes go to the ListItemClickHelp
 * callback passed to the constructor, together with the row position.
 */
package com.jalnorix.smartlock.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorix.smartlock.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"ViewHolder", "InflateParams"})
public class DPMDeviceListAdpter extends BaseAdapter {
	
	Context context;
	private ArrayList<HashMap<String,String>> list;
	int MODE_PRIVATE;
	LayoutInflater inflater;
    LinearLayout  layout = null;
    ListItemClickHelp callback;
public DPMDeviceListAdpter(ArrayList<HashMap<String,String>> list,
							Context context,
							int mode,
							ListItemClickHelp callback){
		this.context = context;
		this.MODE_PRIVATE = mode;
		this.list = list;
	    this.inflater = LayoutInflater.from(context);
	    this.callback = callback;
	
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
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		ViewHolder1 holder1 = new ViewHolder1();
		convertView = inflater.inflate(R.layout.dpm_devicelistview, null);	

		holder1.tv1 = (TextView)convertView.findViewById(R.id.SetItemText);
		holder1.tv2 = (TextView)convertView.findViewById(R.id.textView1);
		holder1.box1 = (CheckBox)convertView.findViewById(R.id.select_checkbox);
		holder1.image1 = (ImageView)convertView.findViewById(R.id.imageView1);
		String Devicename = list.get(position).get("content1").toString();
		String DeviceID = list.get(position).get("content2").toString();
		
		// INVISIBLE hides the id view but keeps its space in the layout; the id is still set
		// below.
		holder1.tv2.setVisibility(View.INVISIBLE);		
		holder1.tv1.setText(Devicename);
		holder1.tv2.setText(DeviceID);
		// The literal string "NULL" as the id marks a placeholder row: its checkbox is hidden so
		// it cannot be selected, and it shows the notice icon instead of the device icon.
		if (DeviceID.equals("NULL")) {
			holder1.box1.setVisibility(View.INVISIBLE);
	        holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_notice));
		} else {
			holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_deviceimgsmall));
		}
 
		// The listener is attached after binding, and getView never calls setChecked, so binding
		// by itself triggers no callback.
		holder1.box1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Both branches call the callback the same way with the new checked state; they
				// differ only in the logged text.
				if (arg1){
					callback.ListonClick(position,arg1);
					System.out.println(position+"被选中");
				}else{
					callback.ListonClick(position,arg1);
					System.out.println(position+"取消选中");
				}
			}
		});
		
		convertView.setTag(holder1);
			
		return convertView;
	}

	   public final class ViewHolder1{
			TextView tv1;
			TextView tv2;
			CheckBox box1;
			ImageView image1;
			
		}

}
