package com.example.weidgt;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Modal dialog with a title, a message and two buttons labelled by the caller. A button runs its
 * listener with the button's view and then closes the dialog; "positive" and "negative" are only
 * two slots, callers put "确定" in either. setCancelable(false) also blocks outside touches.
 */
public class promptAlertDialog {

	protected Context context;
	protected android.app.AlertDialog dialog;

	public promptAlertDialog(Context context) {
		this.context = context;
	}

	/**
	 * Call this first, because every setter uses the dialog it creates.
	 */
	public promptAlertDialog builder() {
		dialog = create(context);
		return this;
	}

	public promptAlertDialog setTitle(String title) {
		dialog.setTitle(title);
		return this;
	}

	public promptAlertDialog setMsg(String msg) {
		dialog.setMessage(msg);
		return this;
	}

	public promptAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public promptAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(dialog, DialogInterface.BUTTON_POSITIVE, text, listener);
		return this;
	}

	public promptAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(dialog, DialogInterface.BUTTON_NEGATIVE, text, listener);
		return this;
	}

	public void show() {
		dialog.show();
	}

	/** The light alert theme, so that texts and buttons read dark on white. */
	protected static android.app.AlertDialog create(Context context) {
		// The dialog is created but not shown, so callers can add views and buttons before it
		// appears.
		return new android.app.AlertDialog.Builder(context,
				android.R.style.Theme_DeviceDefault_Light_Dialog_Alert).create();
	}

	/** A dialog button that hands its own view to the caller's listener; the dialog then closes. */
	protected static void setButton(final android.app.AlertDialog dialog, int which, String text,
			final View.OnClickListener listener) {
		dialog.setButton(which, text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// The button is looked up by which, so the listener gets the one tapped;
				// AlertDialog closes the dialog after this handler returns.
				listener.onClick(dialog.getButton(which));
			}
		});
	}
}
