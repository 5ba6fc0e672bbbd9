/*
 * Declares one callback that publishes a single buffered message and may fail with an
 * MqttException.
 */
package com.jalnorix.client.mqttv3.internal;

import org.eclipse.paho.client.mqttv3.BufferedMessage;
import org.eclipse.paho.client.mqttv3.MqttException;

public interface IDisconnectedBufferCallback {
    public abstract void publishBufferedMessage(BufferedMessage bufferedMessage) throws MqttException;
}
