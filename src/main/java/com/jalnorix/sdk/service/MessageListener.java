/*
 * Relays BLE service commands, received as app-internal broadcasts, to a MessageReciveListener.
 * The constructor only builds the receiver. begin stores the listener and then registers the
 * receiver, so the listener is set before any broadcast can arrive. The int "type" extra of each
 * broadcast picks one callback, and unregisterListener detaches the receiver.
 */
package com.jalnorix.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class MessageListener {
	private Context mContext;
	private MessageBroadcastReceiver mMessageReceiver;
	private MessageReciveListener mMessageReciveListener;
	
	public interface MessageReciveListener {
		public void MRestartScanBLEDevice();
		public void MSuspendScanBLEDevice();
		public void MexitSuspendScanBLEDevice();
		public void MstartIbeancon(String mac);
		public void MstopIbeancon();
	    public void MStopService();
	}
	public  MessageListener(Context context){
		this.mContext = context;
		mMessageReceiver = new MessageBroadcastReceiver();
	}
	
	public void begin(MessageReciveListener listener){
		mMessageReciveListener = listener;
		registerListener();
	}
	
	/**
	 * Call only after begin, since the receiver is registered there.
	 */
	public void unregisterListener(){
		mContext.unregisterReceiver(mMessageReceiver);
	}
	
	private void registerListener(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(BLEServiceConstants.MESSAGE_BROADCAST_FILTER);
		// The flag overload exists from API 33 on; RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mMessageReceiver, filter);
		}
	}
	
	private class MessageBroadcastReceiver extends BroadcastReceiver{
		private String action = null;
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			// A missing extra yields -1, which matches no case, so the broadcast is ignored, as is
			// any other code without a case.
			final int cmdId = intent.getIntExtra("type", -1);
			if(action.equals(BLEServiceConstants.MESSAGE_BROADCAST_FILTER)){
				switch (cmdId) {
					case BLEServiceConstants.startScanBLEDevice:
						mMessageReciveListener.MRestartScanBLEDevice();
					break;
					case BLEServiceConstants.SuspendScan:
						mMessageReciveListener.MSuspendScanBLEDevice();
					break;
					case BLEServiceConstants.exitSuspendScan:
						mMessageReciveListener.MexitSuspendScanBLEDevice();
					break;
					//开启IBEACON,传递mac参数，开启
					case BLEServiceConstants.startIbeancon:
						// getStringExtra returns null when the extra is absent, and that null is
						// passed on as the mac.
						String VALUE = intent.getStringExtra("value");
						mMessageReciveListener.MstartIbeancon( VALUE);
					break;
					case BLEServiceConstants.stopIbeancon:
						mMessageReciveListener.MstopIbeancon();
					break;
					
				}
			}
		}
	}
}
