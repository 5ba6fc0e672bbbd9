/*
 * Handles JPush broadcasts by branching on the intent action. Registration IDs, custom messages,
 * rich-push callbacks and connection changes are logged, and an opened notification starts
 * MainActivity. A received notification starts a refresh chain: it stores the context, hands this
 * receiver's listener to the SDK and asks for a message refresh. When that refresh succeeds, the
 * listener broadcasts a message-screen refresh and then requests a device refresh.
 */
package com.jalnorix.smartlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYUserListener;
import com.jalnorix.sdk.config.LogDG;

/**
 * 自定义接收器
 */
public class JMessageReciver extends BroadcastReceiver {
	private static final String TAG = "JMessageReciver-Example";
	private Context myContext;
	@Override
	public void onReceive(Context context, Intent intent) {
		// An exception (a missing extras Bundle, a failing SDK call) ends this receive; its trace
		// is printed.
		try {
			Bundle bundle = intent.getExtras();
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				LogDG.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

			}
			else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				LogDG.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
				processCustomMessage(context, bundle);

			} 
			else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				LogDG.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				LogDG.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
				// The listener broadcasts with myContext, so it is stored before the refresh that
				// leads to that callback.
				myContext=context;
				registerListener();
				JalnoRixSDK.sharedInstance().refrashuserMessageApi();//更新用户信息
			} 
			else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				LogDG.d(TAG, "[MyReceiver] 用户点击打开了通知");
				//打开自定义的Activity
				Intent intentclass = new Intent(context, MainActivity.class);
				// A receiver's context is not an activity, so NEW_TASK is needed to start an
				// activity from here.
				intentclass.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentclass.putExtra("ui_option", 1);
				context.startActivity(intentclass);
			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
				LogDG.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

			} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
				// Defaults to false when the extra is absent.
				boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
				LogDG.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			} else {
				LogDG.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	private void processCustomMessage(Context context, Bundle bundle) {
	}
	
	 /**
	  * Of its callbacks, only refrashMessageSuccess acts; the others do nothing.
	  */
	 JYYUserListener JYYuserListener=new JYYUserListener(){
	   @Override
	  public void DuplicateLogin()
	  {
		  
	  }

	@Override
	public void refrashMessageSuccess(int newmsgCount) {
		SendBroadcastfreshMsgReceiver(myContext);
		JalnoRixSDK.sharedInstance().refrashuserDeviceApi();//更新设备信息
	}

	@Override
	public void refrashMessageFail(int ErrorCode, String msg) 
	{
		
	}

	@Override
	public void refrashDeviceListSuccess(int DeviceitemCount) 
	{
		
	}};
	
	public void registerListener()
	{
		// Runs on every received notification, just before the refresh call, so the result is
		// delivered to this receiver's listener.
		JalnoRixSDK.sharedInstance().setJYYUserListenerCallback(JYYuserListener);
	}
	
	//刷新消息界面
	private void SendBroadcastfreshMsgReceiver(Context context)
	{
		Intent intent=new Intent();
		// Implicit broadcast with no package set; any receiver registered for this action gets it.
		intent.setAction("android.intent.action.jalnorix.smartlock.backfreshmsg");
		context.sendBroadcast(intent);
	}
	
}
