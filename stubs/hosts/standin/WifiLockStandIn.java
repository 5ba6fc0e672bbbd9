/*
 * Stand-in for a Wi-Fi door lock (a device, so a plain stand-in). Over MQTT it subscribes, with
 * its own Paho client on the broker of the setting smartlock.mqtt.server, to
 * /dev/a/YOUR_APP_ID/<id part> (<id part> = the third ';' field of its device id, as M2MClient
 * builds the topics) and answers the open command {"msg_id","msg_type":"set","ablity":"open",
 * "body":{"id":user}} with {"msg_id","msg_type":"ack","ablity":"open","body":{"id":user}} on
 * /usr/a/YOUR_APP_ID/<id part>. On the LAN it listens on UDP 8266 (LanDeviceService's port) at
 * the loopback address of smartlock.lan.peer (127.0.0.1) and answers the {"act","pr1","pr2"} messages
 * the way LanDeviceService and M2MClient.reciveDataAnalysis read them: find (for its own id) and
 * bond with {"act","pr1":"ok","pr2":its id}, open and setw with {"act","pr1":"ok"}. Silent, it
 * answers nothing (the failure path); off the LAN, it answers no UDP message.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiLockStandIn {
	/** LanDeviceService's LAN_PORT. */
	public static final int LAN_PORT = 8266;

	private final String deviceId;
	private final String idPart;
	private final AtomicInteger opened = new AtomicInteger();
	private volatile boolean silent;
	private volatile boolean onLan = true;
	private volatile String ssid;
	private volatile String password;
	private volatile String bondedUser;
	private DatagramSocket lan;
	private MqttClient mqtt;

	/** deviceId as the app keeps it, at least three ';' fields, e.g. "WIFI;ESP_0001;A0B1C2D3E4F5". */
	public WifiLockStandIn(String deviceId) {
		this.deviceId = deviceId;
		this.idPart = deviceId.split(";")[2];
	}

	/** Binds the LAN port and connects to the broker (which must be up). */
	public WifiLockStandIn start() throws IOException, MqttException {
		lan = new DatagramSocket(LAN_PORT, InetAddress.getByName(System.getProperty("smartlock.lan.peer")));
		Thread lanThread = new Thread(this::serveLan, "wifi-lock-lan");
		lanThread.setDaemon(true);
		lanThread.start();
		mqtt = new MqttClient(System.getProperty("smartlock.mqtt.server"), "lock_" + idPart, new MemoryPersistence());
		mqtt.setCallback(new MqttCallback() {
			public void connectionLost(Throwable cause) {}
			public void deliveryComplete(IMqttDeliveryToken token) {}
			public void messageArrived(String topic, MqttMessage message) throws Exception {
				onCommand(new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8)));
			}
		});
		mqtt.connect();
		mqtt.subscribe("/dev/a/YOUR_APP_ID/" + idPart, 1);
		return this;
	}

	public void stop() {
		lan.close();
		try {
			if (mqtt.isConnected()) {
				mqtt.disconnect();
			}
			mqtt.close();
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	private void onCommand(JSONObject command) throws MqttException, JSONException {
		if (silent || !"open".equals(command.optString("ablity"))) {
			return;
		}
		opened.incrementAndGet();
		JSONObject reply = new JSONObject();
		reply.put("msg_id", command.opt("msg_id"));
		reply.put("msg_type", "ack");
		reply.put("ablity", "open");
		reply.put("body", command.opt("body"));
		// MqttTopic.publish waits only until the reply is sent: MqttClient.publish would wait for
		// its completion on this callback thread, which never comes.
		MqttMessage answer = new MqttMessage(reply.toString().getBytes(StandardCharsets.UTF_8));
		answer.setQos(0);
		mqtt.getTopic("/usr/a/YOUR_APP_ID/" + idPart).publish(answer);
	}

	private void serveLan() {
		byte[] buffer = new byte[1024];
		while (!lan.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				lan.receive(packet);
				if (!onLan || silent) {
					continue;
				}
				String reply = answerLan(new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)));
				if (reply != null) {
					byte[] data = reply.getBytes(StandardCharsets.UTF_8);
					lan.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
				}
			} catch (IOException | JSONException e) {
				if (!lan.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The reply to one LAN message, or null when it is not for this lock. */
	private String answerLan(JSONObject msg) throws JSONException {
		String act = msg.getString("act");
		JSONObject reply = new JSONObject().put("act", act).put("pr1", "ok");
		if (act.equals("find")) {
			if (!deviceId.equals(msg.optString("pr1"))) {
				return null;
			}
			reply.put("pr2", deviceId);
		} else if (act.equals("bond")) {
			bondedUser = msg.optString("pr1", null);
			reply.put("pr2", deviceId);
		} else if (act.equals("open")) {
			opened.incrementAndGet();
		} else if (act.equals("setw")) {
			ssid = msg.optString("pr1", null);
			password = msg.optString("pr2", null);
		} else {
			return null;
		}
		return reply.toString();
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setOnLan(boolean onLan) {
		this.onLan = onLan;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getOpenedCount() {
		return opened.get();
	}

	public String getSsid() {
		return ssid;
	}

	public String getPassword() {
		return password;
	}

	public String getBondedUser() {
		return bondedUser;
	}
}
