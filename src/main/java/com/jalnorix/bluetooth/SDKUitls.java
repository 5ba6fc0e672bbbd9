package com.jalnorix.bluetooth;

import java.util.UUID;

/**
 * 门禁的GATT服务（Nordic UART Service）：手机写UUID_CHARWRITE，门禁从UUID_CHARREAD通知应答
 */
public class SDKUitls {
    public static final UUID UUID_SERVER = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UUID_CHARWRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UUID_CHARREAD = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The standard Client Characteristic Configuration descriptor (0x2902), through which
     * notifications are switched on.
     */
    public static final UUID UUID_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
