/*
 * Declares a lookup that turns a topic name into an MqttTopic object.
 */
package com.jalnorix.client.mqttv3.internal;

import org.eclipse.paho.client.mqttv3.MqttTopic;

public interface DestinationProvider {
	public MqttTopic getTopic(String topicName);
}
