package com.jalnorix.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import com.jalnorix.bluetooth.exception.BleException;

/**
 * Gatt回调，另加LiteBluetooth从onConnectionStateChange分发的连接成功、失败
 */
public abstract class LiteBleGattCallback extends BluetoothGattCallback {

    /**
     * Dispatched by LiteBluetooth when onConnectionStateChange reports a connection.
     */
    public abstract void onConnectSuccess(BluetoothGatt gatt, int status);

    /**
     * Dispatched when the connection fails or drops.
     */
    public abstract void onConnectFailure(BleException exception);
}
