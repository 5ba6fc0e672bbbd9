/*
 * Builds a bottom-anchored alert dialog whose body is a vertical column of text rows, plus a fixed
 * cancel button. builder() must run first, because every other method uses the dialog and layout
 * it creates; items are then added in display order and show() opens the sheet.
 */
package com.example.weidgt;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet of coloured items and a "取消" row. Tapping an item closes the sheet and calls its
 * listener with the item's index, counted from 0 in the order added.
 */
public class ActionSheetDialog {

	public enum SheetItemColor {
		Blue(0xFF037BFF), Red(0xFFFD4A2E);

		private final int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private Context context;
	private android.app.AlertDialog dialog;
	private LinearLayout lLayout_content;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		dialog = promptAlertDialog.create(context);
		lLayout_content = new LinearLayout(dialog.getContext());
		lLayout_content.setOrientation(LinearLayout.VERTICAL);
		dialog.setView(lLayout_content);
		// With a null listener the cancel button still closes the sheet, because AlertDialog
		// dismisses after any button click.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// The child count before adding becomes the index: the first item gets 0, the second 1,
		// and so on.
		final int index = lLayout_content.getChildCount();
		// 14 dp in pixels: at density 3.0 this is 42 px of padding on each side.
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		TextView textView = new TextView(dialog.getContext());
		textView.setText(strItem);
		textView.setTextSize(18);
		textView.setTextColor(color.color);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(pad, pad, pad, pad);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is dismissed before the listener runs, so the listener's work happens
				// with the sheet already closing.
				dialog.dismiss();
				listener.onClick(index);
			}
		});
		lLayout_content.addView(textView);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
