/*
 * Lets the user pick another locally stored device and copy its user records onto the connected
 * BLE device passed in by the caller. onCreate fills a list from the SDK's SQL device list. A tap
 * asks for confirmation, and confirming loads the chosen device's users and asks the connected
 * device to begin a transfer. The SDK listener then drives the transfer: start_transmit_data sends
 * the first pair of users, and each acknowledgement with ability 9 stores the returned numbers
 * locally, advances transmit_option by two and sends the next pair until the list runs out. Every
 * exit path returns RESULT_OK with a "connected" flag, so the caller learns whether the link
 * survived.
 */
package com.jalnorix.smartlock.mainactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.weidgt.promptAlertDialog;
import com.jalnorix.bluetooth.JYBLEDevice;
import com.jalnorix.bluetooth.JYYLBLEDeviceListener;
import com.jalnorix.sdk.JYYLALLDevice;
import com.jalnorix.sdk.JYYLDeviceUser;
import com.jalnorix.sdk.JYYLSDKTools;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.sdk.config.SDKConstants.AccessControllerApplictionConstants;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.adpter.DeviceListBaseAdpter;
import com.jalnorix.smartlock.config.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyDataActivity extends Activity{
	private static final String TAG="CopyDataActivity";
	
	/**
	 * Connected device handed over in the "BLEDevice" extra. The list filter, the copy request and
	 * every transfer command go through it.
	 */
	private JYBLEDevice mbDevice=null;
	/**
	 * Starts true and turns false only in didDisconnect; it is the value reported back to the
	 * caller under "connected".
	 */
	private boolean DEVICE_ISCONNECTED=true;
	private int FINISH_VIEW_MODE=0;
	
	/**
	 * Devices that passed the filter in userDeviceListInit, kept in the same order as
	 * userDevicelist so a list position maps straight to a device.
	 */
	private List<JYYLALLDevice> allowShareDeviceList;
	/**
	 * Users of the selected source device. It is replaced when the copy is confirmed and is read
	 * by both sendDeviceUserData and the acknowledgement handler.
	 */
	private List<JYYLDeviceUser> DeviceUserList;
	private ListView shareDeviceListView;
	private DeviceListBaseAdpter DeviceShareListadpter;
	/**
	 * Row data for the adapter, one map per allowed device.
	 */
	private ArrayList<HashMap<String, String>> userDevicelist;
	
	/**
	 * Set on tap and read when the confirmation is accepted.
	 */
	private String selecDeviceId="";
	/**
	 * Index of the first user in the pair currently being sent. It advances by two per
	 * acknowledged pair and is never reset, so a non-zero value also means a transfer has already
	 * begun.
	 */
	private int transmit_option=0;

	private ProgressDialog progressDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceData) {
    	
		// A window feature has to be requested before any content is set, so this comes before
		// setContentView; the custom title layout is applied right after the content.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	super.onCreate(savedInstanceData);
    	
    	setContentView(R.layout.activity_copy_data);
    	// Registered here and removed again in onDestroy.
    	ActivityCollector.addActivity(this);
    	
		//自定义标题栏
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_style4);
		TextView TitleTextView = (TextView) findViewById(R.id.title_textview);
		TitleTextView.setText("选择拷贝的设备");
		
		// 返回按钮
		Button  mbtBack =  (Button)findViewById(R.id.back_button);
		// Reports the current connection state back to the caller before closing, the same result
		// the back key and the message dialog produce.
		mbtBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    FINISH_VIEW_MODE=Constants.BACK_MODE;
			    Intent resultIntent = new Intent();
			    Bundle bundle = new Bundle();
	            bundle.putBoolean("connected", DEVICE_ISCONNECTED);
	            resultIntent.putExtras(bundle);
	            setResult(RESULT_OK, resultIntent);
			    finish();
		    }
		});
		
		// There is no null check; userDeviceListInit dereferences this at once, so the caller must
		// supply the extra.
		mbDevice = getIntent().getParcelableExtra("BLEDevice");
		
		//设备列表
		allowShareDeviceList=new ArrayList<JYYLALLDevice>();
		
		//数据列表
	    DeviceUserList=new ArrayList<JYYLDeviceUser>();
		
		shareDeviceListView=(ListView)findViewById(R.id.sharedevice_list);
		userDevicelist=new ArrayList<HashMap<String,String>>();
		DeviceShareListadpter=new DeviceListBaseAdpter(userDevicelist,CopyDataActivity.this);
		shareDeviceListView.setAdapter(DeviceShareListadpter);

		shareDeviceListView.setOnItemClickListener(new OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> av, View v, int position, long id)
			{
				String DeviceName="";
			    // The position indexes allowShareDeviceList directly because the adapter rows were
			    // built from it in the same order.
			    selecDeviceId=allowShareDeviceList.get(position).getdeviceId();
			    DeviceName=allowShareDeviceList.get(position).getdevicename();
			    startCopyDataAlertDlg("提示","确定将["+DeviceName+"]的数据拷贝到本机?");
			}
	    });
		
		userDeviceListInit();
    }
    /***
	 * init list view
	 * ***/
	private void userDeviceListInit() 
	{
		List<JYYLALLDevice> allDeviceList = JalnoRixSDK.sharedInstance().getSQLUserDeviceList();
		
		allowShareDeviceList.clear();
		
		for(JYYLALLDevice device:allDeviceList)
		{
			// Keeps only devices other than the connected one whose permission is "0", device type
			// "1" and net type "0"; every device, kept or not, is logged.
			if(device.getdeviceId().equals(mbDevice.getdeviceId())==false 
					&& device.getpermission().equals("0") 
					&& device.getdeviceType().equals("1") 
					&& device.getnetType().equals("0"))
			{
     			allowShareDeviceList.add(device);
			}
			LogDG.i(TAG, "device："+device.getdevicename()+device.getpermission());
		}
		
		// When nothing qualifies the adapter is left untouched, so the list stays empty as created
		// in onCreate.
		if(allowShareDeviceList.size()>0)
		{
		    userDevicelist.clear();
			for(JYYLALLDevice device:allowShareDeviceList)
			{
				HashMap<String, String> map = new HashMap<String, String>();
		        map.put("content1", device.getdevicename());
		        // Because of the filter above, content2 is always "0" for these rows.
		        map.put("content2",device.getnetType());
		        map.put("content3","false");
		        userDevicelist.add(map );
			}
	        
			DeviceShareListadpter.notifyDataSetChanged();
		}
	}
    
    /**
     * The positive slot carries the cancel label and its handler does nothing. The negative slot
     * carries the confirm label and starts the copy.
     */
    private void startCopyDataAlertDlg(String Title,String Msg) 
    {
		new promptAlertDialog(this).builder().setTitle(Title).setMsg(Msg).setCancelable(false).
                                                                   setPositiveButton("取消", 
		                                                                              new OnClickListener() 
		                                                                              {
				                                                   					  @Override
				                                                   					  public void onClick(View v) 
				                                                   					  {
				                                                   						  
				                                                   					  }
		                                                                          }).
		                                                    setNegativeButton("确定", 
					                                                              new OnClickListener() 
					                                                              {
						                                                  				   @Override
						                                                  				   public void onClick(View v) 
						                                                  				   {
						                                                  					   // Fetches the source device's users with the
						                                                  					   // argument "4". The result replaces DeviceUserList,
						                                                  					   // and a null or empty result stops here with a
						                                                  					   // message, so no command reaches the device.
						                                                  					   DeviceUserList=JalnoRixSDK.sharedInstance().JYYLSDK_ACCESSAppliction_GetDeviceUser(selecDeviceId, "4");
						                                                  					   if(DeviceUserList!=null)
						                                                  					   {
						                                                                           if(DeviceUserList.size()>0)
						                                                                           {
						                                                                        	        // Only asks the connected device to begin. The user
						                                                                        	        // records go out later, from start_transmit_data,
						                                                                        	        // once the device's listener calls back.
						                                                                        	        mbDevice.AccessControllerAppliction_Managment(AccessControllerApplictionConstants.TRANSMIT_COPY_DATA, "");
						                                                                           }
						                                                                           else
						                                                                           {
						                                                                               MsgAlertDlg("提示","该设备没有任何可复制的数据!");  
						                                                                           }
						                                                  					   }
						                                                  					   else
						                                                  					   {
					                                                                               MsgAlertDlg("提示","该设备没有任何可复制的数据!");  
					                                                                           }
						                                                  				   }
					                                                               }).show();
	}

    /**
     * Sends at most two users, starting at transmit_option, in one COPY_DATA command and returns
     * how many real users it held: 2, 1 or 0. Each entry has type "0" plus the stored user type
     * and a hex id. A user whose type is neither 1 nor 2 is still counted but adds no entry to the
     * array.
     */
    private int sendDeviceUserData() throws JSONException
    {
		int cmdcount=0;
		
		JSONArray userInfoJsonAry = new JSONArray();
		
        LogDG.d(TAG, "DeviceUserList size="+DeviceUserList.size());
		
		if(transmit_option<DeviceUserList.size())
		{
		    JSONObject deviceUserInfoJson=new JSONObject();
		    
			String TYPE=DeviceUserList.get(transmit_option).getdv_usertype();
			deviceUserInfoJson.put("type", "0"+TYPE);
			
			String ID=DeviceUserList.get(transmit_option).getdv_userid();
			LogDG.d(TAG,"ID="+ID+";TYPE="+TYPE);
			
			// Card users: the decimal ID is packed into seven bytes with the low byte at index 1,
			// then bits 8–15, then bits 16–23. For example, 74565 (0x012345) gives bytes 00 45 23
			// 01 00 00 00, and any bits above 23 are dropped. A non-numeric ID makes
			// Integer.parseInt throw NumberFormatException, which the JSONException catches do not
			// handle.
			if(TYPE.equals("1"))
			{
				int cardNumber=Integer.parseInt(ID);
				if(cardNumber>0)
				{
					byte[] id=new byte[7];
					id[0]=(byte)(0x00 & 0xff);
					id[1]=(byte)((cardNumber % 0x10000 % 0x100 ) & 0xff);
					id[2]=(byte)((cardNumber % 0x10000 / 0x100) & 0xff);
					id[3]=(byte)((cardNumber / 0x10000) & 0xff);
					
					id[4]=(byte)(0x00 & 0xff);
					id[5]=(byte)(0x00 & 0xff);
					id[6]=(byte)(0x00 & 0xff);
					
					String USERID=JYYLSDKTools.bytesToHexString(id);
					LogDG.d(TAG,"USERID="+USERID+"ENDTYPE="+"0"+TYPE);
					
					deviceUserInfoJson.put("id", USERID);
				}
				else
				{
					byte[] id=new byte[7];
					id[0]=(byte)(0x00 & 0xff);
					id[1]=(byte)((cardNumber % 0x10000 % 0x100 ) & 0xff);
					id[2]=(byte)((cardNumber % 0x10000 / 0x100) & 0xff);
					id[3]=(byte)((cardNumber / 0x10000) & 0xff);
					
					id[4]=(byte)(0x00 & 0xff);
					id[5]=(byte)(0x00 & 0xff);
					id[6]=(byte)(0x00 & 0xff);
					
					String USERID=JYYLSDKTools.bytesToHexString(id);
					LogDG.d(TAG,"USERID="+USERID+"ENDTYPE="+"0"+TYPE);
					
					deviceUserInfoJson.put("id", USERID);
				}
				userInfoJsonAry.put(deviceUserInfoJson);
			}
			else if(TYPE.equals("2"))
			{
				// Type 2 users: the ID string's bytes in the platform default charset go through
				// BTbytesToHexString, and " 00" is appended to the result.
				byte[] id = ID.getBytes();
				String USERID=JYYLSDKTools.BTbytesToHexString(id);
				LogDG.d(TAG,"USERID="+USERID+"ENDTYPE="+"0"+TYPE);
				deviceUserInfoJson.put("id", USERID+" 00");
				
				userInfoJsonAry.put(deviceUserInfoJson);
			}
			
			// The second user goes through the same encoding. Both entries travel in a single
			// command, and cmdcount 2 marks a full pair.
			if((transmit_option+1)<DeviceUserList.size())
			{
			    deviceUserInfoJson=new JSONObject();
			    
				TYPE=DeviceUserList.get(transmit_option+1).getdv_usertype();
				deviceUserInfoJson.put("type", "0"+TYPE);
				
				ID=DeviceUserList.get(transmit_option+1).getdv_userid();
				
				if(TYPE.equals("1"))
				{
					int cardNumber=Integer.parseInt(ID);
					if(cardNumber>0)
					{
						byte[] id=new byte[7];
						id[0]=(byte)(0x00 & 0xff);
						id[1]=(byte)((cardNumber % 0x10000 % 0x100 ) & 0xff);
						id[2]=(byte)((cardNumber % 0x10000 / 0x100) & 0xff);
						id[3]=(byte)((cardNumber / 0x10000) & 0xff);
						
						id[4]=(byte)(0x00 & 0xff);
						id[5]=(byte)(0x00 & 0xff);
						id[6]=(byte)(0x00 & 0xff);
						
						String USERID=JYYLSDKTools.bytesToHexString(id);
						LogDG.d(TAG,"USERID="+USERID+"ENDTYPE="+"0"+TYPE);
						
						deviceUserInfoJson.put("id", USERID);
					}
					else
					{
						byte[] id=new byte[7];
						id[0]=(byte)(0x00 & 0xff);
						id[1]=(byte)((cardNumber % 0x10000 % 0x100 ) & 0xff);
						id[2]=(byte)((cardNumber % 0x10000 / 0x100) & 0xff);
						id[3]=(byte)((cardNumber / 0x10000) & 0xff);
						
						id[4]=(byte)(0x00 & 0xff);
						id[5]=(byte)(0x00 & 0xff);
						id[6]=(byte)(0x00 & 0xff);
						
						String USERID=JYYLSDKTools.bytesToHexString(id);
						LogDG.d(TAG,"USERID="+USERID+"ENDTYPE="+"0"+TYPE);
						
						deviceUserInfoJson.put("id", USERID);
					}
					userInfoJsonAry.put(deviceUserInfoJson);
				}
				else if(TYPE.equals("2"))
				{
					byte[] id = ID.getBytes();
					String USERID=JYYLSDKTools.BTbytesToHexString(id);
					LogDG.d(TAG,"USERID="+USERID+"ENDTYPE="+"0"+TYPE);
					deviceUserInfoJson.put("id", USERID+" 00");
					
					userInfoJsonAry.put(deviceUserInfoJson);
				}
				
				mbDevice.AccessControllerAppliction_Managment(AccessControllerApplictionConstants.COPY_DATA, userInfoJsonAry.toString());
				cmdcount=2;
			}
			else
			{
				// Only one user remained, so its entry is followed by a slot of type FE whose id
				// is seven 0xFE bytes. With three users, for example, the second call starts at
				// index 2 and sends user 2 plus this slot.
				deviceUserInfoJson=new JSONObject();
				byte[] id3={(byte)0xfe,(byte)0xfe,(byte)0xfe,(byte)0xfe,(byte)0xfe,(byte)0xfe,(byte)0xfe};
				String USERID=JYYLSDKTools.bytesToHexString(id3);
				deviceUserInfoJson.put("type", "FE");
				deviceUserInfoJson.put("id", USERID);
				userInfoJsonAry.put(deviceUserInfoJson);
				
				mbDevice.AccessControllerAppliction_Managment(AccessControllerApplictionConstants.COPY_DATA,userInfoJsonAry.toString());
				cmdcount=1;
			}
		}
		else
		{
			// transmit_option is already past the end (for example 4 with four users), so two FE
			// slots are sent. The device's reply then reaches the handler with transmit_option >=
			// size, which ends the copy.
			cmdcount=0;
			JSONObject deviceUserInfoJson1=new JSONObject();
			byte[] id3={(byte)0xfe,(byte)0xfe,(byte)0xfe,(byte)0xfe,(byte)0xfe,(byte)0xfe,(byte)0xfe};
			String USERID=JYYLSDKTools.bytesToHexString(id3);
			deviceUserInfoJson1.put("type", "FE");
			deviceUserInfoJson1.put("id", USERID);
			userInfoJsonAry.put(deviceUserInfoJson1);

			JSONObject deviceUserInfoJson2=new JSONObject();
			deviceUserInfoJson2.put("type", "FE");
			deviceUserInfoJson2.put("id", USERID);
			userInfoJsonAry.put(deviceUserInfoJson2);
			
			mbDevice.AccessControllerAppliction_Managment(AccessControllerApplictionConstants.COPY_DATA,userInfoJsonAry.toString());
		}
		
		return cmdcount;
    }
    
    /**
     * Dialog used for errors, disconnect and completion. Both buttons do the same thing: they
     * return the connection state and close the activity, so dismissing it always ends this
     * screen.
     */
    private void MsgAlertDlg(String Title, String Msg)
    {
    	new promptAlertDialog(CopyDataActivity.this).builder().setTitle(Title).setMsg(Msg).setCancelable(false).
                                                               setPositiveButton("取消", new OnClickListener() {
                                                                 
		                                                    	@Override
		                                                    	public void onClick(View v) 
		                                                    	{
		                                                    		FINISH_VIEW_MODE=Constants.BACK_MODE;
		                                                    		
		                                                    		Intent resultIntent = new Intent();
		                                                			Bundle bundle = new Bundle();
		                            	                            bundle.putBoolean("connected", DEVICE_ISCONNECTED);
		                            	                            resultIntent.putExtras(bundle);
		                            	                            setResult(RESULT_OK, resultIntent);
		                                                    		finish();
		                                                    	}
		                  
		                                                      }).
		                                                      setNegativeButton("确定", new OnClickListener() 
		                                                      {
  
				                                                   	@Override
				                                                    public void onClick(View v) 
				                                                    {
				                                                		FINISH_VIEW_MODE=Constants.BACK_MODE;
				                                                		
		                                                        		Intent resultIntent = new Intent();
		                                            	    			Bundle bundle = new Bundle();
		                                                                bundle.putBoolean("connected", DEVICE_ISCONNECTED);
		                                                                resultIntent.putExtras(bundle);
		                                                                setResult(RESULT_OK, resultIntent);
		                                                        		finish();
				                                                	}
				                             
				                                                  }).show();
    }
    
    /***
	 * 加载loading
	 * ***/
    public void setProgressDialog(String Message, boolean Cancelable, boolean CanceledOnTouchOutside)
    {
		  // A new dialog is built on every call and overwrites the field, so closeLoadingbarDialog
		  // only reaches the most recent one.
		  progressDialog = new ProgressDialog(this);
		
		  progressDialog.setMessage(Message); // 设置进度条内容
		
		  progressDialog.setCancelable(Cancelable);

		  progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
    }

    private void showLoadingbarDialog(String Msg)
    {
		  setProgressDialog(Msg, false, false);
		  progressDialog.show();
    }

    private void closeLoadingbarDialog()
    {
		  // Covers a close before any loading dialog was shown, for example a disconnect before
		  // the transfer started.
		  if (progressDialog != null)
		  {
			  progressDialog.cancel();
		  }
    }
    
    private void registerDeviceListener()
    {
		if (mbDevice != null)
		{
			// The listener is set on the shared SDK instance on every resume, so this activity
			// receives the transfer callbacks while it is in front.
			JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(JYBLEDeviceListener);
		}
    }
    
    
    /**
     * Callbacks that drive the copy after TRANSMIT_COPY_DATA has been sent. All transfer progress
     * lives in transmit_option and DeviceUserList.
     */
    private JYYLBLEDeviceListener JYBLEDeviceListener=new JYYLBLEDeviceListener() 
    {
		
		@Override
		public void didDisconnect(int ErrorCode, String msg) 
		{
			// Recorded so every later exit returns "connected" false. The dialog shown next closes
			// the activity when dismissed.
			DEVICE_ISCONNECTED=false;
			closeLoadingbarDialog();
			MsgAlertDlg("提示", "设备已断开连接!");
		}
		
		@Override
		public void start_transmit_data() 
		{
			// Sends only while no pair has been acknowledged yet; later pairs are sent from
			// didreciveAccessControllerMsg instead, so a repeated start event does not restart the
			// transfer midway.
			if(transmit_option==0)
			{
				try 
				{
					showLoadingbarDialog("正在高速拷贝中....");
					int result1=sendDeviceUserData();
					LogDG.d(TAG,"result1="+result1);
                                                                   
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void start_transmit_data_fail() 
		{
			
		}
		
		
    	@Override
    	public void didreciveAccessControllerMsg(int ability, String did,int Error_code,String Error_msg) 
    	{
    		// Only ability 9 is handled, as the reply to COPY_DATA; other abilities are ignored.
    		// Its Error_msg carries a JSON object with number1 and number2.
    		if(ability==9)
    		{
    			try 
                {  
    				JSONObject userInfoJson = new JSONObject(Error_msg);
    			    
	      	        LogDG.d(TAG,"NUMBER-1="+userInfoJson.getString("number1"));
	      	        LogDG.d(TAG,"NUMBER-2="+userInfoJson.getString("number2"));
	      	        
	      	        // number1 is stored for the user at transmit_option and number2 for the next
	      	        // one, each under the replying device id via UpdateDeviceUser with first
	      	        // argument 1.
	      	        if(transmit_option<DeviceUserList.size())
	      	        {
	      		        JYYLDeviceUser device=new JYYLDeviceUser();
	    			    device.setdeviceId(did);
	    			    device.setdv_userid(DeviceUserList.get(transmit_option).getdv_userid());
	    			    device.setdv_username(DeviceUserList.get(transmit_option).getdv_username());
	    			    device.setdv_usertype(DeviceUserList.get(transmit_option).getdv_usertype());
	    			    device.setdv_usernumber(userInfoJson.getString("number1"));
	    			    JalnoRixSDK.sharedInstance().JYYLSDK_ACCESSAppliction_UpdateDeviceUser(1, device);
	    			    
	    			    // Trace with five users: the replies at 0 and 2 each store two users and
	    			    // advance. The call at 4 sends user 4 plus an FE slot, and its reply
	    			    // stores user 4 and falls into the completion branch, since index 5 does
	    			    // not exist.
	    			    if((transmit_option+1)<DeviceUserList.size())
	      	    	    {
	    			        //数据2
	    			    	device=new JYYLDeviceUser();
	    			    	device.setdeviceId(did);
	    			    	device.setdv_userid(DeviceUserList.get(transmit_option+1).getdv_userid());
	    			    	device.setdv_username(DeviceUserList.get(transmit_option+1).getdv_username());
	    			    	device.setdv_usertype(DeviceUserList.get(transmit_option+1).getdv_usertype());
	    			    	device.setdv_usernumber(userInfoJson.getString("number2"));
	    			    	JalnoRixSDK.sharedInstance().JYYLSDK_ACCESSAppliction_UpdateDeviceUser(1, device);
	    			    	
	    			        // Advanced before sending so that sendDeviceUserData picks up the next
	    			        // pair. Its return value is ignored, and a JSONException from it lands
	    			        // in the catch below.
	    			        transmit_option=transmit_option+2;
	    			    	
	    			    	//继续
	    			    	sendDeviceUserData();
		    			    
	      	    	    }
	      	    	    else
	      	    	    {
	      	    	    	closeLoadingbarDialog();
	    			        MsgAlertDlg("提示", "复制完成!");
	      	    	    }
	      	        }
	      	        else
	      	        {
	      	    	    // Reached after an all-FE command, when transmit_option had already moved
	      	    	    // past the list.
	      	    	    closeLoadingbarDialog();
	    			    MsgAlertDlg("提示", "复制完成!");
	      	        }  
                } 
    			catch (JSONException e) 
    			{
                    e.printStackTrace();  
                } 
    		}
    	}
    };

    @Override  
    public boolean dispatchKeyEvent(KeyEvent event) 
    {  
        // The back key, on press-down, returns the same result as the back button; the event is
        // still passed on to super afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN&&event.getKeyCode()==KeyEvent.KEYCODE_BACK)
        {  
            Intent resultIntent = new Intent();
 			Bundle bundle = new Bundle();
             bundle.putBoolean("connected", DEVICE_ISCONNECTED);
             resultIntent.putExtras(bundle);
             setResult(RESULT_OK, resultIntent);
     		finish();  
        }  
        return super.dispatchKeyEvent(event);
    } 
    
    protected void onResume()
    {
    	super.onResume();
    	registerDeviceListener();
    	LogDG.d(TAG,"onResume======>registerDeviceListener");
    }
    
    protected void onDestroy()
    {
    	// Pairs with addActivity in onCreate.
    	ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}
