package com.example.widget.TimerPicker;

import android.content.Context;
import android.view.View;

import com.example.weidgt.promptAlertDialog;

/**
 * promptAlertDialog hosting a view, here a date picker, in place of a message.
 */
public class DatePickerAlertDialog extends promptAlertDialog {

	public DatePickerAlertDialog(Context context) {
		super(context);
	}

	public DatePickerAlertDialog setView(View view) {
		// Call this after builder; the view takes the message's place.
		dialog.setView(view);
		return this;
	}
}
