/*
 * Watches a time-limited scan for the one device whose address equals the given MAC, ignoring
 * case. It stops the scan through the LiteBluetooth held by the base class, then reports the
 * device through onDeviceFound.
 */
package com.jalnorix.bluetooth.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

/**
 * 限时扫描指定MAC的设备，找到后停止扫描并回调一次onDeviceFound
 */
public abstract class PeriodMacScanCallback extends PeriodScanCallback {
    private String mac;
    private boolean hasFound = false;

    public PeriodMacScanCallback(String mac, long timeoutMillis) {
        super(timeoutMillis);
        this.mac = mac;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // hasFound drops results that arrive before the stop takes effect, so onDeviceFound runs
        // at most once per instance.
        if (!hasFound && mac.equalsIgnoreCase(device.getAddress())) {
            hasFound = true;
            liteBluetooth.stopScan(this);
            onDeviceFound(device, rssi, scanRecord);
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
    }

    public abstract void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
}
