/*
 * Collects one share contact, a name and a phone number, and returns it to the caller as a JSON
 * array string under "userList", with "sum" set to 1. The title back button, the done button and
 * the hardware Back key run the same check. Empty input opens a prompt whose "放弃" choice returns
 * the array without a new entry and "sum" 0. FINISH_VIEW_MODE carries which exit was taken into
 * onPause, which picks the matching transition animation.
 */
package com.jalnorix.smartlock.mainactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.weidgt.promptAlertDialog;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.config.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputUserShareActivity extends Activity {	

	/**
	 * Compared in onPause against Constants.BACK_MODE and FORWARD_MODE; only the title back button
	 * changes it.
	 */
	private int FINISH_VIEW_MODE = 0;
	/**
	 * Built in onCreate and appended to once per accepted submit, as {"unb": phone, "unm": name}.
	 * Each submit finishes the activity right away, so the returned array normally holds one
	 * contact.
	 */
	private JSONArray select_userList;

	private EditText userName;
	private EditText userPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A custom title has to be requested before setContentView; its layout is set with
		// setFeatureInt after the content view exists.
		requestWindowFeature(getWindow().FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_user_share);
		ActivityCollector.addActivity(InputUserShareActivity.this);
		
		getWindow().setFeatureInt(getWindow().FEATURE_CUSTOM_TITLE,R.layout.title_style4);
		TextView title_view = (TextView) findViewById(R.id.title_textview);
		title_view.setText("输入分享联系人");
		//取消按钮设置
		Button Back_button = (Button) findViewById(R.id.back_button);
		Back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before validation, so the back animation applies whether the screen closes
				// here or through the prompt's "放弃" button.
				FINISH_VIEW_MODE = Constants.BACK_MODE;
				// Either field being empty blocks the return. For example, a name with no phone
				// number opens the prompt and sends no result.
				if(userName.getText().toString().equals("") || userName.getText() == null || userPhone.getText().toString().equals("") || userPhone.getText() == null){
					quitAlert("提示", "您填写的数据不完整!");
				}else{
					try {
						JSONObject userjson = new JSONObject();
						userjson.put("unb", userPhone.getText().toString());
						userjson.put("unm", userName.getText().toString());
						select_userList.put(userjson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("userList",select_userList.toString());
					// "sum" tells the caller how many contacts were added: 1 here, 0 when the user
					// gives up in the prompt.
					bundle.putInt("sum", 1);
					resultIntent.putExtras(bundle);
					InputUserShareActivity.this.setResult(RESULT_OK,resultIntent);
					InputUserShareActivity.this.finish();
				}
			}
		});

		// Looked up after the back listener is attached; this works because the listener only
		// reads these fields when clicked, later.
		userName = (EditText)findViewById(R.id.user_name_editText);
		userPhone = (EditText)findViewById(R.id.user_phone_editText);
		select_userList  = new JSONArray();
		Button doneInputBtn = (Button) findViewById(R.id.done_button);
		doneInputBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same check and result as the back button, but FINISH_VIEW_MODE is left
				// unchanged, so onPause uses whatever animation that value selects.
				if(userName.getText().toString().equals("") || userName.getText() == null || userPhone.getText().toString().equals("") || userPhone.getText() == null){
					quitAlert("提示", "您填写的数据不完整!");
				}else{
					try {
						JSONObject userjson = new JSONObject();
						userjson.put("unb", userPhone.getText().toString());
						userjson.put("unm", userName.getText().toString());
						select_userList.put(userjson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("userList",select_userList.toString());
					bundle.putInt("sum", 1);
					resultIntent.putExtras(bundle);
					InputUserShareActivity.this.setResult(RESULT_OK,resultIntent);
					InputUserShareActivity.this.finish();
				}
			}
		});
	}

	//弹出提示窗口	
	private void quitAlert(String alertTitile,String alertContent) {
		// The "继续完成" handler does nothing, so the form stays open for editing. "放弃" returns the
		// array without the incomplete entry.
		new promptAlertDialog(InputUserShareActivity.this).builder()
		.setTitle(alertTitile)
		.setMsg(alertContent)
		.setCancelable(false)
		.setPositiveButton("继续完成",new View.OnClickListener() {							
			@Override
			public void onClick(View v) {}
		})
		.setNegativeButton("放弃",new View.OnClickListener() {							
			@Override
			public void onClick(View v) {								
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("userList",select_userList.toString());
				bundle.putInt("sum", 0);
				resultIntent.putExtras(bundle);
				InputUserShareActivity.this.setResult(RESULT_OK,resultIntent);
				InputUserShareActivity.this.finish();								
			}
		}).show();
	}

	/*
	 * 监听返回键
	 * */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Handles Back on key down with the same validate-and-return logic as the buttons, and
		// consumes it, so the default back handling cannot leave past the prompt without a result.
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()){				
			case KeyEvent.KEYCODE_BACK://返回建
				// Same validation and result as the buttons; only the key-down event is handled
				// here.
				if(userName.getText().toString().equals("") || userName.getText() == null || userPhone.getText().toString().equals("") || userPhone.getText() == null){
					quitAlert("提示", "您填写的数据不完整!");
				}else{
					try {
						JSONObject userjson = new JSONObject();
						userjson.put("unb", userPhone.getText().toString());
						userjson.put("unm", userName.getText().toString());
						select_userList.put(userjson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("userList",select_userList.toString());
					bundle.putInt("sum", 1);
					resultIntent.putExtras(bundle);
					InputUserShareActivity.this.setResult(RESULT_OK,resultIntent);
					InputUserShareActivity.this.finish();
				}
				// Consumed, so the default Back handling cannot finish the activity without a
				// result.
				return true;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}


	@Override
	protected void onPause() {
		//动画设置
		if(FINISH_VIEW_MODE == Constants.BACK_MODE){
			// Back exits slide in from the right, and forward exits from the left; any other mode
			// keeps the default transition.
			this.overridePendingTransition(R.anim.right_in,R.anim.right_out);
		}else if(FINISH_VIEW_MODE == Constants.FORWARD_MODE){		
			this.overridePendingTransition(R.anim.left_in,R.anim.left_out);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removed from the shared collector before the framework teardown.
		ActivityCollector.removeActivity(InputUserShareActivity.this);
		super.onDestroy();
	}
}
