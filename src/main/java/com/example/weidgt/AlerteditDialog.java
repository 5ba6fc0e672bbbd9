package com.example.weidgt;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/**
 * promptAlertDialog holding one input field. The typed text stays readable through geteditText()
 * after a button has closed the dialog.
 */
public class AlerteditDialog extends promptAlertDialog {

	private EditText edittxt;

	public AlerteditDialog(Context context) {
		super(context);
	}

	@Override
	public AlerteditDialog builder() {
		super.builder();
		return this;
	}

	@Override
	public AlerteditDialog setTitle(String title) {
		super.setTitle(title);
		return this;
	}

	/**
	 * text: the field's starting text. inputType: an android.text.InputType value (1 text,
	 * 2 number, 3 phone, 7 for the admin passwords). hide: the field holds a password or account,
	 * so the typed characters are masked.
	 */
	public AlerteditDialog setMsg(String text, int inputType, boolean hide) {
		// Each call makes a new field that replaces the dialog's view; geteditText reads the last
		// one.
		edittxt = new EditText(dialog.getContext());
		edittxt.setText(text);
		edittxt.setInputType(inputType);
		// after setInputType, which would reset the transformation
		if (hide) {
			edittxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// The field gets 20 dp insets left and right, which is 40 px at density 2.
		int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
		dialog.setView(edittxt, pad, 0, pad, 0);
		return this;
	}

	public String geteditText() {
		// setMsg must have run first, as only it makes the field.
		return edittxt.getText().toString();
	}
}
