/*
 * Shows a grid of lock functions for the one device passed in through the "ALLDevice" intent
 * extra, and most tiles need an admin-password connection first. Tapping such a tile while
 * unconnected opens a password dialog. That dialog shows a loading bar, finds the live BLE or
 * Wi-Fi device in the SDK's lists by device id, and starts authentication. The base class's did…
 * callbacks then close the loading bar and set DEVICE_ISCONNECTED and the status label. Child
 * screens return a "connected" flag that keeps or clears that state, and destroying the screen
 * closes a connected BLE link.
 */
package com.jalnorix.smartlock.mainactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.weidgt.AlerteditDialog;
import com.example.weidgt.promptAlertDialog;
import com.jalnorix.bluetooth.JYBLEDevice;
import com.jalnorix.sdk.JYWifiDevice;
import com.jalnorix.sdk.JYYLALLDevice;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.DevieMangmentBaseActivity;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.config.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*****************************************************************************
 * 类描述  : 设备功能主界面
 ****************************************************************************/

public class DeviceBLEMgActivity extends DevieMangmentBaseActivity {
	/**
	 * Picks the transition animation in onPause; it starts at 0 and only the back button sets it
	 * in this class, to Constants.BACK_MODE.
	 */
	private int FINISH_VIEW_MODE=0;
	private static final String TAG="DeviceBLEMgActivity";
	private TextView title_textview,link_statetextview;
	private JYWifiDevice mwDevice=null;
	private JYBLEDevice  mbDevice=null;
	/**
	 * Device record from the launching intent; its netType selects which of mbDevice ("0") or
	 * mwDevice ("1") getDeviceinstants fills, and its deviceId is the key for that lookup.
	 */
	private JYYLALLDevice maDevice=null;

	private String newName="";
	/**
	 * Set by didAuthSuccess or by a child screen's result, and cleared on disconnect; tiles 0, 1,
	 * 2 and 4 check it before opening a screen.
	 */
	private boolean DEVICE_ISCONNECTED=false;
	private boolean is_delet=false;
	private static final int DeviceDisconnect = 0;
	//2.定义数组来存放Button图标
	private int[] imageRes = {
			R.drawable.icon_device_usercard_v1, R.drawable.icon_device_password_v1, R.drawable.icon_device_seting_v1,
			R.drawable.icon_device_recode_v1, R.drawable.icon_device_rename_v1, R.drawable.icon_more_function_v1,
	};
	/**
	 * Labels pair with imageRes by index, so both arrays must keep the same length and order; a
	 * tile's grid position is that index, and the click listener switches on it.
	 */
	private String[] name = {
			"用户卡", "用户密码", "设备设置","开门记录", "数据复制", "更多",
	};
	/**
	 * 设备连接状态处理对象
	 */
	@SuppressLint("HandlerLeak")
	Handler DeviceEventHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only the status label is reset here; the sender clears DEVICE_ISCONNECTED itself.
			case DeviceDisconnect:
			link_statetextview.setText("未连接");
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, and the custom title layout is
		// applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bledevice_mg);
		// Registered with ActivityCollector here and removed again in onDestroy.
		ActivityCollector.addActivity(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_style5);
		title_textview = (TextView) findViewById(R.id.title_textview);
		link_statetextview=(TextView) findViewById(R.id.link_statetextView);
		// maDevice is used straight away without a null check, so this screen needs the
		// "ALLDevice" extra.
		maDevice=getIntent().getParcelableExtra("ALLDevice");
		newName=maDevice.getdevicename();
		title_textview.setText("["+newName+"]");
		link_statetextview.setText("未连接");
		Button Back_button = (Button) findViewById(R.id.back_button);
		Back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FINISH_VIEW_MODE=Constants.BACK_MODE;
				DeviceBLEMgActivity.this.finish();
			}
		});
		GridView gridview = (GridView) findViewById(R.id.functionGridView);
		//去掉点击时的高亮背景
		gridview.setSelector(new ColorDrawable(0));
		//3.准备一个数据源
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;
		for(int i = 0;i < imageRes.length;i++)
		{
			map = new HashMap<String, Object>();
			map.put("ItemImage", imageRes[i]);
			map.put("ItemText", name[i]);
			lstImageItem.add(map);
		}
		//4.创建适配器，将数据源加入适配器
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem,														//1.数据源
				R.layout.function_gridview_item_layout,			                    //2.表示gird_item的XML布局
				new String[] {"ItemImage", "ItemText"},			//3.表示动态数组的两个键
				new int[] {R.id.img_shoukuan, R.id.txt_shoukuan}					//4.表示gird_item中图标和文字的控件ID
		);
		gridview.setAdapter(saImageItems);
		//6.为GridView设置监听器
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
			   // Tiles 0, 1, 2 and 4 need an authenticated link; when unconnected they open the
			   // password dialog instead of a screen.
			   if(position==0||position==1||position==2||position==4)
			   {
				   if(!DEVICE_ISCONNECTED)
				   {
					   AuthenticationLinkDeviceDailog();
				   }
                   else
                   {
                	   	if(position==0)
                	   	{//用户卡管理
                	   		Intent intent=new Intent();
     	    				intent.setClass(getApplicationContext(), DeviceCardMgActivity.class);
     	    				// Each child gets whichever of the BLE or Wi-Fi device was resolved,
     	    				// and all use request code 1, so onActivityResult treats every return
     	    				// alike.
     	    				if(mbDevice!=null)
     	    				{
     	    					intent.putExtra("BLEDevice", mbDevice);
     	    				}
     	    				if(mwDevice!=null)
     	    				{
     	    					intent.putExtra("WifiDevice",mwDevice);
     	    				}
     	    				startActivityForResult(intent, 1);
                	   	}
                	   	else if(position==1)
                	   	{//用户密码管理
                	   		Intent intent=new Intent();
     	    				intent.setClass(getApplicationContext(), DevicePasswrodMgActivity.class);
     	    				if(mbDevice!=null)
     	    				{
     	    					intent.putExtra("BLEDevice", mbDevice);
     	    				}
     	    				if(mwDevice!=null)
     	    				{
     	    					intent.putExtra("WifiDevice",mwDevice);
     	    				}
     	    				startActivityForResult(intent, 1);
                	   	}
                	   	else if(position==2)
                	   	{//设备设置
                	   		Intent intent=new Intent();
     	    				intent.setClass(getApplicationContext(), BLEDeviceSetingActivity.class);
     	    				if(mbDevice!=null)
     	    				{
     	    					intent.putExtra("BLEDevice", mbDevice);
     	    				}
     	    				if(mwDevice!=null)
     	    				{
     	    					intent.putExtra("WifiDevice",mwDevice);
     	    				}
     	    				startActivityForResult(intent, 1);
                	   	}
                	   	else if(position==4)
                	   	{
                	   		Intent intent=new Intent();
     	    				// The data copy screen only receives the BLE device, never the Wi-Fi
     	    				// one.
     	    				intent.setClass(getApplicationContext(), CopyDataActivity.class);
     	    				if(mbDevice!=null)
     	    				{
     	    					intent.putExtra("BLEDevice", mbDevice);
     	    				}
     	    				startActivityForResult(intent, 1);
                	   	}
                   }
			   }
			   else
			   {
				   // Tiles 3 and 5 only show a toast; tile 3's text depends on whether a BLE
				   // device has been resolved by an earlier lookup.
				   if(position==3)
				   {//开门记录
					   if(mbDevice!=null)
					   {
	       	    			Toast.makeText(DeviceBLEMgActivity.this, "此功能暂不开放！", Toast.LENGTH_SHORT).show();
					   }
					   else
					   {
						   Toast.makeText(DeviceBLEMgActivity.this, "设备不在周边！", Toast.LENGTH_SHORT).show();
					   }
				   }
				   else
				   {
						   //更多
	       	    			Toast.makeText(DeviceBLEMgActivity.this, "暂时没有更多功能.....", Toast.LENGTH_SHORT).show();
				   }
			   }
			}
			});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		registerDeviceListener();
		// The child screen reports through the "connected" boolean; true keeps the link state,
		// false clears it and posts the label reset.
		boolean result=data.getExtras().getBoolean("connected");
		if(result)
		{
			DEVICE_ISCONNECTED=true;
			LogDG.d(TAG, "设备保持连接.");
		}
		else
		{
			// A zero delay still queues the message, so the label change runs on the looper thread
			// that created the handler.
			DeviceEventHandler.sendMessageDelayed(DeviceEventHandler.obtainMessage(DeviceDisconnect), 0);
			DEVICE_ISCONNECTED=false;
			LogDG.e(TAG, "设备断开连接.......");
		}
	}
	/**
	 * 提示对话框
	 * @param Title
	 * @param msg
	 */
	private void PromptAlert(String Title,String msg) 
	{
		// Both button handlers are empty, so the dialog only carries the message to the user.
		new promptAlertDialog(this).builder().setTitle(Title).setMsg(msg).setCancelable(false)
		        .setPositiveButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					
					}
				}).setNegativeButton("好的", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				}).show();
	}
	/**
	 * 验证连接设备对话框
	 */
	private void AuthenticationLinkDeviceDailog()
	{
		 final AlerteditDialog editdialog=new AlerteditDialog(this).builder();
		 editdialog.setTitle("连接设备-验证管理密码").setMsg("", 7, true).setCancelable(false)
		    .setPositiveButton("验证",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty password only gets a toast; otherwise the loading bar is shown and
					// stays up until LinkDevice or a later callback closes it.
					if(!editdialog.geteditText().isEmpty()&&!editdialog.geteditText().equals(""))
					{
						showLoadingbarDialog("连接设备...");
						LinkDevice(editdialog.geteditText());
					}
					else
					{
						Toast.makeText(DeviceBLEMgActivity.this, "无效的认证密码", Toast.LENGTH_SHORT).show();
					}
				}
			}).setNegativeButton("取消",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
				}
			}).show();
	}
	/**
	 * 连接认证设备
	 */
	private void LinkDevice(String Password)
	{
		getDeviceinstants();
		// Only netType "0" (BLE) can be authenticated here; netType "1" still resolves a wifi
		// instance in getDeviceinstants but then falls through to the invalid-type branch, as a
		// null netType (already alerted there) does.
		if(("0".equals(maDevice.getnetType())))
		{
			// When no nearby BLE device matched, getDeviceinstants has already shown its alert,
			// and the loading bar is not closed in this method.
			if((mbDevice!=null))
			{
				// Result 0 or 3 leaves the loading bar open, to be closed by didAuthSuccess,
				// didAuthFail or didConnetFail; any other code closes it at once and reports
				// invalid rights.
				int result=mbDevice.AuthenticationLinkDevice(Password);
				if((result==0)||(result==3))
				{
					
				}
				else
				{
					closeLoadingbarDialog();
					Toast.makeText(DeviceBLEMgActivity.this, "无效管理权限", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else
		{
			closeLoadingbarDialog();
			Toast.makeText(DeviceBLEMgActivity.this, "无效设备类型", Toast.LENGTH_SHORT).show();
		}
	
	}
	/**
	 * 获取所对应设备的实例
	 */
	private void getDeviceinstants()
	{
		// A null netType shows the invalid-type alert without any lookup.
		if((maDevice.getnetType()!=null))
		{
			if((maDevice.getnetType().equals("0")))
			{
					registerDeviceListener();
					List<JYBLEDevice> BLEDevices=new ArrayList<JYBLEDevice>();
					BLEDevices=(JalnoRixSDK.sharedInstance().getBLEDeviceList());
				    if(BLEDevices!=null)
				    {
				    	// Scans the SDK list by device id; if several entries match, the last one
				    	// wins, and with no match mbDevice keeps any value from an earlier lookup.
				    	for(JYBLEDevice device:BLEDevices)
						{
				    		if((device.getdeviceId().equals(maDevice.getdeviceId())))
							{
				    		 mbDevice=device;
							}
						}
				    }
				    // For example, with an empty list or no matching id and no earlier lookup,
				    // mbDevice stays null and the not-nearby alert is shown.
				    if((mbDevice==null))
					{
						BLEnotOnlinequitAlert("提示","设备不在周边,无法对设备相关功能操作！");
					}
			}
			else  if((maDevice.getnetType().equals("1")))
			{
				registerDeviceListener();
				List<JYWifiDevice> wifiDevices=new ArrayList<JYWifiDevice>();
				wifiDevices=(JalnoRixSDK.sharedInstance().getWifiDeviceList());
			    // For Wi-Fi only a null list raises an alert; a list without a matching id leaves
			    // mwDevice unchanged and shows nothing.
			    if(wifiDevices!=null)
			    {
			    	for(JYWifiDevice device:wifiDevices)
					{
			    		if(device.getDeviceId().equals(maDevice.getdeviceId()))
						{
			    			mwDevice=device;
						}
					}
			    }
			    else
				{
					BLEnotOnlinequitAlert("提示","不合法设备类型");
				}
			}
		}
		else
    	{
			BLEnotOnlinequitAlert("提示","不合法设备类型");
    	}
	}

	/**
	 * 显示进度对话框 
	 */
	private void showLoadingbarDialog(String msg)
	{
		// setProgressDialog runs first so that progressDialog exists when show() is called.
		setProgressDialog(msg, false, false);
		progressDialog.show();
		return;
	}
	/**
	 * 关闭进度对话框 
	 */
	private void closeLoadingbarDialog()
	{
		// Guards against callbacks that arrive before any loading bar was built.
		if(progressDialog!=null)
			progressDialog.cancel();
	}
	@Override
	protected void didConnetFail(int ErrorCode, String msg) 
	{
		LogDG.d(TAG, "设备已经断开连接,或者连接失败!");
		// A drop after authentication resets the label and state; a failure while still connecting
		// only closes the loading bar and asks the user to retry.
		if(DEVICE_ISCONNECTED)
		{
			DeviceEventHandler.sendMessageDelayed(DeviceEventHandler.obtainMessage(DeviceDisconnect), 0);
			DEVICE_ISCONNECTED=false;
		}
		else
		{
			closeLoadingbarDialog();
			Toast.makeText(DeviceBLEMgActivity.this, "设备意外连接失败,请重试！", Toast.LENGTH_SHORT).show();
		}
		
		
	}

	@Override
	protected void didAuthSuccess(String did) {
		closeLoadingbarDialog();
		// Marks the link usable, so the gated grid tiles now open their screens directly.
		DEVICE_ISCONNECTED=true;
		PromptAlert("提示","设备连接认证成功,30秒内无操作将自动断开！");
		link_statetextview.setText("已连接");
		Toast.makeText(DeviceBLEMgActivity.this, "管理密码认证成功!", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void didSetInductionSuccess(String did) {
		closeLoadingbarDialog();
		Toast.makeText(DeviceBLEMgActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void didSetInductionFail(String did, String msg) {
		closeLoadingbarDialog();
		Toast.makeText(DeviceBLEMgActivity.this, "注册失败！", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void didAuthFail(String did, int Error_code, String Error_msg) 
	{
		closeLoadingbarDialog();
		Toast.makeText(DeviceBLEMgActivity.this, "管理密码认证失败,因为管理密码不正确",Toast.LENGTH_SHORT).show();
	}


	@Override
	protected void UpdateDeivceSuccess() 
	{
		  closeLoadingbarDialog();
		  // newName is the device's name, set in onCreate.
		  title_textview.setText("["+newName+"]");
		  Toast.makeText(DeviceBLEMgActivity.this,"更新成功！",Toast.LENGTH_SHORT).show();
		  if(is_delet)
		  {
			  finish();
		  }
	}


	@Override
	protected void UpdateDeivceFail(int ErrorCode, String msg) {
		closeLoadingbarDialog();
		// Shows the raw error code and message joined by a slash; for example, code 5 with message
		// "x" shows "fail5/x".
		Toast.makeText(DeviceBLEMgActivity.this,"fail"+ErrorCode+"/"+msg,Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onPause() {
		// Picks the exit animation from FINISH_VIEW_MODE; a mode equal to neither constant keeps
		// the default transition.
		if(FINISH_VIEW_MODE==Constants.BACK_MODE)
		{
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}
		else if(FINISH_VIEW_MODE==Constants.FORWARD_MODE)
		{
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	  // Registers for device callbacks each time the screen comes back to the front, so events
	  // reach this activity's did… overrides after resuming.
	  registerDeviceListener();
	  LogDG.d(TAG,"onResume======>registerDeviceListener");
	}
	@Override
	protected void onDestroy() 
	{
		//移除活动对象
		ActivityCollector.removeActivity(this);
		// Closes the BLE connection only when this screen holds an authenticated link to a netType
		// "0" device; a Wi-Fi device is left as it is.
		if(DEVICE_ISCONNECTED&&maDevice.getnetType().equals("0"))
		{
			JalnoRixSDK.sharedInstance().closeBLEDeviceConnect();//断开连接
		}
		super.onDestroy();
	}
}
