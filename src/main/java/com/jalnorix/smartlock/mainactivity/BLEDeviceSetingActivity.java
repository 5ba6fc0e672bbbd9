/*
 * Shows a settings list for one lock device and, for a BLE device, reads and changes its
 * configuration through the SDK's access-controller commands. onCreate takes either a Wi-Fi or a
 * BLE device from the intent and builds the list rows from SetItemString and ConfigString.
 * onResume registers the SDK listeners and requests the current configuration. Row clicks open
 * dialogs that send delay, clear-users or admin-password commands; each shows a progress dialog
 * that the reply callback closes. Replies arrive in didreciveAccessControllerMsg, which updates
 * ConfigString and rebuilds the rows, and each exit in this class returns the connection flag to
 * the caller.
 */
package com.jalnorix.smartlock.mainactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.weidgt.AertListViewDialog;
import com.example.weidgt.AlerteditDialog;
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
import com.jalnorix.smartlock.adpter.DeviceSetingBaseAdapter;
import com.jalnorix.smartlock.config.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BLEDeviceSetingActivity extends Activity {
	private final static String TAG = "BLEDeviceSetingActivity";
	private ListView DeviceSetingListView; 
	private DeviceSetingBaseAdapter Setingadapter;
	/**
	 * Setingadapter is built on this same list instance, so rows are updated by refilling the list
	 * and notifying the adapter, not by swapping lists.
	 */
	private ArrayList<HashMap<String, String>> Seting_Uslist;
	private ProgressDialog progressDialog;
	/**
	 * The message code posted by didDisconnect; handleMessage takes no action for it.
	 */
	private final static int DeviceDisconnect = 0x00;
	/**
	 * Picks the close animation in onPause; the back button and the disconnect dialog set it to
	 * Constants.BACK_MODE before finishing.
	 */
	private int FINISH_VIEW_MODE = 0x00;
	/**
	 * Starts true, is false for a Wi-Fi device (no BLE link) and is set false in didDisconnect.
	 * While false, no command is sent to mbDevice, and every exit reports the flag to the caller
	 * under "connected".
	 */
	private boolean DEVICE_ISCONNECTED = true;
	private JYWifiDevice mwDevice = null;
	private JYBLEDevice  mbDevice = null;
	private String deviceId="";
	/**
	 * Bare seconds text of the last chosen delay, kept until the ability 6 reply so it is shown
	 * only after the lock confirms it.
	 */
	private String delayValue="";
	/**
	 * Stored and maximum user counts from the last config reply, kept separately so the
	 * clear-users reply can rebuild the capacity text as "0/" plus the maximum.
	 */
	private String store_numberString="";
	private String max_numberString="";
	/**
	 * Row labels; the index of each entry is the list position that onItemClick switches on.
	 */
	private String SetItemString[] ={"智能蓝牙门禁",
												                       "功能设置",
												                       "机内存储容量",
												                       "上锁延时",
												                       "其它功能",
												                       "清除所有用户(不含手机)",
												                       "修改管理密码"};
	/**
	 * Index 0 is the capacity text shown as stored/max, index 1 the lock delay in seconds without
	 * its unit; both read "未知" until a config reply arrives.
	 */
	private String ConfigString[] ={"未知","未知"};
	/**
	 * The unit is stripped before sending, so picking "4秒" sends "4".
	 */
	private String DelayString[]={"2秒","4秒","6秒","8秒","10秒","12秒","14秒","16秒","18秒","20秒"};
	
	@SuppressLint("HandlerLeak")
	Handler DeviceEventHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		switch(msg.what){
    		       case DeviceDisconnect:
    		    	   break;
    		       default:
    		    	   break;
    		}
    	}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A custom title must be requested before the content view is set, because Android rejects
		// window feature requests after that; the title layout itself is applied afterwards
		// through setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bledevice_seting);
		// Paired with removeActivity in onDestroy.
		ActivityCollector.addActivity(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_style4);
		TextView titleText = (TextView)findViewById(R.id.title_textview);		 
		titleText.setText("设备设置"); 		
		Button Back_button = (Button)findViewById(R.id.back_button);	
		Back_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Marks a backward close so onPause plays the right-slide animation, then hands
				// the connection flag back under "connected".
				FINISH_VIEW_MODE = Constants.BACK_MODE;
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("connected",DEVICE_ISCONNECTED); 
				resultIntent.putExtras(bundle);
                setResult(RESULT_OK,resultIntent);
                finish(); 				
			}
		});
		
		// A Wi-Fi device takes precedence; the BLE extra is read only when no WifiDevice extra is
		// present.
		mwDevice= (JYWifiDevice) getIntent().getParcelableExtra("WifiDevice");
		if(mwDevice!=null){
			deviceId = mwDevice.getDeviceId();
			DEVICE_ISCONNECTED = false;
			LogDG.d(TAG,"device Id："+mwDevice.getDeviceId());
		}else{
			LogDG.d(TAG," read ble device info............");
		 	mbDevice=(JYBLEDevice) getIntent().getParcelableExtra("BLEDevice");
			deviceId = mbDevice.getdeviceId();
		}

		DeviceSetingListView =(ListView)findViewById(R.id.deviceseting_list);
		Seting_Uslist = new ArrayList<HashMap<String, String>>();		
		Setingadapter = new DeviceSetingBaseAdapter(Seting_Uslist,BLEDeviceSetingActivity.this, 0);
		// Rows start with placeholder config values; the request sent in onResume fills them in
		// later.
		initDate_Seting_List();
		DeviceSetingListView.setAdapter(Setingadapter);
		DeviceSetingListView.setOnItemClickListener(new OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match SetItemString indexes: 3 picks the delay, 5 clears users, 6
				// changes the admin password, and the other rows do nothing on click.
				switch(position){
				       case 1:
				    	    break;
				       case 2:
				    	   
				    	    break;
				       case 3:	
				    	   showListSetDelayDialog(DelayString);
				    	    break;
				       case 4:
				    	    break;
				       case 5:
				    	   deletDeviceAlert("警告","确定清空所有用户么");
				    	   break;
				       case 6:
				    	   SetDeviceMgDailog();
				    	   break;
				       default:
				    	   break;
				}
				return;
			}
		});
	}

	private void deletDeviceAlert(String title,String msg) {		
 	   new promptAlertDialog(this).builder()
       .setTitle(title) 
       .setMsg(msg)
       .setCancelable(false)
       .setPositiveButton("取消", new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  return;
              }
             }).setNegativeButton("确定", new OnClickListener() {
              @Override
              public void onClick(View v) {
            	  // Sends SET_DEVICE_CONFIG_CLEAR with an empty argument, and the ability 8 reply
            	  // closes the progress dialog. When not connected, nothing is sent and no message
            	  // is shown.
            	  if(DEVICE_ISCONNECTED){ 	
			              showLoadingbarDialog("清空中....");
			              mbDevice.AccessControllerAppliction_Managment(SDKConstants.AccessControllerApplictionConstants.SET_DEVICE_CONFIG_CLEAR,"");  
            	  }
            	  
              }
             }).show();
	}

	private void showListSetDelayDialog(final String[] delayList) {
	       new AertListViewDialog(BLEDeviceSetingActivity.this)
	       .builder()
	       .setItem(delayList)
	       .setTitle("请选择闭锁延时时间")	  
	       .setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
					// Strips the unit, e.g. "10秒" becomes "10". That value is both sent to the
					// lock and stored for display once the ability 6 reply confirms it.
					delayValue =delayList[position].replace("秒", "");	
					if(DEVICE_ISCONNECTED){ 
						showLoadingbarDialog("正在设置.....");	
						mbDevice.AccessControllerAppliction_Managment(SDKConstants.AccessControllerApplictionConstants.SET_DEVICE_CONFIG_DELAY,delayValue);   
					}
				}
	       }).show();
    }
	
	private void initDate_Seting_List(){
		// Clears first so that calling this again after each reply does not append duplicate rows.
		Seting_Uslist.clear();
        for(int i =0;i <SetItemString.length;i++){
    	     HashMap<String, String> map = new HashMap<String, String>();
		     switch(i){
		             case 0:
		            	  map.put("content1", SetItemString[i]);
				          map.put("content2", "系统版本:V2.5.6");
				          Seting_Uslist.add(map);
		            	  break;
		             case 1:
		            	  map.put("content1", SetItemString[i]);
				          Seting_Uslist.add(map);
		            	  break;
		             case 2:
		            	  map.put("content1", SetItemString[i]);
				          map.put("content2", ConfigString[0]);
				          Seting_Uslist.add(map);
		            	  break;
		             case 3:
		            	  map.put("content1", SetItemString[i]);
				          // Appends the unit to the bare seconds value, so "6" shows as "6秒" and
				          // the initial placeholder shows as "未知秒".
				          map.put("content2", ConfigString[1]+"秒");
				          Seting_Uslist.add(map);
		            	  break;
		             case 4:
		            	  map.put("content1", SetItemString[i]);
				          Seting_Uslist.add(map);
		            	  break;
		             case 5:
		            	  map.put("content1", SetItemString[i]);
		            	  map.put("content2", "慎重使用");
				          Seting_Uslist.add(map);
		            	  break;
		             case 6:
		            	  map.put("content1", SetItemString[i]);
				          map.put("content2", "可修改");
				          Seting_Uslist.add(map);
		            	  break;   		            	    		            	  
		             default:
		            	   break;
		      }
        }
	 }
	
    /**
     * Shown by didDisconnect; both buttons close the activity the same way, returning the
     * connection flag, which is already false by then.
     */
    public void devieDisconnectquitAlert(String title,String msg) {
    	   new promptAlertDialog(this).builder()
                   .setTitle(title) 
                   .setMsg(msg)
                   .setCancelable(false)
                   .setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
    					FINISH_VIEW_MODE = Constants.BACK_MODE;
    					Intent resultIntent = new Intent();
    					Bundle bundle = new Bundle();
    					bundle.putBoolean("connected",DEVICE_ISCONNECTED); 
    					resultIntent.putExtras(bundle);
                        setResult(RESULT_OK,resultIntent);
                        finish(); 
                    }
                   }).setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
    					FINISH_VIEW_MODE = Constants.BACK_MODE;
    					Intent resultIntent = new Intent();
    					Bundle bundle = new Bundle();
    					bundle.putBoolean("connected",DEVICE_ISCONNECTED);
    					resultIntent.putExtras(bundle);
                        setResult(RESULT_OK,resultIntent);
                        finish();  
                    }
                   }).show();
        }
    
	/**
	 * Each call creates a new dialog and overwrites progressDialog, so closeLoadingbarDialog can
	 * cancel only the most recent one.
	 */
	public void setProgressDialog(String Message,boolean Cancelable,boolean CanceledOnTouchOutside) {
	      progressDialog = new ProgressDialog(this); 
	      progressDialog.setMessage(Message); 
	      progressDialog.setCancelable(Cancelable);
	      progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
      }
	
	private void showLoadingbarDialog(String msg){
	    	   setProgressDialog(msg, false, false);
	      	   progressDialog.show(); 	       
	}
	
	private void closeLoadingbarDialog(){
	       // The null check covers a reply that arrives before any progress dialog has been
	       // created.
	       if (progressDialog != null) {
	    	                            progressDialog.cancel();	    	                          
	       }
	}
	
    @Override
    protected void onPause() {
        // The animation is chosen by the mode set before finish; if FINISH_VIEW_MODE matches
        // neither constant, the default transition stays in place.
        if(FINISH_VIEW_MODE == Constants.BACK_MODE){
       	     //向后关闭的动画					  	
       	     overridePendingTransition(R.anim.right_in,R.anim.right_out);
        }else if(FINISH_VIEW_MODE == Constants.FORWARD_MODE){
       	    //向前关闭的动画					  	
       	    overridePendingTransition(R.anim.left_in,R.anim.left_out);
        }     		      	
	    super.onPause();
    }
    
    /**
     * Installs this activity's callbacks on the shared SDK instance, and both registrations happen
     * only when a BLE device was passed in. onResume calls this on every resume, so replies and
     * disconnect events reach this screen again after it returns to the foreground.
     */
    private void registerDeviceListener(){
        if(mbDevice!=null){
		    JalnoRixSDK.sharedInstance().setJYWifiDeviceListenerCallback(JYWifiDeviceListener);
        }
        if(mbDevice!=null){
		  	JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(JYBLEDeviceListener);
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
 		// Finishes with the connection flag as result on the key-down of Back; the event is still
 		// passed on to the superclass afterwards.
 		if(event.getAction() == KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("connected",DEVICE_ISCONNECTED); 
			resultIntent.putExtras(bundle);
            setResult(RESULT_OK,resultIntent);
            finish(); 			
		}
      	return super.dispatchKeyEvent(event);
    }
	
	
    private void SetDeviceMgDailog() {
        final AlerteditDialog editdialog = new AlerteditDialog(BLEDeviceSetingActivity.this).builder();
        editdialog.setTitle("请输入新管理员密码")
          .setMsg("",7,true)
      	  .setCancelable(false)
          .setPositiveButton("确认", new OnClickListener() {
              @Override
              public void onClick(View v) { 
                  // An empty entry shows 无效的密码 and sends nothing. Otherwise the new password is
                  // sent only when connected, and 设置失败 is shown when not.
                  if(editdialog.geteditText().isEmpty()||editdialog.geteditText().equals(""))
                    {
                          Toast.makeText(BLEDeviceSetingActivity.this, "无效的密码", Toast.LENGTH_SHORT).show();
           	
                    }else{
                       	   if(DEVICE_ISCONNECTED){
						      showLoadingbarDialog("正在设置.....");
						      mbDevice.AccessControllerAppliction_Managment(SDKConstants.AccessControllerApplictionConstants.SET_DEVICE_CONFIG_MG,editdialog.geteditText().toString());
					       }else{
					      	  Toast.makeText(BLEDeviceSetingActivity.this, "设置失败！", Toast.LENGTH_SHORT).show();
					       }        		
                    } 
              }
          }).setNegativeButton("取消", new OnClickListener() {
              @Override
              public void onClick(View v) {
                  return;
              }
          }).show();
    }

    @Override
    protected void onResume(){	
		super.onResume();		
	    registerDeviceListener();	 
	    // Requests the configuration on every resume while connected; the reply is handled as
	    // ability 5.
	    if(DEVICE_ISCONNECTED){ 			    
	    	showLoadingbarDialog("读取设备配置.....");
	    	mbDevice.AccessControllerAppliction_Managment(SDKConstants.AccessControllerApplictionConstants.GET_DEVICE_CONFIG,"");   
	    }
	    LogDG.d(TAG,"onResume======>registerDeviceListener");		  
	 }	

	@Override
	protected void onDestroy(){
		ActivityCollector.removeActivity(this);
		super.onDestroy();	
	}
	
	
	private JYYLBLEDeviceListener JYBLEDeviceListener = new JYYLBLEDeviceListener() {		
		@Override
		public void didDisconnect(int ErrorCode, String msg) {// 设备断开、或者连接失败
			LogDG.d(TAG, "设备已经断开连接,或者连接失败!");
			// Posted with zero delay to DeviceEventHandler. The flag is cleared before the alert
			// so that the alert's buttons return connected=false.
			DeviceEventHandler.sendMessageDelayed(DeviceEventHandler.obtainMessage(DeviceDisconnect), 0); 
		    DEVICE_ISCONNECTED =false;
		    devieDisconnectquitAlert("提示","设备已断开连接!");
		}	
		
		@Override
	    public void didreciveAccessControllerMsg(int ability,String did, int Error_code, String Error_msg) {
			// Closes the progress dialog for every reply, whichever ability it belongs to, before
			// branching on the ability.
			closeLoadingbarDialog();
				if(ability==5){
					//获取配置
					try {						
						// For ability 5 the JSON arrives in Error_msg. For example,
						// {"emsg":"ok","delay":"6","store_number":"12","max_number":"100"} sets
						// ConfigString[1] to "6" and ConfigString[0] to "12/100". A missing key
						// throws JSONException, which is only printed, leaving the rows as they
						// were.
						JSONObject result =new JSONObject(Error_msg);	
				        if(result.getString("emsg").equals("ok")){
				        	   ConfigString[1] = result.getString("delay");
				        	   store_numberString = result.getString("store_number");
				        	   max_numberString = result.getString("max_number");
				        	   ConfigString[0] =store_numberString+"/"+result.getString("max_number");	     	
				        	   initDate_Seting_List();
						       // Setting the same adapter again and notifying it redraws the rows
						       // from the refilled list.
						       DeviceSetingListView.setAdapter(Setingadapter);
						       Setingadapter.notifyDataSetChanged();
				        }else{
				    	       Toast.makeText(BLEDeviceSetingActivity.this, "读取失败！", Toast.LENGTH_SHORT).show();
				        }   
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else if(ability==6){
					//设置延迟
					 if(Error_code==0){
				           // The chosen delay is shown only now, because Error_code 0 confirms the
				           // lock accepted it.
				           ConfigString[1] =delayValue;
			               initDate_Seting_List();
					       DeviceSetingListView.setAdapter(Setingadapter);
					       Setingadapter.notifyDataSetChanged();
			         }else{
			           Toast.makeText(BLEDeviceSetingActivity.this, "设置失败！", Toast.LENGTH_SHORT).show();
			         }   
				}else if(ability==7){
					//设置管理密码
					 if(Error_code==0){
			               // No config value changes for a password, so the rows are rebuilt with
			               // the same content.
			               initDate_Seting_List();
					       DeviceSetingListView.setAdapter(Setingadapter);
					       Setingadapter.notifyDataSetChanged();			    	   
			         }else{
			           Toast.makeText(BLEDeviceSetingActivity.this, "设置失败！", Toast.LENGTH_SHORT).show();
			         }   
				}else if(ability==8){//清除所有用户
					 if(Error_code==0){
						  JYYLDeviceUser deviceUser = new JYYLDeviceUser();
						  deviceUser.setdeviceId(mbDevice.getdeviceId());
				          // Also updates the SDK's user records for this device, passing 3 and a
				          // user object that carries only the device id.
				          JalnoRixSDK.sharedInstance().JYYLSDK_ACCESSAppliction_UpdateDeviceUser(3,deviceUser);
			    	      // Resets the shown count to 0 while keeping the maximum. If no config
			    	      // was read yet, max_numberString is still empty and the text becomes
			    	      // "0/".
			    	      store_numberString ="0";
			    	      ConfigString[0] =store_numberString+"/"+max_numberString;	     	
			              initDate_Seting_List();
					      DeviceSetingListView.setAdapter(Setingadapter);
					      Setingadapter.notifyDataSetChanged();
					    	   
			         }else{
			           Toast.makeText(BLEDeviceSetingActivity.this, "清空失败！", Toast.LENGTH_SHORT).show();
			         }   
				}			
		     }		
	};
	
	/**
	 * Every callback here is empty, so Wi-Fi events delivered to this listener trigger no action
	 * on this screen.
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
		
}
