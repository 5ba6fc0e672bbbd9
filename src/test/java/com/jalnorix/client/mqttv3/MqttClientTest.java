package com.jalnorix.client.mqttv3;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;

public class MqttClientTest {

	/** The CONNECT packet a loopback socket receives carries the options M2MClient builds. */
	@Test
	public void connectWithListenerSendsTheGivenOptions() throws Exception {
		ServerSocket broker = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		MqttClient client = new MqttClient("tcp://127.0.0.1:" + broker.getLocalPort(), "android_test", new MemoryPersistence());
		MqttConnectOptions options = new MqttConnectOptions();
		options.setUserName("YOUR_MQTT_USERNAME");
		options.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
		options.setKeepAliveInterval(120);
		client.connect(options, new IMqttActionListener() {
			public void onSuccess(IMqttToken token) {}
			public void onFailure(IMqttToken token, Throwable exception) {}
		});
		Socket socket = broker.accept();
		socket.setSoTimeout(5000);
		InputStream in = socket.getInputStream();
		byte[] packet = new byte[256];
		int len = 0;
		while (!new String(packet, 0, len, "ISO-8859-1").contains("YOUR_MQTT_PASSWORD")) {
			len += in.read(packet, len, packet.length - len);
		}
		String text = new String(packet, 0, len, "ISO-8859-1");
		assertTrue(text.contains("YOUR_MQTT_USERNAME"));
		assertTrue(text.contains("\u0000\u0078\u0000\u000candroid_test")); // keep-alive 120 s, then the client id
		socket.close();
		broker.close();
	}
}
