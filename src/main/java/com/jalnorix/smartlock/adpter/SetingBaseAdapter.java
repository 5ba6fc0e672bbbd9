/*
 * Builds a settings page list from string maps, where the row's position, not its data, decides
 * which layout it uses. getItemViewType maps each index to a type, and getView inflates and fills
 * the matching layout. Every row shows content1 as its text. The toggle row also reads content2 as
 * ON or OFF and reports changes to the ListItemClickHelp callback with its position. The list's
 * order must therefore follow the fixed slot plan in getItemViewType, and icons for the plain rows
 * are also picked by index.
 */
package com.jalnorix.smartlock.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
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

@SuppressLint({ "ViewHolder", "InflateParams" })
public class SetingBaseAdapter extends BaseAdapter {
		private static final String TAG="SetingBaseAdapter";
		
		int po;
		LinearLayout layout=null;
		// getViewTypeCount returns this value. ListView requires every type that getItemViewType
		// returns, at most TYPE_4 (4), to be below it.
		final int VIEW_TYPE=5;	  		
		final int TYPE_0=0;			 	
		final int TYPE_1=1;			 	
		final int TYPE_2=2;			 	
		final int TYPE_3=3;			 	
		final int TYPE_4=4;
		
		Context context; 
		int MODE_PRIVATE;
		private ArrayList<HashMap<String,String>> list ;
		LayoutInflater inflater;  
		private ListItemClickHelp callback;
		public SetingBaseAdapter(ArrayList<HashMap<String,String>> list,Context context,int MODE_PRIVATE,ListItemClickHelp callback){	  
			this.context = context;
			this.MODE_PRIVATE=MODE_PRIVATE;
			this.list = list; 
			this.callback = callback;
			inflater = LayoutInflater.from(context);	   	   
		}
		@Override
		public int getItemViewType(int position)
		{
			int itemT;
			// The fixed slot plan: index 0 is TYPE_1, indexes 1 and 4 are TYPE_0, index 2 is
			// TYPE_4, and index 3 and every index from 5 up fall to TYPE_3. For example, index 7
			// gives TYPE_3 with icon_aboutus.
			switch(position) {
			case 0:
				itemT=TYPE_1;
				break;
			case 1:
				itemT=TYPE_0;
				break;
			case 2:
				itemT=TYPE_4;
				break;
			case 4:
				itemT=TYPE_0;
				break;
			default:
				itemT=TYPE_3;
				break;
			}
			return itemT;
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
		public View getView(final int position, View cView, ViewGroup parent) {
			
			
			// Only the holder for the chosen type is created; the others stay null.
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			ViewHolder3 holder3 = null;
			ViewHolder4 holder4 = null;
			ViewHolder5 holder5 = null;
			int type = getItemViewType(position);
			switch(type)
			{
			// Title-only row, used for indexes 1 and 4.
			case TYPE_0:
				holder3 = new ViewHolder3();
				cView = inflater.inflate(R.layout.selfinfopagelistview3, null);
				holder3.tv = (TextView)cView.findViewById(R.id.Title_textView);
				holder3.tv.setText(list.get(position).get("content1").toString());
				cView.setTag(holder3);
				 
				break;
			// Header row for index 0. Only tv1 gets text; tv2 and image are looked up but left as
			// inflated.
			case TYPE_1:
				
				holder2 = new ViewHolder2();
				cView = inflater.inflate(R.layout.selfinfopagelistview1, null);
				holder2.tv1 = (TextView)cView.findViewById(R.id.SetItemText);
				holder2.tv2 = (TextView)cView.findViewById(R.id.SetDirectionText);
				holder2.image = (ImageView)cView.findViewById(R.id.user_headerImage);
				holder2.tv1.setText(list.get(position).get("content1").toString());
				cView.setTag(holder2);
				
				break;
		      
			case TYPE_2:
				holder1 = new ViewHolder1();
				cView = inflater.inflate(R.layout.selfinfopagelistview2, null);
				holder1.tv1 = (TextView)cView.findViewById(R.id.SetItemText);
				holder1.tv2 = (TextView)cView.findViewById(R.id.State_Text);
				holder1.image1=(ImageView)cView.findViewById(R.id.imageView1);
				holder1.image2=(ImageView)cView.findViewById(R.id.imageView2);
				holder1.tv1.setText(list.get(position).get("content1").toString());
				cView.setTag(holder1);
				
				break;
		      
			case TYPE_3:
				holder4 = new ViewHolder4();
				cView = inflater.inflate(R.layout.selfinfopagelistview4, null);
				holder4.tv1 = (TextView)cView.findViewById(R.id.SetItemText);
				holder4.image=(ImageView)cView.findViewById(R.id.imageView1);
				holder4.image1=(ImageView)cView.findViewById(R.id.imageView2);
				cView.setTag(holder4);
				holder4.tv1.setText(list.get(position).get("content1").toString());
				// The icon is picked by index: 3, 5, 6, 7 and 8 each have their own drawable, and
				// any later TYPE_3 index keeps image as inflated.
				if(position==3){
					holder4.image.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_instance));
				}
				if(position==5){
					holder4.image.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_upload));
				}
				if(position==6){
					holder4.image.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_rvloginpass));
				}
				if(position==7){
					holder4.image.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_aboutus));
				}
				if(position==8){
					holder4.image.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_suggestion));
				}
				break;
		      
			// Toggle row, used for index 2.
			case TYPE_4:
				holder5 = new ViewHolder5();
				cView = inflater.inflate(R.layout.selfinfopagelistview5, null);
		       
				holder5.tv1 = (TextView)cView.findViewById(R.id.SetItemText);
				holder5.image1=(ImageView)cView.findViewById(R.id.imageView1);
				holder5.box1=(CheckBox)cView.findViewById(R.id.OnOffCheckBox);
		        
				holder5.tv1.setText(list.get(position).get("content1").toString());
				// Exact ON checks the box and exact OFF clears it. Any other content2 value leaves
				// the box as inflated, and a missing content2 throws NullPointerException.
				if(list.get(position).get("content2").toString().equals("ON")){
					holder5.box1.setChecked(true);
				}
				if(list.get(position).get("content2").toString().equals("OFF")){
					holder5.box1.setChecked(false);
				}
				if(position==2){
					  holder5.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_touch_open));  
				}
				
				// Attached after the setChecked calls, so the initial state is not reported. Each
				// later change sends the row position and the new state to the callback, then logs
				// select or unselect.
				holder5.box1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if(isChecked){
							callback.ListonClick(position,isChecked);
							Log.d(TAG, position+"select");
						}
						else{
							callback.ListonClick(position,isChecked);
							Log.d(TAG, position+"unselect");
						}
					}
				});
						
				cView.setTag(holder2);
				
				break;
				 
			}
			return cView;
			    
		}
		public final class ViewHolder1
		    
		{
			ImageView image1;
			ImageView image2;
			TextView tv1;
			TextView tv2;
		}
		
		public final class ViewHolder2
			    
		{
			 ImageView image;
			 TextView tv1;
			 TextView tv2;
		}
		
		public final class ViewHolder3   
		    
		{
			 TextView tv;
		}
		
		// Holder for the icon rows, where image receives the per-index drawable.
		public final class ViewHolder4
		    
		{
			TextView tv1;
			ImageView image;
			ImageView image1;
		}
		
		public final class ViewHolder5
		    
		{
			ImageView image1;    
			TextView tv1;
			CheckBox box1;
		}

}
