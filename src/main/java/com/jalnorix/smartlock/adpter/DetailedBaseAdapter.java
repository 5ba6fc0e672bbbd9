/*
 * Shows each map of a list as a shared-device row with a name, a validity line, a fixed device
 * icon and an action button whose colours follow the button text. Every position maps to the
 * single view type 0, so getView always takes the TYPE_0 branch and inflates a new row. A tap on a
 * row's button reports that row's position and true to the ListItemClickHelp callback given to the
 * constructor. The adapter keeps the caller's list by reference and reads it on every call.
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

@SuppressLint("InflateParams")
public class DetailedBaseAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> list;
    private Context context;
    private LayoutInflater inflater;
    private ListItemClickHelp callback;
    /**
     * There is one view type, and getItemViewType must return a value below this count; it returns
     * 0 for every position.
     */
    final int VIEW_TYPE = 1;
    final int TYPE_0 = 0;

    public DetailedBaseAdapter(ArrayList<HashMap<String, String>> list, Context context, ListItemClickHelp callback) {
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

    @SuppressLint({"CutPasteId", "ViewHolder"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder1 = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_0:
                holder1 = new ViewHolder1();
                convertView = inflater.inflate(R.layout.sharedevice_listview_item, null);
                holder1.tv1 = (TextView) convertView.findViewById(R.id.SetItemText);
                holder1.tv2 = (TextView) convertView.findViewById(R.id.period_timeText);
                holder1.image1 = (ImageView) convertView.findViewById(R.id.imageView1);
                holder1.btn1 = (Button) convertView.findViewById(R.id.operatbutton);
                holder1.tv1.setText(list.get(position).get("content1").toString());
                // The validity period from content2 is prefixed with the label "有效期:" (validity
                // period).
                holder1.tv2.setText("有效期:" + list.get(position).get("content2").toString());
                // The button look follows its text. Exactly "加入黑名单" (add to blacklist) gives green
                // text and the green background, and any other text gives red text and the red
                // background.
                if (list.get(position).get("content3").toString().equals("加入黑名单")) {
                    holder1.btn1.setTextColor(Color.rgb(105, 204, 107));
                    holder1.btn1.setBackgroundResource(R.drawable.next_button_green_round_shape);
                } else {
                    holder1.btn1.setTextColor(Color.rgb(242, 114, 94));
                    holder1.btn1.setBackgroundResource(R.drawable.next_button_red_round_shape);
                }
                holder1.btn1.setText(list.get(position).get("content3").toString());
                // position is final, so each listener captures the row it was built for. The flag
                // passed is always true.
                holder1.btn1.setOnClickListener(new View.OnClickListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onClick(View v) {
                        callback.ListonClick(position, true);
                    }
                });
                // Every row gets the same device icon, whatever the map holds.
                holder1.image1.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.icon_sharelist_device));
                convertView.setTag(holder1);
                break;

            // This is unreachable while getItemViewType returns only 0. If it were reached, the
            // passed-in convertView would be returned unchanged.
            default:
                break;
        }

        return convertView;
    }

    public final class ViewHolder1 {
        ImageView image1;
        Button btn1;
        TextView tv1, tv2;
    }
}
