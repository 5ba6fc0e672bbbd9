/*
 * Splash screen that routes the user by the login state read from a JYYLSDKDevelop built on the
 * application context. Logged-out users go straight to the login screen. Logged-in users restart
 * the BLE scan; after three seconds JPush is initialised with the stored user id as its alias, and
 * the main screen opens. The handler field owns the delayed jump so onDestroy can cancel it.
 */
package com.jalnorix.smartlock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.jalnorix.sdk.JYYLSDKDevelop;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.activty.JYYLUserModuleBaseActivity;

import java.util.Random;

public class WellcomActivity extends JYYLUserModuleBaseActivity {
  private JYYLSDKDevelop SDKDevelop;
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wellcom);	
		SDKDevelop = new JYYLSDKDevelop(getApplicationContext());
		if (!SDKDevelop.isLogined()) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),LoginAcivity.class);
			startActivity(intent);
			finish();
			
		} else {
			JalnoRixSDK.sharedInstance().restartScandBLEDevice();
         UiDelaySkip();
		}

	
	}
	
	private void UiDelaySkip(){
		handler.postDelayed(new Runnable() {		
			@Override
			public void run() {
			   //init jpush's alias
				JPushInterface.init(WellcomActivity.this);
				Random random = new Random();
				// Sequence number from 0 to 9, passed to setAlias to tag this alias request.
				int sequence = random.nextInt(10);
				JPushInterface.setAlias(WellcomActivity.this,
									sequence,
									SDKDevelop.getuserId());

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),MainActivity.class);
				startActivity(intent);
				finish();

			}
		},3000);

	}

	@Override
	protected void onDestroy() {
		// Leaving the splash during the wait (back) drops the jump to the main screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}
