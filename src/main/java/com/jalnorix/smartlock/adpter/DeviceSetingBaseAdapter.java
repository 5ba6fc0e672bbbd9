/*
 * Builds a device settings screen whose row layouts depend only on position. Row 0 is a header,
 * rows 1 and 4 are section titles, and every other row is a setting with a label and state text.
 * getItemViewType picks the type from the position, getViewTypeCount reports three types to the
 * list view, and getView inflates the matching layout and fills it from content1 and content2.
 * Because types are never read from the maps, the caller's list must keep this positional order
 * for the right layouts to appear.
 */
package com.jalnorix.smartlock.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorix.smartlock.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"ViewHolder", "InflateParams"})
public class DeviceSetingBaseAdapter extends BaseAdapter {
    LayoutInflater inflater;
    LinearLayout layout = null;
    private ArrayList<HashMap<String, String>> list;
    Context context;
    int MODE_PRIVATE;
    int po;

    private static final String TAG = "DeviceSetingBaseAdapter";
    // Must equal the number of distinct values getItemViewType returns, which are 0, 1 and 2. The
    // list view then keeps a separate recycle pool for each type.
    final int VIEW_TYPE = 3;
    final int TYPE_0 = 0;
    final int TYPE_1 = 1;
    final int TYPE_2 = 2;// 用于不同item类型的判断

    // Keeps the caller's list by reference and builds the inflater once. Mod is stored as given.
    public DeviceSetingBaseAdapter(ArrayList<HashMap<String, String>> list,
                                   Context context, int Mod) {
        this.context = context;
        this.MODE_PRIVATE = Mod;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        int t;
        switch (position) {
            case 0:
                t = TYPE_0;
                break;
            case 1:
            case 4:
                t = TYPE_1;
                break;
            default:
                t = TYPE_2;
                break;
        }
        return t;
    }

    // 这个函数是用来告诉listview有几个类型的item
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

    /*
     * 类型只有三种:"0" "1" "2" 对应 TYPE_0 TYPE_1 TYPE_2
     */
    @SuppressLint("CutPasteId")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;
        int type = getItemViewType(position);
        switch (type) {
            // The header row uses style1 and needs both content1 and content2. Its image view is
            // looked up but keeps the layout's picture.
            case TYPE_0:
                holder2 = new ViewHolder2();
                convertView = inflater.inflate(R.layout.deviceseting_item_style1, null);

                holder2.tv1 = (TextView) convertView
                        .findViewById(R.id.SetDirectionText);

                holder2.tv2 = (TextView) convertView
                        .findViewById(R.id.SetItemText);

                holder2.image = (ImageView) convertView
                        .findViewById(R.id.user_headerImage);

                holder2.tv1.setText(list.get(position).get("content1")
                        .toString());
                holder2.tv2.setText(list.get(position).get("content2")
                        .toString());

                convertView.setTag(holder2);
                break;

            // Title rows read only content1, so content2 may be absent from those maps.
            case TYPE_1:
                holder3 = new ViewHolder3();

                convertView = inflater.inflate(R.layout.deviceseting_item_style3, null);

                holder3.tv = (TextView) convertView
                        .findViewById(R.id.Title_textView);

                holder3.tv.setText(list.get(position).get("content1").toString());

                convertView.setTag(holder3);
                break;

            // Setting rows show content1 as the label and content2 as the state. A missing key
            // makes toString throw a NullPointerException. image2 is found but not changed.
            case TYPE_2:
                holder1 = new ViewHolder1();

                convertView = inflater.inflate(R.layout.deviceseting_item_style2, null);

                holder1.tv1 = (TextView) convertView
                        .findViewById(R.id.SetItemText);
                holder1.tv2 = (TextView) convertView
                        .findViewById(R.id.State_Text);

                holder1.image2 = (ImageView) convertView
                        .findViewById(R.id.imageView2);

                holder1.tv1.setText(list.get(position).get("content1").toString());
                holder1.tv2.setText(list.get(position).get("content2").toString());

                convertView.setTag(holder1);
                break;

            // This is unreachable, because getItemViewType returns only 0, 1 or 2.
            default:
                break;
        }

        return convertView;
    }

    // ViewHolder1 serves TYPE_2 rows, ViewHolder2 serves TYPE_0 and ViewHolder3 serves TYPE_1. The
    // holder numbers do not match the type numbers.
    public final class ViewHolder1 {
        ImageView image2;
        TextView tv1, tv2;
    }

    public final class ViewHolder2 {
        ImageView image;
        TextView tv1, tv2;
    }

    public final class ViewHolder3 {
        TextView tv;
    }

}
