/*
 * Fills a device-type picker list from string maps, where each row shows a title from content1, a
 * notice line from content2 and an icon chosen by the row's position. The list order matters.
 * Positions 0, 1 and 2 get icon_wifi_access_v1, icon_ble_access_v1 and icon_ble_lock_v1, and any
 * later row keeps the inflated icon.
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

@SuppressLint({ "InflateParams", "ViewHolder" })
public class SelectdeviceTypeBaseAdpter extends BaseAdapter {
	 // There is a single view type, which matches getItemViewType always returning TYPE_0.
	 final int VIEW_TYPE=1; 
	 final int TYPE_0=0;	 	

	  private Context context; 
	  
	  private ArrayList<HashMap<String,String>> list ; 
	  
	  LayoutInflater inflater;

	  int MODE_PRIVATE;
	  
	  public SelectdeviceTypeBaseAdpter(ArrayList<HashMap<String,String>> list,Context context,int MODE_PRIVATE){
	   this.context = context;
	   this.MODE_PRIVATE=MODE_PRIVATE;
	   this.list = list;
	   inflater = LayoutInflater.from(context);
	   
	  }
	  
	  
	  @Override
	  public int getItemViewType(int position)
	  {
	   return TYPE_0;
	  }
	  @Override
	  public int getViewTypeCount()
	  {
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
	  public View getView(int position, View cView, ViewGroup parent) {
	   ViewHolder1 holder1 = null;
	   int type = getItemViewType(position);
	   switch(type)
	      {
	      case TYPE_0:
	       holder1 = new ViewHolder1();
	       // Inflates a fresh row on each call instead of reusing cView. With a null parent, the
	       // layout root's own layout params are not applied.
	       cView = inflater.inflate(R.layout.item_listview_style1, null);
	       
	       
	       holder1.tv1 = (TextView)cView.findViewById(R.id.SetItemText);
	       holder1.tv2 = (TextView)cView.findViewById(R.id.NoticeText);
	       holder1.image1=(ImageView)cView.findViewById(R.id.imageView1);
	        
	       // Each map needs content1 and content2. A missing key gives null, and toString throws
	       // NullPointerException.
	       holder1.tv1.setText(list.get(position).get("content1").toString());
	       holder1.tv2.setText(list.get(position).get("content2").toString());
	       
	       // The icon depends only on position, not on the map's content, so reordering the list
	       // changes which text gets which icon. For example, the map at index 1 always shows
	       // icon_ble_access_v1.
	       if(position==0){
	    	   holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_wifi_access_v1));
	       }
	       if(position==1){
	    	   holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_ble_access_v1));  
	       }
	       if(position==2){
	    	   holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_ble_lock_v1));  
	       }
	       cView.setTag(holder1);
	       
	       break;
	         
	   
	      }
		return cView;
	    
	  }
	  // Per-row view references are stored as the tag; getView does not read them back.
	  public final class ViewHolder1
	    
	  {
		ImageView image1;
		
		TextView tv1;
	   
	   TextView tv2;	
	  }
	}
