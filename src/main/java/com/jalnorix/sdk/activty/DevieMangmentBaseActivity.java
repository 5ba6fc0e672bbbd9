/*
 * Base activity for device-management screens that routes callbacks from three SDK listeners
 * (wifi, BLE and user) into empty protected hooks that subclasses override. All three listeners
 * are handed to the JalnoRixSDK singleton on each onResume and taken back with null on onPause, so
 * only the foreground screen hears events. Both transports share hooks: wifi subscribe success and
 * BLE connect go to didConnetSuccess, and wifi subscribe failure and BLE disconnect go to
 * didConnetFail. Writes from either transport go to didWriteSuccess or didWriteFail. Some wifi
 * callbacks cancel progressDialog before forwarding, and no BLE callback does.
 */
package com.jalnorix.sdk.activty;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.example.weidgt.promptAlertDialog;
import com.jalnorix.bluetooth.JYBLEDevice;
import com.jalnorix.bluetooth.JYYLBLEDeviceListener;
import com.jalnorix.sdk.JYWifiDevice;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYLWifiDeviceListener;
import com.jalnorix.sdk.JYYUserListener;
import com.jalnorix.sdk.config.LogDG;

import java.util.List;

public class DevieMangmentBaseActivity  extends JYYLBaseActivity{
	private  static String TAG = "OperateDeviceListBaseActivity";
	/**
	 * Null until setProgressDialog runs, which is why each callback that cancels it checks for
	 * null first; this class never shows it.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Set true once a wifi subscribe succeeds and never reset in this class, so it only records
	 * that a subscribe happened at some point.
	 */
	public boolean wifiDevice_Subsribe = false;
	/*用户事件监听*/
	JYYUserListener JYYuserListener = new JYYUserListener() {

		@Override
		public void UpdateDeivceSuccess() {
			
			DevieMangmentBaseActivity.this.UpdateDeivceSuccess();
			
		}

		@Override
		public void UpdateDeivceFail(int ErrorCode, String msg) {
			
			DevieMangmentBaseActivity.this.UpdateDeivceFail(ErrorCode, msg);
		}
	};

	/*wifi设备监听*/
	JYYLWifiDeviceListener JYWifiDeviceListener = new JYYLWifiDeviceListener() {

		// The offline notice has no hook, so subclasses of this class never learn of it.
		@Override
		public void didNotonLine(String did) {
			
		}

		@Override
		public void onConnectSuccess() {
			
			DevieMangmentBaseActivity.this.onConnectSuccess();
		}

		public void onConnectFail() {
			
			// The dialog is cancelled before the hook runs, so the subclass hook finds it already
			// gone and may build a new one.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			
			DevieMangmentBaseActivity.this.onConnectFail();
			
		}

		@Override
		public void didSubscribeSuccess() {
			
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			wifiDevice_Subsribe = true;
			DevieMangmentBaseActivity.this.didConnetSuccess();

		}

		@Override
		public void didSubscribeFail(int ErrorCode) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// A wifi subscribe failure carries no message, so null is passed; a didConnetFail
			// override must accept a null msg.
			DevieMangmentBaseActivity.this.didConnetFail(ErrorCode, null);
		}

		@Override
		public void didReciveMessage(String did, String Msg) {

			DevieMangmentBaseActivity.this.didReciveMessage(did, Msg);
		}

		@Override
		public void didWriteSuccess(String did) {

			DevieMangmentBaseActivity.this.didWriteSuccess(did);
		}

		@Override
		public void didWriteFail(String did) {

			// The message is null here too; only the BLE path supplies text for a failed write.
			DevieMangmentBaseActivity.this.didWriteFail(did, null);
		}
	};

	/*BLE设备监听*/
	JYYLBLEDeviceListener JYBLEDeviceListener = new JYYLBLEDeviceListener() {
		
		@Override
		public void didWriteSuccess(String did) {
			DevieMangmentBaseActivity.this.didWriteSuccess(did);
			
		}
		
		@Override
		public void didWriteFail(String did, String msg) {
			DevieMangmentBaseActivity.this.didWriteFail(did, msg);
			
		}
		
		public void didSetInductionSuccess(String did) {
			DevieMangmentBaseActivity.this.didSetInductionSuccess(did);
			
		}
		
		public void didSetInductionFail(String did, String msg) {
			DevieMangmentBaseActivity.this.didSetInductionFail(did, msg);
			
		}
		
		@Override
		public void didconnectDeviceSuccess() {
			DevieMangmentBaseActivity.this.didConnetSuccess();
			
		}
		
		@Override
		public void didDisconnect(int ErrorCode, String msg) {
			DevieMangmentBaseActivity.this.didConnetFail(ErrorCode, msg);
			
		}
		
		@Override
		public void didAuthSuccess(String did) {
			DevieMangmentBaseActivity.this.didAuthSuccess(did);
			
		}
		
		@Override
		public void didAuthFail(String did, int Error_code, String Error_msg) {
			DevieMangmentBaseActivity.this.didAuthFail(did, Error_code,Error_msg);
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogDG.e(
				"DevieMangmentBaseActivity",
				"do init.....");

	}
	
	/**
	 * Either button finishes the activity, so answering this alert closes the screen whichever
	 * choice is made.
	 */
	public void BLEnotOnlinequitAlert(String title,String msg){
		  new promptAlertDialog(this)
			.builder()
			.setTitle(title)
			.setMsg(msg)
			.setCancelable(false)
			.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DevieMangmentBaseActivity.this.finish();	
				}
			})
			.setNegativeButton("取消",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DevieMangmentBaseActivity.this.finish();
				}
			}).show();
}
	protected void didAuthSuccess(String did){
		
	};
	protected void didAuthFail(String did, int Error_code, String Error_msg){
		
	};

	protected void didWriteFail(String did, String msg) {

	};

	protected void didWriteSuccess(String did) {

	};

	protected void onConnectSuccess() {

	};

	protected void onConnectFail() {

	};

	protected void didConnetSuccess() {

	};

	protected void didConnetFail(int ErrorCode, String msg) {

	};

	protected void didReciveMessage(String did, String Msg) {

	};

	protected void didWifiDeviceList(List<JYWifiDevice> WifiDeviceList) {

	};

	protected void didBLEDeviceList(List<JYBLEDevice> BLEDeviceList) {

	};

	protected void UpdateDeivceSuccess() {

	};

	protected void UpdateDeivceFail(int ErrorCode, String msg) {

	};
	
	protected void didSetInductionSuccess(String did){
		
	};
	protected void didSetInductionFail(String did, String msg){
		
	};

	/**
	 * The SDK keeps a single callback of each kind, so this overwrites whatever the previous
	 * screen registered. The method is public so a subclass can reclaim the listeners at other
	 * times.
	 */
	public void registerDeviceListener() {
		JalnoRixSDK.sharedInstance().setJYWifiDeviceListenerCallback(JYWifiDeviceListener);
		JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(JYBLEDeviceListener);
		JalnoRixSDK.sharedInstance().setJYYUserListenerCallback(JYYuserListener);
	}

	/**
	 * Replaces any earlier dialog in the field with a new one and does not show it. The caller
	 * shows it, and the wifi callbacks cancel whichever instance is current.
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

		Log.d(TAG, "DevieMangmentBaseActivity");

		// Registering here rather than in onCreate means a screen that comes back to the front
		// takes back the listeners that onPause released.
		registerDeviceListener();

	}

	@Override
	protected void onPause() {

		// The slots are given back on pause, which comes before the next screen's onResume takes
		// them (onDestroy comes after it); onResume takes them back.
		JalnoRixSDK.sharedInstance().setJYWifiDeviceListenerCallback(null);
		JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(null);
		JalnoRixSDK.sharedInstance().setJYYUserListenerCallback(null);

		super.onPause();
	}

}
