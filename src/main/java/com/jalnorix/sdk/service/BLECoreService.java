/*
 * Runs as a sticky Android service that keeps a periodic Bluetooth LE scan going for
 * access-control devices. On Android M and later, when the induction setting is on, it also
 * advertises a connectable beacon and hosts a GATT server that answers a remote device's write
 * with an open or a binding reply. A 500 ms Timer drives the scan cycle. Each scan result is
 * unpacked by BLEDeviceEpd and, if its id is in the bound list userBLEDeviceList, is recorded in
 * the nearby list arondBLEDeviceList; the timer ages nearby entries between scans and stops
 * scanning once the screen has been off long enough. Both lists, their SharedPreferences store and
 * the scan flags and counters are static, so the public static methods work on the same state, and
 * the synchronized ones share the class lock with the timer's list clear. Adapter on/off
 * broadcasts, ScreenListener and MessageListener callbacks start, stop, suspend and resume
 * scanning and advertising.
 */
package com.jalnorix.sdk.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.Vibrator;

import com.jalnorix.bluetooth.BLEDeviceEpd;
import com.jalnorix.bluetooth.JYBLEDevice;
import com.jalnorix.bluetooth.LiteBluetooth;
import com.jalnorix.bluetooth.SDKUitls;
import com.jalnorix.bluetooth.scan.OldBLEPeriodScanCallback;
import com.jalnorix.bluetooth.scan.PeriodScanCallback;
import com.jalnorix.sdk.JYYLSDKDevelop;
import com.jalnorix.sdk.JYYLSDKTools;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.Notifier;
import com.jalnorix.smartlock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 蓝牙核心服务类
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLECoreService extends Service implements
		ScreenListener.ScreenStateListener, MessageListener.MessageReciveListener {
	private final static String TAG = "BLECoreService";

	// 启动BLE服务的常量
	private final static String SERVICE_NAME = "com.jalnorix.sdk.service.BLECoreService";
	/**
	 * With the timer firing every 500 ms, the scan loop waits for the counter to exceed 16, so a
	 * new scan starts on the 18th idle tick, about 9 s after the previous scan ended.
	 */
	private final static int BLESEACH_PEROID = 16;// 搜索间隔周期，单位为500毫秒调度次数
	/**
	 * The timer trips screen-off handling when its counter exceeds 30, that is on the 32nd tick
	 * after onScreenOff, about 16 s. The newer scan callback also passes this value to
	 * BLEDeviceBroadcastUnpack.
	 */
	private final static int SCREENOFF_WAITTIME = 30;// 屏幕关闭蓝牙搜索等待时间，单位为500毫秒调度次数，等待到后复位功耗

	/** 手机蓝牙是否打开 */
	private static boolean BTisEnable = false;

	// 蓝牙管理器及适配器
	private static LiteBluetooth btInstants;

	/**
	 * Entries are the same objects as those in userBLEDeviceList or passed to
	 * addnewaroundBLEDevice, not copies, so field changes made through either list show in both.
	 * Each entry carries a search count from 0 to 2 that drives ageing.
	 */
	private static List<JYBLEDevice> arondBLEDeviceList; // 已登录蓝牙门禁用户在附近的门禁设备列表（蓝牙门禁在本地开门的设备）
	private static List<JYBLEDevice> userBLEDeviceList; // 已登录用户绑定的门禁设备列表

	/**
	 * Read by the timer: while true, the idle counter does not advance. Set true when a period
	 * scan starts successfully, and false by onScanTimeout or by a stopScanBLEDevice that finds a
	 * callback.
	 */
	private static boolean mScanning = false; // 是否正在搜索设备
	/**
	 * Cleared by SuspendScanBLEDevice and set again by exitSuspendScanBLEDevice; while false the
	 * timer does nothing, including the screen-off countdown.
	 */
	private static boolean isEnableScan = true;

	/**
	 * Only the latest callback is kept: each startPeriodScanBLEDevice call replaces it, and
	 * stopScanBLEDevice stops the one held here.
	 */
	private static PeriodScanCallback BLEDeviceScanCallback = null;
	private static OldBLEPeriodScanCallback oldBLEDeviceScanCallback = null; // 使用低版本扫描回掉
	private static int BLESEARCH_CNT = 0; // BLE设备搜索间隔计数器
	private static int SCREENOFF_TIME_CNT = 0; // 屏幕关闭超时计数器
	private Vibrator vibrator; // 手机震动

	/**
	 * While false, setaroundBLEDevice ignores every scan result and the timer counts toward the
	 * screen-off timeout.
	 */
	private static boolean screenIson = true;// 手机屏幕状态

	/**
	 * Created lazily by whichever method first needs it. Keys are device ids, and each value is a
	 * string set of tag,value entries written by setDeviceInfotosharedPrefs or updateUserBLEDevice
	 * and parsed back by updateBLEDeviceList.
	 */
	private static SharedPreferences bledevicetempsharePerfs; // 蓝牙门禁设备临时用户设置数据

	/**
	 * Checked at startup and when the adapter turns on, to decide whether startScanBLEDevice runs.
	 */
	static public boolean isAutoScan = true; // 设置是否自动扫描BLE

	static public boolean isstartIbecon = false; // 蓝牙IBECON协议数据是否发送

	/**
	 * Guards the shared startup block in onCreate and onStartCommand so it runs once per instance;
	 * onDestroy clears it.
	 */
	private boolean is_run = false;
	/**
	 * Created in BluetoothManagerInit with one sound loaded; onResponseToClient plays sample id 1
	 * when the phone is too far away.
	 */
	private SoundPool soundPool = null;
	/**
	 * Supplies the induction setting, the user id and the distance threshold; it stays null until
	 * startup creates it, and the state receiver and the GATT path both read it.
	 */
	private JYYLSDKDevelop SDKDevelop;

	/**
	 * Set by the timer when the screen-off countdown expires. While it is set the timer skips its
	 * whole body, and only onScreenOn or the adapter turning on clears it.
	 */
	private boolean screen_off_outtime = false;
	/**
	 * Non-null means the 500 ms scan loop is installed. startScanBLEDevice uses this as its guard,
	 * and closeScanBLEDevice nulls it so the loop can be installed again.
	 */
	private Timer ScanTimer = null;
	private TimerTask ScanTaskTimer = null;

	/**
	 * Set when the screen-off timeout stops scanning; RestartScanBLEDevice consumes it once.
	 */
	private boolean is_allow_restart = false;
	private ScreenListener screenListener;
	private MessageListener messageListener;
	/**
	 * Used as the manufacturer id of the advertisement built by createIBeaconAdvertiseData.
	 */
	private static final short ADV_OPENLOCK = (short) 8449; // 开锁
	/**
	 * Obtained in BluetoothManagerInit or startGATTServer; initServices opens the GATT server
	 * through it, so it must be set before initServices runs.
	 */
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Non-null means advertising was started before; startGATTServer then takes its restart path,
	 * and stopGATTServer stops it.
	 */
	private BluetoothLeAdvertiser bluetoothLeAdvertiser;
	private AdvertiseSettings settings;
	private AdvertiseData scanResponseData;

	private AdvertiseCallback advcallback;
	/**
	 * Opened by initServices, which first closes any earlier instance; every callback below
	 * answers through it.
	 */
	private BluetoothGattServer bluetoothGattServer;
	/**
	 * Notify characteristic whose value onResponseToClient sets to the 20-byte reply before
	 * notifying; onCharacteristicReadRequest returns that value.
	 */
	private BluetoothGattCharacteristic characteristicRead;

	private BluetoothGattService SmartLockBleservice;

	/**
	 * Registered only from BluetoothManagerInit, on the path that first obtains the manager, and
	 * only for adapter state transitions.
	 */
	private void regiserBluetoothBroadcastReciver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		this.registerReceiver(BLEstateReceiver, filter);
	}

	/**
	 * Called from onDestroy. The receiver is registered only when BluetoothManagerInit managed to
	 * obtain a BluetoothManager.
	 */
	private void unregiserBluetoothBroadcastReciver() {
		if (BLEstateReceiver != null) {
			this.unregisterReceiver(BLEstateReceiver);
		}
	}

	/**
	 * Stops advertising and closes the server but leaves both references set, so a later
	 * startGATTServer sees a non-null advertiser and takes its restart path.
	 */
	private void stopGATTServer() {
		if (null != bluetoothLeAdvertiser) {

			bluetoothLeAdvertiser.stopAdvertising(advcallback);
		}
		if (null != bluetoothGattServer) {
			bluetoothGattServer.close();
		}

	}

	/**
	 * Returns 0 when advertising started, 1 with no BluetoothManager, 2 with no adapter, and 3
	 * with no advertiser or an API below M. Every outcome except code 1, and code 2 when a manager
	 * already existed, is also broadcast as START_IBEACON_RESULT, with 0 for success, 1 for no
	 * advertiser or an old API, and 2 for no adapter.
	 */
	@SuppressLint("InlinedApi")
	private int startGATTServer(String LOGINUSERID) {
		int result = 0;
		// Connectable so a remote central can open the GATT server built in initServices;
		// low-latency mode at high power favours quick discovery.
		settings = new AdvertiseSettings.Builder().setConnectable(true)
				.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
				.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
				.build();
		// The scan response carries the service UUID and transmit power, while the main
		// advertisement carries only the manufacturer data.
		scanResponseData = new AdvertiseData.Builder()
				.addServiceUuid(new ParcelUuid(SDKUitls.UUID_SERVER))
				.setIncludeTxPowerLevel(true).build();

		// The outcome is only logged, so the broadcast result sent below reflects whether
		// startAdvertising was called, not whether it succeeded.
		advcallback = new AdvertiseCallback() {
			@Override
			public void onStartSuccess(AdvertiseSettings settingsInEffect) {
				LogDG.d("BLECoreService", "BLE advertisement added successfully");
			}

			@Override
			public void onStartFailure(int errorCode) {
				LogDG.e("BLECoreService", "Failed to add BLE advertisement, reason: " + errorCode);
			}
		};
		// An advertiser exists from an earlier start: stop it, fetch a fresh advertiser from the
		// stored adapter, advertise again and rebuild the GATT server.
		if (null != bluetoothLeAdvertiser) {

			bluetoothLeAdvertiser.stopAdvertising(advcallback);
			bluetoothLeAdvertiser = null;
			bluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
			if (null != bluetoothLeAdvertiser) {
				bluetoothLeAdvertiser.startAdvertising(settings, createIBeaconAdvertiseData(ADV_OPENLOCK), scanResponseData,
						advcallback);
				initServices();
				SendServiceBroadCaster(BLEServiceConstants.START_IBEACON_RESULT, 0);
				result = 0;
			} else {
				SendServiceBroadCaster(BLEServiceConstants.START_IBEACON_RESULT, 1);
				result = 3;
			}
		} else {
			// First use: acquire the manager and adapter here. LE advertising is attempted only on
			// API M and above.
			if (mBluetoothManager == null) {
				mBluetoothManager = (BluetoothManager) this.getSystemService(BLUETOOTH_SERVICE);
				if (mBluetoothManager == null) {
					LogDG.e("BLECoreService", "Unable to initialize BluetoothManager.");
					result = 1;
				} else {
					mBluetoothAdapter = mBluetoothManager.getAdapter();
					if (mBluetoothAdapter == null) {
						LogDG.e("BLECoreService", "Unable to obtain a BluetoothAdapter.");
						SendServiceBroadCaster(BLEServiceConstants.START_IBEACON_RESULT, 2);
						result = 2;
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							bluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
							if (null != bluetoothLeAdvertiser) {
								bluetoothLeAdvertiser.startAdvertising(settings, createIBeaconAdvertiseData(ADV_OPENLOCK),
										scanResponseData,
										advcallback);
								SendServiceBroadCaster(BLEServiceConstants.START_IBEACON_RESULT, 0);
								result = 0;
							} else {
								SendServiceBroadCaster(BLEServiceConstants.START_IBEACON_RESULT, 1);
								result = 3;
							}
						} else {
							SendServiceBroadCaster(BLEServiceConstants.START_IBEACON_RESULT, 1);
							result = 3;
						}
					}
				}
			} else {
				// The manager is already set, normally by BluetoothManagerInit, which keeps its
				// adapter in a local variable, so the adapter field is fetched here.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					mBluetoothAdapter = mBluetoothManager.getAdapter();
					if (mBluetoothAdapter == null) {
						LogDG.e("BLECoreService", "Unable to obtain a BluetoothAdapter.");
						result = 2;
					} else {
						bluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
						if (null != bluetoothLeAdvertiser) {
							bluetoothLeAdvertiser.startAdvertising(settings, createIBeaconAdvertiseData(ADV_OPENLOCK),
									scanResponseData, advcallback);
							// The GATT server is rebuilt only when the advertiser was obtained and
							// advertising was requested.
							initServices();
							SendServiceBroadCaster(BLEServiceConstants.START_IBEACON_RESULT, 0);
							result = 0;
						} else {
							SendServiceBroadCaster(BLEServiceConstants.START_IBEACON_RESULT, 1);
							result = 3;
						}
					}
				} else {
					SendServiceBroadCaster(BLEServiceConstants.START_IBEACON_RESULT, 1);
					result = 3;
				}
			}
		}

		return result;
	}

	/**
	 * Builds an advertisement whose only content is one manufacturer-specific record. cmdflag
	 * becomes the manufacturer id and the fixed five bytes become its payload; no name or service
	 * UUID is added here.
	 */
	public static AdvertiseData createIBeaconAdvertiseData(short cmdflag) {
		byte[] FLAG_BUFFER = { 0x25, (byte) 0x46, (byte) 0x78, (byte) 0x35,
				0x39 };
		byte[] manufacturerData = new byte[5];
		System.arraycopy(FLAG_BUFFER, 0, manufacturerData, 0, 5);

		AdvertiseData.Builder builder = new AdvertiseData.Builder();
		builder.addManufacturerData(cmdflag, manufacturerData);
		AdvertiseData adv = builder.build();
		return adv;
	}

	/**
	 * Replaces any running GATT server with a new one holding a single primary service. The
	 * service has a write characteristic that the remote side writes requests to, and a notify
	 * characteristic with one descriptor that carries the replies.
	 */
	private void initServices() {
		if (null != bluetoothGattServer) {
			bluetoothGattServer.close();
		}
		// Needs mBluetoothManager to be non-null; every startGATTServer path that reaches
		// initServices has set it.
		bluetoothGattServer = mBluetoothManager.openGattServer(this,
				bluetoothGattServerCallback);

		SmartLockBleservice = new BluetoothGattService(SDKUitls.UUID_SERVER,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		
		BluetoothGattCharacteristic characteristicWrite = new BluetoothGattCharacteristic(
				SDKUitls.UUID_CHARWRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

		SmartLockBleservice.addCharacteristic(characteristicWrite);
		characteristicRead = new BluetoothGattCharacteristic(
				SDKUitls.UUID_CHARREAD,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(
				SDKUitls.UUID_DESCRIPTOR,
				BluetoothGattDescriptor.PERMISSION_WRITE);
		characteristicRead.addDescriptor(descriptor);
		SmartLockBleservice.addCharacteristic(characteristicRead);
		bluetoothGattServer.addService(SmartLockBleservice);
		LogDG.e(TAG, "2. initServices ok");
	}
	
	
	
	/**
	 * Handles only ACTION_STATE_CHANGED. SDKDevelop must already exist when a transition arrives,
	 * because both the off and the on branch read it.
	 */
	private BroadcastReceiver BLEstateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			final String action = intent.getAction();

			switch (action) {
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				final int blueState = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, 0);
				LogDG.i(TAG, "BT State broadcaster id" + blueState);
				switch (blueState) {
				case BluetoothAdapter.STATE_TURNING_OFF:
					BTisEnable = false;
					
					// Advertising and the GATT server are torn down only when the induction
					// setting is on, matching when they are started.
					if (SDKDevelop.getInductionState()) 
						stopGATTServer();						
					
                     // Also cancels the scan timer, so scanning after Bluetooth returns depends on
                     // the STATE_ON branch installing it again.
                     closeScanBLEDevice();
                     
					LogDG.d(TAG, "onReceive--------"
							+ "-STATE_TURNING_OFF");
					break;
				case BluetoothAdapter.STATE_ON:
					
					BTisEnable = true;
					
					// The screen is assumed on and the timeout state cleared, so the new timer
					// begins cycling at once instead of staying idle from an earlier screen-off
					// timeout.
					screen_off_outtime = false;
                    SCREENOFF_TIME_CNT = 0;
                    screenIson = true;
                    // startScanBLEDevice does nothing while a timer is installed;
                    // closeScanBLEDevice in the turning-off branch has removed it.
                    if (isAutoScan)
                       startScanBLEDevice();
                    if (SDKDevelop.getInductionState()) {
                    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    		startGATTServer(SDKDevelop.getuserId());
                    	}    						
        				
        			}    					
					LogDG.d(TAG, "onReceive--------"
							+ "-STATE_ON");
					break;
				case BluetoothAdapter.STATE_CONNECTED:
					LogDG.d(TAG, "onReceive--------"
							+ "-STATE_CONNECTED");
					break;
				case BluetoothAdapter.STATE_DISCONNECTED:
					LogDG.d(TAG, "onReceive--------"
							+ "-STATE_DISCONNECTED");
					break;
				
				}
				break;
			}

		}
	};

	/**
	 * Connection changes, service registration, notification delivery and execute-write are only
	 * logged; only read and write requests are answered.
	 */
	private BluetoothGattServerCallback bluetoothGattServerCallback = new BluetoothGattServerCallback() {

		@Override
		public void onConnectionStateChange(final BluetoothDevice device,
				final int status, int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				LogDG.d(TAG, "onConnectionStateChange:status ---> success");
			} else {
				LogDG.d(TAG, "onConnectionStateChange:status ---> failed");
			}
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				LogDG.d(TAG, "onConnectionStateChange ---> disconnected");
			} else if (newState == BluetoothProfile.STATE_CONNECTED){
				LogDG.d(TAG, "onConnectionStateChange ---> connected");
			}
			LogDG.d(TAG, "onConnectionStateChange status=" + status + "->"
							+ newState);

		}

		@Override
		public void onServiceAdded(int status, BluetoothGattService service) {
			LogDG.e(TAG, String.format("onServiceAdded：status = %s", status));
		}

		// Answers with the characteristic's whole current value and passes the requested offset
		// back unchanged; for characteristicRead that value is the last reply set in
		// onResponseToClient.
		@Override
		public void onCharacteristicReadRequest(BluetoothDevice device,
				int requestId, int offset,
				BluetoothGattCharacteristic characteristic) {
			LogDG.e(TAG, String.format("onCharacteristicReadRequest：device name = %s, address = %s",
					device.getName(), device.getAddress()));
			LogDG.e(TAG, String.format("onCharacteristicReadRequest：requestId = %s, offset = %s",
					requestId, offset));
			bluetoothGattServer.sendResponse(device, requestId,
					BluetoothGatt.GATT_SUCCESS, offset,
					characteristic.getValue());
		}

		// Acknowledges with GATT_SUCCESS and echoes the written bytes whether or not
		// responseNeeded is set, then hands the payload to onResponseToClient, which may notify on
		// characteristicRead. The written value is not stored on the characteristic.
		@Override
		public void onCharacteristicWriteRequest(BluetoothDevice device,
				int requestId, BluetoothGattCharacteristic characteristic,
				boolean preparedWrite, boolean responseNeeded, int offset,
				byte[] requestBytes) {
			LogDG.e(TAG, String.format("3.onCharacteristicWriteRequest：device name = %s, address = %s",
					device.getName(), device.getAddress()));
			LogDG.e(TAG,String.format("3.onCharacteristicWriteRequest：requestId = %s, preparedWrite=%s, responseNeeded=%s, offset=%s, value=%s",
					requestId, preparedWrite, responseNeeded, offset, JYYLSDKTools.toHexString(requestBytes)));

			bluetoothGattServer.sendResponse(device, requestId,
					BluetoothGatt.GATT_SUCCESS, offset, requestBytes);
			onResponseToClient(requestBytes, device, requestId, characteristic);
			
			
		}

		// Acknowledges and echoes the value without storing it on the descriptor; no subscription
		// state is kept, because replies are notified to whichever device wrote the request.
		@Override
		public void onDescriptorWriteRequest(BluetoothDevice device,
				int requestId, BluetoothGattDescriptor descriptor,
				boolean preparedWrite, boolean responseNeeded, int offset,
				byte[] value) {
			LogDG.e(TAG, String.format("2.onDescriptorWriteRequest：device name = %s, address = %s",
					device.getName(), device.getAddress()));
			LogDG.e(TAG,
					String.format(
							"2.onDescriptorWriteRequest：requestId = %s, preparedWrite = %s, responseNeeded = %s, offset = %s, value = %s,",
							requestId, preparedWrite, responseNeeded, offset, JYYLSDKTools.toHexString(value)));
			bluetoothGattServer.sendResponse(device, requestId,
					BluetoothGatt.GATT_SUCCESS, offset, value);
		}

		// Replies with success and no value, since descriptor contents are never stored here.
		@Override
		public void onDescriptorReadRequest(BluetoothDevice device,
				int requestId, int offset, BluetoothGattDescriptor descriptor) {
			LogDG.e(TAG, String.format("onDescriptorReadRequest：device name = %s, address = %s",
					device.getName(), device.getAddress()));
			LogDG.e(TAG, String.format("onDescriptorReadRequest：requestId = %s", requestId));
			bluetoothGattServer.sendResponse(device, requestId,
					BluetoothGatt.GATT_SUCCESS, offset, null);
		}

		@Override
		public void onNotificationSent(BluetoothDevice device, int status) {
			LogDG.e(TAG, String.format("5.onNotificationSent：device name = %s, address = %s",
					device.getName(), device.getAddress()));
			LogDG.e(TAG, String.format("5.onNotificationSent：status = %s", status));
		}

		@Override
		public void onExecuteWrite(BluetoothDevice device, int requestId,
				boolean execute) {
			LogDG.e(TAG, String.format("onExecuteWrite：requestId = %s", requestId));
		}
	};

	/**
	 * Parses space-separated hex tokens, one byte each; for example "FE 10 0A" gives 0xFE, 0x10,
	 * 0x0A. A token above FF keeps only its low eight bits through the cast. An empty input or a
	 * double space yields an empty token, on which Integer.parseInt throws NumberFormatException.
	 */
	private byte[] HexStringToHexByte(String strValue) {
		String[] strdata = strValue.trim().split(" ");
		byte[] srtbyte = new byte[strdata.length];
		for (int i = 0; i < strdata.length; i++) {
			srtbyte[i] = (byte) (Integer.parseInt(strdata[i], 16));
		}
		return srtbyte;
	}

	/**
	 * Handles a 20-byte request from the remote device. It checks three header bytes, derives a
	 * distance figure from byte 17 and rebuilds a device id from eleven payload bytes. When the
	 * phone is close enough, it replies with an open packet or a binding packet depending on
	 * whether the bound device is valid. Other lengths and headers get no reply.
	 */
	private void onResponseToClient(byte[] reqeustBytes, final BluetoothDevice device, int requestId,
			BluetoothGattCharacteristic characteristic) {

		LogDG.i(TAG, "4.收到:" + JYYLSDKTools.BTbytesToHexString(reqeustBytes));

		// The logged-in user id, converted by JYYLSDKTools, goes into every reply packet.
		byte convertByte[] = JYYLSDKTools.userIdtoBytes(SDKDevelop.getuserId());
		String bleuserId = JYYLSDKTools.BTbytesToHexString(convertByte);
		// Every reply is 20 bytes. A shorter packed reply leaves trailing zeros, and one longer
		// than 20 makes System.arraycopy throw IndexOutOfBoundsException.
		byte[] SendDataBuffer = new byte[20];
		byte[] idByte = new byte[11];

		if (reqeustBytes.length == 20) {
			// Formatting a byte as "0x%02X" and comparing strings tests (b & 0xFF) against the
			// value: here 0xFE at index 0, 0x10 at index 1 and 0x10 at index 4.
			if (String.format("0x%02X", reqeustBytes[0]).equals("0xFE")) {
				if (String.format("0x%02X", reqeustBytes[1]).equals("0x10")) {
					if (String.format("0x%02X", reqeustBytes[4]).equals("0x10")) {
						// Byte 17 is read unsigned and subtracted from 120; for example 0x46 (70)
						// gives 50. The reply path needs getDistanceValue() to be at least this
						// figure, so a smaller result passes more easily.
						int rssi = 120 - (0xFF & reqeustBytes[17]);
						LogDG.i(TAG, "RSSI:" + rssi + ";" + SDKDevelop.getDistanceValue());
						// Bytes 5 through 15 form the id text passed to byteArrayToStr.
						for (int i = 0; i < 11; i++)
						idByte[i] = reqeustBytes[i + 5];
						String userStrId = JYYLSDKTools.byteArrayToStr(idByte);
						String FLAG = "";
						LogDG.i(TAG, userStrId);
						// Bytes 7 and 8, which lie inside that id, choose the lock-type prefix;
						// any other pair leaves FLAG empty.
						if (String.format("0x%02X", reqeustBytes[7]).equals("0x30")
								&& String.format("0x%02X", reqeustBytes[8]).equals("0x31")) {
							FLAG = "BA";// 蓝牙地址锁
						} else if (String.format("0x%02X", reqeustBytes[7]).equals("0x30")
								&& String.format("0x%02X", reqeustBytes[8]).equals("0x32")) {
							FLAG = "BR"; // 蓝牙遥控锁
						}
						byte[] databuffer;
						// An id without ';' is dropped with no reply. With two or more parts only
						// the first two are kept, and the prefix goes after the semicolon: parts
						// "X" and "Y" with prefix "BA" become "X;BAY", which must equal a device
						// id in userBLEDeviceList.
						String[] idbuffer = userStrId.split(";");
						if (idbuffer.length >= 2) {
							userStrId = idbuffer[0] + ";" + FLAG + idbuffer[1];
							// When the phone is too far, the else branch notifies, plays the sound
							// and vibrates, then still sends a binding packet.
							if (SDKDevelop.getDistanceValue() >= rssi) {

								JYBLEDevice userdevice = getDeviceinfo(userStrId);
								if (userdevice != null) {
									// Status codes 0 and 3 from judgeIsInvalid lead to an open
									// packet; any other code gets a binding packet instead.
									int DeviceStatus = JYYLSDKTools.judgeIsInvalid(
											userdevice.getstatus(),
											userdevice.getuserpermisson(),
											userdevice.getstarttime(),
											userdevice.getendtime());

									if (DeviceStatus == 0
											|| DeviceStatus == 3) {

										// PackOpenbuf must return space-separated hex text, the
										// format HexStringToHexByte parses.
										databuffer = HexStringToHexByte(
												BLEDeviceEpd.PackOpenbuf("00", bleuserId));
										if (databuffer.length > 0) {
											LogDG.d(TAG, "send data length："
													+ databuffer.length);
											System.arraycopy(databuffer, 0,
													SendDataBuffer, 0, databuffer.length);
											characteristicRead.setValue(SendDataBuffer);
											bluetoothGattServer.notifyCharacteristicChanged(device,
													characteristicRead, false);
											Notifier mNotifier = new Notifier(this);
											mNotifier.notify("感应开门提示",
													"[" + userdevice.getdevicename()
															+ "]开锁成功!",
													"[智灵开门]");
										}
									} else {
										// 门禁权限不存在
										databuffer = HexStringToHexByte(
												BLEDeviceEpd.Packbindingbuf(bleuserId));

										if (databuffer.length > 0) {
											LogDG.d(TAG, "send data length："
													+ databuffer.length);
											System.arraycopy(databuffer, 0, SendDataBuffer,
													0, databuffer.length);
											characteristicRead.setValue(SendDataBuffer);
											bluetoothGattServer.notifyCharacteristicChanged(device,
													characteristicRead, false);
											Notifier mNotifier = new Notifier(this);
											mNotifier.notify("感应开门提示",
													"[" + userdevice.getdevicename()
															+ "]您还无此门禁的开门权限!",
													"[智灵开门]");
										}

									}
								} else {
									// 门禁列表不存在
									databuffer = HexStringToHexByte(BLEDeviceEpd.Packbindingbuf(bleuserId));
									if (databuffer.length > 0) {
										LogDG.d(TAG, "send data length："
												+ databuffer.length);
										System.arraycopy(databuffer, 0, SendDataBuffer, 0,
												databuffer.length);
										characteristicRead.setValue(SendDataBuffer);
										bluetoothGattServer.notifyCharacteristicChanged(device,
												characteristicRead, false);
										Notifier mNotifier = new Notifier(this);
										mNotifier.notify("感应开门提示", "您还无此门禁的开门权限!",
												"[智灵开门]");
									}
								}

							} else {
								Notifier mNotifier = new Notifier(this);
								mNotifier.notify("感应开门提示",
										"有人按门铃,手机距离门禁机过远!",
										"[智灵开门]");
								// 播放声音以及震动手机
								soundPool.play(
										1, // 播放的声音资源
										1.0f, // 左声道音量
										1.0f, // 右声道音量
										0, // 优先级，0最低
										2, // 重复次数，-1表示无限重复
										1.0f); // 回放速度，0.5-2.0之间。1为正常速度
								// Vibrates for 300 ms, alongside the sound set to repeat twice,
								// which makes three plays, before the binding reply is sent.
								vibrator.vibrate(300);
								databuffer = HexStringToHexByte(BLEDeviceEpd.Packbindingbuf(bleuserId));
								if (databuffer.length > 0) {
									LogDG.d(TAG, "send data length："
											+ databuffer.length);
									System.arraycopy(databuffer, 0, SendDataBuffer, 0,
											databuffer.length);
									characteristicRead.setValue(SendDataBuffer);
									bluetoothGattServer.notifyCharacteristicChanged(device,
											characteristicRead, false);
								}
							}
						}
					}
				}
			}
		}
	}

	
	
	
	/**
	 * Returns false only when no manager or adapter can be obtained, and then leaves vibrator and
	 * soundPool unset. A disabled adapter still returns true, with BTisEnable false.
	 */
	@SuppressLint("InlinedApi")
	private boolean BluetoothManagerInit() {
		LogDG.d(TAG, "BluetoothManager device initialize...");
		// This local shadows the field of the same name, so the field is not set here;
		// startGATTServer fetches it on its own.
		BluetoothAdapter mBluetoothAdapter;
		// For API level 18 and above, get a reference to BluetoothAdapter
		// through
		// BluetoothManager.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) this
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				LogDG.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
			// Registration happens only on the path that first obtains the manager, so a repeated
			// call does not register the receiver twice.
			regiserBluetoothBroadcastReciver();
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {

				LogDG.e(TAG, "Unable to obtain a BluetoothAdapter.");
				return false;
			}
			if (!mBluetoothAdapter.isEnabled()) {// 如果手机蓝牙没打开
				BTisEnable = false;
				LogDG.e(TAG, "BlueAdapter is'nt open");
			} else {// 蓝牙已打开
				BTisEnable = true;
			}

		} else {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				LogDG.e(TAG, "Unable to obtain a BluetoothAdapter.");

				return false;
			}
			if (!mBluetoothAdapter.isEnabled()) {// 如果手机蓝牙没打开
				LogDG.e(TAG, "BlueAdapter is'nt open");
				BTisEnable = false;
			} else {// 蓝牙已打开
				BTisEnable = true;
			}

		}
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (soundPool == null) {
			// Up to 10 streams on the system stream; the single sound is loaded once and played
			// from onResponseToClient.
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			soundPool.load(this, R.raw.sharkvioce1, 1); // 第2个参数为资源文件，第3个为优先级
		}

		return true;
	}

	/**
	 * Android calls onCreate first on the same instance, and onCreate sets is_run, so this startup
	 * block normally does nothing and the method just returns START_STICKY, asking the system to
	 * recreate the service if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!is_run) {
			is_run = true;
			LogDG.e(TAG, "启动了BLESERVICE............");
			if (!BluetoothManagerInit())
				return START_STICKY;

			btInstants = new LiteBluetooth(this,
					UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
			init_ListenerAndReciver();
			updateBLEDeviceList();
			SDKDevelop = new JYYLSDKDevelop(this);
			if (BTisEnable) {
				if (isAutoScan)
					startScanBLEDevice();
				if (SDKDevelop.getInductionState()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						startGATTServer(SDKDevelop.getuserId());
					}
										
				}
					
			}
		}
		return START_STICKY;
	}

	/**
	 * Creates and starts each listener only once; this service receives their callbacks through
	 * the ScreenStateListener and MessageReciveListener interfaces.
	 */
	private void init_ListenerAndReciver() {
		if (screenListener == null) {
			screenListener = new ScreenListener(this);
			screenListener.begin(this);
		}
		if (messageListener == null) {
			messageListener = new MessageListener(this);
			messageListener.begin(this);
		}
	}

	/**
	 * Binding is not supported; other components control the service through the listener
	 * callbacks, the public static methods and start or stop intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Startup runs in this order: Bluetooth setup, then LiteBluetooth and SDKDevelop, then the
	 * listeners, and, with an enabled adapter, the scan loop and advertising when induction is on
	 * and the API is M or later. updateBLEDeviceList runs even when Bluetooth setup fails, so the
	 * bound list is always loaded from storage.
	 */
	@Override
	public void onCreate() {

		if (!is_run) {
			is_run = true;
			LogDG.e(TAG, "启动了BLESERVICE............");
			if (BluetoothManagerInit()) {
				// LiteBluetooth has to exist before any scan starts, because the scan and stop
				// methods use btInstants.
				btInstants = new LiteBluetooth(this,
						UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
				// Created before the listeners and any scan because the state receiver and
				// startGATTServer read it.
				SDKDevelop = new JYYLSDKDevelop(this);
				init_ListenerAndReciver();
				if (BTisEnable) {
					if (isAutoScan)
						startScanBLEDevice();
					if (SDKDevelop.getInductionState()) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							startGATTServer(SDKDevelop.getuserId());
						}										
					}
				}
			}
			updateBLEDeviceList();
		}
		super.onCreate();
	}

	/**
	 * 删除特定设备
	 * 
	 * @param context
	 * @param deviceId
	 *            要删除的设备ID
	 */
	public static synchronized void removeBLEDevice(Context context,
			String deviceId) {
		LogDG.d(TAG, "remove wifi device id："
				+ deviceId);
		if (bledevicetempsharePerfs == null)
			bledevicetempsharePerfs = context
					.getSharedPreferences(
							"jyylsdkcommeshareperfsbledevicetemp",
							0);

		// Removes the first match from the bound list along with its stored entry, then the first
		// match from the nearby list. Breaking right after remove avoids the
		// ConcurrentModificationException the for-each iterator would throw on its next step. Both
		// lists must be non-null, and a device missing from the bound list keeps its stored entry.
		for (JYBLEDevice userdevice : userBLEDeviceList) {
			if (userdevice.getdeviceId().equals(deviceId)) {
				userBLEDeviceList.remove(userdevice);
				SharedPreferences.Editor editor1 = bledevicetempsharePerfs.edit();
				editor1.remove(deviceId);
				editor1.commit();
				LogDG.d(TAG, "already remove device id："
						+ deviceId);
				break;
			}
		}
		for (JYBLEDevice userdevice : arondBLEDeviceList) {
			if (userdevice.getdeviceId().equals(deviceId)) {
				arondBLEDeviceList.remove(userdevice);
				LogDG.d(TAG, "already remove device id："
						+ deviceId);
				break;
			}
		}

	}

	/**
	 * Stores one device under its id as a set of seven tagged entries, each tag joined to its
	 * value by a comma; bledevicetempsharePerfs must already exist. A Set keeps no order, so
	 * updateBLEDeviceList reads the entries back by tag.
	 */
	public static void setDeviceInfotosharedPrefs(JYBLEDevice BLEDevice) {
		Set<String> deviceset = new HashSet<String>();
		SharedPreferences.Editor editor1 = bledevicetempsharePerfs.edit();

		deviceset.add("$@!N$@!,"
				+ BLEDevice.getdevicename());
		deviceset.add("$@!ET$@!,"
				+ BLEDevice.getendtime());
		deviceset.add("$@!ST$@!,"
				+ BLEDevice.getstarttime());
		deviceset.add("$@!U$@!,"
				+ BLEDevice.getstatus());
		deviceset.add("$@!T$@!,"
				+ BLEDevice.getdeviceType());
		deviceset.add("$@!M$@!,"
				+ BLEDevice.getdeviceMac());
		deviceset.add("$@!P$@!,"
				+ BLEDevice.getuserpermisson());
		LogDG.e(TAG, "sharedPrefs device id:"
				+ BLEDevice.getdeviceId());
		editor1.putStringSet(BLEDevice.getdeviceId(), deviceset);
		editor1.commit();
	}

	/**
	 * 更新特定设备信息
	 * 
	 * @param context
	 * @param BLEDevice
	 *            要更新或加入的设备
	 */

	public static synchronized void updateUserBLEDevice(Context context,
			JYBLEDevice BLEDevice) {
		// If the id is in the bound list, the entry there is updated in place, name, times, status
		// and permission are also copied onto any nearby entry with that id, and the result is
		// stored; the method then returns. Otherwise the argument itself is appended and stored.
		// For an existing device, type and MAC are never taken from the argument.
		Set<String> deviceset = new HashSet<String>();
		if (bledevicetempsharePerfs == null)
			bledevicetempsharePerfs = context
					.getSharedPreferences(
							"jyylsdkcommeshareperfsbledevicetemp",
							0);
		if (userBLEDeviceList == null)
			userBLEDeviceList = new ArrayList<JYBLEDevice>();
		if (arondBLEDeviceList == null)
			arondBLEDeviceList = new ArrayList<JYBLEDevice>();
		for (JYBLEDevice userdevice : userBLEDeviceList) {
			if (userdevice.getdeviceId().equals(BLEDevice.getdeviceId())) {
				// A nearby entry may be the same object as the bound one, in which case these
				// setters and the ones below write to one object twice.
				for (JYBLEDevice userdevice1 : arondBLEDeviceList) {
					if (userdevice1.getdeviceId().equals(
							BLEDevice.getdeviceId())) {
						userdevice1.setdevicename(BLEDevice
								.getdevicename());
						userdevice1.setstarttime(BLEDevice
								.getstarttime());
						userdevice1.setendtime(BLEDevice.getendtime());
						userdevice1.setstatus(BLEDevice.getstatus());
						userdevice1.setuserpermisson(BLEDevice
								.getuserpermisson());
					}
				}

				userdevice.setdevicename(BLEDevice.getdevicename());
				userdevice.setstarttime(BLEDevice.getstarttime());
				userdevice.setendtime(BLEDevice.getendtime());
				userdevice.setstatus(BLEDevice.getstatus());
				userdevice.setuserpermisson(BLEDevice
						.getuserpermisson());

				SharedPreferences.Editor editor2 = bledevicetempsharePerfs
						.edit();

				deviceset.add("$@!N$@!,"
						+ userdevice.getdevicename());
				deviceset.add("$@!ET$@!,"
						+ userdevice.getendtime());
				deviceset.add("$@!ST$@!,"
						+ userdevice.getstarttime());
				deviceset.add("$@!U$@!,"
						+ userdevice.getstatus());
				deviceset.add("$@!T$@!,"
						+ userdevice.getdeviceType());
				deviceset.add("$@!M$@!,"
						+ userdevice.getdeviceMac());
				deviceset.add("$@!P$@!,"
						+ userdevice.getuserpermisson());
				LogDG.e(TAG, "sharedPrefs device id:"
						+ userdevice.getdeviceId());
				editor2.putStringSet(userdevice.getdeviceId(), deviceset);
				editor2.commit();

				LogDG.d(TAG,
						"already update device info："
								+ BLEDevice.getdeviceId()
								+ "---> device name"
								+ BLEDevice.getdevicename());

				return;
			}

		}

		// A new device is kept by reference, so later changes to the caller's object show in the
		// list.
		userBLEDeviceList.add(BLEDevice);
		setDeviceInfotosharedPrefs(BLEDevice);

	}

	/**
	 * Linear search by exact id that returns the first match, or null when there is no match or no
	 * list; deviceId must be non-null.
	 */
	private JYBLEDevice getDeviceinfo(String deviceId) {
		if (userBLEDeviceList != null) {
			for (JYBLEDevice userdevice : userBLEDeviceList) {
				if (deviceId.equals(userdevice.getdeviceId())) {
					return userdevice;
				}
			}
		}
		return null;

	}

	/**
	 * 通过本地存储数据加载设备列表
	 */
	private void updateBLEDeviceList() {
		// Mode 0 used elsewhere and MODE_PRIVATE here are the same value, so every method opens
		// the same preferences file.
		if (bledevicetempsharePerfs == null)
			bledevicetempsharePerfs = this
					.getSharedPreferences(
							"jyylsdkcommeshareperfsbledevicetemp",
							Context.MODE_PRIVATE);
		JYBLEDevice userBLEDevice;
		if (userBLEDeviceList == null)
			userBLEDeviceList = new ArrayList<JYBLEDevice>();
		// Storage is read only while the list is empty, so once it has been loaded or supplied by
		// onLoadwDeviceList, stored changes are not read here again.
		if (userBLEDeviceList.size() == 0) {// 设备未加载
			LogDG.d(TAG, "update user ble device list");
			Map<String, ?> BLEDevicesharePerfsList = bledevicetempsharePerfs
					.getAll();
			String data[];
			for (String key : BLEDevicesharePerfsList.keySet()) {
				LogDG.i(TAG, key);

				Set<String> deviceset = new HashSet<String>();
				deviceset = bledevicetempsharePerfs.getStringSet(key, null);
				data = deviceset.toArray(new String[deviceset.size()]);
				userBLEDevice = new JYBLEDevice();
				for (int i = 0; i < data.length; i++) {
					LogDG.i(TAG, data[i]);
					// A limit of 2 splits only at the first comma, so a value may contain commas:
					// "$@!N$@!,Hall,East" gives the tag "$@!N$@!" and the name "Hall,East".
					// Entries without a comma are skipped, and unknown tags still reach
					// setdeviceId.
					String sqtdata[] = data[i].split(",", 2);
					if (sqtdata.length == 2) {
						if (sqtdata[0]
								.equals("$@!M$@!")) {// 设备MAC
							userBLEDevice.setdeviceMac(sqtdata[1]);
						} else if (sqtdata[0]
								.equals("$@!N$@!")) {
							LogDG.e(TAG, "DEVICE NAME" + sqtdata[1]);

							userBLEDevice.setdevicename(sqtdata[1]);
						} else if (sqtdata[0]
								.equals("$@!ET$@!"))
							userBLEDevice.setendtime(sqtdata[1]);
						else if (sqtdata[0]
								.equals("$@!ST$@!"))
							userBLEDevice.setstarttime(sqtdata[1]);
						else if (sqtdata[0]
								.equals("$@!U$@!"))
							userBLEDevice.setstatus(sqtdata[1]);
						else if (sqtdata[0]
								.equals("$@!T$@!"))
							userBLEDevice.setdeviceType(sqtdata[1]);
						else if (sqtdata[0]
								.equals("$@!P$@!"))
							userBLEDevice.setuserpermisson(sqtdata[1]);
						// The id comes from the preference key and is set for each well-formed
						// entry. A set with no well-formed entry leaves the device without an id,
						// yet it is still added.
						userBLEDevice.setdeviceId(key);
					}
				}
				userBLEDeviceList.add(userBLEDevice);
			}
		}
	}

	/**
	 * 加载成功完成用户BLE设备列表
	 * 
	 * @param list
	 */
	public void onLoadwDeviceList(List<JYBLEDevice> list) {
		// Afterwards userBLEDeviceList is the caller's own list object, not a copy; the previous
		// list object is emptied first.
		if (userBLEDeviceList != null)
			userBLEDeviceList.clear(); // 清除原有列表，更新辅助设备列表
		else
			userBLEDeviceList = new ArrayList<JYBLEDevice>();

		userBLEDeviceList = list;

	}

	/**
	 * 蓝牙刷新
	 */
	private static synchronized void Period_cleararoundBLEDevice() {
		if (arondBLEDeviceList == null)
			arondBLEDeviceList = new ArrayList<JYBLEDevice>();
		else {
			final List<JYBLEDevice> needdeleteBLEdevicelist = new ArrayList<JYBLEDevice>();

			// Ages the nearby list once per scan round: an entry at count 0 is removed and the
			// others drop by one. With the cap of 2 set by the add methods, a device last seen at
			// count 2 survives two rounds without sightings and is removed on the third;
			// Iterator.remove keeps removal legal during iteration.
			Iterator<JYBLEDevice> iterator = arondBLEDeviceList.iterator();
			while (iterator.hasNext()) {
				JYBLEDevice device = iterator.next();
				if (device.getSearchcnt() == 0) {
					iterator.remove();
				} else {
					device.setSearchcnt(
							device.getSearchcnt() - 1);
				}
			}
		}
	}

	/**
	 * 添加新附近蓝牙设备
	 * 
	 * @param BLEDevice
	 *            蓝牙设备
	 */
	public static synchronized void addnewaroundBLEDevice(JYBLEDevice BLEDevice) {
		if (arondBLEDeviceList == null)
			arondBLEDeviceList = new ArrayList<JYBLEDevice>();
		// A device already present only has its search count raised, up to 2. Otherwise the
		// argument object itself is added with count 1 and marked online, so the setters below
		// write its own values back onto it.
		for (JYBLEDevice deivce : arondBLEDeviceList) {
			if (deivce.getdeviceId().equals(BLEDevice.getdeviceId())) {
				if (deivce.getSearchcnt() < 2) {
					int cnt = deivce.getSearchcnt() + 1;
					deivce.setSearchcnt(cnt);
				}
				return;
			}
		}
		JYBLEDevice aroundDeivce = new JYBLEDevice();
		aroundDeivce = BLEDevice;
		aroundDeivce.setdevicename(BLEDevice.getdevicename());
		aroundDeivce.setdeviceMac(BLEDevice.getdeviceMac());
		aroundDeivce.setdeviceId(BLEDevice.getdeviceId());
		aroundDeivce.setSearchcnt(1);// 当前搜索次数
		aroundDeivce.setonLine(true);// 设置为在线
		arondBLEDeviceList.add(aroundDeivce);
		LogDG.e(TAG, "arondBLEDeviceList"
				+ aroundDeivce.getdeviceId() + aroundDeivce.getdevicename());
	}

	/**
	 * 
	 * 将扫描到的已绑定设备记录到附近设备列表
	 * 
	 * @param BLEDevice
	 *            蓝牙设备
	 */
	private static synchronized void setaroundBLEDevice(JYBLEDevice BLEDevice) {
		// Results are recorded only while the screen is on and only for ids in the bound list,
		// which must be non-null. A known nearby entry has its count raised up to 2. A new one is
		// the bound device object itself, given the scanned MAC and added with whatever search
		// count it already holds.
		if (screenIson) {
			if (arondBLEDeviceList == null)
				arondBLEDeviceList = new ArrayList<JYBLEDevice>();
			for (JYBLEDevice userDevice : userBLEDeviceList) {// 判断已登录设备是否在附近
				if (userDevice.getdeviceId().equals(BLEDevice.getdeviceId())) {

					for (JYBLEDevice deivce : arondBLEDeviceList) {
						if (deivce.getdeviceId().equals(BLEDevice.getdeviceId())) {
							if (deivce.getSearchcnt() < 2) {
								int cnt = deivce.getSearchcnt() + 1;
								deivce.setSearchcnt(cnt);

							}
							return;
						}
					}

					JYBLEDevice aroundDeivce = new JYBLEDevice();
					aroundDeivce = userDevice;
					aroundDeivce.setdevicename(userDevice.getdevicename());
					aroundDeivce.setdeviceMac(BLEDevice.getdeviceMac());
					aroundDeivce.setdeviceId(userDevice.getdeviceId());
					arondBLEDeviceList.add(aroundDeivce);
					LogDG.e(TAG, "arondBLEDeviceList"
							+ aroundDeivce.getdeviceId() + aroundDeivce.getdevicename());
					return;
				}
			}

		}

	}

	/**
	 * Starts one timed scan with a new callback that replaces the stored one: on Lollipop and
	 * later it handles both result styles, and earlier versions use the older callback. mScanning
	 * becomes true only if LiteBluetooth reports a successful start, and onScanTimeout clears it
	 * so the timer can count toward the next round.
	 */
	public static void startPeriodScanBLEDevice() {
		boolean Scanresult = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			BLEDeviceScanCallback = new PeriodScanCallback(6000) {
				@Override
				public void onScanResult(int callbackType, ScanResult result) {
					JYBLEDevice bleDevice = BLEDeviceEpd.BLEDeviceBroadcastUnpack(
							result.getDevice().getAddress(), result.getRssi(),
							result.getScanRecord().getBytes(), SCREENOFF_WAITTIME);
					if (bleDevice != null) {
						setaroundBLEDevice(bleDevice);

					}
				}

				@Override
				public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {

					JYBLEDevice bleDevice = BLEDeviceEpd.BLEDeviceBroadcastUnpack(device
							.getAddress(), rssi, scanRecord, SCREENOFF_WAITTIME);

					if (bleDevice != null) {
						setaroundBLEDevice(bleDevice);

					}
				}

				@Override
				public void onScanTimeout() {
					mScanning = false;
				}
			};
			Scanresult = btInstants.startLeScan(BLEDeviceScanCallback);
		} else {
			oldBLEDeviceScanCallback = new OldBLEPeriodScanCallback(6000) {
				@Override
				public void onLeScan(BluetoothDevice device, final int rssi,
						byte[] scanRecord) {
					// Passes the literal 30, the value SCREENOFF_WAITTIME holds in the newer
					// branch.
					JYBLEDevice bleDevice = BLEDeviceEpd.BLEDeviceBroadcastUnpack(device
							.getAddress(), rssi, scanRecord, 30);
					if (bleDevice != null) {
						setaroundBLEDevice(bleDevice);

					}

				}

				@Override
				public void onScanTimeout() {
					mScanning = false;
				}
			};

			Scanresult = btInstants.startLeScan(oldBLEDeviceScanCallback);

		}
		if (Scanresult)
			mScanning = true;
	}

	/**
	 * Clears the whole preferences file, then both lists in place; a list not yet created is left
	 * null.
	 */
	public static synchronized void removeAllBLEDevice(Context context) {
		if (bledevicetempsharePerfs == null)
			bledevicetempsharePerfs = context
					.getSharedPreferences(
							"jyylsdkcommeshareperfsbledevicetemp",
							Context.MODE_PRIVATE);
		SharedPreferences.Editor editorClear = bledevicetempsharePerfs.edit();
		editorClear.clear().commit();

		if (userBLEDeviceList != null)
			userBLEDeviceList.clear();
		if (arondBLEDeviceList != null)
			arondBLEDeviceList.clear();
	}

	/**
	 * Cancels the task and its Timer, stops the current scan and nulls ScanTimer so
	 * startScanBLEDevice can install a new loop; ScanTaskTimer keeps its cancelled reference until
	 * it is replaced.
	 */
	private void closeScanBLEDevice() {
		if (ScanTaskTimer != null)
			ScanTaskTimer.cancel();

		if (ScanTimer != null)
			ScanTimer.cancel();
		stopScanBLEDevice();
		ScanTimer = null;
	}

	/**
	 * 启动蓝牙设备搜索
	 */
	private void startScanBLEDevice() {
		// A non-null ScanTimer means the loop is already running, so a second call only logs.
		// mScanning is forced true before the loop starts, so even after a failed start the timer
		// waits for a timeout or a stop before it counts.
		if (ScanTimer == null) {
			startPeriodScanBLEDevice(); // 启动搜索
			mScanning = true;
			ScanTimer = new Timer();
			ScanTaskTimer = new TimerTask() {
				@Override
				public void run() {
					// Runs every 500 ms on the Timer thread. While scanning is enabled and no
					// screen-off timeout has fired, it counts idle ticks after each scan and, past
					// BLESEACH_PEROID, ages the nearby list and starts the next scan.
					if (isEnableScan && !screen_off_outtime) {
						if (!mScanning) {
							if (BLESEARCH_CNT > BLESEACH_PEROID) {
								BLESEARCH_CNT = 0;
								Period_cleararoundBLEDevice();
								startPeriodScanBLEDevice();
							} else {
								BLESEARCH_CNT++;
							}
						}
						// The screen-off countdown is reached only while isEnableScan is true, so
						// a suspended scan also pauses it.
						if (!screenIson&&!screen_off_outtime) {
							if (SCREENOFF_TIME_CNT > SCREENOFF_WAITTIME) {
								SCREENOFF_TIME_CNT = 0;
								screen_off_outtime = true;
								LogDG.d(TAG, "关闭手机屏幕超时...........");
								if (arondBLEDeviceList != null) {
									// Locking on the class object matches the static synchronized
									// methods, so this clear cannot interleave with list updates
									// from scan callbacks.
									synchronized (BLECoreService.class) {
										arondBLEDeviceList.clear();
									}
									// Only scanning stops here; the Timer keeps firing but skips
									// its body until screen_off_outtime is cleared.
									stopScanBLEDevice();
								}
								is_allow_restart = true;
							} else {
								SCREENOFF_TIME_CNT++;
							}
						}
					}

				}
			};
			// The first run is immediate, then one every 500 ms.
			ScanTimer.schedule(ScanTaskTimer, 0, 500);// 500ms调度

		} else {
			LogDG.d(TAG, "already start scan device....");
		}
	}

	/**
	 * 中断蓝牙设备搜索
	 */
	private void SuspendScanBLEDevice() {
		// The flag stops the timer from rescanning or counting, and the running scan is stopped
		// directly.
		isEnableScan = false;
		stopScanBLEDevice();
	}

	/**
	 * 清除附近蓝牙设备列表
	 */

	public static synchronized void cleardeviceList() {
		// Clears both lists only when the nearby list exists, and the bound list must then be
		// non-null too. Stored preferences are untouched, so the next updateBLEDeviceList call
		// reloads them because the bound list is then empty.
		if (arondBLEDeviceList != null) {
			arondBLEDeviceList.clear();
			userBLEDeviceList.clear();
		}
	}

	/**
	 * 退出蓝牙设备搜索中断
	 */
	private void exitSuspendScanBLEDevice() {
		// Starts a scan at once, then lets the timer resume with a zeroed counter.
		startPeriodScanBLEDevice();
		isEnableScan = true;
		BLESEARCH_CNT = 0;
	}

	/**
	 * 停止蓝牙设备搜索
	 */
	public static void stopScanBLEDevice() {
		// Resets the idle counter and stops the stored callback for the current API level.
		// mScanning ends false only when a callback and LiteBluetooth both exist; otherwise it is
		// left true, which keeps the timer from counting toward a new round.
		BLESEARCH_CNT = 0;
		mScanning = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (null != BLEDeviceScanCallback
					&& null != btInstants) {
				btInstants.stopScan(BLEDeviceScanCallback);// 停止搜索
				mScanning = false;
			}
		} else {
			if (null != oldBLEDeviceScanCallback
					&& null != btInstants) {
				btInstants.stopScan(oldBLEDeviceScanCallback);// 停止搜索
				mScanning = false;
			}
		}
	}

	/**
	 * 允许重启蓝牙设备搜索
	 */
	private void RestartScanBLEDevice() {
		// Acts once after a screen-off timeout, restarting a scan if the nearby list exists.
		// screen_off_outtime stays set, so the periodic loop resumes only after onScreenOn or the
		// adapter turning on.
		if (is_allow_restart) {
			is_allow_restart = false;
			if (arondBLEDeviceList != null) {
				stopScanBLEDevice();
				startPeriodScanBLEDevice();
			}
		}
	}

	/**
	 * 获取附近蓝牙设备列表
	 */

	public static synchronized HashMap<String, Object> getaroundBLEDevice() {
		// Returns a map with "ADeviceList" and "onBT". onBT is true only when Bluetooth is off and
		// bound devices exist, and then the nearby list is replaced by a new empty one; with
		// Bluetooth off and no bound devices the nearby list is emptied. With Bluetooth on the
		// caller gets a copy, while in the other cases the map holds the live list.
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (!BTisEnable) {
			if ((userBLEDeviceList != null) && (userBLEDeviceList.size() > 0)) {
				LogDG.e(TAG, "请求打开蓝牙设备............");
				arondBLEDeviceList = new ArrayList<JYBLEDevice>();
				map.put("ADeviceList", arondBLEDeviceList);
				map.put("onBT", true);
			} else {
				if (arondBLEDeviceList != null) {

					if (arondBLEDeviceList.size() > 0)
						arondBLEDeviceList.clear();
					map.put("ADeviceList", arondBLEDeviceList);
					map.put("onBT", false);
				} else {
					arondBLEDeviceList = new ArrayList<JYBLEDevice>();
					map.put("ADeviceList", arondBLEDeviceList);
					map.put("onBT", false);
				}
			}
		} else {
			if (arondBLEDeviceList != null) {
				map.put("ADeviceList", new ArrayList<JYBLEDevice>(arondBLEDeviceList));
				map.put("onBT", false);
			} else {
				arondBLEDeviceList = new ArrayList<JYBLEDevice>();
				map.put("ADeviceList", arondBLEDeviceList);
				map.put("onBT", false);

			}
		}
		return map;
	}

	/**
	 * Builds an intent whose action is the service's full class name, for starting or stopping it.
	 */
	public static Intent getIntent() {
		return new Intent(SERVICE_NAME);
	}

	/**
	 * Does nothing while Bluetooth is off. Otherwise it clears the timeout state and starts one
	 * scan directly; an installed timer resumes its cycle because screen_off_outtime is false
	 * again.
	 */
	@Override
	public void onScreenOn() {
		LogDG.d(TAG, "手机屏幕已打开...........");
		if (BTisEnable) {
			screen_off_outtime = false;
			SCREENOFF_TIME_CNT = 0;
			screenIson = true;
			startPeriodScanBLEDevice();
		}
	}

	/**
	 * Scanning continues here; only the flag and the countdown are reset, and the timer stops
	 * scanning once SCREENOFF_WAITTIME is exceeded.
	 */
	@Override
	public void onScreenOff() {
		LogDG.d(TAG, "手机屏幕已关闭...........");

		SCREENOFF_TIME_CNT = 0;
		screenIson = false;
	}

	@Override
	public void onUserPresent() {
	}

	/**
	 * Broadcasts the command id under "type" and the outcome under "result", with action
	 * SERVICE_BROADCAST_FILTER; startGATTServer uses it to report START_IBEACON_RESULT.
	 */
	public void SendServiceBroadCaster(int cmId, int error_code) {
		Intent intent = new Intent();
		intent.setAction(BLEServiceConstants.SERVICE_BROADCAST_FILTER);
		intent.putExtra("type", cmId);
		intent.putExtra("result", error_code);
		sendBroadcast(intent);
	}

	/**
	 * Tears down the scan loop, then advertising and the GATT server on API M and later, then the
	 * state receiver and both listeners. Static lists and flags survive, so a recreated service
	 * starts with the previous nearby list and scan flags.
	 */
	@Override
	public void onDestroy() {
		is_run = false;
		closeScanBLEDevice();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			stopGATTServer();
		}	
		unregiserBluetoothBroadcastReciver();
		if (screenListener != null)
			screenListener.unregisterListener();
		if (messageListener != null)
			messageListener.unregisterListener();
		LogDG.e(TAG, "停止了BLESERVICE............");

		super.onDestroy();
	}

	/**
	 * Entry points for MessageListener: suspend and resume map to the scan suspension methods, the
	 * beacon pair controls advertising, and MStopService shuts the service down.
	 */
	@Override
	public void MSuspendScanBLEDevice() {
		SuspendScanBLEDevice();

	}

	@Override
	public void MexitSuspendScanBLEDevice() {
		exitSuspendScanBLEDevice();

	}

	

	/**
	 * Below API M only failure code 1 is broadcast. Otherwise any running advertisement is stopped
	 * first, and startGATTServer advertises again and reports its own result.
	 */
	@Override
	public void MstartIbeancon(String LOGINUSERID) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (null != bluetoothLeAdvertiser) {

				bluetoothLeAdvertiser.stopAdvertising(advcallback);

			}
			startGATTServer(LOGINUSERID);	
		} else {			
			SendServiceBroadCaster(BLEServiceConstants.START_IBEACON_RESULT, 1);
		}		
		
	}
	
	/**
	 * On older APIs nothing was started, so there is nothing to stop.
	 */
	@Override
	public void MstopIbeancon() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			stopGATTServer();
		}									
						
	}

	

	@Override
	public void MRestartScanBLEDevice() {
		RestartScanBLEDevice();

	}

	/**
	 * Scanning is closed before stopSelf; onDestroy calls closeScanBLEDevice again, which copes
	 * with the timer already being cleared.
	 */
	@Override
	public void MStopService() {
		closeScanBLEDevice();
		stopSelf();

	}



}
