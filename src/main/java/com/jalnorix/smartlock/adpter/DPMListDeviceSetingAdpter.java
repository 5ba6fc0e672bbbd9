/*
 * Turns a list of string maps into rows of a settings list, inflating one row layout per position
 * and showing each map's content1 as the row label. Only the first row can carry a checkbox: its
 * content2 decides whether the checkbox or the second image is shown, and its content3 decides
 * whether the box is ticked. Every other row shows the second image. The adapter keeps the
 * caller's list by reference, so changes to that list appear the next time rows are built.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorix.smartlock.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class DPMListDeviceSetingAdpter extends BaseAdapter {
    LayoutInflater inflater;
    LinearLayout layout = null;
    Context context;
    int MODE_PRIVATE;
    private ArrayList<HashMap<String, String>> list;

    /**
     * Stores the caller's list itself rather than a copy, so getCount and getView always read its
     * current contents. The inflater is created once here and reused for every row.
     */
    public DPMListDeviceSetingAdpter(ArrayList<HashMap<String, String>> list,
                                     Context context, int Mod) {

        this.context = context;

        this.MODE_PRIVATE = Mod;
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
        // The position doubles as the id, so an id stays tied to a row only while the list order
        // does not change.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder1 = null;
        holder1 = new ViewHolder1();

        // A new row is inflated on every call and replaces convertView, so each row starts from
        // the layout defaults before the state below is applied.
        convertView = inflater.inflate(R.layout.dpm_setinglistview, null);

        holder1.tv1 = (TextView) convertView.findViewById(R.id.SetItemText);
        holder1.tv2 = (TextView) convertView.findViewById(R.id.textView1);

        holder1.image1 = (ImageView) convertView.findViewById(R.id.imageView1);
        holder1.image2 = (ImageView) convertView.findViewById(R.id.imageView2);
        holder1.box1 = (CheckBox) convertView.findViewById(R.id.select_checkbox);

        // Every map must hold content1. A missing key yields null, and toString then throws a
        // NullPointerException.
        final String ItemText = list.get(position).get("content1").toString();

        holder1.tv2.setVisibility(View.INVISIBLE);

        // With content2 "ON", row 0 swaps image2 for the checkbox and ticks it only when content3
        // is also "ON". For example, {content2:"ON", content3:"OFF"} shows an empty box. Any other
        // content2 shows image2, and content3 is not read.
        if (position == 0) {
            if (list.get(position).get("content2").toString().equals("ON")) {
                holder1.box1.setVisibility(View.VISIBLE);
                holder1.image2.setVisibility(View.INVISIBLE);
                if (list.get(position).get("content3").toString().equals("ON")) {
                    holder1.box1.setChecked(true);
                } else {
                    holder1.box1.setChecked(false);
                }

            } else {
                holder1.image2.setVisibility(View.VISIBLE);
                holder1.box1.setVisibility(View.INVISIBLE);
            }
        } else {
            // Rows after the first read only content1 and always show image2 with no checkbox.
            holder1.image2.setVisibility(View.VISIBLE);
            holder1.box1.setVisibility(View.INVISIBLE);
        }

        holder1.tv1.setText(ItemText);

        convertView.setTag(holder1);

        return convertView;
    }

    public final class ViewHolder1 {
        ImageView image1, image2;
        TextView tv1, tv2;
        CheckBox box1;
    }

}
