/*
 * Base screen that receives the device-list result from the SDK's user listener and passes the
 * count and list to getDeviceListSuccess for subclasses. The listener is set in onCreate and again
 * on each onResume, so the screen gets it back after another screen has registered its own.
 */
package com.jalnorix.sdk.activty;

import android.os.Bundle;

import com.jalnorix.sdk.JYYLALLDevice;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYUserListener;

import java.util.List;

public class JYYLGetShareDeviceBaseActivity extends JYYLBaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JalnoRixSDK.sharedInstance().setJYYUserListenerCallback(JYYuserListener);
	}
	
	JYYUserListener JYYuserListener = new JYYUserListener() {
		@Override
		public void getDeviceListSuccess(int deciceCount, List<JYYLALLDevice> allDeviceList) {
			JYYLGetShareDeviceBaseActivity.this.getDeviceListSuccess(deciceCount, allDeviceList);
		}
	};
	/**
	 * 获取设备列表成功
	 * @param deciceCount
	 * @param allDeviceList
	 */
	protected void getDeviceListSuccess(int deciceCount, List<JYYLALLDevice> allDeviceList){
		
	}
	
	protected void onResume() {
		super.onResume();
		JalnoRixSDK.sharedInstance().setJYYUserListenerCallback(JYYuserListener);
	}

	
}
