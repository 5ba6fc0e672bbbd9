/*
 * Base screen that forwards contact-matching results from the SDK's user listener to two empty
 * hooks, matchContactsSuccess and matchContactsFail, for subclasses to override. The listener is
 * set on the SDK singleton in onCreate and again on every onResume, so the screen regains it after
 * another screen may have set its own.
 */
package com.jalnorix.sdk.activty;

import android.os.Bundle;

import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYUserListener;
import com.jalnorix.sdk.MatchContacts;

import java.util.List;

public class JYYLMatchContactsBaseActivity extends JYYLBaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JalnoRixSDK.sharedInstance().setJYYUserListenerCallback(JYYuserListener);
	}
	JYYUserListener JYYuserListener = new JYYUserListener() {
		@Override
		public void matchContactsSuccess(int contactsCount, List<MatchContacts> matchContactsList) {
			// The count and list go to the hook exactly as the SDK delivers them.
			JYYLMatchContactsBaseActivity.this.matchContactsSuccess(contactsCount,matchContactsList);
		}
		@Override
		public void matchContactsFail(int ErrorCode, String ErrorMsg) {
			JYYLMatchContactsBaseActivity.this.matchContactsFail(ErrorCode, ErrorMsg);
		}
	};
	/**
	 * 匹配联系人成功
	 * @param contactsCount
	 * @param matchContactsList
	 */
	protected void matchContactsSuccess(int contactsCount, List<MatchContacts> matchContactsList){
		
	}
	
	/**
	 * 匹配联系人失败
	 * @param ErrorCode
	 * @param ErrorMsg
	 */
	protected void matchContactsFail(int ErrorCode, String ErrorMsg){
		
	}
	
	protected void onResume() {
		super.onResume();
		JalnoRixSDK.sharedInstance().setJYYUserListenerCallback(JYYuserListener);
	}
	
}
