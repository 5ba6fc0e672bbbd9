/*
 * Acts as one front door to the SDK's account, messaging, sharing, Wi-Fi (M2M) and Bluetooth LE
 * features, passing each call to a helper that is created lazily. The context and every helper
 * live in static fields, so all instances share them, and whichever context was stored last is the
 * one later helpers are built with. Most methods rebuild a missing helper on demand. The M2M
 * client and the Bluetooth instance are created up front only when a user id is stored and the
 * login check passes, and most Bluetooth paths create one later only under that same login check.
 * close() tears down both device clients, wipes stored preferences, databases and caches, marks
 * the user logged out and nulls the helpers so that the next calls rebuild them.
 */
package com.jalnorix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.example.sqlit_db.DataCleanManager;
import com.jalnorix.bluetooth.BLEDeviceEpd;
import com.jalnorix.bluetooth.JYBLEDevice;
import com.jalnorix.bluetooth.JYYLBLEDeviceListener;
import com.jalnorix.bluetooth.LiteBluetooth;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.sdk.config.SDKConstants;
import com.jalnorix.sdk.service.M2MClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state of its own: every field is static, so creating several instances only
 * refreshes the shared context and fills in helpers that are still null.
 */
public class JYYLSDKShareInstants {
    private final static String TAG = "JYYLSDKShareInstants";
    /**
     * Static but written through the constructor, so the newest instance's context replaces the
     * one that every other instance and every later-created helper uses.
     */
    private static Context mContext;
    private static M2MClient jym2m_client = null;
    /**
     * Main preferences file, opened with MODE_PRIVATE. close() clears it and sets this field to
     * null, and the two listener setters below treat null here as a reason to do nothing.
     */
    private static SharedPreferences sharedPrefs;
    private static JYYSDKHttpPOST HttpPosGet;
    /**
     * Cached copy of the stored user id, read from the preferences under the key userId. Most
     * device methods overwrite it with getLoginId() before use, and close() sets it back to null.
     */
    private static String USERID =null;
    private static JYYLSDKDevelop SDKDevelop;
    /**
     * Stays null until it is created under the login gate, by initoherInstans(), or by
     * stopPeriodScanBondDevice(). Every creation site passes the same fixed service UUID string.
     */
    private static LiteBluetooth bluetoothInstance;

    //create the jyy-sdk instance
    public JYYLSDKShareInstants(Context context){
        // Because the field is static, this assignment changes the context for every existing
        // instance as well, not only for this one.
        this.mContext = context;
        // Each helper is built only while it is still null, so a second construction reuses the
        // existing preferences, HTTP helper, user id and develop helper instead of reloading them.
        if(null==sharedPrefs){
            sharedPrefs = context.getSharedPreferences("jyylsdkcommeshareperfs256432",
                    Context.MODE_PRIVATE);
        }
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(context);
        }
        if(null==USERID){
            USERID =sharedPrefs.getString("userId", null);
        }

        if(null==SDKDevelop){
            SDKDevelop = new JYYLSDKDevelop(context);
        }
        // The device clients are created here only when a user id is stored and the develop helper
        // also reports a login. Otherwise both stay null until a later method creates them.
        if(null!=USERID && SDKDevelop.isLogined()){
            if(null==jym2m_client){
                jym2m_client = M2MClient.getInstance(context);
            }
            if(null==bluetoothInstance){
                bluetoothInstance = new LiteBluetooth(context, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
            }
        }
        // Runs on every construction, not only the first, so each new instance checks the BLE
        // service again.
        init();
    }
    //close the sdk
    public void close(){

        // Push is resumed before anything is torn down, and nothing else in close() touches push.
        JPushInterface.resumePush(mContext);
        LogDG.d(TAG, "清理所有数据........................" );

            // The client's stored Wi-Fi devices are removed before its service is stopped and the
            // client is released. Nulling the field afterwards makes the next M2M method fetch a
            // fresh client through M2MClient.getInstance.
            if(null!=jym2m_client){
                jym2m_client.removeDBAllWifiDevice();
                jym2m_client.stopM2MService();
                jym2m_client.release();
                jym2m_client = null;
            }

            // Bluetooth follows the same order: stored BLE devices are removed first, then the SDK
            // is closed. Once the field is null, only a method that passes its gate, or
            // initoherInstans(), creates it again.
            if(null!=bluetoothInstance){
                bluetoothInstance.removeDBAllBLEDevice();
                bluetoothInstance.closeBLESDK();
                bluetoothInstance =null;
            }

        // Storage is cleaned only when a context has been set. Without one, the helpers and the
        // cached user id are left exactly as they were.
        if(null!=mContext){
            // The preferences may already be null after an earlier close(), so they are reopened
            // before being cleared.
            if(null==sharedPrefs){
                sharedPrefs = mContext.getSharedPreferences("jyylsdkcommeshareperfs256432",
                        Context.MODE_PRIVATE);
            }
            // commit() writes synchronously, so the cleared preferences are on disk before the
            // file-level cleanup below removes the files.
            sharedPrefs.edit().clear().commit();
            // Along with the main preferences file, two more preference files and the app's
            // databases, internal cache and external cache are removed through DataCleanManager.
            DataCleanManager.cleanSharedPreference(mContext, "jyylsdkcommeshareperfs256432");
            DataCleanManager.cleanSharedPreference(mContext, "jyylsdkcommeshareperfswifidevicetemp");
            DataCleanManager.cleanSharedPreference(mContext, "jyylsdkcommeshareperfsbledevicetemp");
            DataCleanManager.cleanDatabases(mContext);
            DataCleanManager.cleanInternalCache(mContext);
            DataCleanManager.cleanExternalCache(mContext);

            // A fresh develop helper is built on the cleaned storage only to mark the user as
            // logged out, and it is dropped again a few lines below.
            SDKDevelop = new JYYLSDKDevelop(mContext);
            SDKDevelop.setdisLogin();
            // Nulling these fields makes later calls reload them: the M2M and BLE methods read
            // the user through getLoginId() and the login state through isLogined(), which
            // recreate SDKDevelop.
            sharedPrefs = null;
            HttpPosGet = null;
            USERID =null;
            SDKDevelop = null;
        }
    }
    //init the sdk when the sdk instance be created.
    public void init(){
        // Looks the service up by its class name and starts the BLE service only when the check
        // does not find it.
        if(!JYYLSDKTools.isServiceExisted(mContext, "com.jalnorix.sdk.service.BLECoreService")){
            LiteBluetooth.startBLEService(mContext);
        }
    }

    //The state of the user login.
    public boolean isLogined(){
        // Recreates the develop helper when close() has nulled it, then asks that helper. Most
        // Bluetooth methods use this result as their gate before creating a LiteBluetooth
        // instance.
        if(null==SDKDevelop){
            SDKDevelop = new JYYLSDKDevelop(mContext);
        }
        return SDKDevelop.isLogined();
    }
    //get the user account if the user login;
    public String getLoginId(){
        // Uses the same lazy recreation as isLogined(). Most device methods call this first so
        // that the cached USERID matches the logged-in account.
        if(null==SDKDevelop){
            SDKDevelop = new JYYLSDKDevelop(mContext);
        }
        return SDKDevelop.getuserId();
    }
    //set the close distance.
    public void setBLEDeviceDistance(int value){
        // The value goes straight to the develop helper; no range check is applied in this class,
        // so any int is passed on.
        if(null==SDKDevelop){
            SDKDevelop = new JYYLSDKDevelop(mContext);
        }
        SDKDevelop.setDistanceValue(value);
    }
    //get the close distance.
    public int getBLEDeviceDistance(){
        if(null==SDKDevelop){
            SDKDevelop = new JYYLSDKDevelop(mContext);
        }
        return SDKDevelop.getDistanceValue();
    }

    //init some of the common instance.
    public static void initoherInstans(){
        // Static, so it depends on mContext having been set by a constructor first. With a null
        // context, getSharedPreferences throws a NullPointerException.
        if(null==sharedPrefs){
            sharedPrefs = mContext.getSharedPreferences("jyylsdkcommeshareperfs256432",
                    Context.MODE_PRIVATE);
        }
        // Unlike the constructor, this always re-reads the stored id, so a changed id replaces the
        // cached one.
        USERID =sharedPrefs.getString("userId", null);
        if(null==SDKDevelop){
            SDKDevelop = new JYYLSDKDevelop(mContext);
        }
        // Creates the Bluetooth instance without any login check, unlike the constructor and most
        // instance methods.
        if(null==bluetoothInstance){
            bluetoothInstance = new LiteBluetooth(mContext, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
    }
    //get the m2mclient instance.
    public M2MClient getm2mclientInstants(){
        // Fetches the client without a login check, as the other M2M methods below do.
        if(null==jym2m_client){
            jym2m_client = M2MClient.getInstance(mContext);
        }
        return jym2m_client;
    }

    public LiteBluetooth getLiteBlueToothInstants(){
        // When logged out and no instance exists, it returns null.
        if(null==bluetoothInstance && isLogined()){
            bluetoothInstance = new LiteBluetooth(mContext, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        return bluetoothInstance;
    }

    /**
     * Builds the command JSON used by the Wi-Fi lock and config methods, with act, pr1 and pr2 set
     * to the three arguments. On Android a null argument leaves its key out, because put with a
     * null value removes the mapping. Returns null if a put throws.
     */
    public static String PackWifiDeviceSendData(String action,String parameter1,String parameter2){
        JSONObject jsonstr =new JSONObject();
        try {
            jsonstr.put("act", action);
            jsonstr.put("pr1", parameter1);
            jsonstr.put("pr2", parameter2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonstr.toString();
    }

    //set http connect error and get the account information callback listener.
    public boolean setJYYUserListenerCallback(JYYUserListener callback){
        // No login check is made, so the listener can be registered at any time. The boolean
        // result comes straight from the HTTP helper.
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        return HttpPosGet.setJYYUserListenerCallback(callback);
    }

    //set the wifi device callback listener.
    public boolean setJYWifiDeviceListenerCallback(JYYLWifiDeviceListener callback){
        // Returns false when the preferences are null, which is the case after close() until a new
        // construction or initoherInstans(). It also returns false when no client can be obtained.
        boolean ret =false;
        if(null!=sharedPrefs){
            USERID =sharedPrefs.getString("userId", null);
            if(null==jym2m_client){
                jym2m_client = M2MClient.getInstance(mContext);
            }
            if(null!= jym2m_client){
                ret = jym2m_client.setJYWifiDeviceListenerCallback(callback);
            }
        }
        return ret;
    }

    //set the BLE device callback listener.
    public void setJYBLEDeviceListenerCallback(JYYLBLEDeviceListener callback){
        // Does nothing while the preferences are null. The later SDKDevelop call relies on the
        // develop helper being non-null, which holds here because the constructor and
        // initoherInstans() set it together with sharedPrefs, and close() nulls both.
        if(null!=sharedPrefs){
            USERID =sharedPrefs.getString("userId", null);
            if(null==bluetoothInstance && SDKDevelop.isLogined()){
                bluetoothInstance = new LiteBluetooth(mContext, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
            }
            if(null!=bluetoothInstance){
                bluetoothInstance.setJYBLEDeviceListenerCallback(callback);
            }
        }
    }

    //reset the account password.
    public void resetUserPasswordApi(String userId,String userPassword, String smsCode,String productid){
        // As in every HTTP method in this class, the helper is recreated if close() has nulled it,
        // so these calls still reach the helper after a logout.
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        HttpPosGet.resetUserPasswordApi(userId, userPassword, smsCode);
    }

    //get the reset smscode
    public void getSMScodeforReset(String region,String Phone,String productid){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        HttpPosGet.getSMScodeforReset(region, Phone);
    }

    //get the account sharing information information.
    public void refrashuserShareApi(){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        HttpPosGet.refrashuserShareApi();
    }

    //upload all devices.
    public void UpLoadAllDeviceApi(String upLoadAction,JYYSDKHttpPOST.CallbackListener apilistener){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        HttpPosGet.UpLoadAllDeviceApi(upLoadAction,apilistener);
    }

    //get the regist smscode
    public void getSMScodeforRegister(String region,String Phone){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        HttpPosGet.getSMScodeforRegister(region, Phone);
    }

    //the user login account.
    public void userLoginApi(String userId,String userPassword){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        HttpPosGet.userLoginApi(userId, userPassword);

    }
    //the user regiset the account.
    public void userRegisterApi(String userId,String userPassword, String smsCode){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        HttpPosGet.userRegisterApi(userId, userPassword, smsCode);
    }
    //get the user's devices from net server.
    public void refrashuserDeviceApi(){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        HttpPosGet.refrashuserDeviceApi();
    }
    //refresh the user's messages.
    public void refrashuserMessageApi(){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        HttpPosGet.refrashmessageApi();
    }
    //get the message from local database.
    public List<JYYLUserMessage> getuserMessageApi(String msgType){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        return HttpPosGet.getSQLMessageList(msgType);
    }

    //get the number of the unread message.
    public int getunReadMessageSum(String msgType){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        return HttpPosGet.getUnReadMessage(msgType);
    }

    //update the message flag.
    public void updateMsgStatus(String msgType,int flag){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        HttpPosGet.updateSQLMessageFlag(msgType, flag);
    }

    //get the user's device from local database.
    public List<JYYLALLDevice> getSQLUserDeviceList(){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        return HttpPosGet.getSQLUserDeviceList();
    }

    //match the user's contacts.
    public void matchContactsApi(List<MatchContacts> list){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        HttpPosGet.matchContactsApi(list);
    }

    //share the user's device to other users.
    public void shareDevicesToUsers(String deviceListJsonString,String userListJsonString,
                                    String startTime,String endTime,int status){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        // The user list and device list are put in as JSON strings rather than parsed arrays, so
        // they travel as string values inside the object.
        JSONObject pushKeyjson =null;
        try {
             pushKeyjson = new JSONObject();
            // fuid takes the cached USERID, which this method does not refresh, so it holds
            // whatever value was last loaded.
            pushKeyjson.put("fuid", USERID);
            pushKeyjson.put("flist", userListJsonString);
            pushKeyjson.put("dlist", deviceListJsonString);
            pushKeyjson.put("stime", startTime);
            pushKeyjson.put("etime", endTime);
            pushKeyjson.put("pid", "YOUR_PRODUCT_ID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogDG.d(TAG, pushKeyjson.toString());
        // status selects the push action: 0 is PUSHKEY, 1 is PUSHBLACKLIST, 2 is PUSHWHITELIST and
        // 3 is CLEARSHARELIST. Any other value builds and logs the JSON but sends nothing.
        if(status==0){
            HttpPosGet.pushApi("PUSHKEY", pushKeyjson.toString());
        }else if(status==1){
            HttpPosGet.pushApi("PUSHBLACKLIST", pushKeyjson.toString());
        }else if(status==2){
            HttpPosGet.pushApi("PUSHWHITELIST", pushKeyjson.toString());
        }else if(status==3){
            HttpPosGet.pushApi("CLEARSHARELIST", pushKeyjson.toString());
        }
    }

    //get the user's sharing list.

    public List<JYYLUserShare> getUserShareList(String toUserId){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        return HttpPosGet.getUserShareList(toUserId);
    }

    public ArrayList<HashMap<String, String>> getUserShareCatalog(){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        return HttpPosGet.getUserShareCatalog();
    }

    public void handOverDevicePermission(String touser,String deviceListJsonArrayString){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        JSONArray deviceJsonArray = null;
        try {
            // When the string is not a valid JSON array, the exception is only printed and a null
            // array is passed to the helper.
            deviceJsonArray = new JSONArray(deviceListJsonArrayString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpPosGet.hanoverMgApi(touser,deviceJsonArray);
    }
    //update the user's devices.
    public void updateuserDeviceApi(String action,JSONArray deviceinfo){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        HttpPosGet.updateuserDeviceApi(action,deviceinfo);
    }

    public void LoginCompleteInit(){
    }

    //m2m connected interface
    //The m2m connected state.
    public boolean isConnected(){
        // Refreshes the cached user id first. If no client can be obtained, it reports false
        // instead of throwing.
        USERID =getLoginId();
        if(null==jym2m_client){
            jym2m_client = M2MClient.getInstance(mContext);
        }
        return null!=jym2m_client ? jym2m_client.isConnected() : false;
    }

    public void ActivityConnectDevice(){
        USERID =getLoginId();
        if(null==jym2m_client){
            jym2m_client = M2MClient.getInstance(mContext);
        }

        if(null!= jym2m_client){
            jym2m_client.ActivityConnectDevice();
        }
    }

    /**
     * A client is fetched even when the only goal is to disconnect, so calling this with no client
     * creates one first.
     */
    public void disConnectM2M(){
        if(null==jym2m_client){
            jym2m_client = M2MClient.getInstance(mContext);
        }
        if(null!= jym2m_client){
            jym2m_client.disconnect();
        }
    }
    //registe the user's wifi device.
    public boolean  bondJYYLWifiDevice(){
        USERID =getLoginId();
        if(null==jym2m_client){
            jym2m_client = M2MClient.getInstance(mContext);
        }

        return null!=jym2m_client ? jym2m_client.bondJYYLWifiDevice() : false;
    }
    //did subcribe the topic in the mqtt.
    public void didSubsribe(String did){
        USERID =getLoginId();
        if(null==jym2m_client){
            jym2m_client = M2MClient.getInstance(mContext);
        }
        if(null!= jym2m_client){
            jym2m_client.didSubsribe(did);
        }
    }

    //did unsubcribe the topic in the mqtt.
    public void didunSubsribe(String did){
        USERID =getLoginId();
        if(null==jym2m_client){
            jym2m_client = M2MClient.getInstance(mContext);
        }

        if(null!= jym2m_client){
            jym2m_client.didunSubsribe(did);
        }
    }

    //get the wifi device list.
    public List<JYWifiDevice> getWifiDeviceList(){
        // Returns null, not an empty list, when no client is available.
        List<JYWifiDevice> list =null;
        USERID =getLoginId();
        if(null==jym2m_client){
            jym2m_client = M2MClient.getInstance(mContext);
        }
        if(null!= jym2m_client){
            LogDG.e(TAG, "get wifi device!");
            list = jym2m_client.getWifiDevice();
        }
        return list;
    }

    //the data transfer between the user phone and wifi device.
    public void wifiwrite(String deviceId,String Msg,boolean isLongconenct,boolean isLan){
        USERID =getLoginId();
        if(null==jym2m_client){
            jym2m_client = M2MClient.getInstance(mContext);
        }
        if(null!= jym2m_client){
            jym2m_client.sendDatatoWifiDevice(deviceId, Msg,isLongconenct ,isLan);
        }
    }

    //control the wifi device to open lock.
    public int writeOpenLockCmd(String deviceId,boolean isLan){
        // Stays -1 when no client exists; otherwise the value is whatever sendDatatoWifiDevice
        // returns.
        int msgId =-1;
        USERID =getLoginId();
        if(null==jym2m_client){
            jym2m_client = M2MClient.getInstance(mContext);
        }
        if(null!= jym2m_client){
            // The open command carries the freshly refreshed user id as pr1 and a fixed pr2. It is
            // always sent with the long-connection flag false, and only isLan comes from the
            // caller.
            msgId = jym2m_client.sendDatatoWifiDevice(deviceId, PackWifiDeviceSendData("open", USERID, "6"),false,isLan);
        }else{
            LogDG.d(TAG, "无法启动..............");
        }
        return msgId;
    }

    //directly write the wifi device's ssid and password config.
    public void DirectWriteWifiConfig(String ssid,String password){
        USERID =getLoginId();
        if(null==jym2m_client){
            jym2m_client = M2MClient.getInstance(mContext);
        }
        if(null!= jym2m_client){
            // No device id is passed here: only the packed setw command, holding ssid as pr1 and
            // password as pr2, and false go to the client.
            jym2m_client.DirectWriteWifiConfig(PackWifiDeviceSendData("setw", ssid, password), false);
                   }
    }

    //BLEDevice interface.
    //start to scand the ble device.
    public void restartScandBLEDevice(){
        // Unlike most Bluetooth methods, this one never creates an instance, so it does nothing
        // until one exists.
        if(null!= bluetoothInstance){
            bluetoothInstance.restartScanBLEDevice();
        }
    }

    //check and enable the bluetooth is open if the bluetooth is disable.
    public void enableBluetoothIfDisabled(Activity activity,int requestCode){
        // Also never creates an instance, so the check is skipped while the Bluetooth field is
        // null.
        if(null!= bluetoothInstance){
            bluetoothInstance.enableBluetoothIfDisabled(activity,requestCode);
        }
    }

    //start the period to scand the user's bond device.
    public boolean PeriodScanBondDevice(){
        USERID =getLoginId();
        // Returns false when no instance exists and the login check fails.
        if(null==bluetoothInstance && isLogined()){
            bluetoothInstance = new LiteBluetooth(mContext, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        return null!=bluetoothInstance ? bluetoothInstance.PeriodScanBondDevice() : false;
    }
    //stop the period to scand the user's bond device.
    public void stopPeriodScanBondDevice(){
        USERID =getLoginId();
        // This method gates creation on the logged-in user id, whereas the others check
        // isLogined().
        if(null==bluetoothInstance && null!=USERID){
            bluetoothInstance = new LiteBluetooth(mContext, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if(null!= bluetoothInstance){
            bluetoothInstance.stopPeriodScanBondDevice();
        }
    }

    public List<JYBLEDevice> getBLEDeviceList(){
        // Returns null rather than an empty list when no instance exists.
        List<JYBLEDevice> list =null;
        USERID =getLoginId();
        if(null==bluetoothInstance && isLogined()){
            bluetoothInstance = new LiteBluetooth(mContext, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if(null!= bluetoothInstance){
            list = bluetoothInstance.getBLEDevice();
        }
        return list;
    }

    //ble connect device
    public void BLEDeviceConnect(String mac,boolean is_Longconnect){
        USERID =getLoginId();
        if(null==bluetoothInstance && isLogined()){
            bluetoothInstance = new LiteBluetooth(mContext, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if(null!= bluetoothInstance){
            // The second argument is always false here; only the mac and the long-connection flag
            // come from the caller.
            bluetoothInstance.connect(mac, false, is_Longconnect);
        }
    }

    public void closeBLEDeviceConnect(){
        // Unlike the other gated methods, this one does not refresh USERID before its gate, since
        // no user id is sent.
        if(null==bluetoothInstance && isLogined()){
            bluetoothInstance = new LiteBluetooth(mContext, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if(null!= bluetoothInstance){
            bluetoothInstance.closeDeviceConnect();
        }
    }

    public void BLEDeviceBond(JYBLEDevice bondBLEDevice){
        USERID =getLoginId();
        if(null==bluetoothInstance && isLogined()){
            bluetoothInstance = new LiteBluetooth(mContext, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if(null!= bluetoothInstance){
            bluetoothInstance.BondDeviceBLEDevice(bondBLEDevice);
        }

    }

    //start the bleadv service for the induction func.
    public int startInductionfunction(){
        // Returns 4 in every case, whether or not an instance existed and startIbeacon() ran.
        if(null==bluetoothInstance && isLogined()){
            bluetoothInstance = new LiteBluetooth(mContext, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if(null!= bluetoothInstance){
            bluetoothInstance.startIbeacon();
        }
        return 4;
    }
    //get the action if the induction has started.
    public boolean getpInductionfunction(){
        // The induction state is read from the develop helper, not from the Bluetooth instance,
        // and stopInductionfunction() writes it to false.
        if(null==SDKDevelop){
            SDKDevelop = new JYYLSDKDevelop(mContext);
        }
        return SDKDevelop.getInductionState();
    }
    //stop the ble ibeacon to the disable the induction func.
    public void stopInductionfunction(){
        if(null==bluetoothInstance && isLogined()){
            bluetoothInstance = new LiteBluetooth(mContext, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if(null!= bluetoothInstance){
            bluetoothInstance.stopIbeacon();
            // The stored induction state is cleared only when an instance existed to stop the
            // beacon on.
            SDKDevelop.setInductionState(false);
        }
    }
    //ble device open to lock.
    // isManagment: Whether the moment sent to the instruction of management authentication.
    //deviceId: device Id
    //mac: the ble device mac address
    public void writeBLEDeivceOpenLockCmd(boolean isManagment,String deviceId, String mac){
        USERID =getLoginId();
        if(null==bluetoothInstance && isLogined()){
            bluetoothInstance = new LiteBluetooth(mContext, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if(null!= bluetoothInstance){
            // The user id is turned into bytes and then into a hex string. PackOpenbuf receives it
            // with a two-character mode code: 01 when isManagment is true and 00 otherwise.
            byte[] convertByte = JYYLSDKTools.userIdtoBytes(USERID) ;
            String bleuserId =JYYLSDKTools.BTbytesToHexString(convertByte);
            if(isManagment){
                bluetoothInstance.sendDataToBLEDevice(deviceId,mac, BLEDeviceEpd.PackOpenbuf("01",bleuserId), false, false);
            }else{
                bluetoothInstance.sendDataToBLEDevice(deviceId,mac, BLEDeviceEpd.PackOpenbuf("00",bleuserId), false, false);
            }
        }
    }

    //ble device open to lock of the reader.
    //deviceId: device Id
    //mac: the ble device mac address
    //bondCount: ble device bond accounts
    public void writeBLEDeivceReaderOpenLockCmd(String deviceId, String mac,String bondCount){
        USERID =getLoginId();
        if(null==bluetoothInstance && isLogined()){
            bluetoothInstance = new LiteBluetooth(mContext, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if(null!= bluetoothInstance){
            // Here the bond count, not the user id, goes through the user-id-to-bytes conversion,
            // and the mode code is 02.
            byte[] convertByte = JYYLSDKTools.userIdtoBytes(bondCount) ;
            String bleuserId =JYYLSDKTools.BTbytesToHexString(convertByte);
            bluetoothInstance.sendDataToBLEDevice(deviceId,mac, BLEDeviceEpd.PackOpenbuf("02",bleuserId), false, false);
        }
    }

    public void setInduction(String deviceId, String mac,String devicenumber){
        USERID =getLoginId();
        if(null==bluetoothInstance && isLogined()){
            bluetoothInstance = new LiteBluetooth(mContext, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if(null!= bluetoothInstance){
            byte[] convertByte = JYYLSDKTools.userIdtoBytes(USERID) ;
            String bleuserId =JYYLSDKTools.BTbytesToHexString(convertByte);
            // Sends the hex user id and the caller's device number in one bond-sensor packet, with
            // both flags false like the open commands.
            bluetoothInstance.sendDataToBLEDevice(deviceId,mac, BLEDeviceEpd.Packbondsensorebuf(bleuserId,devicenumber), false, false);
        }
    }

    public void AuthenticationLinkDevice(String deviceId, String mac,String passwrod){
        USERID =getLoginId();
        if(null==bluetoothInstance && isLogined()){
            bluetoothInstance = new LiteBluetooth(mContext, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if(null!= bluetoothInstance){
            byte[] convertByte = JYYLSDKTools.userIdtoBytes(USERID) ;
            String bleuserId =JYYLSDKTools.BTbytesToHexString(convertByte);
            // getBytes() uses the platform default charset, which is UTF-8 on Android, so each
            // UTF-8 byte of the password becomes hex. Unlike the open and induction commands, this
            // packet passes true as the last flag, as every ControlSendCmd action does.
            byte[] passwordBytes = passwrod.getBytes();
            String hex_password = JYYLSDKTools.BTbytesToHexString(passwordBytes);
            LogDG.d(TAG, "管理密码");
            bluetoothInstance.sendDataToBLEDevice(deviceId,mac, BLEDeviceEpd.PackAuthbuf(bleuserId,hex_password), false, true);
        }
    }

    public void ControlSendCmd(String deviceId, String mac,int action,String msg){
        USERID =getLoginId();
        if(null==bluetoothInstance && isLogined()){
            bluetoothInstance = new LiteBluetooth(mContext, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        }
        if(null!= bluetoothInstance){
            // The action codes are tested in one if-else chain, so a code that matches none of
            // them, or a missing instance, sends nothing.
            if(action==SDKConstants.ADD_CARD){//add card.
                bluetoothInstance.sendDataToBLEDevice(deviceId,mac, BLEDeviceEpd.PackAddcardbuf(), false, true);
            }else if(action==SDKConstants.DELET_BYUSERID){
                // parseInt throws NumberFormatException for a non-numeric msg, and nothing here
                // catches it.
                int Intusernumber = Integer.parseInt(msg);
                // Numbers above 6000 are only logged. Others become two big-endian bytes: for
                // example, 1000 gives 1000/256 = 3 and 1000%256 = 232, which is the bytes 0x03
                // 0xE8.
                if(Intusernumber>6000){
                    LogDG.i(TAG, "this user number is so big.");
                }else{
                    byte[] convertByte = new byte[2];
                    convertByte[0] = (byte) (Intusernumber / 256);
                    convertByte[1] = (byte) (Intusernumber % 256);
                    String hexpas =JYYLSDKTools.bytesToHexString(convertByte);
                    LogDG.i(TAG, hexpas);
                    bluetoothInstance.sendDataToBLEDevice(deviceId,mac, BLEDeviceEpd.PackDeletuserByUserIdbuf(hexpas), false, true);
                }
            }else if(action==SDKConstants.DELET_CARD){
                bluetoothInstance.sendDataToBLEDevice(deviceId,mac, BLEDeviceEpd.PackDeletcardbuf(), false, true);
            }else if(action==SDKConstants.ADD_PASSWORD){
                byte[] convertByte = msg.getBytes();
                String hexpas =JYYLSDKTools.BTbytesToHexString(convertByte);
                LogDG.i(TAG, hexpas);
                bluetoothInstance.sendDataToBLEDevice(deviceId,mac, BLEDeviceEpd.PackAdduserPassbuf(hexpas), false, true);
            }else if(action==SDKConstants.EXIT_ANY_MODE){
                bluetoothInstance.sendDataToBLEDevice(deviceId,mac, BLEDeviceEpd.PackExiteAnyModebuf(), false, true);
            }else if(action==SDKConstants.GET_DEVICE_CONFIG){
                bluetoothInstance.sendDataToBLEDevice(deviceId,mac, BLEDeviceEpd.PackgetDeviceConfigbuf(), false, true);
            }else if(action==SDKConstants.SET_DEVICE_CONFIG_DELAY){
                // Only one byte of the delay is kept, delay % 256, so 300 becomes 44 (0x2C). A
                // negative delay keeps its negative remainder, which the byte cast wraps, so -1
                // becomes 0xFF.
                int delay = Integer.parseInt(msg); // set the delay time.
                byte[] convertByte = new byte[1];
                convertByte[0] = (byte)(delay % 256);
                String  hexpas =JYYLSDKTools.bytesToHexString(convertByte);
                bluetoothInstance.sendDataToBLEDevice(deviceId,mac, BLEDeviceEpd.PacksetDeviceConfidelaybuf(hexpas), false, true);
            }else if(action==SDKConstants.SET_DEVICE_CONFIG_MG){
                byte[] convertByte = msg.getBytes();
                String hex_password = JYYLSDKTools.BTbytesToHexString(convertByte);
                LogDG.d(TAG, "管理密码");
                bluetoothInstance.sendDataToBLEDevice(deviceId,mac, BLEDeviceEpd.PacksetDeviceConfiMgbuf(hex_password), false, true);
            }else if(action==SDKConstants.SET_DEVICE_CONFIG_CLEAR){//clear the all device
                bluetoothInstance.sendDataToBLEDevice(deviceId,mac, BLEDeviceEpd.PacksetDeviceConfiClearbuf(), false, true);
            }else if(action==SDKConstants.TRANSMIT_COPY_DATA){
                bluetoothInstance.sendDataToBLEDevice(deviceId,mac, BLEDeviceEpd.PacktansmitCopydata(), false, true);
            }else if(action==SDKConstants.COPY_DATA){
                try {
                    // msg must be a JSON array of at least two objects, each holding type and id.
                    // A parse failure, a missing key or fewer than two entries throws
                    // JSONException, which is printed, and nothing is sent.
                    JSONArray userInfoJsonAry = new JSONArray(msg);
					JSONObject userInfoJson1 = userInfoJsonAry.getJSONObject(0);
					JSONObject userInfoJson2 = userInfoJsonAry.getJSONObject(1);
                    bluetoothInstance.sendDataToBLEDevice(deviceId,mac, BLEDeviceEpd.PacktansmitCopydataProccess(userInfoJson1.getString("type"),userInfoJson1.getString("id"),userInfoJson2.getString("type"),userInfoJson2.getString("id")), false, true);
                } catch (JSONException e) {
                    e.printStackTrace();
				}
            }
        }
    }

    public List<JYYLDeviceUser> JYYLSDK_ACCESSAppliction_GetDeviceUser(String deviceId,String userType){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        // The list comes straight from the HTTP helper; this class adds no filtering or caching of
        // its own.
        return HttpPosGet.JYYLSDK_ACCESSAppliction_GetDeviceUser( deviceId, userType);
    }


    public void JYYLSDK_ACCESSAppliction_UpdateDeviceUser(int Action,JYYLDeviceUser deviceUser){
        if(null==HttpPosGet){
            HttpPosGet = new JYYSDKHttpPOST(mContext);
        }
        HttpPosGet.JYYLSDK_ACCESSAppliction_UpdateDeviceUser(Action, deviceUser);
    }

}
