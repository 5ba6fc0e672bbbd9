/*
 * Base activity that routes device-list updates from the JalnoRixSDK singleton into overridable
 * hooks. Two listener objects forward Wi-Fi lists, BLE lists and Bluetooth turn-on requests to the
 * protected methods, which do nothing unless a subclass overrides them. onResume (or
 * registerDeviceListener) installs the listeners on the singleton, and onPause clears them, so
 * only the resumed screen gets the callbacks. A ProgressDialog can also be built and kept for
 * subclasses to show.
 */
package com.jalnorix.sdk.activty;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.jalnorix.bluetooth.JYBLEDevice;
import com.jalnorix.bluetooth.JYYLBLEDeviceListener;
import com.jalnorix.sdk.JYWifiDevice;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYLWifiDeviceListener;
import com.jalnorix.sdk.config.LogDG;

import java.util.List;

public class OperateDeviceListBaseActivity extends JYYLBaseActivity{
	private static String TAG="OperateDeviceListBaseActivity";
	public ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogDG.e("JYDeviceBaseActivity", "do init.....");
	}
	
	/**
	 * Kept as a field so the same instance is handed to the SDK on every resume and can be
	 * compared or cleared later.
	 */
	public JYYLWifiDeviceListener  JYWifiDeviceListener=new JYYLWifiDeviceListener(){
		@Override
		public void didWifiDeviceList(List<JYWifiDevice> WifiDeviceList) {
			OperateDeviceListBaseActivity.this.didWifiDeviceList(WifiDeviceList);
		}
	};
	public JYYLBLEDeviceListener JYBLEDeviceListener=new JYYLBLEDeviceListener(){
		@Override
		public void didBLEDeviceList(List<JYBLEDevice> BLEDeviceList) {
			OperateDeviceListBaseActivity.this.didBLEDeviceList(BLEDeviceList);
		}
		@Override
		public void request_turnon_bluetooth() {
			OperateDeviceListBaseActivity.this.request_turnon_bluetooth();
		}
	};
	/**
	 * Hooks for subclasses; the defaults ignore the list or request they receive.
	 */
	protected void didWifiDeviceList(List<JYWifiDevice> WifiDeviceList){
	};
	protected void didBLEDeviceList(List<JYBLEDevice> BLEDeviceList){
		
	};
	protected void request_turnon_bluetooth(){
		
	};
	
    /**
     * Installs the same two listeners as onResume, for callers that need them outside that
     * lifecycle step.
     */
    public void registerDeviceListener () {
    	 JalnoRixSDK.sharedInstance().setJYWifiDeviceListenerCallback(JYWifiDeviceListener);
    	 JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(JYBLEDeviceListener);
    }
	/**
	 * Each call replaces any earlier dialog with a new one and does not show it; progressDialog
	 * stays null until this runs.
	 */
	public void setProgressDialog(String Message,boolean Cancelable,boolean CanceledOnTouchOutside){
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage(Message);
		progressDialog.setCancelable(Cancelable);
		progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
	}
	@Override
	protected void onResume() {
		super.onResume();
		LogDG.d(TAG,"OperateDeviceListBaseActivity");
		JalnoRixSDK.sharedInstance().setJYWifiDeviceListenerCallback(JYWifiDeviceListener);
		JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(JYBLEDeviceListener);
		
	}
	@Override
    protected void onPause() {
		// 在下一个界面的onResume注册之前交还监听，onResume时再取回
		JalnoRixSDK.sharedInstance().setJYWifiDeviceListenerCallback(null);
		JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(null);
		super.onPause();
		
    }
}
