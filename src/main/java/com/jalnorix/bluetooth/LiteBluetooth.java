/*
 * Wraps Android Bluetooth LE for one lock-style device at a time. It scans by service UUID,
 * connects by MAC, enables notifications on a fixed notify characteristic and writes a
 * space-separated hex command to a fixed write characteristic. It then decodes 20-byte replies
 * framed by 0xFE 0x10 into calls on the registered JYYLBLEDeviceListener objects. A send goes
 * through sendDataToBLEDevice, connect, coreGattCallback, clientConnectDevicecallback,
 * findBLEDeviceServiceService and runProcessHandler, and the reply comes back through
 * onCharacteristicChanged, msgHandler and BLEDeiveBackDataAccessAnasisy. Connection state, retry
 * counters and timeout Runnables are shared by these steps, and several flags and callback sets
 * are static, so every instance shares them. Commands for the background BLECoreService travel as
 * package-local broadcasts, and its results return through SerivceBroadcastReceiver.
 */
package com.jalnorix.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.jalnorix.bluetooth.conn.BleCharactCallback;
import com.jalnorix.bluetooth.conn.LiteBleConnector;
import com.jalnorix.bluetooth.exception.BleException;
import com.jalnorix.bluetooth.exception.ConnectException;
import com.jalnorix.bluetooth.log.BleLog;
import com.jalnorix.bluetooth.scan.OldBLEPeriodScanCallback;
import com.jalnorix.bluetooth.scan.PeriodMacScanCallback;
import com.jalnorix.bluetooth.scan.PeriodScanCallback;
import com.jalnorix.bluetooth.utils.BluetoothUtil;
import com.jalnorix.sdk.JYYLSDKDevelop;
import com.jalnorix.sdk.JYYLSDKTools;
import com.jalnorix.sdk.JYYSDKHttpPOST;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.sdk.service.BLECoreService;
import com.jalnorix.sdk.service.BLEServiceConstants;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Core bluetooth class，内含GattCallback分发工具、扫描连接工具等，
 * 对自定义GattCallback中的方法进行分发调用
 */
@SuppressLint ({"InlinedApi", "DefaultLocale","HandlerLeak"})
public class LiteBluetooth {
    private static final String TAG = LiteBluetooth.class.getSimpleName();
    // Created lazily by writeDataToCharacteristic and set back to null by closeBluetoothGatt, so
    // each new connection gets a fresh connector.
    private LiteBleConnector connector;

    /**
     * 默认扫描时长（毫秒）
     */
    public static final int DEFAULT_SCAN_TIME = 5000;
    // In this class it serves only as the period of the bond-device scans started by
    // PeriodScanBondDevice.
    public static final int DEFAULT_CONN_TIME = 20000;
    
    // Static flag read by the idle-timeout Runnable to choose between reconnecting and reporting a
    // disconnect; setRuntimeOut sets it and removeRuntimeOut clears it, and both calls of
    // setRuntimeOut in this class pass false.
    private static boolean isReconnect=false;

    /**
     * 数据发送消息标志码
     */
    private static final int SEND_DATA_TO_BTDEVICE = 0x01;
    
    // Message code for runProcessHandler that closes the current gatt and connects again to
    // reConnectAddress.
    private static final int RECONNECT_BLEDEIVCE = 0x02;

    // Upper bound shared by the connect_cnt and misschar_cnt retry counters.
    private static final int MAX_CONNECT = 3;

    // Application context taken in the constructor, so the instance holds no Activity.
    private Context context;

    /**
     * 蓝牙设备的连接状态为断开（释放）状态
     */
    public static final int STATE_DISCONNECTED = 0;
    
    /**
     * 蓝牙设备的连接状态为扫描中状态
     */
    public static final int STATE_SCANNING = 1;
    
    /**
     * 蓝牙设备的连接状态为连接中状态
     */
    public static final int STATE_CONNECTING = 2;
    
    /**
     * 蓝牙设备的连接状态为已连接状态
     */
    public static final int STATE_CONNECTED = 3;
    
    /**
     * 蓝牙设备的连接状态为已执行过{@link BluetoothGatt#discoverServices()}且回调了{@link LiteBleGattCallback#onServicesDiscovered(BluetoothGatt, int)}方法
     */
    public static final int STATE_SERVICES_DISCOVERED = 4;

    // Set once the notify and write characteristics are both found; being the highest value,
    // isConnected and isConnectingOrConnected report true for it, while isServiceDiscoered (an
    // equality test on 4) reports false.
    public static final int STATE_ALREADYCONNECTSUCCESS=5;


    /**
     * 当前蓝牙连接状态，和BluetoothGatt本身是没关系的，一个对应了系统蓝牙的BluetoothGatt，
     * 我对其回调方法分别进行了分发来做的此项状态区分，因此不能全信赖于此状态，也需要根据BluetoothGatt是否null来确定
     */
    private int connectionState = STATE_DISCONNECTED;
    
    // Static, so only the first instance constructed in the process creates and registers the
    // receiver; unregisterListener clears it again.
    private static boolean is_register_service_broadcater=false;
    
    // Preferences file holding the stored "userId" string that the constructor converts and
    // startIbeacon sends.
    private SharedPreferences sharedPrefs;
    
    private JYYLSDKDevelop SDKDevelop;
    
    // Main-looper handler that carries the idle timeout Runnable posted by setRuntimeOut.
    private Handler timeOuthandler;
    
    // Used only to report a freshly bound device to the server after a successful 0x02 reply.
    private JYYSDKHttpPOST HttpPosGet;
    
    /**
     * 蓝牙设备地址
     */
    private String reConnectAddress = "";
    
    /**
     * 蓝牙当前指令
     */
    private String sendData="";
    
    
    // Static device id passed to every listener callback about the current link;
    // sendDataToBLEDevice replaces it on each send.
    private static String connectDeivceId="";
    
    /**
     * Service Broadcast 监听类
     */
    private SerivceBroadcastReceiver mServiceReceiver;
    
    private static int NO_MODE=0;
    private static int ADDCARD_MODE=1;
    private static int DELETCARD_MODE=2;
    
    // Tracks whether the device was put into add-card or delete-card mode, which changes how later
    // 0x03 and 0x04 replies are read; closeBluetoothGatt, onConnectFailure and a successful 0x05
    // reply reset it to NO_MODE.
    private static int is_addordeletCard=0;
    
    // When false, the first notification received closes the link; when true, the link stays open
    // and a 40 s idle timeout is re-armed on each write and each reply.
    private static boolean IS_LONGCONNECT=false;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    // Static hex string derived from the stored userId; it goes into the binding packet and may be
    // left-padded with zeros by get_backmsg_deviceconfig.
    private static String userId="";
    // Static, ordered and duplicate-free; each connect(BluetoothDevice, ...) clears it and leaves
    // only that call's callback, to which coreGattCallback forwards events.
    private static Set<BluetoothGattCallback> callbackList = new LinkedHashSet<BluetoothGattCallback>();
    // Public and static, so listeners are shared by all instances; setJYBLEDeviceListenerCallback
    // replaces the whole set with a single listener.
    public static Set<JYYLBLEDeviceListener> blecallbackList=new LinkedHashSet<JYYLBLEDeviceListener>();
    // Guards startBLEService so that only one starter thread is in flight at a time.
    private static boolean isStartService=false;
    // Static list of devices already reported during the current bond scan, deduplicated by
    // deviceId and cleared when a new bond scan starts.
    private static List<JYBLEDevice> arondBLEDeviceList ;
    // Device whose binding command is pending; the 0x02 reply handler reads it to fill in and
    // store the device record.
    private JYBLEDevice BonBLEDevice;

    public void unBindBTCoreService(){
    }

    // Each call returns a new LiteBleConnector bound to this instance; writeDataToCharacteristic
    // caches one in connector.
    public LiteBleConnector newBleConnector() {
        return new LiteBleConnector(this);
    }
    
    public LiteBluetooth(Context ctx, UUID serviceuuid) {
        this.context = ctx.getApplicationContext();

        // On a fresh instance these instance fields start out null, so the guarded initialisations
        // below run, except for handlers that already have field initialisers.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        }    
        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null) {
                // With the adapter off, only listeners already in the static blecallbackList,
                // registered through earlier calls or instances, are asked to turn Bluetooth on;
                // construction still continues.
                if (!bluetoothAdapter.isEnabled()) {
                	for(JYYLBLEDeviceListener call:blecallbackList){
                		if(call instanceof JYYLBLEDeviceListener){
                			call.request_turnon_bluetooth();
                		}
                	}
                }    
                
            }
        } else {
            if (!bluetoothAdapter.isEnabled()) {
            	for(JYYLBLEDeviceListener call:blecallbackList){
            		if(call instanceof JYYLBLEDeviceListener){
            			call.request_turnon_bluetooth();
            		}
            	}
            }        
        }
        
        // PUUID becomes the service UUID filter for every Lollipop-and-later scan started by this
        // instance.
        if(null==PUUID){
        	this.PUUID=new ParcelUuid(serviceuuid);
        }      
        
        if(null==arondBLEDeviceList){
        	arondBLEDeviceList=new ArrayList<JYBLEDevice>();
        }      
        
        if(null==sharedPrefs){
        	// Mode 0 is Context.MODE_PRIVATE.
        	sharedPrefs=this.context.getSharedPreferences("jyylsdkcommeshareperfs256432", 0);
        }
        
        // The stored id is converted to bytes by userIdtoBytes and then rendered as hex; when no
        // id is stored, the static userId keeps its previous value.
        if(null!=sharedPrefs.getString("userId",null)){        
            byte[] convertByte=JYYLSDKTools.userIdtoBytes(sharedPrefs.getString("userId",null));
            userId=JYYLSDKTools.BTbytesToHexString(convertByte);
        }
        
        if(null==SDKDevelop){
        	SDKDevelop=new JYYLSDKDevelop(this.context);
        }
        
        if(null==timeOuthandler){
        	timeOuthandler=new Handler(Looper.getMainLooper());
        }           
        
        if(null==timeConnectOuthandler){
        	timeConnectOuthandler=new Handler(Looper.getMainLooper());
        }
        
        if(null==HttpPosGet){       
        	HttpPosGet=new JYYSDKHttpPOST(this.context);     
        }    
        
        
        // Because the registration flag is static, a later instance leaves mServiceReceiver null,
        // and only the instance that registered the receiver can unregister it.
        if(null==mServiceReceiver){
            if(!is_register_service_broadcater){
            	mServiceReceiver=new SerivceBroadcastReceiver();
            	is_register_service_broadcater=true;
            	registerListener();
            }
        }
    }

    /**
     * 是否当前处于扫描中状态
     * @return true/false
     */
    public boolean isInScanning() {
        return this.connectionState == STATE_SCANNING;
    }

    /**
     * 是否当前处于连接中或已连接状态
     * @return true/false
     */
    public boolean isConnectingOrConnected() {
        // Relies on the numeric order of the STATE_ constants, so the services-discovered and
        // ready states (4 and 5) also count as connecting or connected.
        return this.connectionState >= STATE_CONNECTING;
    }

    /**
     * 是否当前处于已连接状态
     * @return true/false
     */
    public boolean isConnected() {
        return this.connectionState >= STATE_CONNECTED;
    }

    /**
     * 是否当前处于已连接且已经完成了服务发现
     * @return true/false
     */
    public boolean isServiceDiscoered() {
        return this.connectionState == STATE_SERVICES_DISCOVERED;
    }
    
    /**
     * 扫描过滤用的服务UUID
     */
    private ParcelUuid PUUID=null;
    // True from the moment a bond scan is requested until stopPeriodScanBondDevice or the scan
    // timeout clears it; while true, PeriodScanBondDevice starts nothing new.
    private boolean is_Scan=false;
    
    /**
     * 添加一个Gatt回调
     *
     * @param callback {@link android.bluetooth.BluetoothGattCallback}的实现类
     * @return 是否添加成功，如果重复添加是不允许的、将返回false
     */
    public boolean addGattCallback(BluetoothGattCallback callback) {
        // LinkedHashSet.add returns false for an object already present and keeps insertion order,
        // which is the order coreGattCallback dispatches in.
        return callbackList.add(callback);
    }
    
    /**
     * 添加一个Gatt回调
     *
     * @param callback {@link LiteBleGattCallback}的实现类
     * @return 是否添加成功，如果重复添加是不允许的、将返回false
     */
    public boolean addGattCallback(LiteBleGattCallback callback) {
        return callbackList.add(callback);
    }
    
    /**
     * 从callback集合中移除一个实现类
     *
     * @param callback BluetoothGattCallback的实现类
     * @return 如果集合中存在（包括引用相同）
     *
     */
    public boolean removeGattCallback(BluetoothGattCallback callback) {
        return callbackList.remove(callback);
    }
    
    /**
     * 从callback集合中移除一个实现类，同时取消连接超时任务
     *
     * @param callback LiteBleGattCallback的实现类
     * @return 如果集合中存在（包括引用相同）
     */
    public boolean removeGattCallback(LiteBleGattCallback callback) {
    	// Also cancels the pending connect watchdog, so a retry scheduled for the removed client
    	// callback does not fire.
    	removeConnectRuntimeOut();
        return callbackList.remove(callback);
    }    

    /**
     * 开始扫描蓝牙设备，需要电子设备开启了蓝牙功能
     *
     * @param callback [{@link android.bluetooth.BluetoothAdapter.LeScanCallback}]扫描回调实现类
     */
    public boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        // Legacy, unfiltered scan; the state changes to scanning only when the adapter accepts the
        // scan.
        boolean suc = bluetoothAdapter.startLeScan(callback);
        if (suc) {
            this.connectionState = STATE_SCANNING;
        }
        return suc;
    }
    
    /**
     * 低延迟模式的扫描设置
     */
    private ScanSettings buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        // Low-latency mode trades battery for the fastest discovery, which suits short interactive
        // scans.
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        return builder.build();
    }
    
    /**
     * 按服务UUID过滤扫描蓝牙设备，需要电子设备开启了蓝牙功能
     *
     * @param callback [{@link PeriodScanCallback}]扫描回调实现类
     * @see #startLeScan(BluetoothAdapter.LeScanCallback)
     */
    public boolean startLeScan(PeriodScanCallback callback) {
        // Returns false without touching the callback when Bluetooth is off, and no listener is
        // told.
        boolean suc = false;
        if (bluetoothAdapter.isEnabled()) {
            callback.setLiteBluetooth(this).notifyScanStarted();

            // From Lollipop on, only advertisers of the PUUID service are reported; startScan
            // returns nothing, so success is assumed once it is called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<ScanFilter> bleScanFilters = new ArrayList<ScanFilter>();
                bleScanFilters.add(new ScanFilter.Builder().setServiceUuid(PUUID).build());
                bluetoothAdapter.getBluetoothLeScanner().startScan(bleScanFilters, buildScanSettings(), callback);
                suc = true;
                this.connectionState = STATE_SCANNING;
            } else {
            	LogDG.e(TAG, "老版本扫描..........");
                suc = bluetoothAdapter.startLeScan(callback);
                if (suc) {
                    this.connectionState = STATE_SCANNING;
                } else {
                    callback.removeHandlerMsg();
                }
            }
        }
        return suc;
    }
    
    // Acts only below Lollipop; on newer platforms it still calls notifyScanStarted but starts no
    // scan and returns false.
    public boolean startLeScan(OldBLEPeriodScanCallback callback) {
        boolean suc = false;
        if (bluetoothAdapter.isEnabled()) {
            callback.setLiteBluetooth(this).notifyScanStarted();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            	LogDG.e(TAG, "老版本扫描..........");
                suc = bluetoothAdapter.startLeScan(callback);
                if (suc) {
                    this.connectionState = STATE_SCANNING;
                } else {
                    callback.removeHandlerMsg();
                }
            }
        }
        return suc;
    }
    
    // Takes the same pre-Lollipop-only path as the overload above; mac is not part of any filter
    // here.
    public boolean startLeScan(String mac,OldBLEPeriodScanCallback callback) {
        boolean suc = false;
        if (bluetoothAdapter.isEnabled()) {
            callback.setLiteBluetooth(this).notifyScanStarted();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            	LogDG.e(TAG, "老版本扫描..........");
                suc = bluetoothAdapter.startLeScan(callback);
                if (suc) {
                    this.connectionState = STATE_SCANNING;
                } else {
                    callback.removeHandlerMsg();
                }
            }
        }
        return suc;
    }
    
    // Builds a filter on both the PUUID service and the given address, so only that one device is
    // reported; it calls getBluetoothLeScanner directly and is reached from scanAndConnect only on
    // Lollipop and later.
    public boolean startLeScan(String mac,PeriodScanCallback callback) {
        boolean suc = false;
        if (bluetoothAdapter.isEnabled()) {
            callback.setLiteBluetooth(this).notifyScanStarted();
            suc = true;
            List<ScanFilter> bleScanFilters = new ArrayList<ScanFilter>();
            bleScanFilters.add(new ScanFilter.Builder().setServiceUuid(this.PUUID).setDeviceAddress(mac).build());
            bluetoothAdapter.getBluetoothLeScanner().startScan(bleScanFilters, buildScanSettings(), callback);
            this.connectionState = STATE_SCANNING;
        }
        return suc;
    }

    // The cast selects the UUID-filtered PeriodScanCallback overload, so a MAC-matching callback
    // still runs its scan through the service filter.
    public void startLeScan(PeriodMacScanCallback callback) {
        startLeScan((PeriodScanCallback) callback);
    }
    
    /**
     * 启动IBEACON广播
     * @return 0-成功 非0-失败
     */
    public int startIbeacon(){
    	// A return of 0 means only that the start command was handed on; the real result comes
    	// back as a START_IBEACON_RESULT broadcast handled by SerivceBroadcastReceiver.
    	if(bluetoothAdapter.isEnabled()){
    		SendServiceHandleMessage(SendBraodcastMessageHandler,BLEServiceConstants.startIbeancon,sharedPrefs.getString("userId",null));    		
    		return 0;
    	}else{
    		// With Bluetooth off, the induction state is cleared and listeners get failure code 2
    		// at once.
    		SDKDevelop.setInductionState(false);
        	for(JYYLBLEDeviceListener call:blecallbackList){
        		if(call instanceof JYYLBLEDeviceListener){
        			call.didSetInductionFail(2);
        		}
        	}
        	return 1;
    	}
    }
    
    /**
     * 停止IBEACON广播
     */
    public void stopIbeacon(){
		SendServiceHandleMessage(SendBraodcastMessageHandler,BLEServiceConstants.stopIbeancon,"");
    }
    
    
    
    /**
     * 判断是否为最新周边蓝牙设备
     */
    private boolean onLoadHistoryBLEDevice(JYBLEDevice BLEDeivce){
	    // Deduplicates by deviceId: the first sighting of a device is appended and returns true,
	    // and any later sighting of that id returns false, so each device is reported once per
	    // bond scan.
	    boolean is_new=true;
	    if(arondBLEDeviceList!=null){		  
            for (JYBLEDevice deivce : arondBLEDeviceList) {
                if (deivce.getdeviceId().equals(BLEDeivce.getdeviceId())){
                    is_new = false;
                    break;
                }
            }
		
            if(is_new)
            arondBLEDeviceList.add(BLEDeivce);
	    }else{
		arondBLEDeviceList=new ArrayList<JYBLEDevice>();
		arondBLEDeviceList.add(BLEDeivce);
	    }
	    return is_new;
    }
    
    // Clears the static set first, so exactly one listener remains, and it is shared by every
    // instance.
    public boolean setJYBLEDeviceListenerCallback(JYYLBLEDeviceListener callback){
    	if(blecallbackList!=null)
    	blecallbackList.clear();
    	return blecallbackList.add(callback);
    }
    
    /** 
     * 获取蓝牙设备列表
     * @return JYBLEDevice列表
     */
    public List<JYBLEDevice> getBLEDevice(){   
        // Reads the service's snapshot map; a missing "onBT" entry would throw
        // NullPointerException when it is unboxed.
        HashMap<String,Object> map=BLECoreService.getaroundBLEDevice();                
        List<JYBLEDevice> BLEDeviceList=(List<JYBLEDevice>) map.get("ADeviceList");     
        boolean onBT=(boolean) map.get("onBT");
        
        // The list is returned whether or not Bluetooth is on; when the service flags it off,
        // listeners are also asked to enable it.
        if(onBT){
        	LogDG.e(TAG, "请求打开蓝牙设备.....................");
        	for(JYYLBLEDeviceListener call:blecallbackList){
        		if(call instanceof JYYLBLEDeviceListener){
        			call.request_turnon_bluetooth();
        		}
        	}
        	return BLEDeviceList;
        }else{
        	return BLEDeviceList;
        }
    }
    
    /**
     * 强制重新扫描设备
     */
    public void restartScanBLEDevice(){
		SendServiceHandleMessage(SendBraodcastMessageHandler,BLEServiceConstants.startScanBLEDevice,"");
    }
    
    /**
     * 调用该方法关闭SDK功能
     */
    public void closeBLESDK(){
    	// Stops the background service and then drops this instance's broadcast receiver, if it
    	// holds one.
    	SendServiceHandleMessage(SendBraodcastMessageHandler,BLEServiceConstants.stopService,"");
    	unregisterListener();
    }

    /**
     * 扫描绑定设备
     */
    public boolean PeriodScanBondDevice(){
    	// Returns true both when a new bond scan is scheduled and when one is already running; it
    	// returns false only when Bluetooth is off.
    	if(bluetoothAdapter.isEnabled()){
       	    // The 500 ms delay gives the service time to handle message 0 before the bond scan
       	    // starts; is_Scan is set at once, so a stop within that window keeps the scan from
       	    // starting.
       	    if(!is_Scan){
               // Pauses the background service's own scanning for the duration of the bond scan;
               // each timeout path sends exitSuspendScan to resume it.
               SendServiceHandleMessage(SendBraodcastMessageHandler,BLEServiceConstants.SuspendScan,"");
               // Clearing the seen-device list lets every nearby device be reported again in this
               // scan.
               if(arondBLEDeviceList!=null)
                arondBLEDeviceList.clear();

               is_Scan= true;
               Handler handler=new Handler(Looper.getMainLooper());
               handler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       if(!is_Scan)
                           return;

                       if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                           // Lollipop-and-later path: a UUID-filtered scan whose period is
                           // DEFAULT_CONN_TIME, with results reported directly to listeners from
                           // the scan callback.
                           bondDeviceScanCallback=new PeriodScanCallback(DEFAULT_CONN_TIME) {
                               @Override
                               public void onScanTimeout() {
                                   SendServiceHandleMessage(SendBraodcastMessageHandler,BLEServiceConstants.exitSuspendScan,"");
                                   for(JYYLBLEDeviceListener call:blecallbackList){
                                       if(call instanceof JYYLBLEDeviceListener){
                                           call.didBondScanComplete();
                                       }
                                       is_Scan= false;
                                   }
                               }

                               @Override
                               public void onScanResult(int callbackType, ScanResult result) {
                                   // BLEDeviceBroadcastUnpack returns null for advertisements it
                                   // does not accept, and those are ignored.
                                   JYBLEDevice bleDevice= BLEDeviceEpd.BLEDeviceBroadcastUnpack(result.getDevice().getAddress(), result.getRssi(), result.getScanRecord().getBytes(),140);
                                   if(bleDevice!=null){
                                       // The display name ends in the last four characters of the
                                       // second ";"-separated part of the deviceId; for example,
                                       // an id "X;ABCDEF12" gives "蓝牙智能设备_EF12"; an id without ";"
                                       // would throw ArrayIndexOutOfBoundsException.
                                       bleDevice.setdevicename("蓝牙智能设备_"+bleDevice.getdeviceId().split(";")[1].substring(bleDevice.getdeviceId().split(";")[1].length()-4,bleDevice.getdeviceId().split(";")[1].length()));
                                       bleDevice.setdeviceMac(result.getDevice().getAddress());
                                       if(onLoadHistoryBLEDevice(bleDevice)){
                           	            for(JYYLBLEDeviceListener call:blecallbackList){
                                               if(call instanceof JYYLBLEDeviceListener){
                               					call.didBondScanDeivceSuccess(bleDevice);
                               				}
                           	            }
                                       }
                                   }
                               }

                               @Override
                               public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                               }
                           };
                           startLeScan(bondDeviceScanCallback);
                       }else{
                           // Pre-Lollipop path: an unfiltered legacy scan whose hits are reported
                           // through msgHandler instead of directly.
                           oldbondDeviceScanCallback=new OldBLEPeriodScanCallback(DEFAULT_CONN_TIME) {
                               @Override
                               public void onScanTimeout() {
                                   SendServiceHandleMessage(SendBraodcastMessageHandler,BLEServiceConstants.exitSuspendScan,"");
                                   for(JYYLBLEDeviceListener call:blecallbackList){
                                       if(call instanceof JYYLBLEDeviceListener){
                                           call.didBondScanComplete();
                                       }
                                       is_Scan= false;
                                   }
                               }

                               @Override
                               public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                                   JYBLEDevice bleDevice= BLEDeviceEpd.BLEDeviceBroadcastUnpack(device.getAddress(), rssi, scanRecord,140);
                                   if(bleDevice!=null){
                                       bleDevice.setdevicename("蓝牙智能设备_" + bleDevice.getdeviceId().split(";")[1].substring(bleDevice.getdeviceId().split(";")[1].length() - 4, bleDevice.getdeviceId().split(";")[1].length()));
                                       bleDevice.setdeviceMac(device.getAddress());
                                       LogDG.d(TAG, "old search device" + bleDevice.getdeviceId());
                                       if (onLoadHistoryBLEDevice(bleDevice)) {
                                           // Message code 2 carries the name and the device as a
                                           // Parcelable, and msgHandler then calls
                                           // didBondScanDeivceSuccess on its own looper thread.
                                           SendHanldMessage(msgHandler, 2, bleDevice.getdevicename(), bleDevice);
                                       }
                                   }
                               }
                           };
                           startLeScan(oldbondDeviceScanCallback);
                       }
                   }
               }, 500);
       	    }
       	return true;
        }else{     	
        	// With Bluetooth off, listeners first get a scan-complete callback and then a request
        	// to turn Bluetooth on.
        	for(JYYLBLEDeviceListener call:blecallbackList){
        		if(call instanceof JYYLBLEDeviceListener){
        			call.didBondScanComplete();
        		}
        		is_Scan=false;
        	}
        	for(JYYLBLEDeviceListener call:blecallbackList){
        		if(call instanceof JYYLBLEDeviceListener){
        			call.request_turnon_bluetooth();
        		}
        	}
        	return false;
        }
    }

    /**
     * 停止本次扫描
     *
     * @param callback 本次扫描的回调实现类
     * @see #startLeScan(BluetoothAdapter.LeScanCallback)
     */
    public void stopScan(BluetoothAdapter.LeScanCallback callback) {
    	// Cancels the callback's pending handler messages before stopping the scan, and moves out
    	// of the scanning state only if that was the current state.
    	if(bluetoothAdapter.isEnabled()){
	        if(callback instanceof OldBLEPeriodScanCallback)
	        ((OldBLEPeriodScanCallback)callback).removeHandlerMsg();
	        bluetoothAdapter.stopLeScan(callback);
	        if (this.connectionState == STATE_SCANNING) {
	            this.connectionState = STATE_DISCONNECTED;
	        }
    	}else{
    		for(JYYLBLEDeviceListener call:blecallbackList){
        		if(call instanceof JYYLBLEDeviceListener){
        			call.request_turnon_bluetooth();
        		}
        	}
    	}
    }

    /**
     * 停止本次扫描
     *
     * @param callback 本次扫描的回调实现类
     * @see #startLeScan(BluetoothAdapter.LeScanCallback)
     */
    public void stopScan(PeriodScanCallback callback) {
    	// The instanceof test always holds for a non-null callback; the scanner or the legacy API
    	// is chosen to match the one startLeScan used on this platform level.
    	if(bluetoothAdapter.isEnabled()){
	        if(callback instanceof PeriodScanCallback)
	        callback.removeHandlerMsg();
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	            bluetoothAdapter.getBluetoothLeScanner().stopScan(callback);
	            if (this.connectionState == STATE_SCANNING) {
	                this.connectionState = STATE_DISCONNECTED;
	            }
	        } else {
	            bluetoothAdapter.stopLeScan(callback);
	            if (this.connectionState == STATE_SCANNING) {
	                this.connectionState = STATE_DISCONNECTED;
	            }
	        }
    	}else{
    		for(JYYLBLEDeviceListener call:blecallbackList){
        		if(call instanceof JYYLBLEDeviceListener){
        			call.request_turnon_bluetooth();
        		}
        	}
    	}
    	
    }

    /**
     * 停止扫描绑定设备
     *
     * @see #PeriodScanBondDevice()
     */
    public void stopPeriodScanBondDevice() {
    	// Clearing is_Scan first also makes a still-pending delayed start return early, so a stop
    	// within the first 500 ms prevents the scan entirely.
    	if(bluetoothAdapter.isEnabled()){
    		if(is_Scan){
    			is_Scan=false;
	    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
		    		if(null != bondDeviceScanCallback) {
		    			this.stopScan(bondDeviceScanCallback);
		    		}
	    		}else{
	    			if(null != oldbondDeviceScanCallback) {
	    				this.stopScan(oldbondDeviceScanCallback);
	    			}
	    		}
    		}
    	} else {
    		for (JYYLBLEDeviceListener call : blecallbackList) {
	    		if (call instanceof JYYLBLEDeviceListener) {
	    			call.request_turnon_bluetooth();
	    		}
    		}
    	}
    }

    // Kept so that stopPeriodScanBondDevice can stop the scan that PeriodScanBondDevice created.
    private PeriodScanCallback bondDeviceScanCallback;
    private OldBLEPeriodScanCallback oldbondDeviceScanCallback;
    /**
     * 连接蓝牙，对原生API的连接调用包装，如果连接失败记得removeGattCallback
     *
     * @param device BLE连接对象
     * @param autoConnect 是否由系统自动连接
     * @param callback    [{@link LiteBleGattCallback}]扩展的连接回调
     */
    public synchronized BluetoothGatt connect(final BluetoothDevice device, boolean autoConnect, LiteBleGattCallback callback) {
    	// Every GATT event goes first to coreGattCallback, which updates connectionState and then
    	// forwards to callbackList, now holding only the callback given here.
    	LogDG.i(TAG,"connect device mac:" + device.getAddress()+" autoConnect ------> " + autoConnect);
    	callbackList.clear();
    	callbackList.add(callback);
        return device.connectGatt(context, autoConnect, coreGattCallback);
    }
    
    /**
     * 连接蓝牙，对原生API的连接调用包装，如果连接失败记得removeGattCallback
     *
     * @param mac BLE设备Mac地址
     * @param autoConnect 是否由系统自动连接
     * @param callback    [{@link LiteBleGattCallback}]扩展的连接回调
     */
    public void connect(final String mac, final boolean autoConnect, final LiteBleGattCallback callback) {
    	// Runs at once when called on the main thread; otherwise it is posted to the main thread,
    	// and the resulting gatt is stored in bluetoothGatt.
    	runOnMainThread(new Runnable() {
             @Override
             public void run() {
             	LogDG.e(TAG, "start link device..............");
                 BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
                 bluetoothGatt = connect(device, autoConnect, callback);
             }
         }, 0);
    }    
    
    // Looks for the SDK service, enables notifications on its read characteristic and confirms the
    // write characteristic exists; once both are found, it marks the link ready and schedules the
    // pending command.
    public void findBLEDeviceServiceService(BluetoothGatt gatt,List<BluetoothGattService> gattServices){
    	boolean have_notifychar=false;
    	boolean have_writechar=false;
    	for(BluetoothGattService gattService:gattServices){    		
    		if(gattService.getUuid().toString().equalsIgnoreCase(SDKUitls.UUID_SERVER.toString())){
    			List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();    			
    			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
    				if (gattCharacteristic.getUuid().toString().equalsIgnoreCase(SDKUitls.UUID_CHARREAD.toString())) {    					
    					// setCharacteristicNotification only enables local delivery; writing
    					// ENABLE_NOTIFICATION_VALUE to each descriptor asks the peripheral to
    					// start sending.
    					boolean isEnableNotification = gatt.setCharacteristicNotification(gattCharacteristic, true);
    					if(isEnableNotification) {
    						List<BluetoothGattDescriptor> descriptorList = gattCharacteristic.getDescriptors();
    						if(descriptorList != null && descriptorList.size() > 0) {
    							for(BluetoothGattDescriptor descriptor : descriptorList) {    							
    								descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    								gatt.writeDescriptor(descriptor);
    							}    						
    						}  					
    					}
    					// Counted as found even when enabling notifications failed, so the link
    					// can still become ready.
    					have_notifychar=true;
    				}    		
    				
    				if (gattCharacteristic.getUuid().toString().equalsIgnoreCase(SDKUitls.UUID_CHARWRITE.toString())) {    					
    					have_writechar=true;
    				}
    				// Checked after every characteristic, so the two may appear in either order;
    				// the stored command is written 250 ms later through runProcessHandler, after
    				// the descriptor writes have been issued.
    				if(have_notifychar&&have_writechar){  					
						this.connectionState=STATE_ALREADYCONNECTSUCCESS;
						runProcessHandler.sendMessageDelayed(runProcessHandler.obtainMessage(SEND_DATA_TO_BTDEVICE), 250);
    					return;
    				}
    			}
    			// 服务中缺少所需特征值，重新连接；连续MAX_CONNECT次仍缺少则按连接失败处理
    			if(misschar_cnt++<MAX_CONNECT){
    				runProcessHandler.sendMessageDelayed(runProcessHandler.obtainMessage(RECONNECT_BLEDEIVCE), 100);
    			}else{
    				coreGattCallback.onConnectFailure(new ConnectException(gatt,BluetoothGatt.GATT_FAILURE));
    			}
    			return;
    		}
    	}
    	// No matching service at all: the link ends as a failed connection, and listeners get
    	// didDisconnect.
    	coreGattCallback.onConnectFailure(new ConnectException(gatt,BluetoothGatt.GATT_FAILURE));
    }
    
    // Main-looper handler that runs deferred writes and reconnects.
    public final Handler runProcessHandler = new Handler(Looper.getMainLooper()) {
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_DATA_TO_BTDEVICE: {
                	writeDataToCharacteristic(sendData);
          	         break;
                }
                case RECONNECT_BLEDEIVCE: {
               	 // The old gatt is closed before the new connect, so two gatt objects never
               	 // overlap; connect(String, boolean) also suspends service scanning and keeps
               	 // clientConnectDevicecallback.
               	 closeBluetoothGatt();
            	 connect(reConnectAddress, false);
                    break;
                }
            }
        }
    };
    
    // Parses single-space-separated hex tokens: "FE 10 0A" gives {0xFE, 0x10, 0x0A}. An empty
    // string or a double space yields an empty token, and that, like any non-hex token, throws
    // NumberFormatException for the caller to catch.
    private byte[] HexStringToHexByte(String strValue){
	    String[] strdata=strValue.trim().split(" ");
	    byte[] srtbyte=new byte[strdata.length];
	    for(int i=0;i<strdata.length;i++){
	    	 srtbyte[i] = (byte)Integer.parseInt(strdata[i], 16);
	    }	       
	    return srtbyte;
     }
    
    private void writeDataToCharacteristic(String strValue){ 
    	// Each write is exactly 20 bytes: a shorter command is zero-padded, and a longer one makes
    	// arraycopy throw, which is caught below and reported as a write failure.
    	byte[] SendDataBuffer=new byte[20];
    	// On a long connection, every write pushes the 40 s idle timeout out again; removing
    	// before setting avoids two pending timeouts.
    	if(IS_LONGCONNECT){
    		removeRuntimeOut();
    		setRuntimeOut(40000, false);
    	}
    	try{
    		byte[] databuffer=HexStringToHexByte(strValue);
			if(databuffer.length>0){
				System.arraycopy(databuffer, 0, SendDataBuffer, 0, databuffer.length);
		
		        if(null==connector){
		            connector=newBleConnector();
		        }

		        // Targets the SDK service and write characteristic; the outcome arrives in
		        // liteCharactCallback rather than as a return value.
		        connector.withUUIDString(SDKUitls.UUID_SERVER.toString(), SDKUitls.UUID_CHARWRITE.toString(), null).writeCharacteristic(SendDataBuffer, liteCharactCallback);
			}else{
				for(JYYLBLEDeviceListener call:blecallbackList){
	        		if(call instanceof JYYLBLEDeviceListener){
	        			call.didWriteFail(connectDeivceId,"null data");
	        		}
	        	}
			}
    	}catch(Exception e){
    		for(JYYLBLEDeviceListener call:blecallbackList){
        		if(call instanceof JYYLBLEDeviceListener){
        			call.didWriteFail(connectDeivceId,"null data");
        		}
        	}
    	}
    }

    // Turns the connector's write result into didWriteSuccess or didWriteFail for the current
    // device id.
    BleCharactCallback liteCharactCallback = new BleCharactCallback() {
        @Override
        public void onSuccess(BluetoothGattCharacteristic characteristic) {

        	for(JYYLBLEDeviceListener call:blecallbackList){
        		if(call instanceof JYYLBLEDeviceListener){
        			call.didWriteSuccess(connectDeivceId);
        		}
        	}
        }

        @Override
        public void onFailure(BleException exception) {
        	for(JYYLBLEDeviceListener call:blecallbackList){
        		if(call instanceof JYYLBLEDeviceListener){
        			call.didWriteFail(connectDeivceId,"no");
        		}
        	}
        }
    };

    BluetoothGattCallback liteCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        }
    };

    // Used for every first attempt: it suspends service scanning, records the long-connection
    // flag, and on the main thread sets the reconnect address, arms a 3 s watchdog and connects.
    // The 100 ms delay applies only when the caller is off the main thread.
    public void connect(final String mac, final boolean autoConnect,boolean is_Longconnect) {
    	SendServiceHandleMessage(SendBraodcastMessageHandler,BLEServiceConstants.SuspendScan,"");
    	this.IS_LONGCONNECT=is_Longconnect;
    	runOnMainThread(new Runnable() {
            @Override
            public void run() {  
            	reConnectAddress=mac;
            	setConnectRuntimeOut(3000);
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
                bluetoothGatt = connect(device, autoConnect, clientConnectDevicecallback);
            }
        }, 100);
    } 
    
    // Client-side view of a send session: on connect it starts service discovery, on failure it
    // tears the link down, and on discovery it hands off to findBLEDeviceServiceService.
    LiteBleGattCallback clientConnectDevicecallback=new LiteBleGattCallback() {
 		
 		@Override
 		public void onConnectSuccess(BluetoothGatt gatt, int arg1) {
 			for(JYYLBLEDeviceListener call:blecallbackList){
         		if(call instanceof JYYLBLEDeviceListener){
         			call.didconnectDeviceSuccess();
         		}
         	}
 			// Discovery results come back through coreGattCallback.onServicesDiscovered, which
 			// sets the discovered state and forwards here.
 			gatt.discoverServices();
 		}
 		
 		@Override
 		public void onConnectFailure(BleException bleException) {
 			LogDG.e(TAG, "远程蓝牙设备已经断开连接了");
 			removeConnectRuntimeOut();
 			// Also cancels connectRunnable, so a pending watchdog cannot start another attempt
 			// after this failure has been reported.
 			removeGattCallback(clientConnectDevicecallback);
 			closeBluetoothGatt();
 			for(JYYLBLEDeviceListener call:blecallbackList){
         		if(call instanceof JYYLBLEDeviceListener){
         			call.didDisconnect(1,"fail");
         		}
         	}
 		}
 		
 		@Override
 		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
 			findBLEDeviceServiceService(gatt,gatt.getServices());
 		}
 	};
 	
 	// Idle timeout posted by setRuntimeOut: if a link still exists, it is closed and then either
 	// reconnected or reported to listeners as a disconnect, after service scanning resumes.
 	Runnable runnable=new Runnable(){
         @Override  
         public void run() {  
     		 if(STATE_DISCONNECTED!=connectionState){
     			 closeBluetoothGatt();
         		 if(isReconnect == true) {
         			 runProcessHandler.sendMessageDelayed(runProcessHandler.obtainMessage(RECONNECT_BLEDEIVCE), 100);
         		 } else {
         			SendServiceHandleMessage(SendBraodcastMessageHandler,BLEServiceConstants.exitSuspendScan,"");
             		for(JYYLBLEDeviceListener call:blecallbackList){
                 		if(call instanceof JYYLBLEDeviceListener){
                 			call.didDisconnect(1,"fail");
                 		}
                 	}
         		 }
     		 }
         }              
 	}; 
 	
 	// Connect watchdog: if the state is still disconnected when it fires, it retries with a 2 s
 	// watchdog. With MAX_CONNECT 3, a failing device gets the first attempt plus three retries,
 	// about 3+2+2+2 = 9 s, before didDisconnect(1, "fail") is sent.
 	Runnable connectRunnable=new Runnable(){
         @Override  
         public void run() {  
     		 if(STATE_DISCONNECTED == connectionState) {
     			 if(connect_cnt<MAX_CONNECT) {
     				connect_cnt++;
     				 closeBluetoothGatt();
     				 setConnectRuntimeOut(2000);
    		         BluetoothDevice device = bluetoothAdapter.getRemoteDevice(reConnectAddress);
    		         bluetoothGatt = connect(device, false, clientConnectDevicecallback);
     			 } else {
     				 for(JYYLBLEDeviceListener call:blecallbackList){
                 		if(call instanceof JYYLBLEDeviceListener){
                 			call.didDisconnect(1,"fail");
                 		}
                 	 }
     				 // The state is already disconnected here, so closeDeviceConnect only cancels
     				 // the idle timeout.
     				 closeDeviceConnect();
     				 connect_cnt=0;
     			 }
     		 } else {
     			 // Any state other than disconnected means the attempt progressed, so the retry
     			 // count starts over.
     			 connect_cnt=0;
     		 }
         }              
 	}; 
 	
 	/**
 	 * 所有连接的Gatt回调入口，维护连接状态后分发给callbackList
 	 */
 	private LiteBleGattCallback coreGattCallback=new LiteBleGattCallback() {
 		
 		@Override
 		public void onConnectFailure(BleException exception) {
 			// exitSuspendScan is sent inside the loop, once per registered callback, so service
 			// scanning resumes whenever at least one callback is present.
 			closeBluetoothGatt();
 			IS_LONGCONNECT=false;
 			for(BluetoothGattCallback call:callbackList){
 				SendServiceHandleMessage(SendBraodcastMessageHandler,BLEServiceConstants.exitSuspendScan,"");
 				if(call instanceof LiteBleGattCallback){
 					((LiteBleGattCallback)call).onConnectFailure(exception);
 				}
 			}
 			is_addordeletCard=NO_MODE;
 			removeRuntimeOut();
 		}
 		
 		@Override
 		public void onConnectSuccess(BluetoothGatt gatt, int status) {
 			// The gatt from the callback becomes the current one before the callbacks run, so
 			// their calls reach the live link.
 			bluetoothGatt=gatt;
 			for(BluetoothGattCallback call:callbackList){
 				if(call instanceof LiteBleGattCallback){
 					((LiteBleGattCallback)call).onConnectSuccess(gatt,status);
 				}
 			}
 		}
 		
 		@Override
 		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
 			boolean isPrint=BleLog.isPrint;
 			// On connect, the watchdog is cancelled and the first-link retry window closes; the
 			// high-priority request shortens the connection interval for the command exchange that
 			// follows.
 			if(newState==BluetoothProfile.STATE_CONNECTED){
 				removeConnectRuntimeOut();
 				connectionState=STATE_CONNECTED;
 				onConnectSuccess(gatt,status);
 				first_LinkDevice=false;
 				connect_cnt=0;
 				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
 					gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
 				}
 			}else if(newState==BluetoothProfile.STATE_DISCONNECTED){
 				closeBluetoothGatt();
 				connectionState=STATE_DISCONNECTED;
 				// A status above 10 on the first link is retried: for example, status 133 with
 				// connect_cnt 0 and first_LinkDevice true reconnects and sets connect_cnt to 1.
 				// Status 0, or the fourth such drop, is reported as a failure.
 				if(status>10){
 					if(connect_cnt<MAX_CONNECT&&first_LinkDevice){
 						connect_cnt++;
 						LogDG.e(TAG, "Unknow error reconnect.....................");
 						connect(reConnectAddress, false);
 					}else{
 						connect_cnt=0;
 						first_LinkDevice=false;
 						LogDG.e(TAG, "直接断开蓝牙连接..........");
 						onConnectFailure(new ConnectException(gatt,status));
 					}
 				}else{
 					connect_cnt=0;
 					first_LinkDevice=false;
 					LogDG.e(TAG, "直接断开蓝牙连接..........");
 					onConnectFailure(new ConnectException(gatt,status));
 				}
 			}else if(newState==BluetoothProfile.STATE_CONNECTING){
 				connectionState=STATE_CONNECTING;
 			}else{
 				// Any other new state, such as disconnecting, is treated like a drop whatever the
 				// status, and gets the same first-link retries.
 				closeBluetoothGatt();
 				connectionState=STATE_DISCONNECTED;
 				if(connect_cnt<MAX_CONNECT&&first_LinkDevice){
 					connect_cnt++;
 					LogDG.e(TAG, "Unknow error reconnect.....................");
 					connect(reConnectAddress, false);
 				}else{
 					connect_cnt=0;
 					first_LinkDevice=false;
 					LogDG.e(TAG, "直接断开蓝牙连接..........");
 					onConnectFailure(new ConnectException(gatt,status));
 				}
 			}
 			// The raw state change still reaches every callback left in callbackList after the
 			// handling above, including a failure report.
 			for(BluetoothGattCallback call:callbackList){
 				call.onConnectionStateChange(gatt,status,newState);
 			}
 		}
 		
 		@Override
 		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
 			// Marks discovery complete before the callbacks run; findBLEDeviceServiceService may
 			// then move the state on to ready.
 			connectionState=STATE_SERVICES_DISCOVERED;
 			for(BluetoothGattCallback call:callbackList){
 				call.onServicesDiscovered(gatt,status);
 			}
 		}
 		
 		@Override
 		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
 			for(BluetoothGattCallback call:callbackList){
 				call.onCharacteristicRead(gatt,characteristic,status);
 			}
 		}
 		
 		@Override
 		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
 			for(BluetoothGattCallback call:callbackList){
 				call.onCharacteristicWrite(gatt,characteristic,status);
 			}
 		}
 		
 		@Override
 		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
 			// On a short connection the first notification ends the session; the value is then
 			// read from the characteristic object, which still holds it after the gatt is closed.
 			if(!IS_LONGCONNECT){
 				closeBluetoothGatt();
 				SendServiceHandleMessage(SendBraodcastMessageHandler,BLEServiceConstants.exitSuspendScan,"");
 				removeGattCallback(clientConnectDevicecallback);
 				removeRuntimeOut();
 			}
 			byte[] data=characteristic.getValue();
 			if(data!=null&&data.length>0){
 				LogDG.i(TAG,"Recive msg"+BLEDeviceEpd.bytesToHexString(data));
 				// Notifications are not forwarded to callbackList; they go to msgHandler as
 				// message 1 carrying the device id and bytes, with a null payload for an empty
 				// value.
 				SendHanldMessage(msgHandler,1,connectDeivceId,data,0);
 			}else{
 				SendHanldMessage(msgHandler,1,connectDeivceId,null,0);
 			}
 		}
 		
 		@Override
 		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
 			for(BluetoothGattCallback call:callbackList){
 				call.onDescriptorRead(gatt,descriptor,status);
 			}
 		}
 		
 		@Override
 		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
 			for(BluetoothGattCallback call:callbackList){
 				call.onDescriptorWrite(gatt,descriptor,status);
 			}
 		}
 		
 		@Override
 		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
 			for(BluetoothGattCallback call:callbackList){
 				call.onReliableWriteCompleted(gatt,status);
 			}
 		}
 		
 		@Override
 		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
 			for(BluetoothGattCallback call:callbackList){
 				call.onReadRemoteRssi(gatt,rssi,status);
 			}
 		}
 	};
 	
 	
 	// Shared by connectRunnable and the disconnect handling, both limited by MAX_CONNECT; a
 	// successful connect or giving up resets it.
 	private int connect_cnt=0;
 	
 	private int misschar_cnt=0;
 	
 	// True from sendDataToBLEDevice until the first successful connect or a final failure; only
 	// while it is true does a disconnect trigger a status-based reconnect.
 	private boolean first_LinkDevice=false;
 	
 	// Main-looper handler for connectRunnable, kept apart from timeOuthandler so each timeout can
 	// be cancelled on its own.
 	private Handler timeConnectOuthandler=new Handler(Looper.getMainLooper());
    
    /**
     * 给蓝牙设备发送数据
     */
    public void sendDataToBLEDevice(final String deviceId,final String deviceMac,String sendData,boolean isreconnect,boolean isLongconnect){
    	// Stores the command and device id, then chooses by state: when disconnected it connects
    	// and the command is written after discovery; when ready it writes at once; in any other
    	// state it closes the current gatt and connects again. A null or empty MAC returns before
    	// any of this.
    	if(!IS_LONGCONNECT) {
			IS_LONGCONNECT = isLongconnect;
    	}
    	if(deviceMac==null||deviceMac.equals(""))return;   	
    	if(STATE_DISCONNECTED==connectionState) {
    		first_LinkDevice=true;
    		connect_cnt=0;
    		misschar_cnt=0;
    		IS_LONGCONNECT=isLongconnect;
    		this.sendData=sendData;
    		connectDeivceId=deviceId;
    		// Removing the client callback also cancels any pending connect watchdog before
    		// connect arms a new one.
    		removeGattCallback(clientConnectDevicecallback);
    		connect(deviceMac, false,isLongconnect);
    		LogDG.d(TAG, "设备没有连接.........");
    	} else if(STATE_ALREADYCONNECTSUCCESS==connectionState) {
    		LogDG.d(TAG, "设备已经连接了");
    		this.sendData=sendData;
			IS_LONGCONNECT=isLongconnect;
			connectDeivceId=deviceId;
	        writeDataToCharacteristic(sendData);
    	}else{
			closeBluetoothGatt();
			first_LinkDevice=true;
    		connect_cnt=0;
    		misschar_cnt=0;
    		IS_LONGCONNECT=isLongconnect;
    		this.sendData=sendData;
			connectDeivceId=deviceId;
    		removeGattCallback(clientConnectDevicecallback);
    		connect(deviceMac, false,isLongconnect);
    		LogDG.d(TAG, "设备处于连接状态");
    	}        
    }
    
    /**
     * 添加新设备
     */
    public void BondDeviceBLEDevice(JYBLEDevice bondBLEDevice){
    	// Remembers the device so the 0x02 reply can store it, and sends the binding packet built
    	// from userId over a short connection.
    	BonBLEDevice=bondBLEDevice;
    	sendDataToBLEDevice(bondBLEDevice.getdeviceId(), bondBLEDevice.getdeviceMac(), BLEDeviceEpd.Packbindingbuf(userId),false,false);
    }   
    
    
    // Posting the same Runnable object twice would leave two pending timeouts, which is why
    // callers call removeRuntimeOut first.
    private void setRuntimeOut(int timeOut,boolean isreconnect){
      	this.isReconnect=isreconnect;
        this.timeOuthandler.postDelayed(runnable, timeOut);
    }
    
    private void removeRuntimeOut(){   	    
    	this.isReconnect=false;
    	try{
    		if(this.timeOuthandler!=null)
            this.timeOuthandler.removeCallbacks(runnable);
    	}catch(Exception e){
    		LogDG.e(TAG, "close timeOuthandler is error.");
    	}        
    }
    
    // Arms connectRunnable; removeConnectRuntimeOut removes every pending post of it.
    private void setConnectRuntimeOut(int timeOut){
        this.timeConnectOuthandler.postDelayed(connectRunnable, timeOut);
    }
    
    private void removeConnectRuntimeOut(){
    	try{
    		if(this.timeConnectOuthandler!=null)
            this.timeConnectOuthandler.removeCallbacks(connectRunnable);
    	}catch(Exception e){
    		LogDG.e(TAG, "close timeConnectOuthandler is error.");
    	}        
    }
    
    /**
     * 连接蓝牙，对原生API的连接调用包装，如果连接失败记得removeGattCallback
     *
     * @param mac BLE设备Mac地址
     * @param autoConnect 是否由系统自动连接
     */
    public void connect(final String mac, final boolean autoConnect) {
    	// Reconnect path: unlike the three-argument overload, it arms no watchdog and leaves
    	// IS_LONGCONNECT unchanged.
    	SendServiceHandleMessage(SendBraodcastMessageHandler,BLEServiceConstants.SuspendScan,"");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {  
            	reConnectAddress=mac;  
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
                bluetoothGatt = connect(device, autoConnect, clientConnectDevicecallback);
            }
        }, 100);
    }    
    
    /**
     * 断开连接
     */
    public void closeDeviceConnect(){
    	// The idle timeout is cancelled whatever the state; the rest runs only when a link exists
    	// or is in progress.
    	removeRuntimeOut();
    	if(STATE_DISCONNECTED!=connectionState){
			first_LinkDevice=false;
			connect_cnt=0;
			IS_LONGCONNECT=false;
	    	removeGattCallback(clientConnectDevicecallback);
    		closeBluetoothGatt();
    		SendServiceHandleMessage(SendBraodcastMessageHandler,BLEServiceConstants.exitSuspendScan,"");
    	}
    }
    /**
     * 彻底删除绑定设备
     */
    public void removeDBAllBLEDevice(){
    	BLECoreService.removeAllBLEDevice(context);
    }
    
    /**
     * 开始扫描蓝牙设备并当扫描到对应mac地址的设备时连接，
     * 需要电子设备开启了蓝牙功能
     *
     * @param mac 指定的设备Mac地址
     * @param autoConnect 是否由系统自动连接
     * @param callback Ble连接回调接口
     */
    public boolean scanAndConnect(final String mac, final boolean autoConnect, final LiteBleGattCallback callback) {
        // The MAC check only counts colon-separated parts: "AA:BB:CC:DD:EE:FF" passes, and
        // "AA-BB-CC-DD-EE-FF" throws IllegalArgumentException.
        if (mac == null || mac.split(":").length != 6) {
            throw new IllegalArgumentException("Illegal MAC ! ");
        }

        // Lollipop and later filter on the address in the scanner; older platforms use the legacy
        // scan and rely on PeriodMacScanCallback to match the MAC. In both cases the true returned
        // below means only that the MAC was accepted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startLeScan(mac, new PeriodMacScanCallback(mac, DEFAULT_SCAN_TIME) {
                @Override
                public void onScanTimeout() {
                    if (null != callback) {
                        callback.onConnectFailure(BleException.TIMEOUT_EXCEPTION);
                    }
                }

                @Override
                public void onDeviceFound(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                	runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                        	// connect(BluetoothDevice, ...) clears callbackList, so the caller's
                        	// callback becomes the only receiver of forwarded events.
                        	connect(device, autoConnect, callback);
                        }
                    }, 0);
                }
            });
        } else {
        	startLeScan(new PeriodMacScanCallback(mac, DEFAULT_SCAN_TIME) {
                @Override
                public void onScanTimeout() {
                    if (null != callback) {
                        callback.onConnectFailure(BleException.TIMEOUT_EXCEPTION);
                    }
                }

                @Override
                public void onDeviceFound(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                	runOnMainThread(new Runnable() {
                        @Override
                        public void run() { 
                        	connect(device, autoConnect, callback);
                        }
                    }, 0);
                }
            });
        }
        return true;
 }

 	/**
 	 * 通过反射调用隐藏的BluetoothGatt.refresh()清除设备服务缓存
 	 */
 	public boolean refreshDeviceCache() {
 		// getMethod throws NoSuchMethodException instead of returning null, and invoking on a null
 		// gatt throws NullPointerException; both are caught and give false.
 		boolean res = false;
 		
 		try {
 			Method refresh = BluetoothGatt.class.getMethod("refresh");

 			if (refresh != null) {
 				res = (Boolean) refresh.invoke(getBluetoothGatt());
 			}
 		} catch (Exception e) {
 			LogDG.e(TAG,"An exception occured while refreshing device");
 		}
 		
 		return res;
 	}

    /**
     * 释放Gatt资源，使用结束后必须调用此方法
     */
    public void closeBluetoothGatt() {
    	
    	// The state, flags and connector are reset before the gatt check, so calling this with no
    	// gatt still leaves the instance disconnected.
    	connectionState = STATE_DISCONNECTED;
    	IS_LONGCONNECT=false;
    	is_addordeletCard=NO_MODE;
    	connector=null;
    	try{
	        if (null != bluetoothGatt) {
	            // refresh() runs before close(), while the gatt can still clear its service cache.
	            refreshDeviceCache();
	            bluetoothGatt.close();
	            bluetoothGatt = null;
	            LogDG.i(TAG, "closed BluetoothGatt ");
	        }        
    	}catch(Exception e){}
    }

    /**
     * 开启蓝牙，根据回调结果判断蓝牙是否开启成功，如果已开启，将忽略此次调用
     *
     * @param activity 当前Activity，用于等待回调处理
     * @param code     请求码，当用户点击“允许开启蓝牙”时，将会回调 [{@link Activity#onActivityResult(int, int, Intent)}];
     * @see #enableBluetooth
     */
    public void enableBluetoothIfDisabled(Activity activity, int code) {
        // BluetoothUtil.enableBluetooth is called only while the adapter is off.
        if (!bluetoothAdapter.isEnabled()) {
            BluetoothUtil.enableBluetooth(activity, code);
        }
    }

    /**
     * 是否运行在主线程
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 把任务切换到主线程中执行
     */
    public void runOnMainThread(Runnable runnable, int delay) {   
        // On the main thread the task runs synchronously and the delay is ignored; off it, the
        // task is posted with the delay.
        if (isMainThread()) {
            runnable.run();
        } else {
        	handler.postDelayed(runnable, delay);
        }
    }    
    
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 开启蓝牙，根据回调结果判断蓝牙是否开启成功
     *
     * @param activity 当前Activity，用于等待回调处理
     * @param code     请求码，当用户点击“允许开启蓝牙”时，将会回调 [{@link Activity#onActivityResult(int, int, Intent)}];
     * @see #enableBluetoothIfDisabled
     */
    public void enableBluetooth(Activity activity, int code) {
        // The system asks the user, and the answer arrives in the Activity's onActivityResult with
        // the given request code.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(intent, code);
    }

    /**
     * 初始化成功后可以调用此方法开启蓝牙功能
     */
    public void enableBluetooth() {
        // Turns the adapter on directly, without asking the user.
        bluetoothAdapter.enable();
    }

    /**
     * 关闭蓝牙功能
     */
    public void disableBluetooth() {
        bluetoothAdapter.disable();
    }

    /**
     * 获取ApplicationContext
     */
    public Context getContext() {
        return context;
    }

    /**
     * 获取BluetoothManager实例，它隶属于系统服务，我们通过ApplicationContext持有的
     */
    public BluetoothManager getBluetoothManager() {
        return bluetoothManager;
    }

    /**
     * 获取蓝牙原生库的入口BluetoothAdapter
     */
    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * 通过底层BluetoothGatt执行Connect以后回产生对应的BluetoothGatt实例
     */
    
    public BluetoothGatt getBluetoothGatt() {    	
        return bluetoothGatt;
    }
    /*返回错误码*/
    private int get_backmsg_errocode(byte[] Recivedata,String cmdId){
     // A valid reply is 20 bytes with byte 0 = 0xFE, byte 1 = 0x10 and byte 4 matching cmdId
     // written as upper-case "0x%02X", for example "0x14". It returns byte 5 as a signed value and
     // -1 for any other frame, so a status byte of 0xFF also reads as -1.
     if((Recivedata.length==20)&&String.format("0x%02X", Recivedata[0]).equals("0xFE")&&String.format("0x%02X", Recivedata[1]).equals("0x10")&&String.format("0x%02X", Recivedata[4]).equals(cmdId)){
       return (int)Recivedata[5];
		   		}else{
		     return -1;
		    }
    }
    /*获取设备状态，开启配置*/
    private String get_backmsg_deviceconfig(byte[] Recivedata,String cmdId){
     // Returns null for a non-matching frame; status 0 gives "ok", status 1 "repeat", and anything
     // else a JSON holding only "emsg":"error".
     String json = null;
     if((Recivedata.length==20)&&String.format("0x%02X", Recivedata[0]).equals("0xFE")&&String.format("0x%02X", Recivedata[1]).equals("0x10")&&String.format("0x%02X", Recivedata[4]).equals(cmdId)){
    	 int delay=(Recivedata[6]&0xFF);
    	 // Little-endian 16-bit values: byte 7 = 0x10 and byte 8 = 0x01 give 1*256 + 16 = 272.
    	 int max_number=(Recivedata[8]&0xFF)*256+(Recivedata[7]&0xFF);
    	 int store_number=(Recivedata[10]&0xFF)*256+(Recivedata[9]&0xFF);
       try {
           JSONObject reslut = new JSONObject();
           if(String.format("0x%02X", Recivedata[5]).equals("0x00")){
              reslut.put("emsg","ok");
            }else if(String.format("0x%02X", Recivedata[5]).equals("0x01")){
         	   reslut.put("emsg","repeat");
            }else{
         		reslut.put("emsg","error");
         		return reslut.toString();
            }
           if(String.format("0x%02X", Recivedata[6]).equals("0x01")){
         	  // Side effect: when byte 6 is 1, the shared static userId is left-padded with zeros
         	  // to 11 characters, which changes later binding packets.
         	  for (int i = 0; i <11-userId.length(); i++) {userId="0"+userId;}
           }
            reslut.put("delay", delay+"");
            reslut.put("max_number", max_number+"");
            reslut.put("store_number", store_number+"");
            LogDG.i(TAG,"json:"+reslut.toString());
            json=reslut.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
     }else{
      return null;
     }
	  return json;
    }
    
    /*获取设备存储用户数量*/
    private String get_copydata_user(byte[] Recivedata,String cmdId){
        // Reads two little-endian 16-bit counts, from bytes 7–8 and 9–10; the status byte is not
        // checked, and a non-matching frame gives null.
        String json = null;
        if((Recivedata.length==20)&&String.format("0x%02X", Recivedata[0]).equals("0xFE")&&String.format("0x%02X", Recivedata[1]).equals("0x10")&&String.format("0x%02X", Recivedata[4]).equals(cmdId)){
      	 int usernumber1=(Recivedata[8]&0xFF)*256+(Recivedata[7]&0xFF);
      	 int usernumber2=(Recivedata[10]&0xFF)*256+(Recivedata[9]&0xFF);
          try {
              JSONObject reslut = new JSONObject();
              reslut.put("number1", usernumber1+"");
              reslut.put("number2", usernumber2+"");
               LogDG.i(TAG,"json:"+reslut.toString());
               json=reslut.toString();
           } catch (JSONException e) {
               e.printStackTrace();
           }
        }

     return json;
     }
    
    /*扫描获取用户信息*/
    private String get_backmsg_deviceuser(byte[] Recivedata,String cmdId){
    	// Decodes a user record: byte 6 gives the type, 1 for a card and 2 for a password. A zero
    	// pair at bytes 9–10 moves the id field two bytes later. The local userId here hides the
    	// static field.
    	String json=null;
     if(Recivedata.length==20){
	  if(String.format("0x%02X", Recivedata[0]).equals("0xFE")&&String.format("0x%02X", Recivedata[1]).equals("0x10")&&String.format("0x%02X", Recivedata[4]).equals(cmdId)){
	       int usernumber=(Recivedata[8]&0xFF)*256+(Recivedata[7]&0xFF);
	       String userId="";
	       if(String.format("0x%02X", Recivedata[6]).equals("0x01")){//卡用户	
		      long userIdInt;
		      if((String.format("0x%02X", Recivedata[9]).equals("0x00"))&&(String.format("0x%02X", Recivedata[10]).equals("0x00"))){
		         // Card ids are 3-byte little-endian: bytes 12, 13, 14 = 0x01, 0x02, 0x03 give
		         // 3*65536 + 2*256 + 1 = 197121, later padded to "000000197121".
		         userIdInt=(Recivedata[14]&0xFF)*256*256+(Recivedata[13]&0xFF)*256+(Recivedata[12]&0xFF);		
		         
		      }else{         	
		         userIdInt=(Recivedata[12]&0xFF)*256*256+(Recivedata[11]&0xFF)*256+(Recivedata[10]&0xFF); 		
		      }  
		      userId=new StringBuilder(String.valueOf(userIdInt)).toString();          	
	       }else if(String.format("0x%02X", Recivedata[6]).equals("0x02")){//密码				    		    			         
		      byte[] userIdByte=new byte[6];    		      
		      if((String.format("0x%02X", Recivedata[9]).equals("0x00"))&&(String.format("0x%02X", Recivedata[10]).equals("0x00"))){
		         for(int i=0;i<6;i++){userIdByte[i]=Recivedata[i+11];}   		      
		      }else{
		         for(int i=0;i<6;i++){userIdByte[i]=Recivedata[i+9];}   		      
		      }   		      
		      // Password bytes become a string in the platform default charset; any other type
		      // leaves userId empty.
		      userId=new String(userIdByte);   		     
	       }
	       try {
	           JSONObject reslut = new JSONObject();
	           // Unlike the config reply, status 2 here means "repeat"; any status other than 0 or
	           // 2 returns an error-only JSON.
	           if(String.format("0x%02X", Recivedata[5]).equals("0x00")){
	              reslut.put("emsg","ok");
	           }else if(String.format("0x%02X", Recivedata[5]).equals("0x02")){
	        	   reslut.put("emsg","repeat");
	           }else{
	        		reslut.put("emsg","error");
	        		return reslut.toString();
	           }          
	           if(String.format("0x%02X", Recivedata[6]).equals("0x01")){
		          for (int i = userId.length(); i <12; i++) {userId="0"+userId;}
		       }
	           reslut.put("number", usernumber+"");
	           reslut.put("userId", userId);
	           reslut.put("type", ((Recivedata[6]&0xFF))+"");
	           // userId may be a password, so it is not logged
	           LogDG.i(TAG,"number:"+usernumber+" type:"+(Recivedata[6]&0xFF));
	           json=reslut.toString();
	       } catch (JSONException e) {
	           e.printStackTrace();
	      }
	    }
	  }
      return json;
    }

    // Only frames longer than 4 bytes with the 0xFE 0x10 header are examined; the command byte 4
    // selects the case, and each helper re-checks the full 20-byte frame, so a short frame falls
    // into the failure branch with code -1.
    private void BLEDeiveBackDataAccessAnasisy(byte[] Recivedata){
    	if(Recivedata!=null&&Recivedata.length>4&&(BLEDeviceEpd.byteToHexString(Recivedata[0]).toUpperCase().equals("FE"))&&(BLEDeviceEpd.byteToHexString(Recivedata[1]).toUpperCase().equals("10"))){
    		switch(Recivedata[4]){
    		/*蓝牙开锁*/
    		case 0x01:	
		        int open_lock_errorcode=get_backmsg_errocode(Recivedata,"0x01");
		        if(open_lock_errorcode==0){
		        	for(JYYLBLEDeviceListener call:blecallbackList){
                		if(call instanceof JYYLBLEDeviceListener){
                			call.didControlOpenLockCmdSuccess(connectDeivceId);
                		}
                	}
		        }else{
		        	for(JYYLBLEDeviceListener call:blecallbackList){
                		if(call instanceof JYYLBLEDeviceListener){
                			call.didControlOpenLockCmdFail(connectDeivceId, 1, "no permission");
                		}
                	}
		        }
	            break;
    	        /*绑定设备*/
    	    case 0x02:
    	    	int bond_errorcode=get_backmsg_errocode(Recivedata,"0x02");
                if(bond_errorcode==0){	
                	// On success, the pending device gets default permission and period fields
                	// according to whether its type is "2", is added to the service's list, is
                	// reported to listeners and is uploaded as an "insert" record.
                	if(BonBLEDevice!=null){
                		if(BonBLEDevice.getdeviceType().equals("2")){
                	    	BonBLEDevice.setuserpermisson("2");
                	    	BonBLEDevice.setstarttime("未绑定账号");
                	 	}else{
                	 		BonBLEDevice.setuserpermisson("0");
                	        BonBLEDevice.setstarttime("0000/00/00");
                	 	}       
                		BonBLEDevice.setendtime("0000/00/00");	
                		BonBLEDevice.setonLine(true);
                		BonBLEDevice.setstatus("0");	
                		BLECoreService.addnewaroundBLEDevice(BonBLEDevice);
                    	for(JYYLBLEDeviceListener call:blecallbackList){
                    		if(call instanceof JYYLBLEDeviceListener){
                    			call.didBondDeivceSuccess(connectDeivceId);
                    		}
                    	}
                		try {  
             		      	JSONArray deviceinfo=new JSONArray();
             		      	JSONObject json = new JSONObject();
                			json.put("name",BonBLEDevice.getdevicename());
                            json.put("id",BonBLEDevice.getdeviceId());
                            json.put("type",BonBLEDevice.getdeviceType());
                            json.put("net","0");
                            if(BonBLEDevice.getdeviceType().equals("2")){
                            	json.put("permission","2");
                            	json.put("piroed","未绑定账号-0000/00/00");
                            }else{
                            	json.put("permission","0");
                            	json.put("piroed","0000/00/00-0000/00/00");
                            }
                            json.put("state","0");
                            deviceinfo.put(json);
                        	HttpPosGet.updateuserDeviceApi("insert",deviceinfo);
                    	} catch (JSONException e) {
                    		e.printStackTrace();
                    	}
                    }else{
                    	for(JYYLBLEDeviceListener call:blecallbackList){
        					if(call instanceof JYYLBLEDeviceListener){
        						call.didBondDeivceFail(connectDeivceId,"unknow device");
        					}
        				}
                    }            	 
                }else{
                	for(JYYLBLEDeviceListener call:blecallbackList){
    					if(call instanceof JYYLBLEDeviceListener){
    						call.didBondDeivceFail(connectDeivceId,"no permission");
    					}
    				}
                }
      	         break;
      	/*进入增加卡模式*/
      	case 0x03:
      		int add_card_errorcode=get_backmsg_errocode(Recivedata,"0x03");
            if(add_card_errorcode==0){
              // The first success enters add-card mode; later 0x03 frames while a mode is active
              // are card events whose decoded user JSON is passed on with result 0, 1 or 2.
              if(is_addordeletCard==NO_MODE){
            	 is_addordeletCard=ADDCARD_MODE;
      	    	 for(JYYLBLEDeviceListener call:blecallbackList){
        			if(call instanceof JYYLBLEDeviceListener){
        				call.didintoAddCardModeSuccess(connectDeivceId);
        		     }
      	    	 }
      	    	}else{
      	    	 String deviceuserInfo=get_backmsg_deviceuser(Recivedata,"0x03");
       		     for(JYYLBLEDeviceListener call:blecallbackList){
         	    	if(call instanceof JYYLBLEDeviceListener){
    	    			call.didreciveAccessControllerMsg(1,connectDeivceId,0,deviceuserInfo);
    	    	    }
           	     } 
      	    	}
            }else{
            	if(is_addordeletCard==NO_MODE){
    	    	 for(JYYLBLEDeviceListener call:blecallbackList){
        			if(call instanceof JYYLBLEDeviceListener){
        				call.didintoAddCardModeFail(connectDeivceId,1, "no permission");
        			}
    	    	  } 
    	    	}else{
    	    		 if(add_card_errorcode==2){
    	    		  String deviceuserInfo=get_backmsg_deviceuser(Recivedata,"0x03");
    		          for(JYYLBLEDeviceListener call:blecallbackList){
      	    		     if(call instanceof JYYLBLEDeviceListener){
    	       			  call.didreciveAccessControllerMsg(1,connectDeivceId,2,deviceuserInfo);
    	       		     }
    	     	      } 
    	    	    }else if(add_card_errorcode==1){
        		      String deviceuserInfo=get_backmsg_deviceuser(Recivedata,"0x03");
	    		      for(JYYLBLEDeviceListener call:blecallbackList){
	      	    		  if(call instanceof JYYLBLEDeviceListener){
			       			 call.didreciveAccessControllerMsg(1,connectDeivceId,1,deviceuserInfo);
			       		 }
			     	  } 
        	        } 
    	    	  }
            }  
       		break;
      	/*进入删除卡模式*/
      	case 0x04:
      		int delet_card_errorcode=get_backmsg_errocode(Recivedata,"0x04");
            if((delet_card_errorcode==0)){
              // Works like the add-card case, except that in an active mode only result codes 0
              // and 1 are reported.
              if(is_addordeletCard==NO_MODE){	
            	 is_addordeletCard=DELETCARD_MODE;
      	    	for(JYYLBLEDeviceListener call:blecallbackList){
        			if(call instanceof JYYLBLEDeviceListener){
        				call.didintoDeletCardModeSuccess(connectDeivceId);
      		      }
      	    	}
      	      }else{
      	    	 String deviceuserInfo=get_backmsg_deviceuser(Recivedata,"0x04");
       		     for(JYYLBLEDeviceListener call:blecallbackList){
         	    	if(call instanceof JYYLBLEDeviceListener){
    	    			call.didreciveAccessControllerMsg(2,connectDeivceId,0,deviceuserInfo);
    	    	    }
           	     } 
      	      }
            }else{
            	if(is_addordeletCard==NO_MODE){	
    	    	for(JYYLBLEDeviceListener call:blecallbackList){
        			if(call instanceof JYYLBLEDeviceListener){
        				call.didintoDeletCardModeFail(connectDeivceId,1, "no permission");
        			}
    	    	}
    	      }else{       	     
    		     if(delet_card_errorcode==1){
        		  String deviceuserInfo=get_backmsg_deviceuser(Recivedata,"0x04");
    		      for(JYYLBLEDeviceListener call:blecallbackList){
      	    		 if(call instanceof JYYLBLEDeviceListener){
		       			call.didreciveAccessControllerMsg(2,connectDeivceId,1,deviceuserInfo);
		       		}
		     	   }
             	}
    	      }
            }
           break;
      	/*退出无线按键模式*/
      	case 0x05:
      		int exit_pairkey_errorcode=get_backmsg_errocode(Recivedata,"0x05");
            // Listeners hear of the exit either way, but only a successful reply resets the card
            // mode.
            if((exit_pairkey_errorcode==0)){
            	is_addordeletCard=NO_MODE;
            	for(JYYLBLEDeviceListener call:blecallbackList){
        			if(call instanceof JYYLBLEDeviceListener){
        				call.didalreadyExitAccessControllerMode(connectDeivceId);
        			}
            	}
            }else{
              	for(JYYLBLEDeviceListener call:blecallbackList){
        			if(call instanceof JYYLBLEDeviceListener){
        				call.didalreadyExitAccessControllerMode(connectDeivceId);
        			}
              	}
            }  
            break;
      	/*启动无线配对模式*/
      	case 0x06:
      		int start_pairkey_errorcode=get_backmsg_errocode(Recivedata,"0x06");
            // Result codes 0 and 2 are reported with the decoded user; other codes produce no
            // callback.
            if((start_pairkey_errorcode==0)){
              String deviceuserInfo=get_backmsg_deviceuser(Recivedata,"0x06");
              for(JYYLBLEDeviceListener call:blecallbackList){
      	    		 if(call instanceof JYYLBLEDeviceListener){
		       			call.didreciveAccessControllerMsg(3,connectDeivceId,0,deviceuserInfo);
		       		 }
		     	}
            }else{
            	if(start_pairkey_errorcode==2){
                  String deviceuserInfo=get_backmsg_deviceuser(Recivedata,"0x06");
                  for(JYYLBLEDeviceListener call:blecallbackList){
          	    	 if(call instanceof JYYLBLEDeviceListener){
    	       			 call.didreciveAccessControllerMsg(3,connectDeivceId,2,deviceuserInfo);
    	       		 }
    	     	  }
                }	
            } 
            break;
      	case 0x07:
      		int cmd7_errorcode=get_backmsg_errocode(Recivedata,"0x07");
            if(cmd7_errorcode==0){
            	for(JYYLBLEDeviceListener call:blecallbackList){
         	    	if(call instanceof JYYLBLEDeviceListener){
    	    			call.didreciveAccessControllerMsg(4,connectDeivceId,0,"success");
    	    	    }
           	    } 
            }else{
            	if(cmd7_errorcode==1){
            		for(JYYLBLEDeviceListener call:blecallbackList){
         	    		if(call instanceof JYYLBLEDeviceListener){
    	    				call.didreciveAccessControllerMsg(4,connectDeivceId,1,"fail");
    	    			}
           	    	} 
            	}
            } 
            break;
            /*获取设备配置*/
      	case 0x08:
      		// The config JSON, which may be null, is always reported with result 0; the status
      		// lives inside the JSON.
      		String configResult=get_backmsg_deviceconfig(Recivedata,"0x08");
      		for(JYYLBLEDeviceListener call:blecallbackList){
      	    	 if(call instanceof JYYLBLEDeviceListener){
	    			 call.didreciveAccessControllerMsg(5,connectDeivceId,0,configResult);
	    		 }
	     	} 
      		break;
      	case 0x09:
      		int cmd9_errorcode=get_backmsg_errocode(Recivedata,"0x09");
            if(cmd9_errorcode==0){
            	for(JYYLBLEDeviceListener call:blecallbackList){
         	    	if(call instanceof JYYLBLEDeviceListener){
    	    			call.didreciveAccessControllerMsg(6,connectDeivceId,0,"success");
    	    	    }
           	    } 
            }else{
            	if(cmd9_errorcode==1){
            		for(JYYLBLEDeviceListener call:blecallbackList){
         	    		if(call instanceof JYYLBLEDeviceListener){
    	    				call.didreciveAccessControllerMsg(6,connectDeivceId,1,"fail");
    	    			}
           	    	} 
            	}
            } 
            break;
      	// The case label is hex 16, matching the cmdId string "0x10".
      	case 0x10:
      		int set_mg_errorcode=get_backmsg_errocode(Recivedata,"0x10");
            if(set_mg_errorcode==0){
            	for(JYYLBLEDeviceListener call:blecallbackList){
         	    	if(call instanceof JYYLBLEDeviceListener){
    	    			call.didreciveAccessControllerMsg(7,connectDeivceId,0,"success");
    	    	    }
           	    } 
            }else{
            	if(set_mg_errorcode==1){
            		for(JYYLBLEDeviceListener call:blecallbackList){
         	    		if(call instanceof JYYLBLEDeviceListener){
    	    				call.didreciveAccessControllerMsg(7,connectDeivceId,1,"fail");
    	    			}
           	    	} 
            	}
            } 
            break; 
      	case 0x11:
      		int set_clear_errorcode=get_backmsg_errocode(Recivedata,"0x11");
            if(set_clear_errorcode==0){
            	for(JYYLBLEDeviceListener call:blecallbackList){
         	    	if(call instanceof JYYLBLEDeviceListener){
    	    			call.didreciveAccessControllerMsg(8,connectDeivceId,0,"success");
    	    		}
           	    } 
            }else{
            	if(set_clear_errorcode==1){
            		for(JYYLBLEDeviceListener call:blecallbackList){
         	    		if(call instanceof JYYLBLEDeviceListener){
    	    				call.didreciveAccessControllerMsg(8,connectDeivceId,1,"fail");
    	    			}
           	    	} 
            	}
            } 
            break;   	
            /*准备传送数据处理*/
      	case 0x13:
      		int transmit_errorcode=get_backmsg_errocode(Recivedata,"0x13");
            if(transmit_errorcode==0){
            	for(JYYLBLEDeviceListener call:blecallbackList){
         	    	if(call instanceof JYYLBLEDeviceListener){
    	    			call.start_transmit_data();
    	    		}
           	    } 
            }else{
            	if(transmit_errorcode==1){
            		for(JYYLBLEDeviceListener call:blecallbackList){
         	    		if(call instanceof JYYLBLEDeviceListener){
    	    				call.start_transmit_data_fail();
    	    			}
           	    	} 
            	}
            } 
            break; 
            /*鉴权*/
      	case 0x14:
      		// A failed authentication ends the session at once: the gatt is closed, service
      		// scanning resumes and both timeouts tied to this session are cleared.
      		int al_errorcode=get_backmsg_errocode(Recivedata,"0x14");
            if(al_errorcode==0){
            	for(JYYLBLEDeviceListener call:blecallbackList){
         	    	if(call instanceof JYYLBLEDeviceListener){
    	    			call.didAuthSuccess(connectDeivceId);
    	    		}
           	    } 
            }else{
            	for(JYYLBLEDeviceListener call:blecallbackList){
         	    	if(call instanceof JYYLBLEDeviceListener){
    	    			call.didAuthFail(connectDeivceId,1,"no permission");
    	    		}
           	    }
            	closeBluetoothGatt();
                SendServiceHandleMessage(SendBraodcastMessageHandler,BLEServiceConstants.exitSuspendScan,"");
			    removeGattCallback(clientConnectDevicecallback);
			    removeRuntimeOut();
            } 
            break;
      	case 0X15:
      		int copy_errorcode=get_backmsg_errocode(Recivedata,"0x15");      
      		// Always reported with result 0 and the two counts, or null for a malformed frame.
      		String resultJson=get_copydata_user(Recivedata,"0x15");  
      		for(JYYLBLEDeviceListener call:blecallbackList){
      	    	 if(call instanceof JYYLBLEDeviceListener){
	    			 call.didreciveAccessControllerMsg(9,connectDeivceId,0,resultJson);
	    		 }
	     	} 
      		break;
    		} 
    	}
    }

    @SuppressLint("HandlerLeak")
	private final Handler msgHandler=new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	        	switch (msg.what) {
	            case 0x01:{
	          	  Bundle msg_dataBundle = msg.getData();
	          	  byte[] msg_dataContent = msg_dataBundle.getByteArray("bytemsg");
	          	  String did=msg_dataBundle.getString("did");
	          	  // The reply is first decoded into specific callbacks, and every listener then
	          	  // also gets the raw bytes.
	          	  BLEDeiveBackDataAccessAnasisy(msg_dataContent);
	          	  for(JYYLBLEDeviceListener call:blecallbackList){
	    	    		if(call instanceof JYYLBLEDeviceListener){
	    	    			call.didReciveMessage(did,msg_dataContent);
	    	    		}
	    	      }
	         	  // A long connection gets a fresh 40 s idle window after every reply.
	         	  if(IS_LONGCONNECT){
	         		  	removeRuntimeOut();
	       			  	setRuntimeOut(40000,false);
	         	  }
	               break;
	            }
	            case 0x02:{
	            	Bundle msg_dataBundle = msg.getData();
	            	// Carries the device found by the pre-Lollipop bond scan; the name is
	            	// re-applied from the bundle before listeners are told.
	            	JYBLEDevice bleDevice= msg_dataBundle.getParcelable("BLEDevice");
	            	String name=msg_dataBundle.getString("name");
	            	bleDevice.setdevicename(name);
	            	for(JYYLBLEDeviceListener call:blecallbackList){
	            		if(call instanceof JYYLBLEDeviceListener){
	    	    			call.didBondScanDeivceSuccess(bleDevice);
	    	    		}
		  	        }
	            	break;
	            }
	         }
	    }
    };
    
    // Packs the device id and payload under "did" and "bytemsg", the keys msgHandler case 1 reads
    // back.
    private void SendHanldMessage(Handler handler,int what,String did,byte[] msg,int delayMillis){
        Message message=new Message();
        Bundle bundle = new Bundle();

        bundle.putString("did",did);
        bundle.putByteArray("bytemsg",msg);
        message.setData(bundle);
        message.what = what;
        handler.sendMessageDelayed(message, delayMillis);
    }
    
    /**
     * 发送JYBLEDevice数据
     */
    private void SendHanldMessage(Handler handler,int what,String name,Parcelable  value){
        Message message=new Message();
        Bundle bundle = new Bundle();

        bundle.putString("name",name);
        bundle.putParcelable("BLEDevice",value);
        message.setData(bundle);
        message.what = what;
        handler.sendMessageDelayed(message, 0);
    }
    
    
    // Turns each service command into a package-local broadcast, on the looper of the constructing
    // thread.
    private final Handler SendBraodcastMessageHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle msg_dataBundle = msg.getData();
            String value=msg_dataBundle.getString("value");
        	SendMessageBroadCaster(msg.what,value);
        }
    };
    
    /**
     * 获得蓝牙设备连接状态
     * @return int
     */
    public int getConnectionState(){
        return connectionState;
    }
    
    /**
     * 更新JYBLEdevice
     */
    public void updateUserBLEDevice(JYBLEDevice bLEDevice){
    	BLECoreService.updateUserBLEDevice(context, bLEDevice);      
    }
    
    /**
     * 删除JYBLEdevice
     */
    public void removeBLEDevice(String deviceId){
    	BLECoreService.removeBLEDevice(context,deviceId);
    }
    
    /**
     * 发送消息到蓝牙服务
     */
    public void SendServiceHandleMessage(Handler handler,int cmid,String value){     
    	
    	// Only while the service is running is the command delivered. Otherwise it is dropped:
    	// suspend and resume only set BLECoreService.isAutoScan before the service is started, and
    	// stopService does nothing at all.
    	if (JYYLSDKTools.isServiceExisted(context, "com.jalnorix.sdk.service.BLECoreService")) {
    		LogDG.e(TAG,"SERVICE IS RUNING............................");
            Message message=new Message();
            Bundle bundle = new Bundle();
            bundle.putString("value",value);
            message.setData(bundle);
            message.what = cmid;
            handler.sendMessageDelayed(message,0);
    	}else{
    		if(cmid!=BLEServiceConstants.stopService){
                  if(cmid==BLEServiceConstants.exitSuspendScan){
                      BLECoreService.isAutoScan=true;
                  }else if(cmid==BLEServiceConstants.SuspendScan){
                      BLECoreService.isAutoScan=false;
                  }
              startBLEService(context);
    		}
    	}
    }
    
    public static void startBLEService(final Context mcontext) { 
    	
        if (JYYLSDKTools.isServiceExisted(mcontext, "com.jalnorix.sdk.service.BLECoreService")) { 
        	LogDG.e(TAG,"SERVICE IS RUNING............................");
        } else {
        	// The flag keeps repeated calls from spawning several starter threads; it is cleared
        	// once startService has been called on the new thread.
        	if(!isStartService){ 
        		isStartService=true;
        		Thread serviceThread = new Thread(new Runnable() { 
	                @Override 
	                public void run() { 
                		LogDG.i(TAG,"Start service");
	                  Intent BLEServiceIntent = new Intent(mcontext, 
	                  BLECoreService.class);
	                  mcontext.startService(BLEServiceIntent);
	                  isStartService=false;
	                } 
        		});
        		serviceThread.start();
        	}
        } 
   } 
    
    /**
     * 发送消息到广播Broadcast Receiver
     * @param cmId 命令码 
     * @param value 消息内容
     */
    public void SendMessageBroadCaster(int cmId,String value) { 
        Intent intent = new Intent();
        intent.setAction(BLEServiceConstants.MESSAGE_BROADCAST_FILTER);
        intent.putExtra("type", cmId);
        intent.putExtra("value", value);
        // Limiting the broadcast to this app's package keeps the command inside the app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent); 
    }
    
    public void unregisterListener(){
    	is_register_service_broadcater=false;
    	if(null!=mServiceReceiver){
    		context.unregisterReceiver(mServiceReceiver);
    		mServiceReceiver=null;
    	}
    }
    
    private void registerListener() {  
        IntentFilter filter = new IntentFilter();  
        filter.addAction(BLEServiceConstants.SERVICE_BROADCAST_FILTER);  
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13, a runtime receiver must state its export mode;
            // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
            context.registerReceiver(mServiceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mServiceReceiver, filter);
        }  
    } 
    
    /**
     * Service回调广播类
     */
    private class SerivceBroadcastReceiver extends BroadcastReceiver {
	  
	 private String action = null;  
	  
	 @Override
	 public void onReceive(Context context, Intent intent) {  
	  
	    action = intent.getAction();  
	    // A missing "type" extra gives -1, which matches no case.
	    int cmdId=intent.getIntExtra("type",-1);
	    if (action.equals(BLEServiceConstants.SERVICE_BROADCAST_FILTER)) {  
	    	switch(cmdId){
	    	    case BLEServiceConstants.START_IBEACON_RESULT:{
	    	    	// Result 0 marks induction as on; any other value, including -1 for a missing
	    	    	// extra, is passed to didSetInductionFail.
	    	    	int VALUE=intent.getIntExtra("result",-1);
		    	 	if(VALUE==0){
						SDKDevelop.setInductionState(true);
						for(JYYLBLEDeviceListener call:blecallbackList){
							if(call instanceof JYYLBLEDeviceListener){
							call.didSetInductionSuccess();
							}
						}
					}else{
						SDKDevelop.setInductionState(false);
						for(JYYLBLEDeviceListener call:blecallbackList){
							if(call instanceof JYYLBLEDeviceListener){
								call.didSetInductionFail(VALUE);
							}
						}
					}
	    	    	 break;
	    	    }
	    	}    
	    }
	 } 
 }
}
