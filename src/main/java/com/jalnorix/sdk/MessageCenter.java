package com.jalnorix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.sdk.config.SDKConstants;

/**
 * One per application (every SDK activity makes sure of it). It receives the app's return
 * broadcast SDKConstants.PUSHRETURN_BROADCAST_FILTER: on type EXIT_LOGIN (logout, or the account
 * logged in elsewhere) it closes the SDK when a login is still open, finishes every open screen
 * and shows the login screen.
 */
public class MessageCenter {
	private final static String TAG = "MessageCenter";
	private static MessageCenter messageCenter = null;
	private Context mContext;

	private BroadcastReceiver pushReturnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("type", -1) == SDKConstants.EXIT_LOGIN) {
				LogDG.d(TAG, "exit login");
				// The forced logout has closed the SDK already; the logout from the Mine tab has not.
				if (JalnoRixSDK.sharedInstance().isLogined()) {
					JalnoRixSDK.sharedInstance().close();
				}
				// The list is copied when finishAll runs. The login screen started below adds
				// itself later, so it is not finished.
				ActivityCollector.finishAll();
				Intent loginIntent = new Intent();
				loginIntent.setClassName(mContext, "com.jalnorix.smartlock.LoginAcivity");
				// Needed because mContext need not be an Activity, and starting a screen from such
				// a context requires a new task.
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(loginIntent);
			}
		}
	};

	private MessageCenter(Context context) {
		mContext = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(SDKConstants.PUSHRETURN_BROADCAST_FILTER);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 an export flag can be given; RECEIVER_NOT_EXPORTED lets only this
			// app's broadcasts reach the receiver.
			mContext.registerReceiver(pushReturnReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(pushReturnReceiver, filter);
		}
	}

	public static synchronized MessageCenter getInstance(Context context) {
		// One per application context: a new application (a new process) gets its own receiver.
		if (messageCenter == null || messageCenter.mContext != context) {
			messageCenter = new MessageCenter(context);
		}
		return messageCenter;
	}
}
