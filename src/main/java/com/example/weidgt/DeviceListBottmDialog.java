/*
 * Follows the list-dialog pattern but anchors the window to the bottom and builds two-line rows
 * from maps. builder() must run before the setters, which use the dialog and list it creates;
 * show() then opens it.
 */
package com.example.weidgt;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bottom list of devices: each row shows "deviceName" over "devicePeroid" (blank when the row has
 * none). A tap closes the list and reports the row's position in the list given.
 */
public class DeviceListBottmDialog {

	private Context context;
	private android.app.AlertDialog dialog;
	private ListView listView;

	public DeviceListBottmDialog(Context context) {
		this.context = context;
	}

	public DeviceListBottmDialog builder() {
		dialog = promptAlertDialog.create(context);
		listView = new ListView(dialog.getContext());
		dialog.setView(listView);
		// The gravity is set on the window before show(), so the dialog opens at the bottom edge.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return this;
	}

	public DeviceListBottmDialog setItem(ArrayList<HashMap<String, String>> items) {
		// SimpleAdapter binds each map's "deviceName" to text1 and "devicePeroid" to text2; a map
		// without "devicePeroid" leaves the second line empty.
		listView.setAdapter(new SimpleAdapter(dialog.getContext(), items,
				android.R.layout.simple_list_item_2, new String[] { "deviceName", "devicePeroid" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		return this;
	}

	/**
	 * Controls only taps outside the window.
	 */
	public DeviceListBottmDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public DeviceListBottmDialog setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes first, then forwards the tap; position is the map's index in the list
				// given to setItem.
				dialog.dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
