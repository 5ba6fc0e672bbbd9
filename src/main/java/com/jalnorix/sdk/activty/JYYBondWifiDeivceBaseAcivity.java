/*
 * Base activity for wifi bonding and wifi-configuration screens. One SDK wifi listener forwards
 * bond, bond-update and wifi-config results to empty protected hooks, cancelling progressDialog
 * first each time so the hooks run with the dialog gone. The listener is set on the JalnoRixSDK
 * singleton in onCreate, set again on each onResume and cleared on onPause. Back and menu presses
 * both finish the activity.
 */
package com.jalnorix.sdk.activty;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYLWifiDeviceListener;
import com.jalnorix.sdk.config.LogDG;

public class JYYBondWifiDeivceBaseAcivity extends JYYLBaseActivity {
	/**
	 * Null until one of the setProgressDialog overloads runs; each overload replaces it without
	 * showing it.
	 */
	public ProgressDialog progressDialog;
	JYYLWifiDeviceListener JYWifiDeviceListener = new JYYLWifiDeviceListener() {

		@Override
		public void didBondDeivceSuccess(String did) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}	
			JYYBondWifiDeivceBaseAcivity.this.didBondDeivceSuccess(did);
		}

		@Override
		public void didBondDeivceFail(String did, String msg) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			JYYBondWifiDeivceBaseAcivity.this.didBondDeivceFail(did, msg);

			}

		@Override
		public void didUpdateBondWifiDeviceSuccess() {
			if (progressDialog != null) {
				progressDialog.cancel();
			}	
			JYYBondWifiDeivceBaseAcivity.this.didUpdateBondWifiDeviceSuccess();

		}

		@Override
		public void didConfigWifiSuccess() {
			if (progressDialog != null) {
				progressDialog.cancel();
			}	
			JYYBondWifiDeivceBaseAcivity.this.didConfigWifiSuccess();

		}

		@Override
		public void didConfigWifiFail() {
			if (progressDialog != null) {
				progressDialog.cancel();
			}	
			JYYBondWifiDeivceBaseAcivity.this.didConfigWifiFail();

		}

	};

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onResume sets the same listener again right after this, and again after every return to
		// the front.
		JalnoRixSDK.sharedInstance().setJYWifiDeviceListenerCallback(JYWifiDeviceListener);

		LogDG.e("JYDeviceBaseActivity", "do init.....");

	}

	/**
	 * Does the same as the registration in onResume, for subclasses that need to reclaim the wifi
	 * slot at another moment.
	 */
	public void registerListener() {
		
		JalnoRixSDK.sharedInstance().setJYWifiDeviceListenerCallback(
				JYWifiDeviceListener);
	}

	
	protected void didConfigWifiFail() {

	};

	protected void didConfigWifiSuccess() {

	};

	protected void didBondDeivceSuccess(String did) {

	};

	protected void didBondDeivceFail(String did, String msg) {

	};

	protected void didUpdateBondWifiDeviceSuccess() {

	};

	/**
	 * Uses a fixed waiting message and does not cancel on outside touches; cancelability is left
	 * at the dialog's default.
	 */
	public void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		String loadingText = "等待连接....";
		progressDialog.setMessage(loadingText);
		progressDialog.setCanceledOnTouchOutside(false);

	}
	public void setProgressDialog(String Message, boolean Cancelable,boolean CanceledOnTouchOutside) {

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(Message);
		progressDialog.setCancelable(Cancelable);
		progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// 重新注册wifi设备监听
		JalnoRixSDK.sharedInstance().setJYWifiDeviceListenerCallback(JYWifiDeviceListener);
	}

	/*
	 * 
	 * 重写按键事件，kevent.getKeyCode()该方法返回keyevent的键的code ，如果keycode为
	 * 返回键或菜单键,finish();
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of back or menu is consumed. Returning true keeps it from default
		// handling, and every other key or action goes to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {

				finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);

	}

	@Override
	protected void onPause() {
		
		// Gives the shared wifi slot back before the next screen's onResume takes it; onResume
		// takes it back.
		JalnoRixSDK.sharedInstance().setJYWifiDeviceListenerCallback(null);

		super.onPause();
	}

}
