package com.example.weidgt;

import android.content.Context;

/**
 * One-button form of promptAlertDialog: the app gives it only a negative button.
 */
public class AlertDialog extends promptAlertDialog {

	/**
	 * Adds nothing to promptAlertDialog.
	 */
	public AlertDialog(Context context) {
		super(context);
	}
}
