/*
 * Base activity for BLE bonding screens. One BLE listener forwards scan hits, scan completion, raw
 * received bytes, bond results, disconnects and requests to turn on bluetooth to empty protected
 * hooks. The listener is set on the JalnoRixSDK singleton in onCreate and on each onResume, and
 * cleared on onPause; onDestroy stops the SDK's periodic bond scan. Unlike the wifi bonding base,
 * no callback here cancels progressDialog, so a subclass must dismiss it itself.
 */
package com.jalnorix.sdk.activty;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.jalnorix.bluetooth.JYBLEDevice;
import com.jalnorix.bluetooth.JYYLBLEDeviceListener;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.config.LogDG;

public class JYYLBondBLEDeviceBaseAcivity extends JYYLBaseActivity {
	public ProgressDialog progressDialog;
	/**
	 * Public, unlike the listeners in the other base activities, so code outside this class can
	 * register it too.
	 */
	public JYYLBLEDeviceListener JYBLEDeviceListener = new JYYLBLEDeviceListener(){
		
		@Override
		public void didBondScanDeivceSuccess(JYBLEDevice BLEDevice) {
			JYYLBondBLEDeviceBaseAcivity.this.didBondScanDeivceSuccess(BLEDevice);		
			}
		
		@Override
		public void didBondScanComplete() {
			JYYLBondBLEDeviceBaseAcivity.this.didBondScanComplete();
			
		}
		@Override
		public void didReciveMessage(String did, byte[] Msg) {
			JYYLBondBLEDeviceBaseAcivity.this.didReciveMessage(did, Msg);
		}
		@Override
		public void didBondDeivceSuccess(String did) {
			JYYLBondBLEDeviceBaseAcivity.this.didBondDeivceSuccess(did);
		}
		
		@Override
		public void didBondDeivceFail(String did, String msg) {
			JYYLBondBLEDeviceBaseAcivity.this.didBondDeivceFail(did, msg);
		}
	
		@Override
		public void didDisconnect(int ErrorCode, String msg) {
			JYYLBondBLEDeviceBaseAcivity.this.didDisconnect(ErrorCode, msg);
			 
		}

		@Override
		public void request_turnon_bluetooth() {
			JYYLBondBLEDeviceBaseAcivity.this.request_turnon_bluetooth();
			
		}

	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		LogDG.e("JYYLBondBLEDeviceBaseAcivity", "do init.....");
		// onResume sets it again right after this, and again after every return to the front.
		JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(JYBLEDeviceListener);
		
	}
	
	
	protected void didBondScanDeivceSuccess(JYBLEDevice BLEDevice){

	};
	
	protected void didBondScanComplete(){
		
	}

	protected void didDisconnect(int ErrorCode, String msg){
		
		
	}


	protected void didBondDeivceSuccess(String did) {

	}

	protected void didBondDeivceFail(String did, String msg) {

	}
	protected void didReciveMessage(String did, byte[] Msg)
	{
		
	}
	protected void request_turnon_bluetooth(){
		
	}

	/**
	 * Replaces the field with a new dialog without showing it; nothing in this class shows or
	 * cancels it.
	 */
	public void setProgressDialog(String Message, boolean Cancelable,boolean CanceledOnTouchOutside) {

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(Message);
		progressDialog.setCancelable(Cancelable);
		progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);

	}
	


	@Override
	protected void onResume() {
		super.onResume();
		
		JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(JYBLEDeviceListener);

	}

	@Override
	protected void onPause() {
		// Gives the BLE slot back before the next screen's onResume takes it.
		JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the SDK's periodic bond scan when leaving; the BLE listener was given back on pause.
		super.onDestroy();
		JalnoRixSDK.sharedInstance().stopPeriodScanBondDevice();
		
	}
	
}
