/*
 * Lists the devices shared with one user, whose id and name come from the launching Intent, and
 * sends share requests for one row or for all rows. initData copies the SDK's share list for that
 * user into row maps that back the list adapter. Row clicks arrive through ListonClick, and the
 * title-bar button goes through a confirmation dialog to clearUserShare. Both paths build device
 * and user JSON arrays, show a progress dialog and call shareDevicesToUsers with a different mode
 * number. The base activity's push hooks then rebuild the rows, refresh the adapter and close the
 * dialog.
 */
package com.jalnorix.smartlock.mainactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.weidgt.promptAlertDialog;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYLUserShare;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLPushMessageBaseActivity;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.adpter.DetailedBaseAdapter;
import com.jalnorix.smartlock.adpter.ListItemClickHelp;
import com.jalnorix.smartlock.config.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditDetailedActivity extends JYYLPushMessageBaseActivity implements ListItemClickHelp {
	// Return Activity Mode
	private int FINISH_VIEW_MODE = 0;
	private String touserId;
	private String username;
	/**
	 * Start and end values passed to shareDevicesToUsers; each request sets them right before its
	 * call.
	 */
	private String stime = "";
	private String etime = "";
	/**
	 * devicejson, userjson and the two arrays are rebuilt by every request, so no data carries
	 * over between calls.
	 */
	private JSONObject devicejson;
	private JSONObject userjson;
	private JSONArray select_deviceList;
	private JSONArray select_userList;
	private ListView touserShareListView;
	/**
	 * Row data for the adapter; each map uses keys content1 to content8, filled in initData and
	 * read back by ListonClick at the clicked index.
	 */
	private ArrayList<HashMap<String,String>> Detailed_Uslist;
	private DetailedBaseAdapter Detailedadapter;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView or Android throws; setFeatureInt
		// then installs the custom title bar layout once the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_detailed);

		// Paired with removeActivity in onDestroy.
		ActivityCollector.addActivity(CreditDetailedActivity.this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.next_titlebar);
		TextView HeadTitle = (TextView) findViewById(R.id.TitleView);
		// Get parameter
		Intent getIntent = getIntent();
		touserId = getIntent.getStringExtra("touserId");
		username = getIntent.getStringExtra("username");
		HeadTitle.setText("授权详情");

		// BACK_BUTTON
		Button Back_button = (Button) findViewById(R.id.back_button);
		Back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FINISH_VIEW_MODE = Constants.BACK_MODE;
				CreditDetailedActivity.this.finish();
			}
		});
		// Set key button
		Button next_button = (Button) findViewById(R.id.next_button);
		next_button.setText("清空");
		next_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearUserShareAlert("提示", "清空后,将会把该用户的所有设备加入黑名单！");
			}
		});
		
		touserShareListView = (ListView) findViewById(R.id.tousershare_list);
		// The list has to exist before initData fills it and before the adapter receives it.
		Detailed_Uslist = new ArrayList<HashMap<String, String>>();
		initData();

      Detailedadapter = new DetailedBaseAdapter(Detailed_Uslist,
              this,CreditDetailedActivity.this

      );
		touserShareListView.setAdapter(Detailedadapter);
	}
	/**
	 * Sends every share of this user in one shareDevicesToUsers call, with mode 3 and both times
	 * set to "0000/00/00". If the SDK returns no list, nothing is sent. Each device object carries
	 * the same five keys that ListonClick sends for a single row.
	 */
	private void clearUserShare(){
		List<JYYLUserShare> shareDevieList = JalnoRixSDK.sharedInstance().getUserShareList(touserId);
		userjson = new JSONObject();
		select_deviceList = new JSONArray();
		select_userList = new JSONArray();
		try {
			if(shareDevieList != null){
	            for (JYYLUserShare shareDevieListitem : shareDevieList) {
	                if (shareDevieListitem != null ) {
	                	devicejson = new JSONObject();
	                	devicejson.put("dnet", shareDevieListitem.getshare_deivcentype());
	                	devicejson.put("dnb", shareDevieListitem.getShareDeviceId());
	                	devicejson.put("dnm", shareDevieListitem.getSharedeviceName());
	                	devicejson.put("type", shareDevieListitem.getshare_deivcetype());
	                	devicejson.put("permission", shareDevieListitem.getSharePermission());
	                	select_deviceList.put(devicejson);
	                }
	            }
				// The user array holds one object: the user this screen was opened for.
				userjson.put("unb", touserId);
				userjson.put("unm", username);
				select_userList.put(userjson);
				stime = "0000/00/00";
				etime = "0000/00/00";

				JalnoRixSDK.sharedInstance().shareDevicesToUsers(select_deviceList.toString(), select_userList.toString(), stime, etime,3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clears and refills the same list object instead of allocating a new one, so the list handed
	 * to the adapter in onCreate is the one refilled. Callers then call notifyDataSetChanged.
	 */
	private void initData(){
		Detailed_Uslist.clear();
		List<JYYLUserShare> shareDevieList = JalnoRixSDK.sharedInstance().getUserShareList(touserId);
		 if(shareDevieList != null){
             for (JYYLUserShare shareDevieListitem : shareDevieList) {
                 if (shareDevieListitem != null ) {
                     HashMap<String, String> map = new HashMap<String, String>();
                     map.put("content1", shareDevieListitem.getSharedeviceName());
                     // Joins start and end with "-"; ListonClick splits on "-" to get them back,
                     // so "S-E" gives stime "S" and etime "E".
                     map.put("content2",  shareDevieListitem.getShareExpiryStart()+"-"+shareDevieListitem.getShareExpiryEnd());
                    // Status "0" labels the row action as adding to the blacklist and "1" as
                    // removing from it. content8 keeps the raw status so ListonClick can pick the
                    // request mode.
                    if(shareDevieListitem.getShareStatus().equals("0")){
                       map.put("content3", "加入黑名单");
                    }
                     if(shareDevieListitem.getShareStatus().equals("1")){
                         map.put("content3", "解除黑名单");
                     }
                     map.put("content4", shareDevieListitem.getShareDeviceId());
                     map.put("content5", shareDevieListitem.getSharePermission());
                     map.put("content6", shareDevieListitem.getshare_deivcetype());
                     map.put("content7", shareDevieListitem.getshare_deivcentype());
                     map.put("content8", shareDevieListitem.getShareStatus());
                     Detailed_Uslist.add(map);
                 }
             }
         }
	}
	/**
	 * A back key press sets BACK_MODE before finishing, so onPause plays the right_in/right_out
	 * transition. The event is still passed to super.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			FINISH_VIEW_MODE = Constants.BACK_MODE;
			CreditDetailedActivity.this.finish();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		// If the mode is still 0, neither branch runs and no transition is overridden.
		if (FINISH_VIEW_MODE == Constants.BACK_MODE) {
			CreditDetailedActivity.this.overridePendingTransition(
					R.anim.right_in, R.anim.right_out);
		} else if (FINISH_VIEW_MODE == Constants.FORWARD_MODE) {
			CreditDetailedActivity.this.overridePendingTransition(
					R.anim.left_in, R.anim.left_out);
		}
		super.onPause();
	}
	@Override
	protected void PushMessageSuccess() {
		// Rebuilds the rows from the SDK's current share list, so a changed status flips the row's
		// label, then closes the dialog the request opened.
		initData();
		Detailedadapter.notifyDataSetChanged();
		closeLoadingbarDialog();
	}

	@Override
	protected void PushMessageFail(int ErrorCode, String msg) {
		// Does the same refresh as on success, so the rows show whatever state the SDK now
		// reports.
		initData();
		Detailedadapter.notifyDataSetChanged();
		closeLoadingbarDialog();
	}
	/**
	 * Creates a new dialog on every call and replaces the field, so closeLoadingbarDialog cancels
	 * only the most recent one.
	 */
	public void setProgressDialog(String Message,boolean Cancelable,boolean CanceledOnTouchOutside){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(Message);
		progressDialog.setCancelable(Cancelable);
		progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
	}
	private void showLoadingbarDialog(String msg){
		setProgressDialog(msg,false,false);
		progressDialog.show();
	}
	private void closeLoadingbarDialog(){
		// The field is null until the first showLoadingbarDialog call, for example when a push
		// hook fires before any request.
		if(progressDialog!=null){
			progressDialog.cancel();
		}
	}

	@Override
	public void ListonClick(int option, boolean state) {
		HashMap<String,String> map = new HashMap<String, String>();
		map = Detailed_Uslist.get(option);
		devicejson = new JSONObject();
		userjson = new JSONObject();
		select_deviceList = new JSONArray();
		select_userList = new JSONArray();
		try {
			devicejson.put("dnet",map.get("content7").toString());
			devicejson.put("dnb", map.get("content4").toString());
			devicejson.put("dnm", map.get("content1").toString());
			devicejson.put("type", map.get("content6").toString());
			devicejson.put("permission", map.get("content5").toString());
			stime = map.get("content2").toString().split("-")[0];
			etime = map.get("content2").toString().split("-")[1];
			select_deviceList.put(devicejson);
			userjson.put("unb", touserId);
			userjson.put("unm", username);
			select_userList.put(userjson);

			 showLoadingbarDialog("正在操作....");
			// Status "1" sends mode 2 and "0" sends mode 1. The loading dialog is already showing
			// and is closed by the push hooks.
			if(map.get("content8").toString().equals("1")){
				JalnoRixSDK.sharedInstance().shareDevicesToUsers(select_deviceList.toString(), select_userList.toString(), stime, etime,2);
			}else if(map.get("content8").toString().equals("0")){
				JalnoRixSDK.sharedInstance().shareDevicesToUsers(select_deviceList.toString(), select_userList.toString(), stime, etime,1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void clearUserShareAlert(String title,String msg) {
		new promptAlertDialog(this).builder()
		.setTitle(title)
		.setMsg(msg)
		.setCancelable(false)
		.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before the request so it covers the wait until a push hook
				// closes it.
				showLoadingbarDialog("正在操作....");
				clearUserShare();
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		}).show();
	}
	@Override
	protected void onDestroy() {
		// Paired with addActivity in onCreate.
		ActivityCollector.removeActivity(CreditDetailedActivity.this);
		super.onDestroy();
	}
	
}
