/*
 * Base for time-limited BLE scans that serves both the legacy LeScanCallback and the newer
 * ScanCallback API. setLiteBluetooth must be called first. Each notifyScanStarted call then
 * schedules a main-thread task that stops the scan and calls onScanTimeout after timeoutMillis.
 */
package com.jalnorix.bluetooth.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.os.Handler;
import android.os.Looper;

import com.jalnorix.bluetooth.LiteBluetooth;

/**
 * 限时扫描回调：扫描开始后period毫秒停止扫描并回调onScanTimeout。
 * 超时任务在主线程执行，因为BLECoreService在Timer线程中发起扫描
 */
public abstract class PeriodScanCallback extends ScanCallback implements BluetoothAdapter.LeScanCallback {
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected long timeoutMillis;
    protected LiteBluetooth liteBluetooth;

    public PeriodScanCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public PeriodScanCallback setLiteBluetooth(LiteBluetooth liteBluetooth) {
        this.liteBluetooth = liteBluetooth;
        return this;
    }

    public void notifyScanStarted() {
        // Clears any pending timeout first, so a restart pushes the deadline back instead of
        // firing twice; the handler belongs to this instance alone.
        removeHandlerMsg();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                liteBluetooth.stopScan(PeriodScanCallback.this);
                onScanTimeout();
            }
        }, timeoutMillis);
    }

    public void removeHandlerMsg() {
        handler.removeCallbacksAndMessages(null);
    }

    public abstract void onScanTimeout();
}
