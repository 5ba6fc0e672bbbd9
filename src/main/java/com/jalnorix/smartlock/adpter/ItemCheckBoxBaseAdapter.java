/*
 * Fills a list of device rows from string maps, where each row shows a name, a device-kind icon
 * and a check box, and passes every check-box toggle to a ListItemClickHelp callback along with
 * the row position. ListView calls getCount, getItem and getView. getView reads three keys from
 * the map at that position: content1 for the name, content2 for the kind and content6 for the
 * selection state. The constructor keeps the caller's list reference, so edits made to that list
 * show up once the ListView redraws.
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
import android.widget.TextView;

import com.jalnorix.smartlock.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "ViewHolder", "InflateParams" })
public class ItemCheckBoxBaseAdapter extends BaseAdapter {
	
	// There is one view type, so getItemViewType must return only values below this; it always
	// returns 0.
	final int VIEW_TYPE=1; 
	final int TYPE_0=0;      

		  private Context context; 
		  private ArrayList<HashMap<String,String>> list ;
		  private LayoutInflater inflater;  
		  private ListItemClickHelp callback; 

		  public ItemCheckBoxBaseAdapter(ArrayList<HashMap<String,String>> list,Context context,ListItemClickHelp callback){
			  this.context = context;
			  this.list = list;
			  this.callback = callback;
			  inflater = LayoutInflater.from(context);
		  }
		  
		  @Override
		  public int getItemViewType(int position)
		  {
		    
		   return 0;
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
		  public View getView(final int position, View cView, ViewGroup parent) {
		   ViewHolder1 holder1 = null;
		   int type = getItemViewType(position);
		   switch(type)
		      {
		      case TYPE_0:
		       // A new holder and row are made on every call, which replaces cView, so each call
		       // also attaches a fresh listener.
		       holder1 = new ViewHolder1();
		       
		       // Because the parent is null, the layout root's own layout params are not applied
		       // to the row.
		       cView = inflater.inflate(R.layout.item_listview_style3, null);
		       
		       holder1.tv1 = (TextView)cView.findViewById(R.id.SetItemText);
		       
		       holder1.checkbox1=(CheckBox)cView.findViewById(R.id.OnOffCheckBox);
		       
		       holder1.image1=(ImageView)cView.findViewById(R.id.imageView1);

		        
		       // Each map must hold content1, content2 and content6. A missing key yields null,
		       // and toString then throws NullPointerException.
		       holder1.tv1.setText(list.get(position).get("content1").toString());
		       
		       String Type = list.get(position).get("content2").toString();
		       // Only the exact strings wifi_access, ble_access and ble_lock pick an icon. Any
		       // other value leaves image1 as inflated.
		       if(Type.equals("wifi_access")){
		    	   holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_wifi_access_v1));  
		       }
		       else if(Type.equals("ble_access")){
		    	   holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_ble_access_v1));  
		       }
		       else if(Type.equals("ble_lock")){
		    	   holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_ble_lock_v1));  
		       }
		       
		       // Only the exact string unselect clears the box. Any other value, such as select,
		       // checks it.
		       if(list.get(position).get("content6").toString().equals("unselect")){
		    	   holder1.checkbox1.setChecked(false);
		       }
		       else{
		    	   holder1.checkbox1.setChecked(true);
		       }
		       // The listener is attached after setChecked above, so the initial state does not
		       // fire the callback. Later changes send the final position and the new state to
		       // ListonClick; both branches make the same call and differ only in the printed
		       // text.
		       holder1.checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if(isChecked){
							callback.ListonClick(position,isChecked);
							System.out.println(position+"被选中");
						}
						else{
							callback.ListonClick(position,isChecked);
							System.out.println(position+"取消选中");
						}
					}
		       });
		        
		       cView.setTag(holder1);
		       
		       break;
		       
		      }
		     return cView;
		  }

		  // Holds the row's views and is stored as the row tag, but getView never reads it back.
		  public final class ViewHolder1 { 
		  
				TextView tv1;
				CheckBox checkbox1; 
				ImageView image1;
		  
		  
		  }
		}
