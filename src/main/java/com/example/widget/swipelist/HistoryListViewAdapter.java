package com.example.widget.swipelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.adpter.ListItemClickHelp;

import java.util.List;

/**
 * Message-category rows for CustomSwipeListView. The row's delete button, shown by a swipe, sends
 * ListonClick(position, true); a plain tap on the row reaches the list's OnItemClickListener.
 */
@SuppressLint({"InflateParams", "ViewHolder"})
public class HistoryListViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<HistoryListItemObject> mItems;
	private ListItemClickHelp callback;

	public HistoryListViewAdapter(Context context, List<HistoryListItemObject> items, ListItemClickHelp callback) {
		this.mContext = context;
		this.mItems = items;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HistoryListItemObject item = mItems.get(position);
		// Each call inflates a new row, so the swipe button starts hidden again after every data
		// change.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.history_listview_item, null);
		((ImageView) convertView.findViewById(R.id.history_icon)).setImageResource(item.getIconRes());
		((TextView) convertView.findViewById(R.id.history_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.history_msg)).setText(item.getMsg());
		((TextView) convertView.findViewById(R.id.history_time)).setText(item.getTime());
		TextView count = (TextView) convertView.findViewById(R.id.history_count);
		// 未读数为0时不显示
		if (item.getCount() > 0) {
			count.setText(String.valueOf(item.getCount()));
			count.setVisibility(View.VISIBLE);
		} else {
			count.setVisibility(View.GONE);
		}
		// Only the button gets this listener. A tap elsewhere on the row stays with the list's
		// item click.
		convertView.findViewById(R.id.swipe_action_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is always true here, so it cannot tell the callback where the tap came
				// from.
				callback.ListonClick(position, true);
			}
		});
		return convertView;
	}
}
