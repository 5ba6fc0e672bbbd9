/*
 * Forwards screen-on, screen-off and unlock broadcasts to one listener. begin stores the listener
 * and registers the receiver on the given context; unregisterListener removes it. Call
 * unregisterListener only after begin, since the context rejects unregistering a receiver that was
 * never registered. Calling begin twice registers the same receiver twice.
 */
package com.jalnorix.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenListener {
	private Context mContext;
	private ScreenBroadcastReceiver mScreenReceiver;
	private ScreenStateListener mScreenStateListener;

	public interface ScreenStateListener {
		public void onScreenOn();
		public void onScreenOff();
		public void onUserPresent();
	}
	public ScreenListener(Context context){
		this.mContext = context;
		mScreenReceiver = new ScreenBroadcastReceiver();
	}

	public void begin(ScreenStateListener listener){
		mScreenStateListener = listener;
		registerListener();
	}

	public void unregisterListener(){
		mContext.unregisterReceiver(mScreenReceiver);
	}

	private void registerListener(){
		// System broadcasts only, so no export flag is needed.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver{
		/**
		 * Held in a field only for the call; each onReceive overwrites it first.
		 */
		private String action = null;
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenStateListener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mScreenStateListener.onUserPresent();
			}
		}
	}
}
