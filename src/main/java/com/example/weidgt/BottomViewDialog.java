package com.example.weidgt;

import android.content.Context;
import android.view.Gravity;

/**
 * promptAlertDialog shown at the bottom of the screen.
 */
public class BottomViewDialog extends promptAlertDialog {

	public BottomViewDialog(Context context) {
		super(context);
	}

	@Override
	public promptAlertDialog builder() {
		super.builder();
		// Moves the window to the bottom once super.builder has made the dialog.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return this;
	}
}
