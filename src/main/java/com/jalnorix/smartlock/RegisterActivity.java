/*
 * Registers a new account by phone number, SMS code and password through the shared SDK instance.
 * The get-code button sends the region and phone number to the SDK and starts a 60-second
 * TimeCount that keeps the button locked. The submit button sends phone, password and code once
 * all three are filled. Result hooks overridden from the base activity show toasts, and on success
 * open the login screen with the new credentials. FINISH_VIEW_MODE is set before leaving so
 * onPause can pick the slide animation.
 */
package com.jalnorix.smartlock;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLUserModuleBaseActivity;
import com.jalnorix.smartlock.config.Constants;

public class RegisterActivity extends JYYLUserModuleBaseActivity {
	
	private Button Sumbit_RegitserButton;
	private EditText regionText;
	private EditText PhoneText;
	private EditText smsCodeText;
	private EditText  passwordText;
	private Button Getcode_Button;
	private TimeCount time;
	/**
	 * Read by onPause to choose the exit animation; only the back button and a successful
	 * registration set it, both to BACK_MODE.
	 */
	private int FINISH_VIEW_MODE = 0;
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before setContentView adds content; its layout is
		// then supplied by setFeatureInt below.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ActivityCollector.addActivity(this);	
		         
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_style1);
		Sumbit_RegitserButton = (Button)findViewById(R.id.sumbit_register_button);
		TextView titleText = (TextView)findViewById(R.id.title_textview);		 
		titleText.setText("用户注册");
		Button BackButton = (Button)findViewById(R.id.back_button);
		regionText = (EditText)findViewById(R.id.telnumberareatextview);
		PhoneText  = (EditText)findViewById(R.id.usernumberedittext);
		passwordText = (EditText)findViewById(R.id.userpassedittext);
		smsCodeText = (EditText)findViewById(R.id.uservrcodeedittext);
		
		
		BackButton.setOnClickListener(new View.OnClickListener() {		

			@Override
			public void onClick(View v) {
				FINISH_VIEW_MODE = Constants.BACK_MODE;
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),LoginAcivity.class); 
				startActivity(intent);
				finish();
			}
		});
		
		//timercount
		time = new TimeCount(60000, 1000);		
		//get sms code button
		Getcode_Button = (Button)findViewById(R.id.getcode_button);
		Getcode_Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty phone number only shows a toast: no request is sent and the countdown
				// does not start, so the button stays usable.
				if (PhoneText.getText().toString()==null||PhoneText.getText().toString().equals("")) {
					Toast.makeText(RegisterActivity.this,"请输入手机号码",Toast.LENGTH_SHORT).show();
				}else{
					JalnoRixSDK.sharedInstance().getSMScodeforRegister(regionText.getText().toString(),PhoneText.getText().toString());
					// Starting the timer here, rather than on SDK success, locks the button at
					// once; the failure hook cancels it again.
					time.start();
				}
				
			}
		});		
		//register button
		Sumbit_RegitserButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If phone, password or code is empty, one toast is shown and nothing is sent; the
				// region field is not checked here.
				if(PhoneText.getText().toString()==null||PhoneText.getText().toString().equals("")||
						passwordText.getText().toString()==null||passwordText.getText().toString().equals("")||
						smsCodeText.getText().toString()==null||smsCodeText.getText().toString().equals("")){
					Toast.makeText(RegisterActivity.this,"请输入完整的注册信息", Toast.LENGTH_SHORT).show();
				    return;
				} 
				JalnoRixSDK.sharedInstance().userRegisterApi(PhoneText.getText().toString(),passwordText.getText().toString(),smsCodeText.getText().toString());
			}
		});
				
	}
	@Override
	protected void registerUserSuccess() {						
		Toast.makeText(this,"用户注册成功", Toast.LENGTH_SHORT).show();
		FINISH_VIEW_MODE = Constants.BACK_MODE;
		Intent intent = new Intent();
		// Phone and password are handed to the login screen as the "userId" and "userPassword"
		// extras.
		intent.putExtra("userId", PhoneText.getText().toString());
		intent.putExtra("userPassword", passwordText.getText().toString());
		intent.setClass(getApplicationContext(),LoginAcivity.class);
		startActivity(intent);
		finish();
	}	
	@Override
	protected void registerUserFail(int errorCode, String errorMsg) {
		// Failure keeps the user on this screen with the entered data, and the SDK's message is
		// appended to the toast.
		Toast.makeText(this,"用户注册失败"+errorMsg, Toast.LENGTH_SHORT).show();
		}

	@Override
	protected void getregisterMsMCodeSuccess() {	
		Toast.makeText(this,"获取验证码成功",Toast.LENGTH_SHORT).show();
		}

	@Override
	protected void getregisterMsMCodeFail(int errorCode, String errorMsg) {

		// Undoes the countdown state at once, so a new code can be requested without waiting out
		// the 60 seconds.
		Getcode_Button.setText("获取验证码");
		Getcode_Button.setClickable(true);
		time.cancel();
		// Three specific error codes each get their own toast; any other code falls through to a
		// generic retry message.
		if (errorCode==20001) {
			Toast.makeText(this,"请检查手机网络是否畅通",Toast.LENGTH_SHORT).show();
		}else if (errorCode==10005) {
			Toast.makeText(this,"您的手机码还未注册账号",Toast.LENGTH_SHORT).show();
		}else if (errorCode==10004) {
			Toast.makeText(this,"您输入的手机号码有误",Toast.LENGTH_SHORT).show();
			}else{
			Toast.makeText(this,"获取验证码异常,您可以重试",Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onPause() {
		// Back mode slides right and forward mode slides left; any other value keeps the default
		// transition.
		if (FINISH_VIEW_MODE == Constants.BACK_MODE) {
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}else if (FINISH_VIEW_MODE ==Constants.FORWARD_MODE) {
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate so the collector holds no finished activity; the
		// countdown stops with the screen.
		ActivityCollector.removeActivity(this);
		time.cancel();
		super.onDestroy();
	}
	//////////////// DefiniTimer
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			Getcode_Button.setText("获取验证码");
			Getcode_Button.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			Getcode_Button.setClickable(false);
			// Integer division truncates, so 59999 ms remaining shows as 59s.
			Getcode_Button.setText("重新获取(" + (millisUntilFinished / 1000)+"s)");
		}
	}
}
