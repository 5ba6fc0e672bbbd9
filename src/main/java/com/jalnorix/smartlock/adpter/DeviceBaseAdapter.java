/*
 * Binds each device map to a row showing a name, a status line, a lock-type icon, a Bluetooth or
 * Wi-Fi flag, and a fixed manage button. Unlike the sibling adapters, it checks containsKey before
 * most reads, so a row missing a key keeps the inflated layout's default for that view. There is
 * only one view type, so getView inflates userdevice_listview_item afresh on each call. Tapping
 * the button reports the row position and true to the ListItemClickHelp callback. Flags are
 * compared as strings, so "0" and "1" must be stored exactly, without padding.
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

/**
 * 设备列表适配器
 */
public class DeviceBaseAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> list;
    private Context context;
    private LayoutInflater inflater;
    private ListItemClickHelp callback;
    /**
     * Must cover every value getItemViewType returns; here that is only 0.
     */
    final int VIEW_TYPE = 1;
    final int TYPE_0 = 0;

    /**
     * Keeps the caller's list by reference and builds the inflater once for all rows.
     */
    public DeviceBaseAdapter(ArrayList<HashMap<String, String>> list, Context context, ListItemClickHelp callback) {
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

    @SuppressLint({"CutPasteId", "ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder1 = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_0:
                holder1 = new ViewHolder1();
                convertView = inflater.inflate(R.layout.userdevice_listview_item, null);
                holder1.tv1 = (TextView) convertView.findViewById(R.id.SetItemText);
                holder1.tv2 = (TextView) convertView.findViewById(R.id.period_timeText);
                holder1.image1 = (ImageView) convertView.findViewById(R.id.imageView1);
                holder1.image2 = (ImageView) convertView
                        .findViewById(R.id.deviceNetTypeflag_imagview);
                holder1.btn1 = (Button) convertView.findViewById(R.id.operatbutton);

                //绑定设备名称
                if (list.get(position).containsKey("content1")) {
                    holder1.tv1.setText(list.get(position).get("content1").toString());
                }
                //绑定有效期
                if (list.get(position).containsKey("content5")) {
                    // content5 picks the status text. "0" shows content2 when that key is present.
                    // "1" shows "冻结" (frozen) unless content7 is "0". Any other value leaves tv2
                    // as inflated.
                    if (list.get(position).get("content5").toString().equals("0")) {
                        if (list.get(position).containsKey("content2")) {
                            holder1.tv2.setText(list.get(position).get("content2").toString());
                        }
                    } else if (list.get(position).get("content5").toString().equals("1")) {
                        // content7 is read without a containsKey check. A map whose content5 is
                        // "1" must therefore hold content7, or toString throws a
                        // NullPointerException.
                        if (!list.get(position).get("content7").toString().equals("0")) {
                            holder1.tv2.setText("冻结");
                        }

                    }
                }


                // 管理按钮
                holder1.btn1.setTextColor(Color.rgb(1, 145, 251));
                // Every row gets the same blue button labelled "管理" (manage), whatever the map
                // contains.
                holder1.btn1.setBackgroundResource(R.drawable.next_button_blue_round_shape);
                holder1.btn1.setText("管理");

                //绑定锁图标
                if (list.get(position).containsKey("content4")) {
                    // content4 selects the icon: "1" gives the access icon, "2" the reader icon,
                    // "3" keeps the layout's image, and any other value gives the share-list
                    // device icon. With no content4 key, the image is left untouched.
                    if (list.get(position).get("content4").toString().equals("1")) {
                        holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_access));
                    } else if (list.get(position).get("content4").toString().equals("2")) {
                        holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_reader));
                    } else if (list.get(position).get("content4").toString().equals("3")) {

                    } else {
                        holder1.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_sharelist_device));
                    }
                }
                //绑定是否是蓝牙锁的标志
                if (list.get(position).containsKey("content3")) {

                    // Only the exact string "0" gives the Bluetooth flag. Any other value, such as
                    // "1" or "", gives the Wi-Fi flag.
                    if (list.get(position).get("content3").toString().equals("0")) {
                        holder1.image2.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bt_flag));
                    } else {
                        holder1.image2.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_wifi_flag));
                    }
                }

                // position is final, so the listener reports the row it was built for. The second
                // argument is always true.
                holder1.btn1.setOnClickListener(new View.OnClickListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onClick(View v) {
                        callback.ListonClick(position, true);
                    }
                });
                convertView.setTag(holder1);
                break;

            default:
                break;
        }

        return convertView;
    }

    public final class ViewHolder1 {
        ImageView image1, image2;
        Button btn1;
        TextView tv1, tv2;
    }
}
