package com.jalnorix.bluetooth.conn;

import android.bluetooth.BluetoothGattCharacteristic;

import com.jalnorix.bluetooth.exception.BleException;

/**
 * 特征值写入的结果
 */
public abstract class BleCharactCallback {

    /**
     * Receives the result of one write. onFailure also receives the shared TIMEOUT_EXCEPTION after
     * 3 s without a reply.
     */
    public abstract void onSuccess(BluetoothGattCharacteristic characteristic);

    public abstract void onFailure(BleException exception);
}
