/*
 * Wraps a themed alert dialog around a ListView of one-line rows. builder() creates both and must
 * precede setItem, setTitle and setOnItemClickListener, which all use them.
 */
package com.example.weidgt;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Dialog listing strings; a tap closes it and reports the position in the given array.
 */
public class AertListViewDialog {

	private Context context;
	private android.app.AlertDialog dialog;
	private ListView listView;

	public AertListViewDialog(Context context) {
		this.context = context;
	}

	public AertListViewDialog builder() {
		dialog = promptAlertDialog.create(context);
		listView = new ListView(dialog.getContext());
		dialog.setView(listView);
		return this;
	}

	public AertListViewDialog setItem(String[] items) {
		// Each string fills text1 of simple_list_item_1, so a row's position equals its index in
		// the array.
		listView.setAdapter(new ArrayAdapter<String>(dialog.getContext(),
				android.R.layout.simple_list_item_1, items));
		return this;
	}

	public AertListViewDialog setTitle(String title) {
		dialog.setTitle(title);
		return this;
	}

	public AertListViewDialog setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes first, then forwards parent, view, position and id to the caller
				// unchanged.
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
