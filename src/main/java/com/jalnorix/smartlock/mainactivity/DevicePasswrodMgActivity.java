/*
 * Runs the lock screen that lists the passwords stored for one device and lets the user add,
 * rename or delete them. The list is read from the SDK's stored users for the device id taken from
 * the launching intent, turned into string maps and shown through the adapter. Adding and deleting
 * send commands to a BLE device and wait for its reply in the BLE listener; only that reply writes
 * to the SDK store and reloads the list. The disconnect callback clears DEVICE_ISCONNECTED, which
 * later commands check and which is returned to the caller as "connected" whenever the screen
 * closes.
 */
package com.jalnorix.smartlock.mainactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.weidgt.ActionSheetDialog;
import com.example.weidgt.AlerteditDialog;
import com.example.weidgt.ShowCardDailog;
import com.example.weidgt.promptAlertDialog;
import com.jalnorix.bluetooth.JYBLEDevice;
import com.jalnorix.bluetooth.JYYLBLEDeviceListener;
import com.jalnorix.sdk.JYWifiDevice;
import com.jalnorix.sdk.JYYLDeviceUser;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYLWifiDeviceListener;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.sdk.config.SDKConstants;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.adpter.DeviceUserBaseAdpter;
import com.jalnorix.smartlock.adpter.ListItemClickHelp;
import com.jalnorix.smartlock.config.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener and as the adapter's row click callback through
 * ListonClick.
 */
public class DevicePasswrodMgActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, ListItemClickHelp {
	private static final String TAG = "DevicePasswrodMgActivity";
	/**
	 * Read in onPause to choose the slide animation; set to BACK_MODE by the back button and by
	 * the exit alert before finishing.
	 */
	private int FINISH_VIEW_MODE = 0;
	private SwipeRefreshLayout mRefreshLayout;
	// UI Object
	private Button next_button;
	private ProgressDialog progressDialog; 
	
	/**
	 * Stays empty only until onCreate copies the id from whichever device extra was passed;
	 * init_DeviceUserlist queries by this id.
	 */
	private String deviceId = "";
	private JYWifiDevice mwDevice = null;
	private JYBLEDevice mbDevice = null;

	/**
	 * Starts true and only the BLE disconnect callback sets it to false; nothing here sets it
	 * back.
	 */
	private boolean  DEVICE_ISCONNECTED =  true;
	/**
	 * The user whose delete is pending, kept between sending the delete command and the ability 4
	 * reply that removes it from the store.
	 */
	private JYYLDeviceUser operatemUserDevice  = null;
	// 列表变量
	private ArrayList<HashMap<String, String>> deviceUser_Uslist;
	/**
	 * Built on deviceUser_Uslist, which init_DeviceUserlist refills in place before each
	 * notifyDataSetChanged call.
	 */
	private DeviceUserBaseAdpter device_user_adpter;
	private ListView cardlistview;
	private ShowCardDailog CardsearchDlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView; the custom title layout is then
		// attached after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_passwrod_mg);
		
		ActivityCollector.addActivity(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.next_titlebar);
		TextView TitleView = (TextView) findViewById(R.id.TitleView);
		TitleView.setText("用户密码管理");
		Button back_button = (Button) findViewById(R.id.back_button);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		mRefreshLayout.setColorScheme(R.color.colorAccent);
		mRefreshLayout.setOnRefreshListener(this);
	    
		// Returns RESULT_OK with the current connection flag so the calling screen learns whether
		// the lock is still connected.
		back_button.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				FINISH_VIEW_MODE = Constants.BACK_MODE;
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("connected", DEVICE_ISCONNECTED);
				resultIntent.putExtras(bundle);
				DevicePasswrodMgActivity.this.setResult(RESULT_OK, resultIntent); 
				DevicePasswrodMgActivity.this.finish();
			}
		});  
		next_button = (Button) findViewById(R.id.next_button);
		next_button.setText("新增密码");
		next_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a disconnect the add dialog is not offered; the exit alert is shown and
				// both of its buttons close the screen.
				if(DEVICE_ISCONNECTED){
					AddDevicePasswordDailog();
				}else{
					devieDisconnectquitAlert("提示","设备已断开连接!");
				}
			}
		});
		
		operatemUserDevice = new JYYLDeviceUser();
		// A Wi-Fi device extra wins; only when it is absent is the BLE device extra read and used
		// for the id.
		mwDevice = getIntent().getParcelableExtra("WifiDevice");
		if(mwDevice != null){
			deviceId = mwDevice.getDeviceId();
			LogDG.d("DeviceCardMgActivity", "device Id："+ mwDevice.getDeviceId());
			
		}else{
			LogDG.d("DeviceCardMgActivity", " read ble device info............");
			mbDevice = getIntent().getParcelableExtra("BLEDevice");
			deviceId = mbDevice.getdeviceId();
		}
		//list init
		deviceUser_Uslist = new ArrayList<HashMap<String, String>>();
		cardlistview = (ListView) findViewById(R.id.device_passwrod_list);
		cardlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
		     @Override 
		    public void onScrollStateChanged(AbsListView view, int scrollState) {}

		     @Override 
		    public void onScroll(AbsListView view, int firstVisibleItem,
		             int visibleItemCount, int totalItemCount) {
		         // pull-to-refresh only when the list is scrolled to the very top
		         if (cardlistview != null && cardlistview.getChildCount() > 0) {
		             // Enables pull-to-refresh only at the very top: with the first row fully
		             // shown its top is 0 and the swipe is on; if that row is scrolled up by 20
		             // pixels its top is -20 and the swipe is off.
		             boolean enabled = (firstVisibleItem == 0)
		                      && (view.getChildAt(firstVisibleItem).getTop() == 0);
		             setSwipeRefreshEnable(enabled);
		          } 
		      }
				} );
		// The list must be filled before the adapter is created and the listener registered, since
		// a device reply calls notifyDataSetChanged on the adapter.
		init_DeviceUserlist();
		device_user_adpter = new DeviceUserBaseAdpter(deviceUser_Uslist, this,this);
		cardlistview.setAdapter(device_user_adpter);
		registerDeviceListener();
	}
	
	public void setSwipeRefreshEnable(boolean enable) {
		mRefreshLayout.setEnabled(enable);
    }
	
	/**
	 * Clears and refills the same list object, so the adapter keeps seeing the current data; null
	 * users and a null result just leave rows out.
	 */
	private void init_DeviceUserlist() {
		deviceUser_Uslist.clear();
		List<JYYLDeviceUser> DeviceUserList = JalnoRixSDK.sharedInstance()
				.JYYLSDK_ACCESSAppliction_GetDeviceUser(deviceId,"2");
		
		if(DeviceUserList != null){
			for (JYYLDeviceUser deviceUser : DeviceUserList) {

				// 数据有效性检查
				if (deviceUser != null) {
					// 添加到信息列表
					HashMap<String, String> map = new HashMap<String, String>();
					// Keys content3 to content6 hold raw fields that ListonClick reads back to
					// rebuild the user, so they must stay in step with it; content1 and content2
					// are display text.
					map.put("content1",deviceUser.getdv_username() + "[编号:" + deviceUser.getdv_usernumber() + "]");
     				map.put("content2", "密码:" + deviceUser.getdv_userid());
                    map.put("content3", deviceUser.getdv_usertype());
                    map.put("content4", deviceUser.getdv_usernumber());
                    map.put("content5", deviceUser.getdv_userid());
                    map.put("content6", deviceUser.getdv_username());
					deviceUser_Uslist.add(map);
				}
			}
		}
	}
	
	/**
	 * Only asks for the password; the row appears later, when the device answers with ability 3 in
	 * didreciveAccessControllerMsg.
	 */
	private void AddDevicePasswordDailog(){
		final AlerteditDialog editdialog = 
				new AlerteditDialog(this).builder();
		editdialog.setTitle("请输入用户密码")
				.setMsg("",InputType.TYPE_CLASS_NUMBER,true)
				.setCancelable(false)
				.setPositiveButton("确定",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Accepts exactly six characters, so "12345" and "1234567" both give the
						// invalid toast and send nothing.
						if(editdialog.geteditText().isEmpty() || editdialog.geteditText().equals("") || 
								editdialog.geteditText().length() != 6){
							Toast.makeText(DevicePasswrodMgActivity.this, "无效密码", Toast.LENGTH_SHORT).show();
						}else{
							// The add command goes out only when a BLE device was passed in; the
							// loading dialog is shown first and closed by whichever listener
							// callback arrives next.
							if(mbDevice != null){
								if(DEVICE_ISCONNECTED){
									showLoadingbarDialog("存储中....");
									mbDevice.AccessControllerAppliction_Managment(
										SDKConstants.AccessControllerApplictionConstants.ADDUSERPASSWORD,
										editdialog.geteditText());
								}else{
									devieDisconnectquitAlert("提示","设备已断开连接!");
								}
							}
						}
						
					}
		}).setNegativeButton("取消",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						
				}
		}).show();
	}
	
	/**
	 * Both buttons do the same thing: return the connection flag to the caller and finish, so the
	 * user cannot stay on this screen from this alert.
	 */
	public void devieDisconnectquitAlert(String title, String msg){
		new promptAlertDialog(this).builder().setTitle(title).setMsg(msg)
				.setCancelable(false)
				.setPositiveButton("确定",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FINISH_VIEW_MODE = Constants.BACK_MODE;;
						Intent resultIntent = new Intent();
						Bundle bundle = new Bundle();
		        		bundle.putBoolean("connected", DEVICE_ISCONNECTED);
		        		resultIntent.putExtras(bundle);
		        		DevicePasswrodMgActivity.this.setResult(RESULT_OK, resultIntent); 
						finish();
					}
				})
		.setNegativeButton("取消",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FINISH_VIEW_MODE = Constants.BACK_MODE;;
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
        		bundle.putBoolean("connected", DEVICE_ISCONNECTED);
        		resultIntent.putExtras(bundle);
        		DevicePasswrodMgActivity.this.setResult(RESULT_OK, resultIntent); 
				finish();
			}
		}).show();
	}
	
	/**
	 * Neither button runs any code of its own; the screen stays open after the disconnect notice.
	 */
	public void devieDisconnectNoticAlert(String title, String msg){
		new promptAlertDialog(this).builder().setTitle(title).setMsg(msg)
				.setCancelable(false)
				.setPositiveButton("确定",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				})
		.setNegativeButton("取消",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}).show();
	}
	
	/**
	 * Builds a new dialog each time and stores it in the field, so closeLoadingbarDialog reaches
	 * only the most recently built one.
	 */
	public void setProgressDialog(String Message,boolean Cancelable, 
			boolean CanceledOnTouchOutside) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(Message);
		progressDialog.setCancelable(Cancelable);
		progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
	}
	private void showLoadingbarDialog(String msg) {
		setProgressDialog(msg, false, false);
		progressDialog.show();
	}
	/**
	 * Guarded because listener callbacks can arrive before any loading dialog has been shown.
	 */
	private void closeLoadingbarDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
	
	/**
	 * Picks the transition before super.onPause; any other mode value leaves the default
	 * animation.
	 */
	protected void onPause() {
		if(FINISH_VIEW_MODE ==  Constants.BACK_MODE){
			overridePendingTransition(R.anim.right_in, R.anim.right_out);  
		}else if(FINISH_VIEW_MODE ==  Constants.FORWARD_MODE){
			overridePendingTransition(R.anim.left_in, R.anim.left_out);  
		}
	    super.onPause();		
	}

	@Override
	public void onRefresh() {
		mRefreshLayout.setRefreshing(false);
	}
	
	/**
	 * Renaming changes only the SDK's stored user and sends nothing to the lock; an empty name
	 * gives a toast and keeps the old one.
	 */
	private void renameUserDeviceDailog(final JYYLDeviceUser mUserDevice){
		final AlerteditDialog editdialog = 
				new AlerteditDialog(this).builder();
		editdialog.setTitle("请输入新的名称")
				.setMsg("",InputType.TYPE_CLASS_TEXT,false)
				.setCancelable(false)
				.setPositiveButton("确定",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(editdialog.geteditText().isEmpty() || editdialog.geteditText().equals("")){
							Toast.makeText(DevicePasswrodMgActivity.this, "无效设备名称", Toast.LENGTH_SHORT).show();
						}else{
							mUserDevice.setdv_username(editdialog.geteditText().toString());
							// Mode 1 is the same call used when a newly added password is stored;
							// the list is then rebuilt from the store.
							JalnoRixSDK.sharedInstance().JYYLSDK_ACCESSAppliction_UpdateDeviceUser(1,mUserDevice);
							init_DeviceUserlist();
							device_user_adpter.notifyDataSetChanged();
						}	
					}
		}).setNegativeButton("取消",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				}
		}).show();
	}
	
	/**
	 * The button labelled confirm is set as the negative button and is the one that sends the
	 * delete; the positive one is labelled cancel and does nothing.
	 */
	private void deletDeviceAlert( String title, String msg, final JYYLDeviceUser mUserDevice){
		new promptAlertDialog(this).builder().setTitle(title).setMsg(msg)
				.setCancelable(false)
				.setPositiveButton("取消",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				})
		.setNegativeButton("确定",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mbDevice != null){
					if(DEVICE_ISCONNECTED){
						showLoadingbarDialog("删除中....");
						// The device is told to delete by user number, not by password. The local
						// copy is updated only by the ability 4 reply, once the device confirms.
						mbDevice.AccessControllerAppliction_Managment(SDKConstants.AccessControllerApplictionConstants.DELETUSERBYUSERNUMBER,mUserDevice.getdv_usernumber());
						// Kept so the ability 4 reply in didreciveAccessControllerMsg knows which
						// user to remove once the device confirms.
						operatemUserDevice = mUserDevice;
					}else{
						devieDisconnectquitAlert("提示","设备已断开连接!");
					}
				}
			}
		}).show();
	}
	
	/**
	 * The menu item actions receive the user rebuilt in ListonClick, not the list map itself.
	 */
	private void showBottomMenu( final JYYLDeviceUser mUserDevice) {
		ActionSheetDialog mActionSheetDialog = new ActionSheetDialog(this)
				.builder().setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem("重命名", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								renameUserDeviceDailog(mUserDevice);
							}
						})
				.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								deletDeviceAlert( "警告", "确定删除此设备么?", mUserDevice);
							}
				});
		mActionSheetDialog.show();
	}
	
	/**
	 * All results for commands sent from this screen arrive here; every callback closes the
	 * loading dialog first so it never stays up after a reply.
	 */
	private JYYLBLEDeviceListener JYBLEDeviceListener = new JYYLBLEDeviceListener() {
	@Override
	public void didDisconnect(int ErrorCode, String msg) {
		LogDG.d(TAG, "设备已经断开连接,或者连接失败!");
		// Once this flag is false, the add button and the add and delete dialogs show the exit
		// alert instead of sending commands. It is also returned to the caller as "connected".
		DEVICE_ISCONNECTED = false;
		closeLoadingbarDialog();
		devieDisconnectNoticAlert("提示","设备已断开连接,您将无法再新增/删除用户!");
	}
	@Override
	public void didintoAddCardModeSuccess(String did) {
		closeLoadingbarDialog();
	}
	
	@Override
	public void didintoAddCardModeFail(String did,int Error_code, String Error_msg) {
		closeLoadingbarDialog();
		Toast.makeText(DevicePasswrodMgActivity.this, "进入增加卡模式失败!", Toast.LENGTH_SHORT).show();
	}

 @SuppressWarnings("static-access")
	@Override
	public void didreciveAccessControllerMsg(int ability,String did,int Error_code, String Error_msg) {
		// Closed before the ability check, so a reply with another ability still dismisses the
		// dialog.
		closeLoadingbarDialog();
		// 3: result of adding a password, 4: result of deleting a user
		if(ability == 3){
			try {
				// For ability 3 the message text is a JSON object; its "emsg" field picks the
				// outcome: "ok" stores the user, "repeat" means the password already exists,
				// anything else is an error.
				JSONObject result = new JSONObject(Error_msg);
				if(result.getString("emsg").equals("ok")){
					JYYLDeviceUser deviceUser = new JYYLDeviceUser();
					deviceUser.setdeviceId(did);
					deviceUser.setdv_userid(result.getString("userId"));
					// The stored name is built from the device's number, so number "5" gives the
					// name "新增用户密码_5" until the user renames it.
					deviceUser.setdv_username("新增用户密码_"+result.getString("number"));
					deviceUser.setdv_usertype(result.getString("type"));
					deviceUser.setdv_usernumber(result.getString("number"));
					JalnoRixSDK.sharedInstance().JYYLSDK_ACCESSAppliction_UpdateDeviceUser(1,deviceUser);
					init_DeviceUserlist();
					device_user_adpter.notifyDataSetChanged();
				}else if(result.getString("emsg").equals("repeat")){
					Toast.makeText(getApplicationContext(),"重复增加密码.", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getApplicationContext(),"增加密码错误.", Toast.LENGTH_LONG).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(ability == 4){
			// Error code 0 means the device deleted the user, and only then is operatemUserDevice
			// removed from the store with mode 2.
			if(Error_code == 0){
				JalnoRixSDK.sharedInstance().JYYLSDK_ACCESSAppliction_UpdateDeviceUser(2, operatemUserDevice);
				init_DeviceUserlist();
				device_user_adpter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(),"删除成功.", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getApplicationContext(),"删除失败.", Toast.LENGTH_LONG).show();
			}
			
		}
		
	}

	@Override
	public void didintoDeletCardModeSuccess(String did) {
		closeLoadingbarDialog();
		
	}
	
	@Override
	public void didintoDeletCardModeFail(String did,int Error_code, String Error_msg) {
		closeLoadingbarDialog();
	}
	
	@Override
	public void didalreadyExitAccessControllerMode(String did) {
		closeLoadingbarDialog();
	}
  };
	
	/**
	 * Every callback is empty, so Wi-Fi events change nothing on this screen.
	 */
	private JYYLWifiDeviceListener JYWifiDeviceListener = new JYYLWifiDeviceListener() {

		@Override
		public void onConnectSuccess() {
		}
		
		public void onConnectFail() {
		}

		@Override
		public void didReciveMessage(String did, String Msg) {

           
		}

		@Override
		public void didWriteSuccess(String did) {
		}

		@Override
		public void didWriteFail(String did) {

		}

		@Override
		public void didNotonLine(String did) {
		}
	};
	/**
	 * Both callbacks are registered only when a BLE device was passed in.
	 */
	private void registerDeviceListener(){
		if(mbDevice != null){
			JalnoRixSDK.sharedInstance().setJYWifiDeviceListenerCallback(JYWifiDeviceListener);
		}
		
		if(mbDevice != null){
			JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(JYBLEDeviceListener);
		}
	}
	
	/**
	 * Sets the same result as the back button on key down of the back key, then still passes the
	 * event to the default handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
        		bundle.putBoolean("connected", DEVICE_ISCONNECTED);
        		resultIntent.putExtras(bundle);
        		DevicePasswrodMgActivity.this.setResult(RESULT_OK, resultIntent); 
				DevicePasswrodMgActivity.this.finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@SuppressWarnings("static-access")
	protected void onResume() {
		super.onResume();
		// Registers again on each resume, on top of the call at the end of onCreate.
		registerDeviceListener();
		LogDG.d(TAG, "onResume======>registerDeviceListener");
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate.
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

	
	@Override
	public void ListonClick(int option, boolean state) {
		// The option value is used as an index into deviceUser_Uslist, so it must match the
		// adapter's row position; the state flag is not used.
		if(deviceUser_Uslist != null){
			HashMap<String,String> map = new HashMap<String, String>();
			map = deviceUser_Uslist.get(option);
			String usernumber = map.get("content4");
			String userId = map.get("content5");
			String usertype = map.get("content3");
			String username = map.get("content6");
			LogDG.d(TAG, "用户编号:"+ usernumber);
			JYYLDeviceUser deviceUser = new JYYLDeviceUser();
			deviceUser.setdeviceId(deviceId);
			deviceUser.setdv_userid(userId);
			deviceUser.setdv_username(username);
			deviceUser.setdv_usertype(usertype);
			deviceUser.setdv_usernumber(usernumber);
			showBottomMenu(deviceUser);
		}
	}
}
