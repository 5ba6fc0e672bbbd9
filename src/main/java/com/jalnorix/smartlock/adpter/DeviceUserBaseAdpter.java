/*
 * Shows each map as a row with a name, a notice line, a credential-type icon and an operate
 * button. Every position has view type 0, so getView inflates device_user_listview_item_layout
 * fresh on each call and fills it from content1 to content3. Tapping the button reports that row's
 * position and true to the callback given to the constructor. The list is held by reference and
 * read on every call.
 */
package com.jalnorix.smartlock.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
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

@SuppressLint({"InflateParams", "ViewHolder"})
public class DeviceUserBaseAdpter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> list;
    private Context context;
    LayoutInflater inflater;
    private ListItemClickHelp callback;
    final int VIEW_TYPE = 1;
    final int TYPE_0 = 0;

    // Keeps the caller's list by reference and builds the inflater once for every row.
    public DeviceUserBaseAdpter(ArrayList<HashMap<String, String>> list, Context context, ListItemClickHelp callback) {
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
                convertView = inflater.inflate(R.layout.device_user_listview_item_layout, null);
                holder1.tv1 = (TextView) convertView.findViewById(R.id.SetItemText);
                holder1.tv2 = (TextView) convertView.findViewById(R.id.NoticeText);
                holder1.image1 = (ImageView) convertView.findViewById(R.id.imageView1);
                holder1.operate_btn = (Button) convertView.findViewById(R.id.operatbutton);

                // content1, content2 and content3 are all required. A missing key makes toString
                // throw a NullPointerException.
                holder1.tv1.setText(list.get(position).get("content1").toString());
                holder1.tv2.setText(list.get(position).get("content2").toString());

                // content3 "1" picks the card icon and "2" the password icon. The two checks are
                // separate ifs, but a string cannot equal both values, so at most one applies. Any
                // other value keeps the layout's image.
                if (list.get(position).get("content3").toString().equals("1")) {
                    holder1.image1.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.icon_usercard_v1));

                }
                if (list.get(position).get("content3").toString().equals("2")) {
                    holder1.image1.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.icon_password_v1));
                }

                convertView.setTag(holder1);
                // The listener captures the final position, so each button reports its own row.
                // The flag is always true, unlike the checkbox adapter, which passes the checked
                // state.
                holder1.operate_btn.setOnClickListener(new View.OnClickListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onClick(View v) {
                        callback.ListonClick(position, true);
                    }
                });
                break;

            default:
                break;
        }
        return convertView;
    }

    public final class ViewHolder1 {
        ImageView image1;
        Button operate_btn;
        TextView tv1, tv2;
    }
}
