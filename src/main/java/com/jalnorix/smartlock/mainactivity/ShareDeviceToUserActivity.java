/*
 * Collects a key-sharing request and sends it: start and end dates, chosen users and chosen
 * devices. It shows a six-row settings list whose rows are rebuilt from the fields StartTime,
 * EndTime, usersum and devicesum whenever one of them changes. The dates are saved in
 * SharedPreferences, while users and devices come back as strings in activity results. The share
 * button checks the inputs and passes them to JalnoRixSDK.shareDevicesToUsers. The reply arrives
 * through PushMessageSuccess or PushMessageFail, which close the loading dialog.
 */
package com.jalnorix.smartlock.mainactivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.weidgt.addDeviceDialog;
import com.example.weidgt.promptAlertDialog;
import com.example.widget.TimerPicker.DatePickerAlertDialog;
import com.example.widget.TimerPicker.TimePickerShow;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLPushMessageBaseActivity;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.adpter.ShareSetingBaseAdapter;
import com.jalnorix.smartlock.config.Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareDeviceToUserActivity extends JYYLPushMessageBaseActivity {
	private static final String TAG = "ShareDeviceToUserActivity";

	/**
	 * Set to Constants.BACK_MODE by the back button; onPause reads it to pick the slide animation.
	 */
	private int FINISH_VIEW_MODE = 0;
	private ListView ShareListView;
	private ShareSetingBaseAdapter Shareadapter;
	private ArrayList<HashMap<String, String>> Share_Uslist; // 列表项
	private TimePickerShow timePickerShowdate;
	/**
	 * Row labels; the index is the list position, and onItemClick only acts on positions 1, 2, 4
	 * and 5.
	 */
	private String[] ShareItemString = { "设置有效期", "开始时间", "截止时间",
			"选择用户和设备", "分享的用户", "分享的设备" };
	/**
	 * Strings taken from activity results and passed to shareDevicesToUsers as they are; both ""
	 * and the literal "[]" count as nothing chosen.
	 */
	private String userList="";
	private String deviceList="";
	private String StartTime="";
	private String EndTime="";
	/**
	 * Counts taken from the "sum" extra and shown in rows 4 and 5.
	 */
	private int usersum=0;
	private int devicesum=0;
	private SharedPreferences sharedPrefs;
	private ProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android needs the window feature requested before content is set, and setFeatureInt only
		// after setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);    //设置标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_device_to_user);
		ActivityCollector.addActivity(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_style4);

		TextView title_textview= (TextView) findViewById(R.id.title_textview);
		title_textview.setText("分享设备");

		Button Back_button = (Button) findViewById(R.id.back_button);
		Back_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FINISH_VIEW_MODE = Constants.BACK_MODE;
				finish();
			}
		});
		/**
		 * 初始化配置文件
		 */
		sharedPrefs = getSharedPreferences("wifible_jyyl_client_preferences",
				Context.MODE_PRIVATE);
		// The saved dates fill the date rows and are the values the share button sends.
		StartTime=sharedPrefs.getString("SET_STARTTIME", "");
		EndTime=sharedPrefs.getString("SET_ENDTIME", "");
		// When no start time is stored, default values are written for both keys.
		if (StartTime.equals("")||StartTime==null) {
			Editor Editorsharedprefs = sharedPrefs.edit();
			Editorsharedprefs.putString("SET_STARTTIME", "2016/01/01");
			Editorsharedprefs.putString("SET_ENDTIME", "2017/01/01");
			Editorsharedprefs.commit();
		}
		ShareListView = (ListView) findViewById(R.id.shareseting_list);
		Share_Uslist = new ArrayList<HashMap<String, String>>(); // 创建一个List对象
		/**
		 * 初始化Share列表
		 */
		initDate_Share_List();
		// The adapter is built only after initDate_Share_List has filled the rows.
		Shareadapter = new ShareSetingBaseAdapter(Share_Uslist,
				ShareDeviceToUserActivity.this);
		ShareListView.setAdapter(Shareadapter); // 设置适配器

		ShareListView
				.setOnItemClickListener(new ShareList_ItemClickListener());
		// One picker object serves both date dialogs: it builds the dialog's view, and the confirm
		// listener reads the chosen date back from it.
		timePickerShowdate = new TimePickerShow(ShareDeviceToUserActivity.this);
		/**
		 * 生成共享
		 */
		Button ShareBtn =(Button) findViewById(R.id.sharebutton);
		ShareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order (dates, then users, then devices), and the first one that
				// fails shows its message through quitAlert.
				if(StartTime!=null&&!StartTime.equals("")&&!EndTime.equals("")&&EndTime!=null){
					if(!userList.equals("")&&!userList.equals("[]")){
						if (!deviceList.equals("")&&!deviceList.equals("[]")) {
							// The dialog cannot be cancelled and stays until PushMessageSuccess or
							// PushMessageFail closes it.
							showLoadingbarDialog("正在发送....");
							JalnoRixSDK.sharedInstance()
							.shareDevicesToUsers(deviceList, userList, StartTime, EndTime, 0);
						}else{
							quitAlert("错误提示", "请选择要分享的设备");						
						}					
					}else{
						quitAlert("错误提示", "请选择要分享的用户");
					}					
				}else{
					quitAlert("错误提示", "请选择钥匙的有效期");
				}
			}
		});
	}
	
	@Override
	protected void PushMessageSuccess() {
		closeLoadingbarDialog();
		// Opens the success screen and finishes this one, so going back from it skips this form.
		Intent intent=new Intent();
		intent.putExtra("titleText", "设备分享成功");
		intent.putExtra("activity", "ShareDeviceToUserActivity");
		intent.setClass(ShareDeviceToUserActivity.this, ShareSuccessActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	protected void PushMessageFail(int ErrorCode, String msg) {
		closeLoadingbarDialog();
		// The form and its selections stay as they were, so the user can try again; for example,
		// code 5 with message "timeout" shows "5|timeout".
		Toast.makeText(ShareDeviceToUserActivity.this, ErrorCode+"|"+msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 初始化列表数据
	 */
	private void initDate_Share_List() {
		// Clearing first makes repeated calls replace the six rows instead of adding more.
		Share_Uslist.clear();
		for (int i = 0; i < ShareItemString.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			// "content1" holds the label and "content3" the value shown; rows 0 and 3 have labels
			// only. For example, usersum 2 gives "2个".
			switch (i) {
			case 0:
				map.put("content1", ShareItemString[i]);
				Share_Uslist.add(map);
				break;
			case 1:
				map.put("content1", ShareItemString[i]);
				map.put("content3", StartTime);
				Share_Uslist.add(map);
				break;
			case 2:
				map.put("content1", ShareItemString[i]);
				map.put("content3", EndTime);
				Share_Uslist.add(map);
				break;
			case 3:
				map.put("content1", ShareItemString[i]);
				Share_Uslist.add(map);
				break;
			case 4:
				map.put("content1", ShareItemString[i]);
				map.put("content3", usersum+"个");
				Share_Uslist.add(map);		
				break;
			case 5:
				map.put("content1", ShareItemString[i]);
				map.put("content3", devicesum+"个");
				Share_Uslist.add(map);		
				break;
			}
		}
	}
	
	/**
	 * 设置列表项点击事件
	 */
	public class ShareList_ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//position代表点击位置
			// Clicks on positions 0 and 3 do nothing, and neither does any position missing from
			// this switch.
			switch (position) {
			case 1:
				timePickerAlertDialog(StartTime, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker is read only when the confirm button is tapped, so cancelling
						// leaves StartTime and the stored value unchanged; saving it lets the next
						// launch show the same date.
						StartTime = timePickerShowdate.getTxtTime("/", "/", "",
								"", "", "");
						Editor Editorsharedprefs = sharedPrefs.edit();
						Editorsharedprefs.putString("SET_STARTTIME", StartTime);
						Editorsharedprefs.commit();
						Share_Uslist.clear();
						initDate_Share_List();
						// The rows are rebuilt and set on a new adapter, so the list shows the new
						// date.
						Shareadapter = new ShareSetingBaseAdapter(Share_Uslist,ShareDeviceToUserActivity.this);
						ShareListView.setAdapter(Shareadapter); // 设置适配器
						Shareadapter.notifyDataSetChanged(); // 更新列表
					}
				});

				break;			
			case 2:
				timePickerAlertDialog(EndTime, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same steps as the start date, but for EndTime and the "SET_ENDTIME" key.
						EndTime = timePickerShowdate
								.getTxtTime("/", "/", "", "", "", "");
						Editor Editorsharedprefs = sharedPrefs.edit();
						Editorsharedprefs.putString("SET_ENDTIME", EndTime);
						Editorsharedprefs.commit();
						Share_Uslist.clear();
						initDate_Share_List();
						Shareadapter = new ShareSetingBaseAdapter(Share_Uslist,ShareDeviceToUserActivity.this);
						ShareListView.setAdapter(Shareadapter); // 设置适配器
						Shareadapter.notifyDataSetChanged(); // 更新列表
					}
				});

				break;			
			case 4:
				// Both choices in this dialog start an activity with request code 1, and its
				// result comes back through onActivityResult.
				SelectUserDialog("选择用户方式");
				break;
			case 5:
				Intent intent=new Intent();
				intent.putExtra("titleText", "选择的分享设备");
				intent.putExtra("activity", "ShareDeviceToUserActivity");
				intent.setClass(ShareDeviceToUserActivity.this, ShareSeletDeviceActivity.class);	
				// This uses the same request code as the user pickers; onActivityResult tells the
				// results apart by their extra keys, not by the code.
				startActivityForResult(intent,1);
				break;			
			}
		}
	}


	/**
	 * 设置日期的时间选择器dialog
	 */
	private void timePickerAlertDialog(String timeString,
			View.OnClickListener listener) {
		DatePickerAlertDialog mAlertDialog = new DatePickerAlertDialog(
				ShareDeviceToUserActivity.this);
		// builder() is called before the setters, and show() is called last.
		mAlertDialog.builder();
		mAlertDialog.setTitle("选择日期");
		mAlertDialog.setView(timePickerShowdate.timePickerView(timeString));

		mAlertDialog.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Only the confirm button runs the caller's listener; the cancel listener is empty.
		mAlertDialog.setPositiveButton("确定", listener);

		mAlertDialog.show();
	}

	private void SelectUserDialog(String title) {
		// The dialog cannot be cancelled, so the user leaves it through one of its three buttons:
		// contact matching, typing a number, or cancel.
		new addDeviceDialog(ShareDeviceToUserActivity.this)
				.builder()
				.setTitle(title)
				.setCancelable(false)
				.setAddWifiDeviceButton("通讯录自动匹配",
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent();
								intent.setClass(ShareDeviceToUserActivity.this, ContactsActivity.class);	
								startActivityForResult(intent,1);
							}
						})
				.setAddBtDeviceButton("直接输入手机号码",
						new OnClickListener() {
							@Override
							public void onClick(View v) {	
								Intent intent=new Intent();
								intent.setClass(ShareDeviceToUserActivity.this, InputUserShareActivity.class);	
								startActivityForResult(intent,1);
							}

						})
				.setNegativeButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 取消
					}
				}).show();
	}
	public void setProgressDialog(String Message, boolean cancelable,
			boolean canceledOnTouchOutside) {
		// Each call makes a new dialog and replaces the field, so closeLoadingbarDialog only
		// cancels the most recent one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(Message);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}
	private void showLoadingbarDialog(String msg) {
		setProgressDialog(msg, false, false);
		progressDialog.show();
	} 
	private void closeLoadingbarDialog() {
		// The field is null until the first share attempt, so this covers a callback that arrives
		// before any dialog exists.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
	private void quitAlert(String title,String msg) {
		// "继续选择" leaves the form open; "不分享了" finishes the activity and drops what was chosen.
		new promptAlertDialog(ShareDeviceToUserActivity.this).builder()
				.setTitle(title).setMsg(msg).setCancelable(false)
				.setPositiveButton("继续选择", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).setNegativeButton("不分享了", new OnClickListener() {
					@Override
					public void onClick(View v) {				
						finish();
					}
				}).show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回时没有携带数据则不处理
		if (data == null || data.getExtras() == null) {
			return;
		}
		// A "userList" extra is checked first, and "deviceList" only if it is missing; both carry
		// their count under "sum". A result with neither key changes nothing.
		String result=data.getExtras().getString("userList");
		if (result!=null) {
			userList=result;
			usersum=data.getExtras().getInt("sum");
			// The rows are rebuilt from the new counts before the adapter is told to redraw.
			initDate_Share_List();
			Shareadapter.notifyDataSetChanged();
			LogDG.d(TAG, result);
		}else{
			result=data.getExtras().getString("deviceList");
			if (result!=null) {
				deviceList=result;
				devicesum=data.getExtras().getInt("sum");
				initDate_Share_List();
				Shareadapter.notifyDataSetChanged();
				LogDG.d(TAG, result);
			}
		}
	}
	@Override
    protected void onPause() {
        // The transition is set before super.onPause so it applies to the finish that caused this
        // pause.
        if(FINISH_VIEW_MODE == Constants.BACK_MODE){
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }else if(FINISH_VIEW_MODE == Constants.FORWARD_MODE){
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        super.onPause();
    }

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

}
