package com.jalnorix.smartlock;

import android.app.Application;

import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.config.SDKConstants;

/**
 * Starts the SDK (and with it the BLE service) and the app-visibility tracking.
 */
public class SmartLockApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// The Application's onCreate runs before any activity, so the SDK is ready for the first
		// screen.
		JalnoRixSDK.init(this, SDKConstants.APPID, SDKConstants.APPSECRITE);
		// Registered here so every activity is seen, from the first one on.
		registerActivityLifecycleCallbacks(new MyLifecycleHandler());
	}
}
