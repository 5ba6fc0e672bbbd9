package com.jalnorix.client.mqttv3.internal;

/**
 * Constants for MQTT Client defaults.
 */
public class ClientDefaults {
    /**
     * The maximum message size that an MQTT client sends or receives, in bytes, i.e. 256MB.
     */
    public static final int MAX_MSG_SIZE = 268435456;
}
