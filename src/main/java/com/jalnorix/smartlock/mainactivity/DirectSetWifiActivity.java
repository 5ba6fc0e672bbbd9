/*
 * Takes a Wi-Fi network name and password and passes them to the SDK's direct-write configuration.
 * Tapping the name field checks location permission and requests it if it is missing; otherwise it
 * starts a Wi-Fi scan. The registered receiver turns the scan results, strongest first, into a
 * pick list whose choice fills the name field. The config button registers the base class listener
 * and sends both fields, and the overridden success and failure callbacks answer with dialogs. The
 * is_search flag links a scan started here to the receiver, which is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.jalnorix.smartlock.mainactivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.example.weidgt.AertListViewDialog;
import com.example.weidgt.AlertDialog;
import com.example.weidgt.promptAlertDialog;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYBondWifiDeivceBaseAcivity;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class DirectSetWifiActivity extends JYYBondWifiDeivceBaseAcivity {
	private EditText wifinameedit,wifipassedit;
	private WifiManager mwifiManager;
	/**
	 * Static, so it is shared by every instance of this screen; each handled scan replaces it with
	 * the latest results.
	 */
	private static List<ScanResult> resultList=new ArrayList<ScanResult>();
	/**
	 * Holds one map per scan result with "wifi_name" and "wifi_bssid" keys, in sorted order; only
	 * the names reach the pick dialog.
	 */
	private List<Map<String,String>>mlist=new ArrayList<>();
	/**
	 * Set true only when this screen starts a scan, and cleared by the receiver when it handles
	 * the results.
	 */
	private boolean is_search=false;
	 /**
	  * Matched in onRequestPermissionsResult so that only this screen's permission request starts
	  * a scan.
	  */
	 private final int REQUESTCODE = 101;
	private static final String TAG = "debug";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		// Requested before setContentView because the window refuses feature requests once content
		// is set; the setFeatureInt call below then fills the custom title.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_direct_set_wifi);
		ActivityCollector.addActivity(DirectSetWifiActivity.this);
		//同步设置标题风格为自定义布局
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_style1);
		
		//获取到标题控件并设置标题
		TextView Title_Tex=(TextView)this.findViewById(R.id.title_textview);
		Title_Tex.setText("\u914d\u7f6e\u8054\u7f51(\u76f4\u8fde)");
		
		//获取返回按钮控件，设置点击事件并退出页面
		Button Back_Button=(Button)this.findViewById(R.id.back_button);
		Back_Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DirectSetWifiActivity.this.finish();
			}
		});
		
		mwifiManager=(WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Registered for the whole life of the screen; the matching unregister is in onDestroy.
		this.registerReceiver(this.wifiReceiver,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		
		this.wifinameedit=(EditText)this.findViewById(R.id.wifinameedittext);
		wifinameedit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Below Android 6 selfPermissionGranted returns true, so the scan starts at once
				// without a request.
				if(selfPermissionGranted(DirectSetWifiActivity.this,Manifest.permission.ACCESS_COARSE_LOCATION)==false)
	        	{
	        		// Asks for both Wi-Fi state and coarse location; onRequestPermissionsResult
	        		// starts the scan if location is granted.
	        		ActivityCompat.requestPermissions(DirectSetWifiActivity.this, new String[]{Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.ACCESS_COARSE_LOCATION}, REQUESTCODE);
	        	}
	        	else
	        	{
	        		// The flag is set before startScan so the next results broadcast is accepted;
	        		// the loading dialog stays up until the receiver closes it.
	        		is_search=true;
					mwifiManager.startScan();
					showLoadingbarDialog("\u641c\u7d22\u4e2d...");
	        	}
				
			}
		});
		
		this.wifipassedit=(EditText)this.findViewById(R.id.wifipassedittext);
		
		
		Button Configbtn=(Button)findViewById(R.id.next_configbtn);
		Configbtn.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// An empty network name blocks configuration, but an empty password is passed
				// through as is.
				if(wifinameedit.getText().toString()==null||wifinameedit.getText().toString().equals(""))
				{
					showMessageDialog("\u63d0\u793a", "\u8bf7\u9009\u62e9\u9700\u8981\u8fde\u63a5\u7684WiFi");
				}
				else
				{
					// Registers the base class listener before starting the write, then shows a
					// non-cancelable loading dialog.
					registerListener();
					JalnoRixSDK.sharedInstance().DirectWriteWifiConfig(wifinameedit.getText().toString(), wifipassedit.getText().toString());
					showLoadingbarDialog("\u914d\u7f6e\u4e2d...");
				}
				
			}
		});
		
		
		CheckBox HidpassCheckBox=(CheckBox)this.findViewById(R.id.isshow_passcheckbox);
		HidpassCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
				if (ischeck) {
					// 选上后显示密码。
					wifipassedit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} 
				else {
					// 不选上的状态下，密码用小点儿或者*号表示。
					wifipassedit
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}

			}
		});
		
		// Shown on every creation of the screen; both of its buttons only dismiss it.
		SupportWifiType("\u63d0\u793a", "\u8be5\u95e8\u7981/\u9501\u8bbe\u5907\u53ea\u652f\u63012.4G\u9891\u6bb5\u7684WiFi\u7f51\u7edc,\u8bf7\u6b63\u786e\u9009\u62e9\u3002\u591a\u6b21\u914d\u7f6e\u540e\u4efb\u7136\u65e0\u6cd5\u8fde\u63a5\u5230\u8def\u7531\u5668,\u91cd\u542f\u8def\u7531\u5668\u548c\u673a\u5668\u540e\u91cd\u8bd5\uff01");
	}
	
	
	
	/**
	 * Retry dialog: the positive button calls the SDK again with the current field text but does
	 * not call registerListener or show the loading dialog, and the negative button finishes the
	 * screen.
	 */
	private void  showWifiConfigResultDialog(String title,String msg)
	{
		new promptAlertDialog(this)
		.builder()
		.setTitle(title)
		.setMsg(msg)
		.setCancelable(false)
		.setPositiveButton("\u518d\u8bd5\u4e00\u6b21", new OnClickListener() {
			@Override
			public void onClick(View v) {
				JalnoRixSDK.sharedInstance().DirectWriteWifiConfig(wifinameedit.getText().toString(), wifipassedit.getText().toString());
				
			}
		})
		.setNegativeButton("\u4e0d\u8bd5\u4e86", new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		})
		.show();
	}
	
	private void  SupportWifiType(String title,String msg)
	{
		new promptAlertDialog(this)
		.builder()
		.setTitle(title)
		.setMsg(msg)
		.setCancelable(false)
		.setPositiveButton("\u4e86\u89e3", new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		})
		.setNegativeButton("\u597d\u7684", new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		})
		.show();
	}
	
	/**
	 * Both buttons finish the screen, so after success the user always leaves this page.
	 */
	private void  showConfigSuccessDialog(String title,String msg)
	{
		new promptAlertDialog(this)
		.builder()
		.setTitle(title)
		.setMsg(msg)
		.setCancelable(false)
		.setPositiveButton("\u786e\u5b9a", new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		})
		.setNegativeButton("\u53d6\u6d88", new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		})
		.show();
	}
	
	
	private void UnregisterWifiReceiver()
	{
		// Guards the unregister call made from onDestroy.
		if(this.wifiReceiver!=null)
		{
			this.unregisterReceiver(wifiReceiver);
		}
	}



	private final BroadcastReceiver wifiReceiver=new BroadcastReceiver() {
        @Override
		public void onReceive(Context context, Intent intent) {
        	if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
        		// Broadcasts that arrive when no scan was started here are ignored; clearing the
        		// flag means one tap opens at most one list.
        		if(!is_search)
				{
					return;
				}
				else
				{
					is_search=false;
				}
				closeLoadingbarDialog();
				resultList=mwifiManager.getScanResults();
				// Sorting in place before the maps are built makes the dialog order strongest
				// signal first.
				sortByLevel(resultList);
				mlist.clear();
				for (ScanResult result : resultList)
				{
					Map<String, String> map=new HashMap<String, String>();
					map.put("wifi_name", result.SSID);
					map.put("wifi_bssid", result.BSSID);
					mlist.add(map);
				}
				// The array keeps mlist order, so a dialog index points back to the same scan
				// result.
				String[] mSSIDlist=new String[mlist.size()];
				int position=0;
				for (Map<String, String> map2 : mlist) {
					mSSIDlist[position++]=map2.get("wifi_name");
				}
				showListWifiSSIDDialog(mSSIDlist);
			
        	}
		}
	};
	
	 /*
     * 将列表按照信号强度排列
     * */
    private void sortByLevel(List<ScanResult> list)
    {
        // Compares each slot with every later one and swaps when the later signal is stronger,
        // giving descending level; for example, levels -70, -50, -60 become -50, -70, -60 and then
        // -50, -60, -70.
        for (int i = 0; i < list.size(); i++) 
        {
            for (int j = i + 1; j < list.size(); j++) 
            {
                if (list.get(i).level < list.get(j).level) 
                {
                    ScanResult temp = null;
                    temp = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, temp);
                }
            }
        }
        
    }
	
	private void showListWifiSSIDDialog(final String[] WifissidList)
	{
		new AertListViewDialog(this)
		.builder()
		.setItem(WifissidList)
		.setTitle("\u8bf7\u9009\u62e9\u9700\u8981\u8fde\u63a5\u7684\u8def\u7531\u5668")
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,final int position,	long id) {
				// The position indexes the array handed to the dialog; only the name goes into the
				// field, and the BSSID is not used here.
				String selectwifi=WifissidList[position];
				wifinameedit.setText(selectwifi);
				LogDG.d(TAG,"Select wifi ssid"+selectwifi);
				
			}
		})
		.show();
	}
	/*
     * 该方法在Android权限管理中，若低于6.0直接返回True
     * */
    public boolean selfPermissionGranted(Context context,String permission) {
        // For Android < Android M, self permissions are always granted.
        boolean result = true;
        // Stays 0 if the package lookup fails, which sends Android 6 and later to the
        // PermissionChecker branch.
        int targetSdkVersion = 0;
      
            try {
                final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
                targetSdkVersion = info.applicationInfo.targetSdkVersion;
              
            } catch (NameNotFoundException e) {
              
                e.printStackTrace();
            }
      
      
        // Below Android 6 the initial true is returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= 23, 使用Android6.0的新的权限管理
                result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                  
                  
            } else {
                // targetSdkVersion < 23, 使用兼容库的PermissionChecker
                result = PermissionChecker.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
            }
        }
      
        return result;
      
    }
	
	
	
	
	
	private void showMessageDialog(String Title,String Message) {
		new AlertDialog(this).builder()
				.setTitle(Title).setMsg(Message)
				.setCancelable(false)
				.setNegativeButton("\u786e\u5b9a", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only closes the prompt, so the user can pick a network.
					}
				})
				.show();
		}
	
	 private void showLoadingbarDialog(String Message) {
		 // Uses the base class helper with both cancel flags false, so the user cannot dismiss the
		 // loading dialog; it is closed only by closeLoadingbarDialog.
		 setProgressDialog(Message, false, false);
	     progressDialog.show();
	 }
	  
	 private void closeLoadingbarDialog() {
	        if (progressDialog != null) {
	            progressDialog.cancel();
	        }
	    }

	@Override
	protected void didConfigWifiFail() {
		// Failure from the SDK opens the retry dialog described above showWifiConfigResultDialog.
		showWifiConfigResultDialog("\u63d0\u793a","\u91cd\u8bd5?");
		
	}

	@Override
	protected void didConfigWifiSuccess() {
		// Success opens a dialog whose buttons both finish the screen.
		showConfigSuccessDialog("\u63d0\u793a", "WiFi\u914d\u7f6e\u6210\u529f,\u7b49\u5f85\u673a\u5668\u72b6\u6001\u53d8\u4e3a\u84dd\u706f\u95ea\u70c1,\u8868\u793a\u673a\u5668\u8054\u7f51\u6210\u529f!");
	}
	
	
	 @Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			switch (requestCode)
			{
	            case REQUESTCODE:
	                // Index 1 is the location permission, which the scan needs (index 0 is the Wi-Fi
	                // state). If it is missing, for example when the request is interrupted, the
	                // user gets the denial dialog. A retry happens only when the name field is
	                // tapped again.
	                if ((grantResults.length > 1)&&(grantResults[1]== PackageManager.PERMISSION_GRANTED))
	                {
	                	is_search=true;
						mwifiManager.startScan();
						showLoadingbarDialog("\u641c\u7d22\u4e2d...");
	                }
	                else
	                {
	                	// The denial dialog offers the app settings page or finishes the screen.
	                	showgetPermissionDialog("\u63d0\u793a", "\u60a8\u8fd8\u6ca1\u6709\u83b7\u53d6\u5230WiFi\u4f7f\u7528\u6743\u9650,\u8bf7\u524d\u5f80<\u6743\u9650\u7ba1\u7406>\u6253\u5f00<\u5b9a\u4f4d>\u548c<WiFi>\u6743\u9650\uff01");
	                }
	                break;
	            default:
	                break;
	        }
		}

	 /*
	  * 权限提示
	  * */
	 private void showgetPermissionDialog(String Title,String Message)
	 {
		 new promptAlertDialog(this)
			.builder()
			.setTitle(Title)
			.setMsg(Message)
			.setCancelable(false)
			.setPositiveButton("\u7acb\u5373\u8bbe\u7f6e", new OnClickListener() {
				@Override
				public void onClick(View v) {
					getAppDetailSettingIntent(DirectSetWifiActivity.this);
				}
			})
			.setNegativeButton("\u53d6\u6d88", new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			})
			.show();
	 }
	 /*
	  * 跳转到应用详情设置页以开启权限
	  * */
	 private void getAppDetailSettingIntent(Context context) {
	        Intent localIntent = new Intent();
	        // NEW_TASK lets the intent start from any context passed in, not only an activity.
	        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // From Gingerbread onward the settings action with a "package:" URI opens the app
	        // details page; older releases open the InstalledAppDetails class with the package
	        // name as an extra.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	    		localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
	    		localIntent.setData(Uri.fromParts("package", getPackageName(), null));
	        }
	        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
	        	localIntent.setAction(Intent.ACTION_VIEW);
	        	localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
	    		localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
	        }
	        startActivity(localIntent);
	 }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters after super.onDestroy, matching the registration made in onCreate.
		UnregisterWifiReceiver();
		ActivityCollector.removeActivity(DirectSetWifiActivity.this);
	}

}
