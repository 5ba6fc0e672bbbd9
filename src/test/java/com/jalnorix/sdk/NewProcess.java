package com.jalnorix.sdk;

import com.jalnorix.bluetooth.LiteBluetooth;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.config.SDKConstants;
import com.jalnorix.sdk.service.BLECoreService;
import com.jalnorix.sdk.service.M2MClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support. Robolectric makes a new Application for each test but keeps static fields, so the
 * SDK's singletons still hold the previous test's context. start() clears them and starts the SDK
 * on this test's Application, as a new process of the app would.
 */
public final class NewProcess {

	/**
	 * Each row lists a class and its static fields to null. Any such field holding a context or
	 * preferences must be listed, or it leaks the previous test's Application.
	 */
	private static final Object[][] STATICS = {
			{JalnoRixSDK.class, new String[] {"shareInstants"}},
			{JYYLSDKShareInstants.class, new String[] {"mContext", "jym2m_client", "sharedPrefs", "HttpPosGet", "USERID", "SDKDevelop", "bluetoothInstance"}},
			{JYYLSDKDevelop.class, new String[] {"sharedPrefs"}},
			{JYYSDKHttpPOST.class, new String[] {"sharedPrefs"}},
			{M2MClient.class, new String[] {"mqttManager", "sharedPrefs", "wifidevicetempsharePerfs", "mContext"}},
			{BLECoreService.class, new String[] {"btInstants", "bledevicetempsharePerfs", "arondBLEDeviceList", "userBLEDeviceList"}},
	};

	public static void start() {
		for (Object[] owner : STATICS) {
			for (String field : (String[]) owner[1]) {
				ReflectionHelpers.setStaticField((Class<?>) owner[0], field, null);
			}
		}
		ReflectionHelpers.setStaticField(LiteBluetooth.class, "is_register_service_broadcater", false);
		// Emptied so callbacks and screens from an earlier test do not receive this test's events.
		LiteBluetooth.blecallbackList.clear();
		ActivityCollector.activities.clear();
		// This runs last, after every static is cleared, so init builds fresh singletons.
		JalnoRixSDK.init(RuntimeEnvironment.getApplication(), SDKConstants.APPID, SDKConstants.APPSECRITE);
	}
}
