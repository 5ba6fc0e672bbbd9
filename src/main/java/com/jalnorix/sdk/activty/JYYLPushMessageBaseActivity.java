/*
 * Base screen that passes push-message and permission-handover results from the SDK's user
 * listener to four empty hooks for subclasses. The listener is set in onCreate and again in
 * onResume, so the screen gets callbacks back after returning from a screen that registered its
 * own.
 */
package com.jalnorix.sdk.activty;

import android.os.Bundle;

import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYUserListener;

public class JYYLPushMessageBaseActivity extends JYYLBaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JalnoRixSDK.sharedInstance().setJYYUserListenerCallback(JYYuserListener);
	}

	/**
	 * Each callback forwards unchanged; failures keep the SDK's error code and message.
	 */
	JYYUserListener JYYuserListener = new JYYUserListener() {
		@Override
		public void PushMessageSuccess() {
			JYYLPushMessageBaseActivity.this.PushMessageSuccess();
		}

		@Override
		public void PushMessageFail(int ErrorCode, String msg) {
			JYYLPushMessageBaseActivity.this.PushMessageFail(ErrorCode,msg);
		}

		@Override
		public void handOverPermissionSuccess() {
			JYYLPushMessageBaseActivity.this.handOverPermissionSuccess();
		}

		@Override
		public void handOverPermissionFail(int ErrorCode, String msg) {
			JYYLPushMessageBaseActivity.this.handOverPermissionFail(ErrorCode, msg);
		}
	};
	
	/**
	 * 推送消息成功
	 */
	protected void PushMessageSuccess(){
		
	};

	/**
	 * 推送消息失败
	 * @param ErrorCode
	 * @param msg
	 */
	protected void PushMessageFail(int ErrorCode, String msg){
		
	}

	/**
	 * 移交权限成功
	 */
	protected void handOverPermissionSuccess(){
		
	}

	/**
	 * 移交权限失败
	 * @param ErrorCode
	 * @param msg
	 */
	protected void handOverPermissionFail(int ErrorCode, String msg){
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JalnoRixSDK.sharedInstance().setJYYUserListenerCallback(JYYuserListener);
	}
	
}
