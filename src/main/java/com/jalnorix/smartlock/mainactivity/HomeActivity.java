/*
 * Home screen of the lock app. It shows how many stored devices the user has, and from the centre
 * button either offers to bind a new device or lists the Wi-Fi and Bluetooth devices. Picking a
 * row opens OpenLockActivity for that device; a result carrying a "url" extra is then opened in
 * BrowserActivity. The centre-button handler refreshes WifiDeviceList and BLEDeviceList, and the
 * row-click handler reads them, so a row's position maps to Wi-Fi devices first and then Bluetooth
 * devices. The activity registers with ActivityCollector in onCreate and removes itself in
 * onDestroy.
 */
package com.jalnorix.smartlock.mainactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.weidgt.DeviceListBottmDialog;
import com.example.weidgt.addDeviceDialog;
import com.jalnorix.bluetooth.JYBLEDevice;
import com.jalnorix.sdk.JYWifiDevice;
import com.jalnorix.sdk.JYYLALLDevice;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.OperateDeviceListBaseActivity;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends OperateDeviceListBaseActivity {
	
	private static final String TAG = "HomeActivity";
	private TextView noticTextView;
	/**
	 * Refilled from the SDK on every centre-button tap; the list dialog's click handler treats
	 * rows 0..size-1 as indexes into this list.
	 */
	private List<JYWifiDevice> WifiDeviceList;
	/**
	 * May be null after a refresh if the SDK returns no list; the row-click handler checks for
	 * this before indexing.
	 */
	private List<JYBLEDevice> BLEDeviceList;
	/**
	 * Display rows for the bottom dialog, one map per device, with all Wi-Fi rows before all
	 * Bluetooth rows.
	 */
	private ArrayList<HashMap<String, String>> DeviceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_home);
		ActivityCollector.addActivity(HomeActivity.this);
		WifiDeviceList = new ArrayList<JYWifiDevice>();
		BLEDeviceList = new ArrayList<JYBLEDevice>();
		DeviceList = new ArrayList<HashMap<String, String>>();
		
		noticTextView = (TextView)findViewById(R.id.textView1);
		
		ImageView  center_imagView = (ImageView)findViewById(R.id.imageView1);	 //中间按钮
		center_imagView.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {			
				
				// The notice text doubles as the "no devices" flag. If it still shows the empty
				// prompt, the stored list is queried again, because a device may have been bound
				// since onResume last set the text.
				if(noticTextView.getText().toString().equals("您还没有任何设备,请先添加设备")){
					List<JYYLALLDevice> AllDeviceList = JalnoRixSDK.sharedInstance().getSQLUserDeviceList();
					if(AllDeviceList != null){
						if(AllDeviceList.size() == 0){
							noticTextView.setText("您还没有任何设备,请先添加设备");
						}else{
							noticTextView.setText("您已拥有"+AllDeviceList.size()+"个设备(钥匙)");
						}
					}else{
						noticTextView.setText("您还没有任何设备,请先添加设备");
					}
				}			
				// This uses the text as just refreshed: only if there are still no stored devices
				// is the bind dialog shown instead of the list.
				if(noticTextView.getText().toString().equals("您还没有任何设备,请先添加设备")){
					addAtDeviceDialog("选择绑定设备类型");		
				}else{
					registerDeviceListener();		//侦听设备信息变化
					// Cleared first so that repeated taps rebuild the rows instead of appending
					// duplicates.
					DeviceList.clear();
					
					WifiDeviceList = JalnoRixSDK.sharedInstance().getWifiDeviceList();		//获取所有Wifi设备信息
					if (WifiDeviceList != null) {
						for(JYWifiDevice wDevice: WifiDeviceList)
						{							
							HashMap<String, String> wDeviceViewMap = new HashMap<String, String>();
							wDeviceViewMap.put("deviceName", wDevice.getDevicename());
							wDeviceViewMap.put("deviceType", wDevice.getDeviceType());
							wDeviceViewMap.put("devicePermission", wDevice.getUserpermisson());	
							// Type "1" shows a start-end period and type "2" shows the bound
							// account taken from the start time. Any other type leaves the row
							// without a "devicePeroid" entry.
							if(wDevice.getDeviceType().equals("1")){
								wDeviceViewMap.put("devicePeroid", wDevice.getStarttime()+"-"+wDevice.getEndtime());
							}else if(wDevice.getDeviceType().equals("2")){
								wDeviceViewMap.put("devicePeroid", "绑定账号:"+wDevice.getStarttime());
							}							
							// Tags the row as Wi-Fi; Bluetooth rows below get "0".
							wDeviceViewMap.put("netType", "1");						
							DeviceList.add(wDeviceViewMap);
						}						
					}else{
						// No list from the SDK: no Wi-Fi rows, so a row's position counts from 0.
						WifiDeviceList = new ArrayList<JYWifiDevice>();
					}
					
					BLEDeviceList = JalnoRixSDK.sharedInstance().getBLEDeviceList();	//获取所有蓝牙设备信息
					if (BLEDeviceList != null) {
						for(JYBLEDevice bDevice: BLEDeviceList)
						{							
							HashMap<String, String> bDeviceViewMap = new HashMap<String, String>();
							bDeviceViewMap.put("deviceName", bDevice.getdevicename());
							bDeviceViewMap.put("deviceType", bDevice.getdeviceType());
							bDeviceViewMap.put("devicePermission", bDevice.getuserpermisson());
							if(bDevice.getdeviceType().equals("1")){
								bDeviceViewMap.put("devicePeroid", bDevice.getstarttime()+"-"+bDevice.getendtime());
							}else if(bDevice.getdeviceType().equals("2")){
								bDeviceViewMap.put("devicePeroid", "绑定账号:"+bDevice.getstarttime());
							}							
							bDeviceViewMap.put("netType", "0");							
							DeviceList.add(bDeviceViewMap);
						}						
					}
					// DeviceList is never null at this point. It is empty only when both SDK lists
					// were null or empty, which gives the toast instead of the dialog.
					if(DeviceList != null){
						if(DeviceList.size() == 0){
							Toast.makeText(HomeActivity.this, "周边没有可以用的设备！", Toast.LENGTH_SHORT).show();
						}else{							
							showDeviceList(DeviceList);		//显示设备列表
						}
					} else {
						Toast.makeText(HomeActivity.this, "周边没有可以用的设备！", Toast.LENGTH_SHORT).show();
					}					
				}
			}			
		});	
		
		RelativeLayout  add_deviceLayout = (RelativeLayout)findViewById(R.id.adddevice_layout);	//增添设备布局
		add_deviceLayout.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {
				addAtDeviceDialog("选择绑定设备类型");
			}			
		});	
				
		RelativeLayout  device_layout = (RelativeLayout)findViewById(R.id.device_layout);	//设备管理布局
		device_layout.setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this.getApplicationContext(),DeviceListMgActivity.class);
				HomeActivity.this.startActivity(intent);				
			}		
		});		
		
		RelativeLayout  help_layout = (RelativeLayout)findViewById(R.id.help_layout);	//帮助
		help_layout.setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), BrowserActivity.class);
				intent.putExtra("Action", "DerictUrl");
				intent.putExtra("URL", "http://www.lockvendor.example/help_index.html");
				startActivity(intent);
			}			
		});		
	}
	
	// 显示设备列表
	private void showDeviceList(ArrayList<HashMap<String, String>> DeviceList) {		
		new DeviceListBottmDialog(HomeActivity.this).builder()
				.setItem(DeviceList)
				.setCanceledOnTouchOutside(true)
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {						
						// The index split relies on the row order built above. With 2 Wi-Fi and 3
						// Bluetooth devices, positions 0–1 open Wi-Fi devices 0–1, and position 3
						// opens Bluetooth device 3-2=1.
						if(position < WifiDeviceList.size()){
							openLockAcitivtySkip(WifiDeviceList.get(position),null);
						}else{
							if(BLEDeviceList != null && BLEDeviceList.size()>0){
								openLockAcitivtySkip(null,BLEDeviceList.get(position-WifiDeviceList.size()));
							}
						}						
					}
				}).show();
	}
	
	
	/**
	 * Shows a non-cancelable dialog whose two buttons start the Wi-Fi or Bluetooth binding
	 * screens; the negative button's handler does nothing of its own.
	 */
	private void addAtDeviceDialog(String title){
		new addDeviceDialog(HomeActivity.this).builder()
        .setTitle(title)		       
        .setCancelable(false)
        .setAddWifiDeviceButton("绑定-WiFi门禁/锁", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),BondWifiDeviceActivity.class);
				HomeActivity.this.startActivity(intent);
            }
        })   
	   .setAddBtDeviceButton("绑定-蓝牙门禁/锁", new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   Intent intent = new Intent();
				intent.setClass(getApplicationContext(),BondBLEDeviceActivity.class);
				HomeActivity.this.startActivity(intent);
           }
       })
        .setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               
            }
        })
        .show();
	}
	
	 
	@Override
	protected void onResume() {
		super.onResume();	
		// Bluetooth scanning restarts on every return to this screen, and the notice text is
		// recomputed, so a device bound elsewhere shows here. For example, 3 stored devices give
		// "您已拥有3个设备(钥匙)".
		JalnoRixSDK.sharedInstance().restartScandBLEDevice();	//重新开始扫描蓝牙设备
		//显示所拥有的设备情况
		List<JYYLALLDevice> AllDeviceList = JalnoRixSDK.sharedInstance().getSQLUserDeviceList();
		if(AllDeviceList != null){
			if(AllDeviceList.size() == 0){
				noticTextView.setText("您还没有任何设备,请先添加设备");
			}else{
				noticTextView.setText("您已拥有"+AllDeviceList.size()+"个设备(钥匙)");
			}
		}else{
			noticTextView.setText("您还没有任何设备,请先添加设备");
		}		
	}
	
	
	/**
	 * Puts only one device in the intent: the Bluetooth one whenever bDevice is non-null,
	 * otherwise the Wi-Fi one. Request code 1 routes the reply to onActivityResult.
	 */
	private void openLockAcitivtySkip(JYWifiDevice wDevice, JYBLEDevice bDevice) {	
		Intent intent = new Intent();
		intent.setClass(this,OpenLockActivity.class);
		if(bDevice == null)
			intent.putExtra("WifiDevice", wDevice);
		else
			intent.putExtra("BLEDevice", bDevice);
		this.startActivityForResult(intent,1);
		this.overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);			
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Request and result codes are not checked; the browser opens only when the extras carry a
		// non-null "result" and a non-null "url".
		if(data != null){
			String result = data.getExtras().getString("result");
			if (result != null) {
				LogDG.d(TAG,result);
				if(data.getExtras().containsKey("url")){
					String url = data.getExtras().getString("url");
					if(url != null){
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), BrowserActivity.class);
						intent.putExtra("Action", "DerictUrl");
						intent.putExtra("URL", url);
						startActivity(intent); 
					}
				}
			}
		}
	}
	
	
	@Override
	public void onDestroy(){		
		// Removed from the collector before the framework teardown.
		ActivityCollector.removeActivity(HomeActivity.this);		
		super.onDestroy();		
	}
	
	
	@Override
	protected void request_turnon_bluetooth() {
		// Hook called by the base activity. It reuses request code 1, so any reply also reaches
		// onActivityResult, which acts only on data carrying "result".
		JalnoRixSDK.sharedInstance().enableBluetoothIfDisabled(HomeActivity.this, 1);
	}
}
