/*
 * Collects a phone number and a set of devices, then asks the SDK to hand over management of those
 * devices to that user. The device set comes back from ShareSeletDeviceActivity through
 * onActivityResult as a string plus a count and is kept in deviceList. The done button checks both
 * inputs before calling handOverDevicePermission behind a non-cancelable progress dialog. The
 * overridden success and failure callbacks close that dialog and then either open
 * ShareSuccessActivity and finish, or show the error. The title back button and the hardware back
 * key both lead to the same confirmation dialog.
 */
package com.jalnorix.smartlock.mainactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.weidgt.promptAlertDialog;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLPushMessageBaseActivity;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.config.Constants;

public class HandoverActivity extends JYYLPushMessageBaseActivity {
	private int FINISH_VIEW_MODE=0;
	private RelativeLayout selectDevicelayout;
	private TextView deviceSumTextView;
	/**
	 * Null until a selection returns; null, empty and "[]" all count as no devices chosen.
	 */
	private String deviceList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//得先申明这个风格，然后再开始调用setcontentview方法，否则会报错误
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handover);
		
		ActivityCollector.addActivity(this);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_style4);
		
		//获取到标题控件并设置标题
		TextView Title_Tex=(TextView)this.findViewById(R.id.title_textview);
		Title_Tex.setText("\u79fb\u4ea4\u8bbe\u5907\u7ba1\u7406\u6743");
		
		//获取返回按钮控件，设置点击事件并退出页面
		Button Back_button=(Button)this.findViewById(R.id.back_button);
		Back_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FINISH_VIEW_MODE=Constants.BACK_MODE;
				quitAlert("\u63d0\u793a", "\u9000\u51fa\u79fb\u4ea4\u7ba1\u7406\u6743?");
			}
		});
		
		selectDevicelayout=(RelativeLayout)this.findViewById(R.id.select_devicelayout);
		selectDevicelayout.setOnClickListener(new OnClickListener() {
		

			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent();
				intent.putExtra("activity", "HandoverActivity");
				intent.putExtra("titleText", "\u9009\u62e9\u7684\u79fb\u4ea4\u7684\u8bbe\u5907");
				intent.setClass(HandoverActivity.this,
						ShareSeletDeviceActivity.class);
				// Request code 1 is not checked in onActivityResult, which reads any returned
				// data.
				startActivityForResult(intent, 1);
				
			}
		});
		
		deviceSumTextView=(TextView)this.findViewById(R.id.device_numerTextView);
		deviceSumTextView.setText("0\u4e2a");
		
		
		final EditText userIdEdit=(EditText)this.findViewById(R.id.user_phone_editText);
		Button ShareBtn=(Button)this.findViewById(R.id.done_button);
		ShareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone number is checked first, so with both inputs empty only the number
				// error is shown.
				if(userIdEdit.getText().toString()==null||userIdEdit.getText().toString().equals(""))
				{
					errorquitAlert("\u9519\u8bef\u63d0\u793a","\u8bf7\u8f93\u5165\u65b0\u7ba1\u7406\u5458\u624b\u673a\u53f7\u7801!");
				}
				else if(deviceList==null||deviceList.equals("")||deviceList.equals("[]"))
				{
					errorquitAlert("\u9519\u8bef\u63d0\u793a","\u8bf7\u9009\u62e9\u79fb\u4ea4\u7684\u8bbe\u5907!");
				}
				else
				{
					showLoadingbarDialog("\u6b63\u5728\u53d1\u9001....");
					JalnoRixSDK.sharedInstance().handOverDevicePermission(userIdEdit.getText().toString(),deviceList );	
				}

				
			}
		});
		
		
	}

	
	private void quitAlert(String Title,String Message)
	{
		// The positive button only dismisses; the negative button finishes the screen.
		new promptAlertDialog(this)
		.builder()
		.setTitle(Title)
		.setMsg(Message)
		.setCancelable(false)
		.setPositiveButton("\u53d6\u6d88", new OnClickListener() {
			@Override
			public void onClick(View v) {
			
			}
		})
		.setNegativeButton("\u786e\u5b9a", new OnClickListener() {
			@Override
			public void onClick(View v) {
					HandoverActivity.this.finish();	
			}
		})
		.show();
	}
	private void errorquitAlert(String Title,String Message)
	{
		// Same button layout as quitAlert, so a validation error still lets the user leave the
		// form from the dialog.
		new promptAlertDialog(this)
		.builder()
		.setTitle(Title)
		.setMsg(Message)
		.setCancelable(false)
		.setPositiveButton("\u53d6\u6d88", new OnClickListener() {
			@Override
			public void onClick(View v) {
			
			}
		})
		.setNegativeButton("\u786e\u5b9a", new OnClickListener() {
			@Override
			public void onClick(View v) {
				HandoverActivity.this.finish();	
			}
		})
		.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回时没有携带数据则不处理
		if (data == null || data.getExtras() == null) {
			return;
		}
		// If "deviceList" is missing, the earlier selection and count stay; "sum" reads as 0 when
		// absent, so the label would show 0.
		String result=data.getExtras().getString("deviceList");
		if(result!=null)
		{
			deviceList=result;
			deviceSumTextView.setText(data.getExtras().getInt("sum")+"\u4e2a");
		}
	}
	
	
	private ProgressDialog progressDialog;
	public void setProgressDialog(String Message,boolean Cancelable,boolean CanceledOnTouchOutside) {
		// Each call builds a new dialog and drops the old reference, so closeLoadingbarDialog
		// cancels only the latest one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(Message);
		progressDialog.setCancelable(Cancelable);
		progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside); 
	}
	private void showLoadingbarDialog(String Message) {
		 setProgressDialog(Message, false, false);
	     progressDialog.show();
	 }
	  
	 private void closeLoadingbarDialog() {
	        if (progressDialog != null) {
	            progressDialog.cancel();
	        }
	    }
	 @Override
	protected void handOverPermissionSuccess() {
		 closeLoadingbarDialog();
		Intent intent=new Intent();
		intent.putExtra("titleText", "\u7ba1\u7406\u6743\u79fb\u4ea4\u6210\u529f");
		intent.putExtra("activity", "HandoverActivity");
		intent.setClass(HandoverActivity.this, ShareSuccessActivity.class);
		startActivity(intent);
		// Finishing after opening the success page keeps back navigation from returning to a
		// completed form.
		finish();
	}
	
	@Override
	protected void handOverPermissionFail(int ErrorCode, String msg) {
		closeLoadingbarDialog();
		// Shows the code and message joined by "|", for example 1002 and "timeout" give
		// "1002|timeout"; the form stays open for another try.
		Toast.makeText(this, ErrorCode+"|"+msg, Toast.LENGTH_SHORT).show();
	}
	 
	 @Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// Only ACTION_DOWN is checked, so one press of the back key shows the dialog once
			// instead of twice. The key is consumed, so only the dialog's 确定 leaves the form.
			if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_BACK)
		    {
				quitAlert("\u63d0\u793a", "\u9000\u51fa\u79fb\u4ea4\u7ba1\u7406\u6743?");
				return true;
		    }
			return super.dispatchKeyEvent(event);
		}
	 
	@Override
	protected void onDestroy() {
		// Removed from the collector before super.onDestroy.
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

}
