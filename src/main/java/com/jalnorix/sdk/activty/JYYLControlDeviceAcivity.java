/*
 * Base screen that drives one device passed in through the launching Intent, as a Wi-Fi device or,
 * failing that, as a BLE device. It forwards SDK callbacks to empty protected hooks that
 * subclasses override. onCreate picks the device type and whether the remote subscription path is
 * used. onResume registers the matching listener on the SDK singleton and, on the remote path,
 * connects and subscribes, while onPause clears both listeners. The is_Subsribe and
 * subsrible_success flags are shared by the lifecycle methods and the Wi-Fi listener, which moves
 * from LAN to subscription after a LAN write fails. onDestroy unsubscribes, drops the remote
 * connection and closes any BLE link.
 */
package com.jalnorix.sdk.activty;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.jalnorix.bluetooth.JYBLEDevice;
import com.jalnorix.bluetooth.JYYLBLEDeviceListener;
import com.jalnorix.sdk.JYWifiDevice;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYLWifiDeviceListener;
import com.jalnorix.sdk.config.LogDG;

/**
 * 操作设备的Activity
 *
 */
public class JYYLControlDeviceAcivity extends JYYLBaseActivity {

    private String did = "";
    /**
     * Set from the "WifiDevice" extra and non-null exactly when type is 1; the Wi-Fi listener
     * callbacks dereference it without a check.
     */
    public JYWifiDevice mwDevice;
    /**
     * Read only when no Wi-Fi extra was found; non-null means type is 2.
     */
    public JYBLEDevice mbDevice;
    /**
     * Built in onCreate by setProgressDialog and replaced by each later setProgressDialog call;
     * the Wi-Fi listener cancels whichever dialog it holds when subscription fails.
     */
    public ProgressDialog progressDialog; //进度条
    /**
     * Stays 0 when neither extra is present, and then the screen finishes; onResume and onDestroy
     * branch on this value.
     */
    private int type = 0;/*1为Wifi设备，2为蓝牙设备*/
    /**
     * True when the device is reached remotely: set when the last connection was not LAN, after a
     * LAN write failure, or when the device is reported offline.
     */
    private boolean is_Subsribe = false; /*判定是否使用了订阅*/
    /**
     * Set by didSubscribeSuccess and cleared by didNotonLine; while it is true onResume does not
     * subscribe again, and onDestroy unsubscribes only when it is true.
     */
    private boolean subsrible_success = false; /*判定订阅是否成功*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Wi-Fi extra is tried first, so an Intent carrying both extras is treated as a Wi-Fi
        // device.
        mwDevice = this.getIntent().getParcelableExtra("WifiDevice");

        if (mwDevice != null) {
            type = 1;
            LogDG.d("JYYLControlDeviceAcivity", "device Id："+ mwDevice.getDeviceId()+"远程.......");
            /*判定设备是Wifi设备*/
            if (mwDevice.getLan())/*上一次的连接方式属于内网连接*/ {
                /*配置了内网*/
                is_Subsribe = false;
                LogDG.d("JYYLControlDeviceAcivity", "device Id："+ mwDevice.getDeviceId()+"在线........");
            } else {
                is_Subsribe = true; /*如果是外网连接，标记外网连接方式*/
            }
        } else {
            LogDG.d("JYYLControlDeviceAcivity", " read ble device info............");
            mbDevice = this.getIntent().getParcelableExtra("BLEDevice");
            if (mbDevice != null) {
                type = 2;
                is_Subsribe = false;
            } else {
                type = 0;
                // finish() does not return from onCreate, so the dialog below is still built; with
                // type left at 0, onDestroy only closes the BLE connection.
                finish();
            }
        }
        /*初始化进度条*/
        setProgressDialog();
        com.jalnorix.sdk.config.LogDG.e("JYDeviceBaseActivity", "do init.....");

    }

    /**
     * Wi-Fi callbacks, registered in onResume only when type is 1; most of them forward to the
     * same-named hook, and a few also update the subscription flags.
     */
    JYYLWifiDeviceListener JYWifiDeviceListener = new JYYLWifiDeviceListener() {
        @Override
        public void onConnectSuccess()
        /*SDK连接平台成功*/ {
            // Only the remote path asks for a subscription here; on the LAN path the platform
            // connection alone is reported.
            JYYLControlDeviceAcivity.this.onConnectSuccess();
            /**
             * 成功连接之后调用订阅
             *
             */
            if (is_Subsribe) {
                JalnoRixSDK.sharedInstance().didSubsribe(mwDevice.getDeviceId());
            }
        }

        @Override
        public void onConnectFail(int error_code, String error_message) {
            JYYLControlDeviceAcivity.this.onConnectFail(error_code,error_message);
        }

        @Override
        public void didSubscribeSuccess() {
            // Recorded before the hook runs so that onResume skips re-subscribing and onDestroy
            // knows to unsubscribe.
            subsrible_success = true;
            JYYLControlDeviceAcivity.this.didSubscribeSuccess();
        }

        @Override
        public void didSubscribeFail(int ErrorCode) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            Toast.makeText(JYYLControlDeviceAcivity.this, "设备连接失败", 2000).show();
            JYYLControlDeviceAcivity.this.didSubscribeFail(ErrorCode);
        }

        @Override
        public void didReciveMessage(String did, String Msg) {
            JYYLControlDeviceAcivity.this.didReciveMessage(did, Msg);
        }

        @Override
        public void didControlOpenSuccess(String did) {
            JYYLControlDeviceAcivity.this.didControlOpenSuccess(did);
        }

        @Override
        public void didControlOpenFail(String did) {
            JYYLControlDeviceAcivity.this.didControlOpenFail(did);
        }

        @Override
        public void didWriteFail(String did) {
            // LAN-to-remote fallback. Example: a LAN write fails while the SDK is not connected,
            // so the device is marked non-LAN, a connection is started, and onConnectSuccess then
            // subscribes because is_Subsribe is now true; if the SDK is already connected, it
            // subscribes at once.
            if (mwDevice.getLan()) /*内网写入失败，改用订阅方式*/ {
                mwDevice.setLan(false);
                is_Subsribe = true;
                if (!JalnoRixSDK.sharedInstance().isConnected()) {
                    JalnoRixSDK.sharedInstance().ActivityConnectDevice();
                } else {
                    if (is_Subsribe) {
                        JalnoRixSDK.sharedInstance().didSubsribe(mwDevice.getDeviceId());
                    }
                }
            } else {
                // On the remote path a failed write is reported through the open-failure hook.
                JYYLControlDeviceAcivity.this.didControlOpenFail(did);
            }
        }

        @Override
        public void didNotonLine(String did)
        /*订阅设备，如果设备不在线的时候回调这个函数*/ {
            // The flag stays set and the subscription is dropped, so the next onResume tries to
            // connect and subscribe again.
            is_Subsribe = true; /*标记使用订阅方式*/
            subsrible_success = false;
            JalnoRixSDK.sharedInstance().didunSubsribe(mwDevice.getDeviceId());
        }
    };
    /**
     * BLE callbacks, registered in onResume only when type is 2; every failure kind ends in
     * didControlBLEOpenLockFail.
     */
    JYYLBLEDeviceListener JYBLEDeviceListener = new JYYLBLEDeviceListener(){
        @Override
        public void didControlOpenLockCmdSuccess(String did)
        {
            didControlBLEOpenLockSuccess(did);
        }
        @Override
         public void didControlOpenLockCmdFail(String did, int Error_code, String Error_msg)
        {
            didControlBLEOpenLockFail(did, Error_code, Error_msg);
        }
        @Override
        public void didDisconnect(int ErrorCode, String msg)
        {
            // A disconnect carries no device id, so the hook receives an empty string.
            didControlBLEOpenLockFail("", ErrorCode, msg);
        }
        @Override
        public void didWriteSuccess(String did) {

        }

        @Override
        public void didWriteFail(String did, String msg) {
            // Write failures reach the hook with error code 1 and the message from the SDK.
            didControlBLEOpenLockFail(did, 1, msg);
        }
    };


    /**
     * 开锁成功
     *
     * @param did
     */
    protected void didControlBLEOpenLockSuccess(String did) {

    }

    /**
     * 开锁失败
     *
     * @param did
     */
    protected void didControlBLEOpenLockFail(String did, int Error_code, String Error_msg) {

    }

    /**
     * 平台连接成功
     */
    protected void onConnectSuccess() {

    }
    /**
     * 平台连接失败
     */
    protected void onConnectFail(int error_code, String error_message) {

    }

    /**
     * 设备连接成功
     */
    protected void didSubscribeSuccess() {

    }

    /**
     * 设备连接失败
     */
    protected void didSubscribeFail(int ErrorCode) {

    }

    /**
     * Receives each message the Wi-Fi listener gets, with the device id and text as the SDK passes
     * them.
     */
    protected void didReciveMessage(String did, String Msg) {

    }

    /**
     * 开锁失败
     *
     * @param did
     */
    protected void didControlOpenFail(String did) {

    }

    /**
     * 开锁成功
     *
     * @param did
     */
    protected void didControlOpenSuccess(String did) {

    }

    /**
     * Only builds the dialog with a waiting message and no outside-touch cancel; nothing in this
     * class shows it.
     */
    public void setProgressDialog() {
        progressDialog = new ProgressDialog(this);
        String loadingText = "等待连接....";
        progressDialog.setMessage(loadingText);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the dialog built in onCreate, so later cancel calls act on this new instance.
     */
    public void setProgressDialog(String Message, boolean Cancelable, boolean CanceledOnTouchOutside) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(Message);
        progressDialog.setCancelable(Cancelable);
        progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is repeated on every resume because onPause clears both listeners.
        if (type == 1) {
            JalnoRixSDK.sharedInstance().setJYWifiDeviceListenerCallback(JYWifiDeviceListener);
            /*判定是否是不在配置WIFI上网，若在本Activity显示时，未连接SDK，提示连接，未订阅设备，提示订阅*/
            if (is_Subsribe) {
                /*未连接平台的话，提示连接*/
                if (!JalnoRixSDK.sharedInstance().isConnected()) {
                    // When not yet connected, the subscribe request is sent later, from
                    // onConnectSuccess.
                    JalnoRixSDK.sharedInstance().ActivityConnectDevice();
                } else if (!subsrible_success) {
                    /*若已连接SDK，未订阅设备，提示订阅*/
                    JalnoRixSDK.sharedInstance().didSubsribe(mwDevice.getDeviceId());
                }
            }
        } else if (type == 2) {
            JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(JYBLEDeviceListener);
        }
    }

    /**
     * 还原监听器：在下一个界面的onResume注册之前交还，onResume时再取回
     */
    @Override
    protected void onPause() {
        // Both slots are cleared whatever the type, including the one this screen never set.
        JalnoRixSDK.sharedInstance().setJYWifiDeviceListenerCallback(null);
        JalnoRixSDK.sharedInstance().setJYBLEDeviceListenerCallback(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // mwDevice is non-null here, because only the Wi-Fi listener sets subsrible_success.
        if (subsrible_success) {
            JalnoRixSDK.sharedInstance().didunSubsribe(mwDevice.getDeviceId());
        }
        if (type == 1) {
            if (is_Subsribe) {
                // The remote connection is dropped only when this screen used the subscription
                // path; a LAN-only session leaves it open.
                JalnoRixSDK.sharedInstance().disConnectM2M();
            }
        }
        // Runs for every type, including Wi-Fi screens and screens that finished with type 0.
        JalnoRixSDK.sharedInstance().closeBLEDeviceConnect();
        super.onDestroy();
    }
}
