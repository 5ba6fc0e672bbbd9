/*
 * Base screen for account flows whose SDK results arrive through one user listener and are
 * forwarded to empty protected hooks. These flows are login, registration, the getregisterMsMCode
 * and getresetPasswordMsMCode requests, user reset, device update, share refresh and device-list
 * refresh. The listener is registered in onResume only, not in onCreate, so callbacks reach this
 * screen once it has resumed. Two quitAlert helpers build exit-confirmation dialogs whose
 * confirming button finishes the activity.
 */
package com.jalnorix.sdk.activty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.weidgt.promptAlertDialog;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYLUserShare;
import com.jalnorix.sdk.JYYUserListener;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.R;

import java.util.List;
import java.util.Timer;

public class JYYLUserModuleBaseActivity extends JYYLBaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogDG.e("JYYLUserModuleBaseActivity", "do init.....");
	}
	
	/**
	 * Every callback forwards unchanged to the same-named protected hook, passing error codes and
	 * messages as the SDK gives them.
	 */
	JYYUserListener JYYuserListener = new JYYUserListener() {
		@Override
		public void userLoginSuccess(String accessToken) {
			JYYLUserModuleBaseActivity.this.userLoginSuccess(accessToken);
		}
		@Override
		public void userLoginFail(int Error_code, String Error_msg) {
			JYYLUserModuleBaseActivity.this.userLoginFail(Error_code, Error_msg);
		}

		@Override
		public void registerUserSuccess() {
			JYYLUserModuleBaseActivity.this.registerUserSuccess();
		}
		@Override
		public void registerUserFail(int Error_code, String Error_msg) {
			JYYLUserModuleBaseActivity.this.registerUserFail(Error_code, Error_msg);
		}
		@Override
		public void getregisterMsMCodeSuccess() {
			JYYLUserModuleBaseActivity.this.getregisterMsMCodeSuccess();
		}
		@Override
		public void getregisterMsMCodeFail(int Error_code, String Error_msg) {
			JYYLUserModuleBaseActivity.this.getregisterMsMCodeFail(Error_code, Error_msg);
		}


		@Override
		public void getresetPasswordMsMCodeSuccess() {
			JYYLUserModuleBaseActivity.this.getresetPasswordMsMCodeSuccess();
		}
		@Override
		public void getresetPasswordMsMCodeFail(int Error_code, String Error_msg) {
			JYYLUserModuleBaseActivity.this.getresetPasswordMsMCodeFail(Error_code, Error_msg);
		}
		@Override
		public void resetUserSuccess() {
			JYYLUserModuleBaseActivity.this.resetUserSuccess();
		}
		
		@Override
		public void resetUserFail(int Error_code, String Error_msg) {
			JYYLUserModuleBaseActivity.this.resetUserFail(Error_code, Error_msg);
		}
		@Override
		public void UpdateDeivceSuccess() {
			JYYLUserModuleBaseActivity.this.UpdateDeivceSuccess();	
		}
		
		@Override
		public void UpdateDeivceFail(int ErrorCode, String msg) {
			JYYLUserModuleBaseActivity.this.UpdateDeivceFail(ErrorCode,msg);
		}
		@Override
		public void refrashShareSuccess() {
			JYYLUserModuleBaseActivity.this.refrashShareSuccess();
		}
		@Override
		public void refrashShareFail(int ErrorCode, String msg) {
			JYYLUserModuleBaseActivity.this.refrashShareFail(ErrorCode, msg);
		}
		@Override
		public void refrashDeviceListSuccess(int newmsgCount) {
			JYYLUserModuleBaseActivity.this.refrashDeviceListSuccess(newmsgCount);
		}
		@Override
		public void refrashDeviceListFail(int ErrorCode, String msg) {
			JYYLUserModuleBaseActivity.this.refrashDeviceListFail(ErrorCode, msg);
		}
		
	};
	
	
	protected void UpdateDeivceSuccess(){
		
	}
	
	protected void UpdateDeivceFail(int ErrorCode, String msg){
		
	}
	
	protected void userLoginSuccess(String accessToken){
		
	}
	
	protected void userLoginFail(int Error_code, String Error_msg){
		
	}

	protected void registerUserSuccess(){
		
	}
	
	protected void registerUserFail(int Error_code, String Error_msg){
		
	}
	
	
	protected void getregisterMsMCodeSuccess(){
		
	}
	
	protected void getregisterMsMCodeFail(int Error_code, String Error_msg){
		
	}

	protected void getresetPasswordMsMCodeSuccess(){
		
	}
	
	protected void getresetPasswordMsMCodeFail(int Error_code, String Error_msg){
		
	}
	
	
	
	protected void resetUserSuccess(){
		
	}
	
	protected void resetUserFail(int Error_code, String Error_msg){
		
	}

	protected void getuserShareSuccess(int ShareCount, List<JYYLUserShare> Sharelist){
		
	}
	
	protected void getuserShareFail(int Error_code, String Error_msg){
		
	}
	
	protected void refrashShareSuccess(){
		
	}
	
	protected void refrashShareFail(int ErrorCode, String msg){
		
	}
	
	protected void refrashDeviceListSuccess(int newmsgCount){
		
	}
	
	protected void refrashDeviceListFail(int ErrorCode, String msg){
		
	}

	
	/**
	 * The retry button's listener does nothing, so the activity stays open and any retry must be
	 * started by the caller; only the other button finishes the activity.
	 */
	protected void quitAlert(Context context, String title, String msg){
		new promptAlertDialog(this).builder().setTitle(title).setMsg(msg).setCancelable(false)
			.setPositiveButton("再试一次", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//do nothing
				}
			}).setNegativeButton("不试了", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}).show();
	}

	protected void quitAlert(Context context, Timer timer) {
		// show() runs before window.setContentView so that the custom layout replaces the content
		// of a dialog that has already been set up; setting the content before show() would let
		// the AlertDialog install its own layout over it.
		final Dialog dialog = new AlertDialog.Builder(this).setView(new EditText(this)).create();
		// Outside touches do not close the dialog, so the user has to pick one of the two buttons
		// or use back.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();

		window.setContentView(R.layout.alert_jyyl_prompt);
		// llNo and llSure must exist in alert_jyyl_prompt; otherwise findViewById returns null and
		// setting the click listeners below throws.
		LinearLayout llNo = (LinearLayout) window.findViewById(R.id.llNo);
		LinearLayout llSure = (LinearLayout) window.findViewById(R.id.llSure);

		llNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only closes the dialog; a timer that was passed in keeps running.
				dialog.cancel();
			}
		});
			llSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The timer may be null. When one is given it is cancelled before finishing,
					// so no further scheduled tasks run after the screen closes.
					if (timer!=null){
						timer.cancel();
					}
					finish();
				}
			});


	}

	/**
	 * Registering on each resume takes back the user listener that another screen may have set in
	 * the meantime.
	 */
	protected void onResume() {
		super.onResume();
		/*设置监听*/
		JalnoRixSDK.sharedInstance().setJYYUserListenerCallback(JYYuserListener);
	}
	
}
