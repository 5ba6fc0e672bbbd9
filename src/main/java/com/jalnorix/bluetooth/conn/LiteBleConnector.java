package com.jalnorix.bluetooth.conn;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.jalnorix.bluetooth.LiteBluetooth;
import com.jalnorix.bluetooth.exception.BleException;
import com.jalnorix.sdk.config.LogDG;

import java.util.UUID;

/**
 * 对当前连接的一个特征值写数据；写入结果经LiteBluetooth的Gatt回调分发回来
 */
public class LiteBleConnector {
    private static final String TAG = LiteBleConnector.class.getSimpleName();
    /**
     * Milliseconds to wait for onCharacteristicWrite before reporting a timeout.
     */
    private static final int WRITE_TIMEOUT = 3000;

    private LiteBluetooth liteBluetooth;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic characteristic;
    /**
     * Main looper, so timeout and write results reach the caller on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public LiteBleConnector(LiteBluetooth liteBluetooth) {
        this.liteBluetooth = liteBluetooth;
        // The gatt is taken once here. A connector made before a reconnect keeps the old one.
        this.bluetoothGatt = liteBluetooth.getBluetoothGatt();
    }

    /**
     * 选定服务与特征值；descriptorUuid未使用时传null
     */
    public LiteBleConnector withUUIDString(String serviceUuid, String charactUuid, String descriptorUuid) {
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(serviceUuid));
        // Null when the service or characteristic is absent. Every write then fails at once.
        characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(charactUuid));
        return this;
    }

    public boolean writeCharacteristic(byte[] data, BleCharactCallback bleCallback) {
        if (characteristic == null) {
            bleCallback.onFailure(new BleException("characteristic not found"));
            return false;
        }
        WriteCallback writeCallback = new WriteCallback(bleCallback);
        // The callback is registered and the timeout armed before writing, so a fast reply is not
        // missed.
        liteBluetooth.addGattCallback(writeCallback);
        handler.postDelayed(writeCallback, WRITE_TIMEOUT);
        characteristic.setValue(data);
        // False means the write was never queued. The callback and the timeout are then undone,
        // and the failure is reported right away.
        if (!bluetoothGatt.writeCharacteristic(characteristic)) {
            LogDG.e(TAG, "write characteristic failed");
            handler.removeCallbacks(writeCallback);
            liteBluetooth.removeGattCallback(writeCallback);
            bleCallback.onFailure(new BleException("write failed"));
            return false;
        }
        return true;
    }

    /**
     * 等待一次写入结果；作为Runnable时是写入超时
     */
    private class WriteCallback extends BluetoothGattCallback implements Runnable {
        private BleCharactCallback bleCallback;

        WriteCallback(BleCharactCallback bleCallback) {
            this.bleCallback = bleCallback;
        }

        @Override
        public void run() {
            // On timeout the callback leaves the set, so a late write result is not delivered.
            liteBluetooth.removeGattCallback(this);
            bleCallback.onFailure(BleException.TIMEOUT_EXCEPTION);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic ch, final int status) {
            // Only results for the chosen characteristic count. Writes to other characteristics
            // are ignored.
            if (!ch.getUuid().equals(characteristic.getUuid())) return;
            handler.removeCallbacks(this);
            // LiteBluetooth is iterating its callback set right now, so the result is handed on
            // from the main loop, where this callback also leaves the set.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    liteBluetooth.removeGattCallback(WriteCallback.this);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        bleCallback.onSuccess(ch);
                    } else {
                        bleCallback.onFailure(new BleException("write status " + status));
                    }
                }
            });
        }
    }
}
