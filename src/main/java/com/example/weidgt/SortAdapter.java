/*
 * Binds a list, already sorted by section letter, to rows holding a catalog header and a name. The
 * header is decided by comparing each row's letter with the row above, so the list must be sorted
 * for each letter to head exactly one group.
 */
package com.example.weidgt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnorix.smartlock.R;

import java.util.List;

/**
 * Shows a pinyin-sorted list of names; the section letter heads the first row of each letter.
 */
@SuppressLint({"InflateParams", "ViewHolder"})
public class SortAdapter extends BaseAdapter {
	protected List<? extends SortModel> list;
	protected Context mContext;

	public SortAdapter(Context mContext, List<? extends SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 当ListView数据发生变化时,调用此方法来更新ListView */
	public void updateListView(List<? extends SortModel> list) {
		// Keeps the caller's list itself rather than a copy, then asks the ListView to redraw.
		this.list = list;
		notifyDataSetChanged();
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
		// The position doubles as the id, so ids change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row; convertView is not reused.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_listview_item, null);
		showCatalog(position, convertView);
		((TextView) convertView.findViewById(R.id.sort_name)).setText(list.get(position).getName());
		return convertView;
	}

	/** The letter shows only where it differs from the row above, i.e. on a section's first row. */
	protected void showCatalog(int position, View row) {
		TextView catalog = (TextView) row.findViewById(R.id.catalog);
		String letters = list.get(position).getSortLetters();
		// Letters A, A, B: row 0 shows "A" as the first row, row 1 hides its header because it
		// matches row 0, and row 2 shows "B".
		if (position == 0 || !letters.equals(list.get(position - 1).getSortLetters())) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(letters);
		} else {
			// GONE rather than INVISIBLE, so a hidden header takes no space in the row.
			catalog.setVisibility(View.GONE);
		}
	}
}
