/*
 * Holds a single static helper that opens the system's enable-Bluetooth request from a given
 * activity, using the request code the caller picks.
 */
package com.jalnorix.bluetooth.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

public class BluetoothUtil {

    /**
     * 请求用户开启蓝牙，结果回调到Activity的onActivityResult
     */
    public static void enableBluetooth(Activity activity, int requestCode) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(intent, requestCode);
    }
}
