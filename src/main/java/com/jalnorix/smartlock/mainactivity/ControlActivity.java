/*
 * Wraps the SDK's device-control activity: the base class does the work, and this subclass sets
 * the layout, registers with ActivityCollector and shows a two-button prompt whenever a device
 * message arrives.
 */
package com.jalnorix.smartlock.mainactivity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.example.weidgt.promptAlertDialog;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLControlDeviceAcivity;
import com.jalnorix.smartlock.R;

public class ControlActivity extends JYYLControlDeviceAcivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		this.setContentView(R.layout.activity_control);
	}
	
	/**************************************************************************
	 功能描述：提示窗口
	**************************************************************************/
	private void quitAlert(Context context,String title,String msg){
		new promptAlertDialog(this)
		.builder()
		.setTitle(title)
		.setMsg(msg)
		.setCancelable(false)
		.setPositiveButton("再试一次", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		}).setNegativeButton("不试了", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		}).show();
	}

	@Override
	protected void didReciveMessage(String did, String Msg) {
		// The device id becomes the prompt title and the message its body; neither button's
		// handler does anything.
		quitAlert(this, did, Msg);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// finish() is called on ACTION_DOWN, and the event still goes on to the default
			// dispatch.
			finish();
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onDestroy() {
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

}
