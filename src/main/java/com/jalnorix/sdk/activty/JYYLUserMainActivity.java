/*
 * Tab-based main screen that relays user-level SDK events to empty hooks: message refresh,
 * device-list refresh, user-message fetch and the DuplicateLogin notice. The listener is
 * registered only through registerListener, which onResume calls, so callbacks start after the
 * first resume and not in onCreate. A subclass that needs events earlier can call registerListener
 * itself.
 */
package com.jalnorix.sdk.activty;

import android.os.Bundle;
import android.util.Log;

import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYLUserMessage;
import com.jalnorix.sdk.JYYUserListener;

import java.util.List;

public class JYYLUserMainActivity extends JYYLBaseTabActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void registerListener(){
		JalnoRixSDK.sharedInstance().setJYYUserListenerCallback(JYYuserListener);
	}
	
	/**
	 * Each event forwards unchanged to the same-named hook; getuserMsgSuccess first writes an
	 * error-level log line.
	 */
	JYYUserListener JYYuserListener = new JYYUserListener() {
		@Override
		public void refrashMessageSuccess(int newmsgCount) {
			JYYLUserMainActivity.this.refrashMessageSuccess(newmsgCount);
		}
		@Override
		public void refrashMessageFail(int ErrorCode, String msg) {
			JYYLUserMainActivity.this.refrashMessageFail(ErrorCode, msg);
		}

		@Override
		public void refrashDeviceListSuccess(int newmsgCount) {
			JYYLUserMainActivity.this.refrashDeviceListSuccess(newmsgCount);
		}

		@Override
		public void refrashDeviceListFail(int ErrorCode, String msg) {
			JYYLUserMainActivity.this.refrashDeviceListFail(ErrorCode, msg);
		}

		@Override
		public void getuserMsgSuccess(int Msgcount, List<JYYLUserMessage> Msglist) {
			Log.e("getuserMsgSuccess", "执行了...........");
			JYYLUserMainActivity.this.getuserMsgSuccess(Msgcount, Msglist);
		}

		@Override
		public void getuserMsgFail(int Error_code, String Error_msg) {
			JYYLUserMainActivity.this.getuserMsgFail(Error_code,Error_msg);
		}

		// Forwarded like the others with no handling of its own; any reaction is left to the
		// subclass hook.
		@Override
		public void DuplicateLogin() {
			JYYLUserMainActivity.this.DuplicateLogin();
		}
	};

	/**
	 * 刷新消息
	 * @param newmsgCount
	 */
	protected void refrashMessageSuccess(int newmsgCount){
		
	}
	
	/**
	 * 刷新消息失败
	 * @param ErrorCode
	 * @param msg
	 */
	protected void refrashMessageFail(int ErrorCode, String msg){
		
	}

	protected void refrashDeviceListSuccess(int newmsgCount){

	}

	protected void refrashDeviceListFail(int ErrorCode, String msg){

	}

	protected void DuplicateLogin(){

	}

	protected void getuserMsgSuccess(int Msgcount, List<JYYLUserMessage> Msglist){

	}

	protected void getuserMsgFail(int ErrorCode, String msg){

	}

	protected void onResume() {
		super.onResume();
		registerListener();
	}
}
