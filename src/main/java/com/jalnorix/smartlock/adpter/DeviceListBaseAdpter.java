/*
 * Backs a list view with a list of string maps, one map per row. getCount and getItem read that
 * list directly, and the row id is just the position. getView inflates a row, writes the map's
 * "content1" value as the row text, and sets the access icon only when "content2" equals "1". The
 * adapter keeps the caller's list object itself, not a copy.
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

/**
 * Device list whose rows show "content1" as the name and, when "content2" is "1", the access icon;
 * a row is chosen through the list's own item click.
 */
@SuppressLint({"InflateParams", "ViewHolder"})
public class DeviceListBaseAdpter extends BaseAdapter {
	// Each map must hold both "content1" and "content2"; getView calls toString on both values.
	private ArrayList<HashMap<String, String>> list;
	private Context context;
	private LayoutInflater inflater;

	public DeviceListBaseAdpter(ArrayList<HashMap<String, String>> list, Context context) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// A new row is inflated from the layout on every call, so the icon starts from the
		// layout's default image in each row.
		convertView = inflater.inflate(R.layout.devicelist_select_item, null);
		TextView tv1 = (TextView) convertView.findViewById(R.id.SetItemText);
		ImageView image1 = (ImageView) convertView.findViewById(R.id.imageView1);
		tv1.setText(list.get(position).get("content1").toString());
		// A value such as "0" or "2" leaves the layout's image as it is. A missing "content2" key
		// yields null, and toString then throws a NullPointerException.
		if (list.get(position).get("content2").toString().equals("1")) {
			image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_access));
		}
		return convertView;
	}
}
