/*
 * Connects an app to Wi-Fi devices over two paths: an MQTT client for remote commands, and a bound
 * LanDeviceService for local-network work such as bonding, writes and device lists. getInstance
 * must run first, because it stores the application context that the constructor then uses to bind
 * the service, register this object as its own broadcast receiver and build the MQTT client. After
 * that, ActivityConnectDevice connects, didSubsribe subscribes per device, and
 * sendDatatoWifiDevice routes a command to either path. Replies come back through onReceive
 * (service broadcasts) or PushCallback.messageArrived (MQTT), and both fan results out to the
 * registered JYYLWifiDeviceListener. State shared across these calls includes the static
 * singleton, the preferences, the binder and operat_id.
 */
package com.jalnorix.sdk.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import com.jalnorix.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import com.jalnorix.sdk.JYWifiDevice;
import com.jalnorix.sdk.JYYLWifiDeviceListener;
import com.jalnorix.sdk.JYYSDKHttpPOST;
import com.jalnorix.sdk.NetWorkUtils;
import com.jalnorix.sdk.config.LogDG;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the receiver for the device service's broadcasts, so the same object sends commands
 * and hears their results.
 */
public class M2MClient extends BroadcastReceiver{

	private final static String TAG = "M2MClient";

	/* 服务地址 */
	
	public static final String SERVER_HOST = "ssl://203.0.113.10:8883";
	
	/* 连接错误 */
	private static final int CONNECT_ERROR = 10001;
	
	/* 网络异常  */
	
	private static final int NETWORK_ERROR = 10002;
	
	
	/**
	 * Set by getInstance and cleared by release, so the next getInstance after release builds a
	 * new client.
	 */
	private static M2MClient mqttManager = null;
	
	/**
	 * Loaded once per process; its "userId" entry feeds the MQTT client id and bondJYYLWifiDevice.
	 */
	private static SharedPreferences sharedPrefs;
	
	/**
	 * Local device store: each key is a device id, each value a string set written by
	 * onLoadWifiDevicetoStore.
	 */
	private static SharedPreferences wifidevicetempsharePerfs;
	
	/**
	 * Built together with options in M2MConnectInit; stays null if building throws MqttException,
	 * which makes ActivityConnectDevice a no-op.
	 */
	private MqttClient client;
	
	private MqttConnectOptions options;
	
	private static Context mContext;
	
	/**
	 * If no "userId" is stored, getString returns null and the id ends in the text "null".
	 */
	private String clientid = "";
	
	/**
	 * Binding is asynchronous, so this is null until onServiceConnected runs; most methods below
	 * fall back to another branch while it is null.
	 */
	private LanDeviceService.LocalBinder LanDeviceServicebinder = null;
	
	/**
	 * Copy-on-write lets listener loops run while setJYWifiDeviceListenerCallback swaps the
	 * listener; the setter clears first, so it holds at most one entry.
	 */
	private Set<JYYLWifiDeviceListener> callbackList = new CopyOnWriteArraySet<JYYLWifiDeviceListener>();
	
	private JSONArray BondDeviceJsonArray = null;
	
	private boolean mIsBound = false;
	
	/**
	 * Written with the id of the last MQTT send; nothing in this class reads it back.
	 */
	private int curent_msgId = 0;
	
	/**
	 * Device id of the last MQTT send, which messageArrived uses to attribute any "open" reply, so
	 * replies for earlier commands are reported against the latest device.
	 */
	private String operat_id = "";
	
	/**
	 * Stops the constructor from registering the receiver a second time and lets release
	 * unregister only when needed.
	 */
	private boolean receiverRegistered = false;
	
	
	private ServiceConnection mConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogDG.d(TAG, name + " onServiceConnected");

			// The cast requires the service to hand back its LocalBinder, which holds when it runs
			// in the same process.
			LanDeviceServicebinder = (LanDeviceService.LocalBinder)service;
	 
			mIsBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogDG.d(TAG, name + " onServiceDisconnected");

			LanDeviceServicebinder = null;;
			mIsBound = false;
		}
		
	};
	
	/*
	 *   HttpPost
	 */
	private JYYSDKHttpPOST HttpPosGet;
	
	/**
	 * Requires the static mContext to already hold a context; getInstance ensures this by
	 * assigning it before calling new.
	 */
	public M2MClient(Context context){
		
		
		if (sharedPrefs == null){
			// Mode 0 is private mode, so only this app can read these preferences.
			sharedPrefs = context.getSharedPreferences("jyylsdkcommeshareperfs256432", 0);
		}
		
		clientid = "android_YOUR_APP_ID_"+sharedPrefs.getString("userId", null);

		if (wifidevicetempsharePerfs == null){
			wifidevicetempsharePerfs = context.getSharedPreferences("jyylsdkcommeshareperfswifidevicetemp", 0);
		}
		
		if (HttpPosGet == null){
			HttpPosGet = new JYYSDKHttpPOST(context);
		}
		
		// Binding completes later, so a call made right after construction still sees a null
		// binder.
		ApplicationContextonBindService(mContext);
			
		 	if (!receiverRegistered) {
		 		registerReceiver(this);
			}
		  
			// A new instance always starts with a null client, so the MQTT client is built here on
			// each construction without connecting.
			if (client == null){
				M2MConnectInit();
			}
		
	}
	
	/**
	 * Skips binding when already bound, so repeated calls do not stack connections.
	 */
	private void ApplicationContextonBindService(Context mContext)
	{
		if (!mIsBound){ 
			Intent bindIntent = new Intent(mContext,LanDeviceService.class);
			mContext.bindService(bindIntent, mConnection,
					Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Errors from unbindService are only printed, and the bound flag is cleared either way so
	 * later calls can bind again.
	 */
	private void ApplicationContextonUnBindService(Context mContext){
		
		if (!mIsBound){

			LogDG.d(TAG,"未绑定LanDevice服务");
		}else{
			try {
				
				LogDG.d(TAG,"解除LanDevice绑定服务");
				mContext.unbindService(mConnection);

			} catch (Exception e) {
				e.printStackTrace();
			}
			mIsBound = false;
		}
		
	}
	
	public void unBindBTCoreService(){
		if (mContext != null){
			ApplicationContextonUnBindService(mContext);
		}
	}
	
	/**
	 * Each call replaces mContext with the application context so binding and receiver
	 * registration are not tied to an activity; the instance is created before the synchronized
	 * block, which only copies it into result.
	 */
	public static M2MClient getInstance(Context context){
		
		M2MClient result = null;
		mContext = context.getApplicationContext();
		if (mqttManager == null){
			mqttManager = new M2MClient(context);
			synchronized(M2MClient.class){
				
				LogDG.d(TAG, "synchronized mqttManager="+mqttManager);
				if(mqttManager != null){
					result = mqttManager;
				}
			}
		}else{
			LogDG.d(TAG, "else mqttManager="+mqttManager);
			result = mqttManager;
		}
		
		return result;
	}
	
	/*
	 *  callback
	 *  return   添加成功回调true
	 * */
	public boolean setJYWifiDeviceListenerCallback(JYYLWifiDeviceListener callback)
	{
		// Clearing first keeps a single listener, the newest; after the clear, add returns true.
		if (callbackList != null){
			callbackList.clear();
		}
		return callbackList.add(callback);
	}
	
	/**
	 * The host comes from the smartlock.mqtt.server system property if set, or SERVER_HOST if not.
	 * A clean session means the broker keeps no subscriptions between connects, so devices must be
	 * subscribed again after each connect. Connect timeout is 2 s and keep-alive 120 s.
	 */
	private void M2MConnectInit(){
		try {
			// host为主机名，clientid即连接MQTT的客户端ID，一般以客户端唯一标识符表示，MemoryPersistence设置clientid的保存形式，默认为以内存保存
			
			client = new MqttClient(System.getProperty("smartlock.mqtt.server", SERVER_HOST), clientid,
					new MemoryPersistence());
			// MQTT的连接设置
			options = new MqttConnectOptions();
			// 设置是否清空session,这里如果设置为false表示服务器会保留客户端的连接记录，这里设置为true表示每次连接到服务器都以新的身份连接
			options.setCleanSession(true);
			// 设置连接的用户名
			options.setUserName("YOUR_MQTT_USERNAME");
			// 设置连接的密码
			options.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
			// 设置超时时间 单位为秒
			options.setConnectionTimeout(2);
			// 设置会话心跳时间 单位为秒
			options.setKeepAliveInterval(120);
			// 设置回调
			client.setCallback(new PushCallback());
			
		} catch (MqttException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Runs connect off the main thread; the outcome reaches listeners through the action
	 * listener's success or failure, or as CONNECT_ERROR when connect throws at once.
	 */
	public class ClientAsyncConnect extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try {
				client.connect(options, new IMqttActionListener(){

					@Override
					public void onSuccess(IMqttToken asyncActionToken) {
						
						for(JYYLWifiDeviceListener call :callbackList){
							if(call instanceof JYYLWifiDeviceListener){
								call.onConnectSuccess();
							}
						}
					}

					@Override
					public void onFailure(IMqttToken asyncActionToken,
							Throwable exception) {
						
						for(JYYLWifiDeviceListener call :callbackList){
							if(call instanceof JYYLWifiDeviceListener){
								call.onConnectFail(CONNECT_ERROR, "connect error");
							}
						}
					}
				});
			} catch (MqttException e) {
				e.printStackTrace();
				for(JYYLWifiDeviceListener call :callbackList){
					if(call instanceof JYYLWifiDeviceListener){
						call.onConnectFail(CONNECT_ERROR, "connect error");
					}
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			
		}
		
	}
	
	
	
	/**
	 * With no usable network, listeners get NETWORK_ERROR; with a network but a null client,
	 * nothing happens and no listener is told.
	 */
	public void ActivityConnectDevice()
	{
		LogDG.d(TAG, "开始连接MQtt");
		
		if (isConnectIsNomarl()) {
			
			if (client != null){
	        new ClientAsyncConnect().execute((Void) null); 
			}
		}else{
			
			for(JYYLWifiDeviceListener call :callbackList){
				if(call instanceof JYYLWifiDeviceListener){
					call.onConnectFail(NETWORK_ERROR,"network is unavailable");
				}
			}
		}
    		
	}
	
	/**
	 * The did must split on ";" into at least three fields; the third becomes the topic suffix, so
	 * "a;b;42" subscribes to a topic ending in "/42", and fewer fields throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void didSubsribe(String did)
	{
		
		final String MQTT_SUBSRIBE_TOPIC= "/usr/a/YOUR_APP_ID/"+did.split(";")[2]; 
		
		LogDG.d(TAG, "开始订阅->"+MQTT_SUBSRIBE_TOPIC);
		
		try {
			// Subscribes at QoS 0; an asynchronous result reaches listeners, but an exception
			// thrown right away is only logged.
			client.subscribe(MQTT_SUBSRIBE_TOPIC,0,mContext,new IMqttActionListener(){

				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					
					for(JYYLWifiDeviceListener call :callbackList){
						if(call instanceof JYYLWifiDeviceListener){
							call.didSubscribeSuccess();
						}
					}
					
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken,
						Throwable exception) {
					
					for(JYYLWifiDeviceListener call :callbackList){
						if(call instanceof JYYLWifiDeviceListener){
							call.didSubscribeFail(1);
						}
					}
					
				}
				
			});
		} catch (MqttException e) {
			e.printStackTrace();
			LogDG.e(TAG, "订阅错误->"+MQTT_SUBSRIBE_TOPIC);
		}
	}
	
	/**
	 * Builds the same topic as didSubsribe from the third ";" field; any error is only printed.
	 */
	public void didunSubsribe(String did)
	{
		final String MQTT_SUBSRIBE_TOPIC= "/usr/a/YOUR_APP_ID/"+did.split(";")[2]; 
		
		try {
			client.unsubscribe(MQTT_SUBSRIBE_TOPIC);
		} catch (MqttException e) {
			e.printStackTrace();
		}
		
	}
	

	/**
	 * Does nothing unless the client exists and is connected.
	 */
	public void disconnect(){
		if(client != null && client.isConnected()){
			try {
				client.disconnect();
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only unregisters the receiver and drops the singleton; MQTT disconnect and service unbinding
	 * need disconnect and unBindBTCoreService.
	 */
	public void release(){
		
		synchronized(this){
			if (receiverRegistered) {
				mContext.unregisterReceiver(this);
				receiverRegistered = false;
			}
			LogDG.d(TAG, "unRegistsource");
		}
		
		if(mqttManager != null){
			mqttManager = null;
		}
		
	}
	
	/**
	 * Stopping is delegated to the service and is skipped while the binder is null.
	 */
	public void stopM2MService(){
		
		if (LanDeviceServicebinder != null){
			LanDeviceServicebinder.stopService();
		}	

	}
	
	public boolean isConnected() 
	{
		return (client != null) ? client.isConnected() : false;
	}
	
	/**
	 * True only when an active network exists and reports itself available.
	 */
	private boolean isConnectIsNomarl() {
		  boolean result = true;
		  ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		  
		      if (info != null && info.isAvailable()) {
		            String name = info.getTypeName();
		            LogDG.i(TAG,"MQTT当前网络名称：" + name);
		            result = true;
		        } else {
		        	LogDG.i(TAG,"MQTT 没有可用网络");
		            result = false;
		        }
		    
		  return result;
		}
	
	/** mqtt发送消息
	 * **/
	private int sendDataWifiDeviceByMqtt(String deviceId,String Msg){
		
		// Both fields are updated before the message is parsed, so they change even when this
		// returns -1.
		operat_id = deviceId;
		// nextInt(99999) yields 0 to 99998.
		int msgId = new Random().nextInt(99999); 
		curent_msgId = msgId;
		
		try {
			JSONObject resultString = new JSONObject(Msg);
			JSONObject sendmqttMsg = new JSONObject();
			JSONObject idJson = new JSONObject();
			idJson.put("id", resultString.getString("pr1"));
			if(resultString.getString("act").equals("open")){
				sendmqttMsg.put("msg_id", msgId);
				sendmqttMsg.put("msg_type", "set");
				sendmqttMsg.put("ablity", "open");
				sendmqttMsg.put("body", idJson);
			}else{
				return -1;
			}
			
			LogDG.d(TAG, "push_/dev/a/YOUR_APP_ID/"+deviceId.split(";")[2]+";"+sendmqttMsg.toString());
			client.publish("/dev/a/YOUR_APP_ID/"+deviceId.split(";")[2], sendmqttMsg.toString().getBytes(),1,false);
			
		} catch (JSONException e) {
			e.printStackTrace();
			msgId = -1;
		} catch (MqttException e) {
			e.printStackTrace();
			
			for(JYYLWifiDeviceListener call :callbackList){
				if(call instanceof JYYLWifiDeviceListener){
					
					call.didWriteFail(deviceId);
				}
			}
		}
		
		return msgId;
	}
	
	
	/* 存储单个设备列表 
	 * 添加设备
	 * */
	public void onLoadWifiDevicetoStore(JYWifiDevice wifidevice)
	{
		Set<String> deviceset = new HashSet<String>();
		SharedPreferences.Editor editor1 = wifidevicetempsharePerfs.edit();
	
		deviceset.add("$@!P$@!,"+wifidevice.getUserpermisson());
		deviceset.add("$@!N$@!,"+wifidevice.getDevicename());
		deviceset.add("$@!ET$@!,"+wifidevice.getEndtime());
		deviceset.add("$@!ST$@!,"+wifidevice.getStarttime());
		deviceset.add("$@!U$@!,"+wifidevice.getStatus());
		deviceset.add("$@!T$@!,"+wifidevice.getDeviceType());
		deviceset.add("$@!IP$@!,"+wifidevice.getDeviceIp());
		
		LogDG.e(TAG, "sharedPrefs device id:"+wifidevice.getDeviceId());
		
		editor1.putStringSet(wifidevice.getDeviceId(), deviceset);
		editor1.commit();
		
	}
	
	/**
	 * Goes through the service when bound; otherwise only the local preference store is updated.
	 */
	public void updateUserWifiDevice(JYWifiDevice WifiDevice){
		
		 LogDG.d(TAG, "updateDataUserDevice");
		 if (LanDeviceServicebinder != null){
			 LanDeviceServicebinder.updateUserWifiDevice(WifiDevice);
		 }else{
			 onLoadWifiDevicetoStore(WifiDevice);
		 }
		 
	}
	
	/**
	 * Without a binder nothing is removed; the call only unbinds if the flag still says bound.
	 */
	public void removeDBAllWifiDevice(){
		
		if (LanDeviceServicebinder != null){
			LanDeviceServicebinder.removeAllWifiDevice();
		}else{
			ApplicationContextonUnBindService(mContext);
		}
		
	}
	
	/**
	 * Without a binder only the local record for this id is removed.
	 */
	public void removeWifiDevice(String deviceId){
		
		 LogDG.d(TAG, "removeDataUserDevice");
		 if (LanDeviceServicebinder != null){
			 LanDeviceServicebinder.removeWifiDevice(deviceId);
		 }else{
			 SharedPreferences.Editor editor1 = wifidevicetempsharePerfs.edit();
			 editor1.remove(deviceId);
			 editor1.commit();
			 
			 ApplicationContextonUnBindService(mContext);
		 }
	}
	
	private void clearWifiDevicesharePerfs(){
		
		if (wifidevicetempsharePerfs != null){
			SharedPreferences.Editor wDeviceEditor = wifidevicetempsharePerfs.edit();
			wDeviceEditor.clear();
			wDeviceEditor.commit();
		}
		
	}
	
	
	/* 数据库当前绑定设备列表 
	 * 初始化设备
	 * */
	public void onLoadWifiDeviceListtoStore(List<JYWifiDevice> wifideviceList){
		
		if (wifidevicetempsharePerfs != null){
			this.clearWifiDevicesharePerfs();
			
			for(JYWifiDevice wifidevice:wifideviceList )
			{
				onLoadWifiDevicetoStore(wifidevice);
			}
			
			if (wifideviceList.size() > 0 ){
				if (LanDeviceServicebinder != null){
						LanDeviceServicebinder.onLoadwDeviceList(wifideviceList);
				}else{
					ApplicationContextonUnBindService(mContext);
				}
			}
			
		}
	}
	
	public void checkWifiDeviceisLan(JYWifiDevice WifiDevice){
		
		if (LanDeviceServicebinder != null){
			LanDeviceServicebinder.checkWifiDeviceisLan(WifiDevice.getDeviceId());
		}else{
			ApplicationContextonUnBindService(mContext);
		}	
	}
	
	/**
	 * @return 返回服务保存的设备数据
	 */
	
	public List<JYWifiDevice> getWifiDevice() {
		
		List<JYWifiDevice> deviceList;
		
		if (LanDeviceServicebinder != null){
			deviceList = new ArrayList<JYWifiDevice>();
			
			deviceList = LanDeviceServicebinder.getWifiDevice();
			
		}else{
			ApplicationContextonUnBindService(mContext);
			LogDG.e(TAG, "GET WIFI DEVICE ERROR!");
			deviceList = null;
		}
		
		return deviceList;
	}

	
	/**
	 * Return codes: LAN gives 0 once the write is handed to the service and -1 with no binder;
	 * MQTT gives the message id or -1. For LAN the real outcome arrives later as a WRITE_SUCCESS
	 * or WRITE_FAIL broadcast.
	 */
	public int sendDatatoWifiDevice(String deviceId,String Msg,boolean isLongconenct,boolean isLan){
	
		int msgId = -1;
		
		if (isLan){
			LogDG.d(TAG, "SERVICE  PUSH MESSAGE.............");
			if (LanDeviceServicebinder != null){
				
				LanDeviceServicebinder.WriteWifiDevice(deviceId,Msg,isLongconenct);
				msgId = 0;
			}else{
				ApplicationContextonUnBindService(mContext);
				msgId = -1;
				LogDG.d(TAG, "LAN WRITE FAIL");
			}
			
		}else {
			LogDG.d(TAG, "MQTT  PUSH MESSAGE.............");
			msgId = sendDataWifiDeviceByMqtt(deviceId,Msg);
		}

		return msgId;
	}
	
	
	/**
	 * Passes the raw config message to the service unchanged.
	 */
	public void DirectWriteWifiConfig(String msg,boolean isLongconnect){
		
		if (LanDeviceServicebinder != null){
			LanDeviceServicebinder.DirectWriteWifiConfig(msg,isLongconnect);
		}else{
			
			ApplicationContextonUnBindService(mContext);
		}
		
	}
	
	/**
	 * 解析设备回复，通知开门或配网结果
	 */
	private void reciveDataAnalysis(String deviceId,String msg)
	{
		
		String controlaction;
		
		try {
			if (msg != null){
					JSONObject resultString = new JSONObject(msg);
					controlaction = resultString.getString("act");
					
					if (controlaction.equals("open")){
						if(resultString.getString("pr1").equals("ok")){
							for(JYYLWifiDeviceListener call :callbackList){
								if(call instanceof JYYLWifiDeviceListener){
									call.didControlOpenSuccess(deviceId);
								}
							}
						}else{
							for(JYYLWifiDeviceListener call :callbackList){
								if(call instanceof JYYLWifiDeviceListener){
									call.didControlOpenFail(deviceId);
								}
							}
						}
						return;
					}
					
					if (controlaction.equals("setw")){
						if(resultString.getString("pr1").equals("ok")){
							LogDG.e(TAG, "config success。。。。。。。。。。。。。。。。。。。。。。。。");
							for(JYYLWifiDeviceListener call :callbackList){
								if(call instanceof JYYLWifiDeviceListener){
									call.didConfigWifiSuccess();
								}
							}
						}else{
							for(JYYLWifiDeviceListener call :callbackList){
								if(call instanceof JYYLWifiDeviceListener){
									call.didConfigWifiFail();
								}
							}
						}
						return;
					}
					
			}
	 } catch (JSONException e) {
			e.printStackTrace();
			for(JYYLWifiDeviceListener call :callbackList){
				if(call instanceof JYYLWifiDeviceListener){
					/**
					 *   need call didControlOpenFail
					 */
					call.didControlOpenFail(deviceId);
				}
			}
		}
		
	}
	
	/**设备广播 接收器*/
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String actionMsg;
		
		String deviceId;
		
		int actionType;
		if (intent.getAction().equals(M2MConstants.DEVICE_BROADCAST_FILTER)) {
			actionType = intent.getIntExtra("type", -1);
			actionMsg =   intent.getStringExtra("value");
			deviceId =  intent.getStringExtra("deviceId");
			switch (actionType) {
			case M2MConstants.SCAN_BOND_DEVICE_SUCCESS:
				 
				// Sends the new device to the server as an HTTP "insert" with default fields
				// before telling listeners.
				if (sharedPrefs != null){
					try {
						BondDeviceJsonArray = new JSONArray();
						
						JSONObject json = new JSONObject(); 
						json.put("name", "新增智能门禁设备(WiFi)"); 
						json.put("id", deviceId);
						json.put("type", "1");
						json.put("permission", "0");
						json.put("net", "1");
						json.put("piroed", "0000/00/00-0000/00/00");
						json.put("state", "0");
						BondDeviceJsonArray.put(json);
						HttpPosGet.BondupdateuserDeviceApi("insert",BondDeviceJsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				for(JYYLWifiDeviceListener call :callbackList){
					if(call instanceof JYYLWifiDeviceListener){
						call.didBondDeivceSuccess(deviceId);
					}
				}
				
				
					break;
			case M2MConstants.SCAN_BOND_DEVICE_FAIL:
				for(JYYLWifiDeviceListener call :callbackList){
					if(call instanceof JYYLWifiDeviceListener){
						call.didBondDeivceFail(deviceId,actionMsg);
					}
				}
				// 绑定失败后同样通知设备不在线
			case M2MConstants.DEVICE_ISNOTLAN:
					for(JYYLWifiDeviceListener call :callbackList){
						if(call instanceof JYYLWifiDeviceListener){
							call.didNotonLine(deviceId);
						}
					}
				
					break;
				// Listeners get the raw text first, then it is parsed for open or Wi-Fi config
				// results.
				case M2MConstants.RECIVE_DEVICE_DATAT:
					for(JYYLWifiDeviceListener call :callbackList){
						if(call instanceof JYYLWifiDeviceListener){
							
							call.didReciveMessage(deviceId,actionMsg);
						}
					}
					
					reciveDataAnalysis(deviceId,actionMsg);
				
					break;
				// A dropped LAN connection is reported as a write failure.
				case M2MConstants.DEVICELAN_DISCONNECT:
					for(JYYLWifiDeviceListener call :callbackList){
						if(call instanceof JYYLWifiDeviceListener){
							call.didWriteFail(deviceId);
						}
					}
						break;
				case M2MConstants.WRITE_FAIL:
					for(JYYLWifiDeviceListener call :callbackList){
						if(call instanceof JYYLWifiDeviceListener){
							call.didWriteFail(deviceId);
						}
					}
						
						break;
				case M2MConstants.WRITE_SUCCESS:
					for(JYYLWifiDeviceListener call :callbackList){
						if(call instanceof JYYLWifiDeviceListener){
							call.didWriteSuccess(deviceId);
						}
					}
				
					
					break;
	
			default:
				break;
			}
			
		}
		
	}
	
/**
 * Needs Wi-Fi and a bound service; true only means bonding started, and the result arrives later
 * as a SCAN_BOND_DEVICE_SUCCESS or SCAN_BOND_DEVICE_FAIL broadcast.
 */
public boolean bondJYYLWifiDevice(){
		
		boolean result = false;
		
		if (NetWorkUtils.isWifiConnected(mContext)){
			/**
			 *  在服务中注册获取设备
			 */
			if (LanDeviceServicebinder != null){

				if (sharedPrefs != null){
					String userId = sharedPrefs.getString("userId", null);
					LanDeviceServicebinder.bondWifiDevice(userId);
					result = true;
					LogDG.d(TAG, "START BOND DEVICE");
				}else{
					
					ApplicationContextonUnBindService(mContext);
				}
			}
		}
		return result;

	}
	
	private void registerReceiver(BroadcastReceiver receiver){
		  IntentFilter filter = new IntentFilter();
		  filter.addAction(M2MConstants.DEVICE_BROADCAST_FILTER);
		  // From Android 13 an export flag is accepted here; RECEIVER_NOT_EXPORTED limits delivery
		  // to broadcasts from this app.
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			  mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		  } else {
			  mContext.registerReceiver(receiver, filter);
		  }
		  receiverRegistered = true;
		}
	
	/**
	 * connectionLost is empty, so a lost connection is neither retried nor reported to listeners;
	 * only isConnected shows it.
	 */
	public class PushCallback implements MqttCallback {

		@Override
		public void connectionLost(Throwable cause) {
			
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
			LogDG.d(TAG, "发布消息成功的回调" + token.isComplete());
		}

		/**
		 * The topic name stands in for the device id when forwarding the raw payload; then any
		 * JSON with "ablity" "open" is reported as open success for operat_id, and a payload that
		 * is not JSON throws out of this callback.
		 */
		@Override
		public void messageArrived(String topicName, MqttMessage message)
				throws Exception {
			LogDG.d(TAG, "接收消息==" + new String(message.getPayload()));
			
			for(JYYLWifiDeviceListener call :callbackList){
				if(call instanceof JYYLWifiDeviceListener){
					call.didReciveMessage(topicName, message.toString());
				}
			}
			JSONObject resultString = new JSONObject(message.toString());
			if(!resultString.isNull("ablity")){
				if(resultString.getString("ablity").equals("open")){
					for(JYYLWifiDeviceListener call :callbackList){
						if(call instanceof JYYLWifiDeviceListener){
							call.didControlOpenSuccess(operat_id);
						}
					}
					return ;
				}
			}
			
		}
	}

	
	
}
