/*
 * Builds a themed alert dialog whose body is a vertical column of buttons, one for each
 * setAdd...Button call in call order, plus a cancel button. builder() creates the dialog and
 * column and must run before every other method; each body button closes the dialog before its
 * listener runs.
 */
package com.example.weidgt;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Dialog with two labelled choices and a "取消" button; each runs its listener and closes it.
 */
public class addDeviceDialog {

	private Context context;
	private android.app.AlertDialog dialog;
	private LinearLayout lLayout_content;

	public addDeviceDialog(Context context) {
		this.context = context;
	}

	public addDeviceDialog builder() {
		dialog = promptAlertDialog.create(context);
		lLayout_content = new LinearLayout(dialog.getContext());
		lLayout_content.setOrientation(LinearLayout.VERTICAL);
		// 20 dp of side padding: at density 2.0, 40 px left and right, none above or below.
		int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
		dialog.setView(lLayout_content, pad, 0, pad, 0);
		return this;
	}

	public addDeviceDialog setTitle(String title) {
		dialog.setTitle(title);
		return this;
	}

	public addDeviceDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	/**
	 * Both add methods build the same kind of button; only the call order decides which one sits
	 * on top.
	 */
	public addDeviceDialog setAddWifiDeviceButton(String text, View.OnClickListener listener) {
		addButton(text, listener);
		return this;
	}

	public addDeviceDialog setAddBtDeviceButton(String text, View.OnClickListener listener) {
		addButton(text, listener);
		return this;
	}

	public addDeviceDialog setNegativeButton(View.OnClickListener listener) {
		// The shared helper passes the cancel button's own view to the listener, and the dialog
		// closes after it returns.
		promptAlertDialog.setButton(dialog, DialogInterface.BUTTON_NEGATIVE, "取消", listener);
		return this;
	}

	public void show() {
		dialog.show();
	}

	private void addButton(String text, final View.OnClickListener listener) {
		Button button = new Button(dialog.getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the listener means the click is reported with the dialog
				// already closing.
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		// Appended under any buttons added earlier.
		lLayout_content.addView(button);
	}
}
