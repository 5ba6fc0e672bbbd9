package com.example.weidgt;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;

/**
 * Dialog with a slider for the induction distance, a confirm button and "取消"; both close it.
 * The slider runs 0-80: the app adds 40, and the SDK's signal value (120 less a byte) is at most
 * 120.
 */
public class SetDistantsDialog {

	private Context context;
	private android.app.AlertDialog dialog;
	private SeekBar mSeekBar;

	public SetDistantsDialog(Context context) {
		this.context = context;
	}

	public SetDistantsDialog builder() {
		dialog = promptAlertDialog.create(context);
		mSeekBar = new SeekBar(dialog.getContext());
		// The range is 0 to 80; with the 40 the app adds, distances run 40 to 120.
		mSeekBar.setMax(80);
		int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
		// 24 dp of space on every side of the slider.
		dialog.setView(mSeekBar, pad, pad, pad, pad);
		return this;
	}

	public SetDistantsDialog setTitle(String title) {
		dialog.setTitle(title);
		return this;
	}

	public SetDistantsDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	/** The listener is set after the start value, so it hears only the user's moves. */
	public SetDistantsDialog setmSeekBar(int progress, SeekBar.OnSeekBarChangeListener listener) {
		// SeekBar keeps the value within 0 to 80.
		mSeekBar.setProgress(progress);
		mSeekBar.setOnSeekBarChangeListener(listener);
		return this;
	}

	public SetDistantsDialog setSBButton(String text, View.OnClickListener listener) {
		// Like the negative button, it closes the dialog after its listener runs.
		promptAlertDialog.setButton(dialog, DialogInterface.BUTTON_POSITIVE, text, listener);
		return this;
	}

	public SetDistantsDialog setNegativeButton(View.OnClickListener listener) {
		promptAlertDialog.setButton(dialog, DialogInterface.BUTTON_NEGATIVE, "取消", listener);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
