/*
 * Adapter for card rows built from HashMaps: "content1" and "content2" fill two text views,
 * "content3" fills the send time, and "content4" holds an image URL. getView inflates a fresh
 * card_view_item layout on every call. It hands the URL to an AsyncImageLoader, which the
 * constructor creates once with the same context.
 */
package com.jalnorix.smartlock.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorix.smartlock.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"ViewHolder", "InflateParams"})
public class CardViewListViewBaseAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String,String>> list;
	private LayoutInflater inflater;
	final int VIEW_TYPE = 1;
	 final int TYPE_0 =0;
	
	private AsyncImageLoader imageLoader;
	
	public CardViewListViewBaseAdapter(Context context,ArrayList<HashMap<String,String>> list){
		this.context = context;
		this.list = list;
	    this.inflater = LayoutInflater.from(context);
	    imageLoader = new AsyncImageLoader(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1 = new ViewHolder1();
		convertView = inflater.inflate(R.layout.card_view_item, null);	

		holder1.tv1 = (TextView)convertView.findViewById(R.id.textView1);
		holder1.tv2 = (TextView)convertView.findViewById(R.id.textView2);
		holder1.tv3 = (TextView)convertView.findViewById(R.id.tv_sendtime);
		holder1.image1 = (ImageView)convertView.findViewById(R.id.imageView1);
		
	    holder1.tv1.setText(list.get(position).get("content1"));
		holder1.tv2.setText(list.get(position).get("content2"));
		 // Unlike the two lines above, this line calls toString, so a row without "content3"
		 // throws here.
		 holder1.tv3.setText(list.get(position).get("content3").toString());
		 String imgurl =list.get(position).get("content4");
	
		 // The URL is tagged onto the image view before loading starts, so the view carries the
		 // URL it was bound for.
		 holder1.image1.setTag(imgurl);

	       // An empty or absent "content4" skips loading and leaves the layout's image.
	       if (!TextUtils.isEmpty(imgurl)) {
				Bitmap bitmap = imageLoader.loadImage(holder1.image1, imgurl);
				// Only a bitmap that is returned right away is set here; a null result leaves the
				// current image in place.
				if(bitmap != null){
					holder1.image1.setImageBitmap(bitmap);
				}
				
			}
		convertView.setTag(holder1);
				
		return convertView;
		
	}

	   
	   public final class ViewHolder1{
			TextView tv1;
			TextView tv2;
			TextView tv3;
			ImageView image1;
			
		}
}
