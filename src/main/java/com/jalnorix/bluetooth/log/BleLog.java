package com.jalnorix.bluetooth.log;

/**
 * 蓝牙日志开关
 */
public class BleLog {
    /**
     * A static flag, so it applies to the whole process. Logging is off by default.
     */
    public static boolean isPrint = false;
}
