package com.jalnorix.bluetooth.scan;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.jalnorix.bluetooth.LiteBluetooth;

/**
 * Lollipop以前的限时扫描回调（BluetoothAdapter.startLeScan），period毫秒后停止扫描并回调onScanTimeout
 */
public abstract class OldBLEPeriodScanCallback implements BluetoothAdapter.LeScanCallback {
    /**
     * Main looper, so onScanTimeout runs on the main thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected long timeoutMillis;
    protected LiteBluetooth liteBluetooth;

    public OldBLEPeriodScanCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public OldBLEPeriodScanCallback setLiteBluetooth(LiteBluetooth liteBluetooth) {
        this.liteBluetooth = liteBluetooth;
        return this;
    }

    public void notifyScanStarted() {
        // Clears any earlier timer, so restarting the scan restarts the full period.
        removeHandlerMsg();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // setLiteBluetooth must be called before the scan starts, or this throws when the
                // period ends.
                liteBluetooth.stopScan(OldBLEPeriodScanCallback.this);
                onScanTimeout();
            }
        }, timeoutMillis);
    }

    public void removeHandlerMsg() {
        // A null token removes every callback and message on this handler, including any a
        // subclass posted.
        handler.removeCallbacksAndMessages(null);
    }

    public abstract void onScanTimeout();
}
