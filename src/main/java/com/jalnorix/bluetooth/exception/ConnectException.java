package com.jalnorix.bluetooth.exception;

import android.bluetooth.BluetoothGatt;

/**
 * 连接断开或失败，带Gatt状态码
 */
public class ConnectException extends BleException {

    /**
     * The gatt is not kept. Only the status survives, inside the message.
     */
    public ConnectException(BluetoothGatt gatt, int gattStatus) {
        super("Gatt Exception Occurred! gattStatus:" + gattStatus);
    }
}
