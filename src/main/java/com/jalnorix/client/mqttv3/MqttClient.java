package com.jalnorix.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Paho's client with the two listener forms M2MClient calls. Both go straight to the asynchronous
 * client underneath, so the options passed to connect are the ones used.
 */
public class MqttClient extends org.eclipse.paho.client.mqttv3.MqttClient {

	public MqttClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
		super(serverURI, clientId, persistence);
	}

	public IMqttToken connect(MqttConnectOptions options, IMqttActionListener callback) throws MqttException {
		// aClient is Paho's asynchronous client. The call returns at once, and the listener gets
		// the outcome. No user context is passed.
		return aClient.connect(options, null, callback);
	}

	public IMqttToken subscribe(String topicFilter, int qos, Object userContext, IMqttActionListener callback) throws MqttException {
		// This also returns without waiting. userContext is handed back to the listener with the
		// token.
		return aClient.subscribe(topicFilter, qos, userContext, callback);
	}
}
