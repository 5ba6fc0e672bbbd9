/*
 * Lays out the share-settings list from string maps, picking one of three row layouts by index:
 * section titles, value rows with an icon, and rows with a notice and a check box. getItemViewType
 * holds the index plan. getView inflates the matching layout and copies map strings into it, so
 * the list must be ordered to match that plan. No listener is attached to any view here.
 */
package com.jalnorix.smartlock.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorix.smartlock.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class ShareSetingBaseAdapter extends BaseAdapter {
	/**
	 * There are three types, 0 to 2, which covers everything getItemViewType returns.
	 */
	final int VIEW_TYPE=3; 
	final int TYPE_0=0;	 
	final int TYPE_1=1;	
	final int TYPE_2=2;	
		
		  
	private ArrayList<HashMap<String,String>> list ;
		  
	private Context context; 

	private LayoutInflater inflater;
	
	
	
	 public ShareSetingBaseAdapter(ArrayList<HashMap<String,String>> list,Context context){	  
		   this.list = list;
		   this.context = context;
		   inflater = LayoutInflater.from(context);	   	   
	  }
	  
	 
	@Override
	public int getItemViewType(int position)
	{
		int itemT;
		// The index plan: 0 and 3 are TYPE_2 titles, 1, 2, 4 and 5 are TYPE_0 value rows, and 6
		// and above are TYPE_1 check-box rows. For example, index 4 gives TYPE_0 with
		// icon_share_user.
		switch(position) {
		case 1:
			itemT=TYPE_0;
			break;
		case 2:
			itemT=TYPE_0;
			break;
		case 4:
			itemT=TYPE_0;
			break;
		case 5:
			itemT=TYPE_0;
			break;
		case 0:
			itemT=TYPE_2;
			break;
		case 3:
			itemT=TYPE_2;
			break;
		default:
			itemT=TYPE_1;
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
		  
	@SuppressLint({ "CutPasteId", "ViewHolder" })
	@Override
	public View getView(final int position, View cView, ViewGroup parent) {
			
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			ViewHolder3 holder3 = null;
			int type = getItemViewType(position);
			switch(type)
			{
			case TYPE_0:
				holder1 = new ViewHolder1();
				// Inflates a new row on every call instead of reusing cView.
				cView = inflater.inflate(R.layout.shareseting_listview1, null);
				holder1.tv1 = (TextView)cView.findViewById(R.id.SetItemText);
				holder1.tv3 = (TextView)cView.findViewById(R.id.SetvalueText);
				holder1.image1=(ImageView)cView.findViewById(R.id.imageView1);
				holder1.tv1.setText(list.get(position).get("content1").toString());
				// Value rows need content1 and content3. A missing key throws NullPointerException
				// on toString.
				holder1.tv3.setText(list.get(position).get("content3").toString());
				// Indexes 1 and 2 share icon_share_time. A TYPE_0 index not listed here would keep
				// the inflated icon, though the plan maps none.
				if(position==1){
					holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_share_time));	
				}
				if(position==2){
					holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_share_time));	
				}
				if(position==4){
					holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_share_user));	
				}
				if(position==5){
					holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_share_deviceflag));	
				}
				cView.setTag(holder1);
				 
				break;
			case TYPE_1:
				
				holder2 = new ViewHolder2();
				// Check-box rows need content1 and content2. box1 is looked up, but its state is
				// not set here.
				cView = inflater.inflate(R.layout.shareseting_listview2, null);
				holder2.tv1 = (TextView)cView.findViewById(R.id.SetItemText);
				holder2.tv2 = (TextView)cView.findViewById(R.id.NoticeText);
				holder2.box1 = (CheckBox)cView.findViewById(R.id.OnOffCheckBox);
				holder2.tv1.setText(list.get(position).get("content1").toString());
				holder2.tv2.setText(list.get(position).get("content2").toString());
				cView.setTag(holder2);
				
				break;
		      
			case TYPE_2:
				holder3 = new ViewHolder3();
				// Section title row that uses the shakeseting_listview3 layout and its func_title
				// text.
				cView = inflater.inflate(R.layout.shakeseting_listview3, null);
				holder3.tv1 = (TextView)cView.findViewById(R.id.func_title);
				holder3.tv1.setText(list.get(position).get("content1").toString());
				cView.setTag(holder3);
				
				break;
				 
			}
			return cView;
			    
		}
		public final class ViewHolder1
		    
		{
			ImageView image1;
			ImageView image2;
			TextView tv1;
			TextView tv3;
		}
		
		
		
		public final class ViewHolder2
			    
		{
			 TextView tv1;
			 TextView tv2;
			 CheckBox box1;
		}
		
		public final class ViewHolder3   
		    
		{
			 TextView tv1;
		}
}
