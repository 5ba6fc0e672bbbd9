/*
 * Shows the user cards stored for one lock, lets the user put a Bluetooth lock into add-card mode,
 * and lets them rename or delete a card. The device comes in as an intent extra. The SDK's locally
 * saved user list is copied into string maps, which the adapter shows as rows. Tapping a row
 * rebuilds a JYYLDeviceUser from its map and opens an action sheet. Rename saves through the SDK
 * straight away. Delete and add send a request to the lock and wait for the Bluetooth listener's
 * answer, which updates the SDK store, reloads the rows and closes dialogs. DEVICE_ISCONNECTED,
 * operatemUserDevice, CardsearchDlg and progressDialog are shared between these UI handlers and
 * the callbacks. Every exit returns the connection flag under the "connected" extra.
 */
package com.jalnorix.smartlock.mainactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.weidgt.ActionSheetDialog;
import com.example.weidgt.ActionSheetDialog.OnSheetItemClickListener;
import com.example.weidgt.ActionSheetDialog.SheetItemColor;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCardMgActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, ListItemClickHelp {

	private final static String  TAG="DeviceCardMgActivity";
	
	/**
	 * Read in onPause to choose the exit animation; it starts at 0, and only the back button and
	 * the disconnect alert's buttons set it, to BACK_MODE.
	 */
	private int FINISH_VIEW_MODE = 0;
	
	/**
	 * Message code that didDisconnect posts to DeviceEventHandler so that both dialogs are closed
	 * from the handler's queue.
	 */
	private static final int DeviceDisconnect = 0;
	
	private String deviceId="";
	
	private JYWifiDevice mwDevice=null;
	
	private JYBLEDevice mbDevice=null;
	
	/**
	 * Starts true and is cleared only by didDisconnect; it gates the add and delete requests and
	 * is returned as the "connected" result extra.
	 */
	private boolean DEVICE_ISCONNECTED=true;
	
	/**
	 * Set true when the lock reports it entered add-card mode, and false on disconnect or on exit
	 * from the mode.
	 */
	private boolean intoAddmode=false;
	
	/**
	 * Set to 2 just before a delete request is sent.
	 */
	private int operate=0;
	
	/**
	 * The user that a pending delete refers to; the ability 4 answer removes whatever this holds
	 * when that answer arrives.
	 */
	private JYYLDeviceUser operatemUserDevice;
	
	private ListView cardlistview;
	
	/**
	 * Row data for the adapter, filled by init_DeviceUserlist; ListonClick reads content3 to
	 * content6 back out of each map to rebuild the user.
	 */
	private ArrayList<HashMap<String, String>> deviceUser_Uslist;
	
	private DeviceUserBaseAdpter device_user_adpter;
	
	private SwipeRefreshLayout mRefreshLayout;
	
	private Button next_button;
	
	private ShowCardDailog CardsearchDlg; 
	
	private ProgressDialog progressDialog;
	
	
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so its
	 * messages run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler DeviceEventHandler = new Handler() 
	{
		 @Override
		 public void handleMessage(Message msg) 
		 {
             switch (msg.what) 
             {
             case DeviceDisconnect:
            	 closeLoadingbarDialog();
            	 closecardInfoDailog();
            	 break;
             default:
             break;
               }
        }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before setContentView, and the custom title layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_card_mg);
		
		ActivityCollector.addActivity(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.next_titlebar);
		
				
		((TextView) findViewById(R.id.TitleView)).setText("用户卡管理");
		
		Button Back_button = (Button)findViewById(R.id.back_button);
		
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		mRefreshLayout.setColorScheme(R.color.colorAccent);  
        mRefreshLayout.setOnRefreshListener(this);  
		
		Back_button.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				FINISH_VIEW_MODE=com.jalnorix.smartlock.config.Constants.BACK_MODE;
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("connected",DEVICE_ISCONNECTED);
				resultIntent.putExtras(bundle);
				DeviceCardMgActivity.this.setResult(RESULT_OK,resultIntent);
				DeviceCardMgActivity.this.finish();
			}
		}
		); 
		
		next_button = (Button)findViewById(R.id.next_button);
		next_button.setText("新增卡");
		// Add-card works only for a Bluetooth device; with a Wi-Fi device the click does nothing.
		next_button.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(mbDevice!=null)
				{
					if(DEVICE_ISCONNECTED)
					{	
						showLoadingbarDialog("进入增加卡模式.....");
						mbDevice.AccessControllerAppliction_Managment(SDKConstants.AccessControllerApplictionConstants.ADDUSERCARD, null);
					}else
					{
						devieDisconnectquitAlert("提示","设备已断开连接!");
					}
					
				}
			}
		}
		); 
		
		operatemUserDevice=new JYYLDeviceUser();
		
		
		// The Wi-Fi extra is tried first; the Bluetooth extra is read only when no Wi-Fi device
		// was passed.
		mwDevice=(JYWifiDevice) getIntent().getParcelableExtra("WifiDevice");
		if(mwDevice!=null)
		{
			deviceId=mwDevice.getDeviceId();
			LogDG.d(TAG, "device Id："+mwDevice.getDeviceId());
		}else
		{
			LogDG.d(TAG," read ble device info............");
			mbDevice=(JYBLEDevice) getIntent().getParcelableExtra("BLEDevice");
			deviceId=mbDevice.getdeviceId();
		}
		
		deviceUser_Uslist=new ArrayList<HashMap<String, String>>();
		cardlistview = (ListView)findViewById(R.id.card_list);
		// Allows swipe-to-refresh only when the first row is visible and its top is at 0. Anywhere
		// else, a downward drag scrolls the list instead of starting a refresh.
		cardlistview.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			@Override
	        public void onScrollStateChanged(AbsListView view, int scrollState)
			{}

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	        {
	            if (null != cardlistview && cardlistview.getChildCount() > 0) 
	            {
	                boolean enable = (firstVisibleItem == 0) && (view.getChildAt(firstVisibleItem).getTop() == 0);
	                setSwipeRefreshEnable(enable);
	            }
	        }
		});
		// The list is filled before the adapter is built, and the adapter keeps this same list.
		// Later reloads clear and refill it in place, so notifyDataSetChanged is enough to redraw.
		init_DeviceUserlist();
		device_user_adpter = new DeviceUserBaseAdpter(deviceUser_Uslist,DeviceCardMgActivity.this,this); 
		
		cardlistview.setAdapter(device_user_adpter);
		
		// onResume registers the listeners again, so they are set again when the screen returns to
		// the foreground.
		registerDeviceListener();
	}
	public void setSwipeRefreshEnable(boolean enable)
	{
		mRefreshLayout.setEnabled(enable);
	}
	private void init_DeviceUserlist()
	{
		// Clears the rows first, so each reload rebuilds the list from the SDK's store rather than
		// appending to it.
		deviceUser_Uslist.clear();
		List<JYYLDeviceUser > DeviceUserList = JalnoRixSDK.sharedInstance().JYYLSDK_ACCESSAppliction_GetDeviceUser(deviceId, "1");
		// A null result leaves the list empty, and null entries are skipped.
		if(DeviceUserList!=null)
		{
			for (JYYLDeviceUser device : DeviceUserList) 
			{
				if(device!=null)
				{
					HashMap<String, String> map = new HashMap<String, String>();
					// For a user named "A" with number "3", the first line of the row reads
					// A[编号:3].
					map.put("content1", device.getdv_username() +"[编号:"+device.getdv_usernumber()+"]");
					map.put("content2", "卡号:"+device.getdv_userid());
					map.put("content3", device.getdv_usertype());
					map.put("content4", device.getdv_usernumber());
					map.put("content5", device.getdv_userid());
					map.put("content6", device.getdv_username());
					deviceUser_Uslist.add(map);
				}
			}
		}
		
	}
	/* *************************************************************
	 * 说明：显示卡操作信息
	 ***************************************************************/
	private void showcardInfoDailog(String title)
	{
		CardsearchDlg = new ShowCardDailog(DeviceCardMgActivity.this);
		// The dialog cannot be cancelled. Its exit button asks the lock to leave the mode, and the
		// dialog itself closes only when didalreadyExitAccessControllerMode or a disconnect
		// arrives.
		CardsearchDlg.builder().setBtnText("退出").setstateMsg("请在门禁刷卡区域刷卡").setTilte(title)
		.setCancelable(false).setPositiveButton("退出", new OnClickListener() 
		{
		
		    @Override
			public void onClick(View v)
		    {
		    	showLoadingbarDialog("退出增加卡模式.....");
		    	mbDevice.AccessControllerAppliction_Managment(SDKConstants.AccessControllerApplictionConstants.EXIT_ANY_MODE, null);
		    	
		    }
		}).show();
	}
	
	private void closecardInfoDailog()
	{
		// The reference is cleared after closing, so a second call does nothing and the ability 1
		// handler stops writing to a closed dialog.
		if(CardsearchDlg!=null)
		{
			CardsearchDlg.close();
			CardsearchDlg=null;
		}
	}
	
	public void devieDisconnectquitAlert(String title,String msg)
	{
		// Both buttons finish the screen with the same result, so dismissing this alert always
		// leaves the screen.
		new promptAlertDialog(this).builder().setTitle(title).setMsg(msg)
		.setCancelable(false).setPositiveButton("确定", new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{	
				FINISH_VIEW_MODE=com.jalnorix.smartlock.config.Constants.BACK_MODE;
			
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("connected",DEVICE_ISCONNECTED);
				resultIntent.putExtras(bundle);
				DeviceCardMgActivity.this.setResult(RESULT_OK,resultIntent);
				DeviceCardMgActivity.this.finish();
			}
		}).setNegativeButton("取消", new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				FINISH_VIEW_MODE=com.jalnorix.smartlock.config.Constants.BACK_MODE;
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("connected",DEVICE_ISCONNECTED);
				resultIntent.putExtras(bundle);
				DeviceCardMgActivity.this.setResult(RESULT_OK,resultIntent);
				DeviceCardMgActivity.this.finish();
			}
		}).show();
		
		
	}
	public void devieDisconnectNoticAlert(String title,String msg)
	{
		// Both button handlers are empty; the alert only shows the message.
		new promptAlertDialog(this).builder().setTitle(title).setMsg(msg)
		.setCancelable(false).setPositiveButton("确定", new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{	
				
			}
		}).setNegativeButton("取消", new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				
			}
		}).show();
		
		
	}
	/**
	 * Each call makes a new dialog and drops the reference to the old one, so
	 * showLoadingbarDialog cancels the old one first.
	 */
	public void setProgressDialog(String Message,boolean Cancelable,boolean CanceledOnTouchOutside)
	{
		progressDialog= new ProgressDialog(this);
		progressDialog.setMessage(Message);
		progressDialog.setCancelable(Cancelable);
		progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
	}
	private void  showLoadingbarDialog(String msg)
	{
		// The previous dialog is cancelled first, because setProgressDialog replaces the only
		// reference to it.
		closeLoadingbarDialog();
		setProgressDialog(msg,false,false);
		progressDialog.show();
	}
	private void  closeLoadingbarDialog()
	{
		// The reference is kept after cancel, so calling this again cancels the same dialog once
		// more.
		if(progressDialog!=null)
		{
			progressDialog.cancel();
		}
	}
	@Override
	protected void onPause() 
	{
		// Chooses the exit animation from FINISH_VIEW_MODE. The back-key path in dispatchKeyEvent
		// does not set the mode, so it uses the value already stored.
		if(FINISH_VIEW_MODE==com.jalnorix.smartlock.config.Constants.BACK_MODE)
		{
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}else if(FINISH_VIEW_MODE==com.jalnorix.smartlock.config.Constants.FORWARD_MODE)
		{
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
		super.onPause();
	}
	@Override
	public void onRefresh() 
	{
        // A refresh only stops the spinner; the rows are not reloaded.
        mRefreshLayout.setRefreshing(false);  
		
	}
	
	
	private void renameUserDeviceDailog(final JYYLDeviceUser mUserDevice)
	{
	
		final AlerteditDialog editdialog = new AlerteditDialog(this).builder();
		editdialog.setTitle("请输入新的名称").setMsg("", InputType.TYPE_CLASS_TEXT,false).setCancelable(false).setPositiveButton("确定", new OnClickListener() 
		{
			public void onClick(View v) 
			{
			    	
				// An empty name is refused with a toast, while a name made only of spaces is
				// accepted.
				if(!editdialog.geteditText().isEmpty()&&(!editdialog.geteditText().equals("")))
				{
					mUserDevice.setdv_username(editdialog.geteditText().toString());
					// The rename is saved only to the SDK's local store, with no request to the
					// lock. The rows are then reloaded so the new name shows.
					JalnoRixSDK.sharedInstance().JYYLSDK_ACCESSAppliction_UpdateDeviceUser(1, mUserDevice);
					init_DeviceUserlist();
					device_user_adpter.notifyDataSetChanged();
				}else
				{
					Toast.makeText(DeviceCardMgActivity.this, "无效设备名称", Toast.LENGTH_SHORT).show();
				}
			    	
			}
		}).setNegativeButton("取消",new OnClickListener() 
		{
			public void onClick(View v) 
			{
				
			}
		}).show();
	
	}
	
	
	private void deletDeviceAlert(String title,String msg,final JYYLDeviceUser mUserDevice)
	{
		// The positive slot is labelled "取消" and does nothing; the delete runs from the negative
		// slot labelled "确定".
		new promptAlertDialog(this).builder().setTitle(title).setMsg(msg)
		.setCancelable(false).setPositiveButton("取消", new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{	
				
			}
		}).setNegativeButton("确定", new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The lock is asked to delete; the local row is removed only when its ability 4
				// answer reports success.
				if(mbDevice!=null)
				{
					if(DEVICE_ISCONNECTED)
					{
						showLoadingbarDialog("删除中....");
						operate=2;
						mbDevice.AccessControllerAppliction_Managment(SDKConstants.AccessControllerApplictionConstants.DELETUSERBYUSERNUMBER, mUserDevice.getdv_usernumber());
						operatemUserDevice=mUserDevice;
					}else
					{
						devieDisconnectquitAlert("提示","设备已断开连接!");
					}
				}
				
			}
		}).show();
		
		
	}
	
	private void showBottomMenu(final JYYLDeviceUser mUserDevice)
	{
		// Each sheet item gets the same user object that ListonClick rebuilt from the tapped row.
		new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
        .addSheetItem("重命名", SheetItemColor.Blue,
                new OnSheetItemClickListener() 
				{
                    public void onClick(int which) 
					{
                    	renameUserDeviceDailog(mUserDevice);
                    }
                }).addSheetItem("删除", SheetItemColor.Red,
                new OnSheetItemClickListener() 
				{
                    public void onClick(int which) 
					{
                    	deletDeviceAlert("警告", "确定删除此设备么?",mUserDevice);
                    }
                }).show();
		
		
		
	}
	private JYYLBLEDeviceListener JYBLEDeviceListener = new JYYLBLEDeviceListener() 
	{
		
		@Override
		public void didDisconnect(int ErrorCode,String msg) 
		{
			LogDG.d(TAG, "设备已经断开连接,或者连接失败!");
			// Posted with a delay of 0, so the dialogs are closed on the handler's next turn
			// rather than inside this callback.
			DeviceEventHandler.sendMessageDelayed(DeviceEventHandler.obtainMessage(DeviceDisconnect), 0);
			DEVICE_ISCONNECTED=false;
			intoAddmode=false;
			// The alert only informs: DEVICE_ISCONNECTED is already false, so the add-card button,
			// the delete and the result sent back all report the loss.
			devieDisconnectNoticAlert("提示","设备已断开连接,您将无法再新增/删除用户!");
			
		}
		@Override
		public void didintoAddCardModeSuccess(String did) 
		{
			// Called after the add-card request; it replaces the loading dialog with the card
			// dialog, which then stays open while cards are swiped.
			intoAddmode=true;
			closeLoadingbarDialog();
			showcardInfoDailog("增加卡");
			
		}
		@Override
		public void didintoAddCardModeFail(String did,int Error_code,String Error_msg)
		{
			closeLoadingbarDialog();
			Toast.makeText(DeviceCardMgActivity.this, "进入增加卡模式失败!", Toast.LENGTH_SHORT).show();
			
		}
		@Override
		public void didreciveAccessControllerMsg(int ability,String did,int Error_code,String Error_msg) 
		{
			// For ability 1, Error_msg carries JSON with the keys emsg, type, userId and number.
			// For example, {"emsg":"ok","type":"1","userId":"X","number":"5"} saves user X under
			// the name 新增用户卡_5 and shows 新增卡:X in the card dialog. A type other than "1" or "2"
			// still saves the user, but the dialog text stays empty. A "repeat" answer only
			// updates the dialog text, and any other emsg shows 错误. Malformed JSON is only
			// printed.
			if(ability==1)
			{
				try 
				{
					JSONObject result = new JSONObject(Error_msg);
					String devieinfoString="";
					if(result.getString("emsg").equals("ok"))
					{
						if(result.getString("type").equals("1"))
						{
							devieinfoString+="新增卡:"+result.getString("userId");
						}else if(result.getString("type").equals("2"))
						{
							devieinfoString+="新增密码:"+result.getString("userId");
						}
						
						JYYLDeviceUser deviceUser =new JYYLDeviceUser();
						deviceUser.setdeviceId(did);
						deviceUser.setdv_userid(result.getString("userId"));
						deviceUser.setdv_username("新增用户卡_"+result.getString("number"));
						deviceUser.setdv_usertype(result.getString("type"));
						deviceUser.setdv_usernumber(result.getString("number"));
						// The new card is saved locally before the rows are reloaded, so the
						// reload on the next lines includes it.
						JalnoRixSDK.sharedInstance().JYYLSDK_ACCESSAppliction_UpdateDeviceUser(1,deviceUser);
						
						if(CardsearchDlg!=null)
						{
							CardsearchDlg.setstateMsg(devieinfoString);
						}
						
						init_DeviceUserlist();
						device_user_adpter.notifyDataSetChanged();
						
					}else if(result.getString("emsg").equals("repeat"))
					{
						if(result.getString("type").equals("1"))
						{
							devieinfoString+="重复增加卡:"+result.getString("userId");
						}else if(result.getString("type").equals("2"))
						{
							devieinfoString+="重复增加密码:"+result.getString("userId");
						}
						if(CardsearchDlg!=null)
						{
							CardsearchDlg.setstateMsg(devieinfoString);
						}
					}else 
					{
						if(CardsearchDlg!=null)
						{
							CardsearchDlg.setstateMsg("错误");
						}
					}
					
					
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}else if(ability==4)
			{
				// For ability 4, the loading dialog opened by the delete closes whatever the
				// outcome. An Error_code of 0 removes operatemUserDevice from the store with mode
				// 2 and reloads the rows; any other code only shows a failure toast.
				closeLoadingbarDialog();
				if(Error_code==0)
				{
					JalnoRixSDK.sharedInstance().JYYLSDK_ACCESSAppliction_UpdateDeviceUser(2,operatemUserDevice);
					init_DeviceUserlist();
					device_user_adpter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "删除成功.", Toast.LENGTH_LONG).show();
				}else
				{
					Toast.makeText(getApplicationContext(), "删除失败.", Toast.LENGTH_LONG).show();
				}
			}
			
		}
		@Override
		public void didintoDeletCardModeSuccess(String did)
		{
			closeLoadingbarDialog();
		}
		@Override
		public void didintoDeletCardModeFail(String did, int Error_code,
				String Error_msg) 
		{
			closeLoadingbarDialog();
		}
		@Override
		public void didalreadyExitAccessControllerMode(String did)
		{
			// The lock has left the mode, so the loading dialog from the exit button and the card
			// dialog are both closed.
			intoAddmode=false;
			closeLoadingbarDialog();
			closecardInfoDailog();
			
		}
		
	};
	
/**
 * Every callback here is empty, so events from a Wi-Fi device change nothing on this screen.
 */
private JYYLWifiDeviceListener JYWifiDeviceListener = new JYYLWifiDeviceListener() 
	{
	
	
		@Override
		public void onConnectSuccess() 
		{
		
		}
	
		public void onConnectFail() 
		{
		
		}
	
		@Override
		public void didReciveMessage(String did, String Msg)
		{
		
		}
	
		@Override
		public void didWriteSuccess(String did)
		{
		
		}
	
		@Override
		public void didWriteFail(String did)
		{
		
		}
		@Override
		public void didNotonLine(String did)
		{
		}
	};
	private void registerDeviceListener()
	{
		// Both registrations depend on mbDevice, so with a Wi-Fi device neither listener is
		// registered.
		if(mbDevice!=null)
		{
			JalnoRixSDK.sharedInstance().setJYWifiDeviceListenerCallback(JYWifiDeviceListener);
		}
		
		if(mbDevice!=null)
		{
			JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(JYBLEDeviceListener);
		}
		
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
       // On the back key's down event, the result is set and the screen finishes. The event is
       // still passed to super afterwards.
       if (event.getAction()==KeyEvent.ACTION_DOWN )
       {
		    switch (event.getKeyCode()) 
       		{
			    case KeyEvent.KEYCODE_BACK:
			    {
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("connected",DEVICE_ISCONNECTED);
					resultIntent.putExtras(bundle);
					DeviceCardMgActivity.this.setResult(RESULT_OK,resultIntent);
					DeviceCardMgActivity.this.finish();
				
			    }
			    break;
			    default:
			    break;
			}
		}
		    return super.dispatchKeyEvent(event);
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		registerDeviceListener();
		LogDG.d(TAG, "onResume======>registerDeviceListener");
	}

	@Override
    protected void onDestroy() 
    {	
		
		// Removes this screen from the collector that onCreate added it to.
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}
		
	@Override
	public void ListonClick(int option,boolean state) 
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// option is used as the row index into deviceUser_Uslist. The user is rebuilt with this
		// screen's deviceId and the values stored in that row.
		if(deviceUser_Uslist!=null)
		{
			map=deviceUser_Uslist.get(option);
			String usernumber=map.get("content4");
			String userId=map.get("content5");
			String usertype=map.get("content3");
			String username=map.get("content6");
			LogDG.d(TAG, "用户编号:"+usernumber);
			JYYLDeviceUser deviceUser =new JYYLDeviceUser();
			deviceUser.setdeviceId(deviceId);
			deviceUser.setdv_userid(userId);
			deviceUser.setdv_username(username);
			deviceUser.setdv_usertype(usertype);
			deviceUser.setdv_usernumber(usernumber);
			showBottomMenu(deviceUser);
		}
	}
	
	

}
