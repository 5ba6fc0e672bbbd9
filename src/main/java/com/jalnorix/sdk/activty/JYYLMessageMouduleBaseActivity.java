/*
 * Base screen whose user listener forwards message-refresh results to refrashMessageSuccess and
 * refrashMessageFail. Unlike its sibling screens, it registers the listener in neither onCreate
 * nor onResume. The listener reaches the SDK only when a subclass calls setListenerCallback,
 * before the refresh result arrives.
 */
package com.jalnorix.sdk.activty;

import android.os.Bundle;

import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYUserListener;
import com.jalnorix.sdk.config.LogDG;

public class JYYLMessageMouduleBaseActivity extends JYYLBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogDG.e("JYYLMessageMouduleBaseActivity", "do init.....");
	}
	
	JYYUserListener JYYuserListener = new JYYUserListener() {
		@Override
		public void refrashMessageSuccess(int newmsgCount) {
			JYYLMessageMouduleBaseActivity.this.refrashMessageSuccess(newmsgCount);
		}
		@Override
		public void refrashMessageFail(int ErrorCode, String msg) {
			JYYLMessageMouduleBaseActivity.this.refrashMessageFail(ErrorCode, msg);
			
		}
	};
	
	/**
	 * The call must be made again after another screen has set its own user listener, because
	 * onResume here does not register it.
	 */
	public void setListenerCallback(){
		JalnoRixSDK.sharedInstance().setJYYUserListenerCallback(JYYuserListener);
	}
	
	/**
	 * 刷新消息
	 * @param newmsgCount
	 */
	protected void refrashMessageSuccess(int newmsgCount){
		
	}
	
	
	/**
	 * 刷新消息失败
	 * @param Error_code
	 * @param Error_msg
	 */
	protected void refrashMessageFail(int Error_code, String Error_msg){
		
	}
	
	protected void onResume() {
		super.onResume();
	}
}
