package com.example.weidgt;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Status dialog shown while cards are enrolled. Its button only runs the listener: the dialog
 * stays open until close(). setstateMsg also updates the text while the dialog shows.
 */
public class ShowCardDailog {

	private Context context;
	private android.app.AlertDialog dialog;
	private View.OnClickListener listener;

	public ShowCardDailog(Context context) {
		this.context = context;
	}

	public ShowCardDailog builder() {
		dialog = promptAlertDialog.create(context);
		return this;
	}

	public ShowCardDailog setBtnText(String text) {
		// The handler is null here; show() puts the real listener on the button.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
		return this;
	}

	public ShowCardDailog setstateMsg(String msg) {
		// This also changes the text of a dialog that is already showing.
		dialog.setMessage(msg);
		return this;
	}

	public ShowCardDailog setTilte(String title) {
		dialog.setTitle(title);
		return this;
	}

	public ShowCardDailog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ShowCardDailog setPositiveButton(String text, View.OnClickListener listener) {
		setBtnText(text);
		this.listener = listener;
		return this;
	}

	public void show() {
		// The button exists only once the dialog shows, so its listener is set after show().
		dialog.show();
		// replaces the dialog's own handler, which would close it
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(listener);
	}

	public void close() {
		dialog.dismiss();
	}
}
