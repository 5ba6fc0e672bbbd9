package com.jalnorix.bluetooth.exception;

/**
 * 蓝牙操作异常
 */
public class BleException extends Exception {
    /**
     * One shared instance for every timeout. Its stack trace comes from class initialisation, not
     * from where the timeout happened.
     */
    public static final BleException TIMEOUT_EXCEPTION = new BleException("Timeout Exception Occurred!");

    public BleException(String description) {
        super(description);
    }
}
