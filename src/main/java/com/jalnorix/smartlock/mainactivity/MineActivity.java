package com.jalnorix.smartlock.mainactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.example.weidgt.SetDistantsDialog;
import com.example.weidgt.promptAlertDialog;
import com.jalnorix.bluetooth.JYYLBLEDeviceListener;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYSDKHttpPOST;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.adpter.ListItemClickHelp;
import com.jalnorix.smartlock.adpter.SetingBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Settings screen whose rows are built from SetItemString by index; list click positions and the
 * adapter rely on the same order.
 */
@SuppressLint("InflateParams")
public class MineActivity extends Activity implements ListItemClickHelp{

	private static final String TAG = "MineActivity";
	
	private ProgressDialog 	progressDialog;
	
	private View 		ExitregisterView;
	private Button		ExitregisterButton;
	
	private ListView    SetingListView;
	private SetingBaseAdapter Setingadapter;
	
	private ArrayList<HashMap<String, String>>  Seting_Uslist; 
	
	/**
	 * Index 0 is a placeholder replaced by the login id, and index 2 holds the induction toggle;
	 * reordering entries breaks the position switch in SelfinfoList_ItemClickListener.
	 */
	private String[] SetItemString = {
			"空",
			"功能设置",
			"感应开门(部分蓝牙门禁)",
		    "设置感应开门距离",
		    "更多",
		    "个人数据备份",
			"修改登录密码",
			"关于我们",
			"意见反馈",
	};
	private int setValue = 0;

	JYYLBLEDeviceListener JYYLBLEDeviceListener = new JYYLBLEDeviceListener() {
		@Override
		public void didSetInductionSuccess() {
			Toast.makeText(MineActivity.this, "功能已开启", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void didSetInductionFail(int error_code) {
			// 2: 蓝牙未开启
			if(error_code == 2) {
				JalnoRixSDK.sharedInstance().enableBluetoothIfDisabled(MineActivity.this, 1);
				initDate_Seting_List();
				Setingadapter.notifyDataSetChanged();
			} else {
				showMessageDoDialog("很遗憾,您的手机不支持感应开门功能!");
				initDate_Seting_List();
				Setingadapter.notifyDataSetChanged();
			}
		}  
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		ActivityCollector.addActivity(this);
		
		SetingListView = (ListView)findViewById(R.id.selfinfo_list);
		Seting_Uslist  = new ArrayList<HashMap<String, String>>();
		ExitregisterView = getLayoutInflater().inflate(R.layout.exit_registerbutton, null);
		ExitregisterButton = (Button)ExitregisterView.findViewById(R.id.Exit_RegisterButton);
		Setingadapter = new SetingBaseAdapter(Seting_Uslist, MineActivity.this, 0, this);
		
		SetingListView.addFooterView(ExitregisterView);
		
		initDate_Seting_List();
		SetingListView.setAdapter(Setingadapter);
		SetingListView.setOnItemClickListener(new SelfinfoList_ItemClickListener());
		/***********设置退出登录******************/
		ExitregisterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quitAlert("提示","确定退出登录?");
			}
		});
	} 

	/**
	 * The callback closes the loading dialog on both outcomes; status 0 is treated as success.
	 */
	private void updateAllDeviceList() {
		showLoadingbarDialog("正在上传设备.......");
		JalnoRixSDK.sharedInstance().UpLoadAllDeviceApi("ALL",new JYYSDKHttpPOST.CallbackListener() {
			@Override
			public void onStateChange(int status, String error_msg, String msgcontent) {
				closeLoadingbarDialog();
				if(status == 0)
				{
					showMessageDoDialog("上传成功");
				} else {
					showMessageDoDialog("上传失败");
				}
			}
		});
	}
	public void setProgressDialog(String Message, boolean Cancelable, boolean CanceledOnTouchOutside) {
		// Each call creates a new dialog; only the latest is kept, so closeLoadingbarDialog
		// cancels only that one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(Message);
		progressDialog.setCancelable(Cancelable);
		progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
	}
	private void showLoadingbarDialog(String msg) {
		setProgressDialog(msg, false, false);
		progressDialog.show();
	}
	private void closeLoadingbarDialog() {
		if(progressDialog != null) {
			progressDialog.cancel();
		}
	}
	public void setListenerCallback() {
		JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(JYYLBLEDeviceListener);
    }
	
	private void initDate_Seting_List() {
		Seting_Uslist.clear();
		for(int i=0; i < SetItemString.length; i++) {
			HashMap<String,String> map = new HashMap<>();
			switch(i){
			case 2:
				map.put("content1", SetItemString[i]);
				// Toggle text reflects the SDK's stored induction state, not the last switch
				// position.
				if(JalnoRixSDK.sharedInstance().getpInductionfunction()) {
					map.put("content2", "ON");
				} else {
					map.put("content2", "OFF");
				}
				Seting_Uslist.add(map);
				break;
			case 0:
				map.put("content1", JalnoRixSDK.sharedInstance().getLoginId());
				Seting_Uslist.add(map);
				break;
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			// Cases 9 and 10 are never reached while SetItemString has nine entries.
			case 9:
			case 10:
				map.put("content1", SetItemString[i]);
				Seting_Uslist.add(map);
				break;
			}
		}
	}
	
	private void showMessageDoDialog(String msg) {
		new promptAlertDialog(this).builder()
		.setTitle("提示")
		.setMsg(msg)
		.setCancelable(false)
		.setPositiveButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		})
		.setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
									
			}
		}).show();
	}
	
	private void quitAlert(String title,String msg) {
		new promptAlertDialog(this).builder()
		.setTitle(title)
		.setMsg(msg)
		.setCancelable(false)
		.setPositiveButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SendBroadcastExitReceiver();		
			}
		})
		.setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
									
			}
		}).show();
	}
	
    private void setDistantsDialog(int value) {
    	new SetDistantsDialog(this).builder()
		.setTitle("设置感应开门距离")
		.setCancelable(false)
		.setmSeekBar(value , new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
				// 距离值比进度条偏移 40
				setValue = progress + 40 ;
				LogDG.i(TAG,"set distance:"+progress);
			}
		})
		.setSBButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zero marks "slider never moved", so confirming without dragging keeps the
				// current distance; setValue is reset so the next dialog starts clean.
				if(setValue != 0)
				{
					JalnoRixSDK.sharedInstance().setBLEDeviceDistance(setValue);
				}
				setValue = 0;
			}
		})
		.setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setValue = 0;
			}
		}).show();
    }
	public class SelfinfoList_ItemClickListener implements AdapterView.OnItemClickListener {
		Intent intent;
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer view follows all rows, so its position never matches these cases.
			switch(position){
			case 5:
				updateAllDeviceList();
				break;
			case 6:
				intent = new Intent();
				intent.setClass(getApplicationContext(), BrowserActivity.class);
				intent.putExtra("Action", "DerictUrl");
				intent.putExtra("URL", "https://www.smartlock-help.example/help/review_loginpass.html?productId=YOUR_PRODUCT_ID&userId="+JalnoRixSDK.sharedInstance().getLoginId());
				startActivity(intent);
				break;
			case 7:
				intent = new Intent();
				intent.setClass(getApplicationContext(), BrowserActivity.class);
				intent.putExtra("Action", "DerictUrl");
				intent.putExtra("URL", "http://www.smartlock-help.example/help/app_aboutus_index_YOUR_PRODUCT_ID.html?");
				startActivity(intent);
				break;
				
			case 8:
				intent = new Intent();
				intent.setClass(getApplicationContext(), BrowserActivity.class);
				intent.putExtra("Action", "DerictUrl");
				intent.putExtra("URL", "http://www.smartlock-help.example/help/app_feedback_index.html?productId=YOUR_PRODUCT_ID");
				startActivity(intent);
				break;
				
			case 3:
				setDistantsDialog(JalnoRixSDK.sharedInstance().getBLEDeviceDistance()-40);
				break;
	
			}
		}
	}
	
	private void SendBroadcastExitReceiver() {
		Intent  intent = new Intent();
		intent.setAction("android.intent.action.jalnorix.smartlock.pushreturn");
		intent.putExtra("type", 0);
		sendBroadcast(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setListenerCallback();
	}

	
	@Override
	protected void onDestroy() {
		// Clears the SDK listener so callbacks no longer reach this destroyed activity.
		JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(null);
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void ListonClick(int option, boolean state) {
		if(state){
			JalnoRixSDK.sharedInstance().startInductionfunction();
		} else {
			JalnoRixSDK.sharedInstance().stopInductionfunction();
		}
	}
	
}
