package com.jalnorix.smartlock.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.weidgt.SortAdapter;
import com.jalnorix.smartlock.R;

import java.util.List;

/**
 * Contacts sorted by pinyin under their section letters, each with its number and a checkbox whose
 * changes are sent to the callback; the row itself stays clickable for the list.
 */
@SuppressLint({"InflateParams", "ViewHolder"})
public class ContactsSortAdapter extends SortAdapter {
	private ListItemClickHelp callback;

	public ContactsSortAdapter(Context mContext, List<ContactSortModel> list, ListItemClickHelp callback) {
		super(mContext, list);
		this.callback = callback;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContactSortModel model = (ContactSortModel) list.get(position);
		// A new row is inflated on every call, so no row ever carries a listener or check state
		// from an earlier position.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.contacts_sort_listview_item, null);
		showCatalog(position, convertView);
		((TextView) convertView.findViewById(R.id.sort_name)).setText(model.getName());
		((TextView) convertView.findViewById(R.id.sort_number)).setText(model.getUsernumber());
		CheckBox box = (CheckBox) convertView.findViewById(R.id.sort_checkbox);
		// Set before the listener is attached, so filling the row does not fire the callback.
		box.setChecked(model.isCheckbox());
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the position and the new state are passed on. The model's flag is not
				// updated here, so the callback must store it if the box is to stay checked after
				// the list redraws.
				callback.ListonClick(position, isChecked);
			}
		});
		return convertView;
	}
}
