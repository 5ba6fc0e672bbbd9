/*
 * Shows each map as a row with a name, an optional access icon and a checkbox whose starting state
 * comes from content3. Every position has view type 0, so getView inflates device_listview_item
 * afresh on each call. Ticking or clearing a box reports the position and the new state to the
 * ListItemClickHelp callback. The adapter does not write that state back into the map, so a
 * rebuilt row shows content3 again unless the caller has updated it.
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

@SuppressLint({"InflateParams", "ViewHolder"})
public class DeviceShareListBaseAdpter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> list;
    private Context context;
    private LayoutInflater inflater;
    private ListItemClickHelp callback;
    // A single view type; getItemViewType returns 0 for every position, which stays below this
    // count.
    final int VIEW_TYPE = 1;
    final int TYPE_0 = 0;

    // Keeps the caller's list by reference, so content3 changes made by the caller show up when
    // rows are rebuilt.
    public DeviceShareListBaseAdpter(ArrayList<HashMap<String, String>> list, Context context, ListItemClickHelp callback) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        int t;
        switch (position) {
            case 0:
                t = 0;
                break;
            default:
                t = 0;
                break;
        }
        return t;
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
        ViewHolder1 holder1 = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_0:
                holder1 = new ViewHolder1();
                convertView = inflater.inflate(R.layout.device_listview_item, null);
                holder1.tv1 = (TextView) convertView.findViewById(R.id.SetItemText);
                holder1.image1 = (ImageView) convertView.findViewById(R.id.imageView1);
                holder1.box1 = (CheckBox) convertView.findViewById(R.id.selectdevicebox);

                // content1 is required. A missing key makes toString throw a NullPointerException.
                holder1.tv1.setText(list.get(position).get("content1").toString());
                // content3 is optional. Only the exact string "true" ticks the box, and any other
                // value clears it. With no content3 key, the box keeps the layout's default.
                if (list.get(position).containsKey("content3")) {
                    if (list.get(position).get("content3").toString().equals("true")) {
                        holder1.box1.setChecked(true);
                    } else {
                        holder1.box1.setChecked(false);
                    }
                }

                // The listener is attached after setChecked above, so setting the initial state
                // does not fire a callback. Both branches make the same call and pass isChecked
                // through unchanged.
                holder1.box1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            callback.ListonClick(position, isChecked);
                        } else {
                            callback.ListonClick(position, isChecked);
                        }
                    }
                });

                // content2 is read without a containsKey check, so it must be present. "1" shows
                // the access icon, and any other value keeps the layout's image.
                if (list.get(position).get("content2").toString().equals("1")) {
                    holder1.image1.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.icon_access));
                }
                convertView.setTag(holder1);
                break;

            default:
                break;
        }
        return convertView;
    }

    public final class ViewHolder1 {
        ImageView image1;
        TextView tv1;
        CheckBox box1;
    }
}
