/*
 * Holds an in-memory device list mirrored in SharedPreferences, one UDP socket, and a map of
 * commands awaiting replies. Sends run on short-lived threads, the receive thread calls
 * recivecallback for each datagram, and timeouts run on a main-thread handler. A reply removes its
 * map entry, which stops the matching timeout from acting. A "find" goes out for each device at
 * creation, on load and on each update; the sender address of a find reply becomes the IP used by
 * later writes.
 */
package com.jalnorix.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jalnorix.sdk.JYWifiDevice;
import com.jalnorix.sdk.JYYLSDKShareInstants;
import com.jalnorix.sdk.config.LogDG;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LAN side of the Wi-Fi locks, bound by M2MClient. It keeps the user's Wi-Fi devices (in the
 * store M2MClient writes while it is not bound), finds them on the LAN and sends them their
 * {"act","pr1","pr2"} messages over UDP. A lock answers on the same port with {"act": the act it
 * got, "pr1": "ok" or a reason, "pr2": its device id for "bond" and "find"}. Results go out as the
 * M2MConstants.DEVICE_BROADCAST_FILTER broadcast with "type", "value" and "deviceId".
 */
public class LanDeviceService extends Service implements UpdLanListenerCallback {

	private final static String TAG = "LanDeviceService";

	/* 设备局域网端口 */
	private static final int LAN_PORT = 8266;

	/* 等待设备回复时间 */
	private static final int WAIT_TIME = 3000;

	private final LocalBinder binder = new LocalBinder();

	/**
	 * onLoadwDeviceList replaces this list as a whole, and getWifiDevice hands out the live list,
	 * not a copy.
	 */
	private List<JYWifiDevice> wifiDeviceList = new ArrayList<JYWifiDevice>();

	/**
	 * Keyed by device ID; each value is a set of tagged strings written by storeWifiDevice.
	 */
	private SharedPreferences wifidevicetempsharePerfs;

	/**
	 * One socket both sends and receives, so replies sent back to its port reach LanReciveThread.
	 */
	private DatagramSocket lanSocket;

	private Handler waitHandler;

	/* 等待回复的命令: act (查找为 "find"+设备ID) -> {设备ID} */
	private Map<String, String[]> waitReply = new ConcurrentHashMap<String, String[]>();

	public class LocalBinder extends Binder {

		public void stopService() {
			LanDeviceService.this.stopSelf();
		}

		public void updateUserWifiDevice(JYWifiDevice WifiDevice) {
			// Devices are matched by ID. A new ID appends the passed object itself; an existing
			// device gets six fields copied but keeps its IP and LAN flag.
			JYWifiDevice device = getDevice(WifiDevice.getDeviceId());
			if (device == null) {
				wifiDeviceList.add(WifiDevice);
				device = WifiDevice;
			} else {
				device.setDevicename(WifiDevice.getDevicename());
				device.setDeviceType(WifiDevice.getDeviceType());
				device.setStatus(WifiDevice.getStatus());
				device.setUserpermisson(WifiDevice.getUserpermisson());
				device.setStarttime(WifiDevice.getStarttime());
				device.setEndtime(WifiDevice.getEndtime());
			}
			storeWifiDevice(device);
			// lostType 0 means a missing reply only marks the device off the LAN, with no
			// broadcast.
			findDevice(device.getDeviceId(), 0);
		}

		public void removeAllWifiDevice() {
			wifiDeviceList.clear();
			wifidevicetempsharePerfs.edit().clear().commit();
		}

		public void removeWifiDevice(String deviceId) {
			JYWifiDevice device = getDevice(deviceId);
			if (device != null) {
				wifiDeviceList.remove(device);
			}
			// The stored entry is removed even when the ID is not in the memory list.
			wifidevicetempsharePerfs.edit().remove(deviceId).commit();
		}

		public void onLoadwDeviceList(List<JYWifiDevice> list) {
			// Copies the caller's list; the store is not written here.
			wifiDeviceList = new ArrayList<JYWifiDevice>(list);
			for (JYWifiDevice device : wifiDeviceList) {
				findDevice(device.getDeviceId(), 0);
			}
		}

		/** 不在局域网时广播 DEVICE_ISNOTLAN */
		public void checkWifiDeviceisLan(String deviceId) {
			findDevice(deviceId, M2MConstants.DEVICE_ISNOTLAN);
		}

		public List<JYWifiDevice> getWifiDevice() {
			return wifiDeviceList;
		}

		/** 写入局域网中的设备; 长连接不等待回复 */
		public void WriteWifiDevice(String deviceId, String msg, boolean isLong) {
			JYWifiDevice device = getDevice(deviceId);
			// With no device, no LAN flag or no IP, nothing is sent and only DEVICELAN_DISCONNECT
			// is broadcast.
			if (device == null || !device.getLan() || device.getDeviceIp() == null) {
				LogDG.d(TAG, "device not on lan: " + deviceId);
				sendDeviceBroadcast(M2MConstants.DEVICELAN_DISCONNECT, null, deviceId);
				return;
			}
			// A long connection passes a null key, so WRITE_FAIL comes only if the send itself
			// fails. Otherwise the key is the message's act, and an act that cannot be read waits
			// under "".
			sendLanMessage(device.getDeviceIp(), msg, isLong ? null : getAct(msg), deviceId, M2MConstants.WRITE_FAIL);
		}

		/** 手机连在设备热点上时直接写入配置 */
		public void DirectWriteWifiConfig(String msg, boolean isLong) {
			// The empty device ID matches no stored device, so a timeout only broadcasts
			// WRITE_FAIL. A null address sends to the LAN peer.
			sendLanMessage(null, msg, isLong ? null : getAct(msg), "", M2MConstants.WRITE_FAIL);
		}

		public void bondWifiDevice(String userId) {
			// All bonds share the key "bond". A second bond before a reply replaces the pending
			// entry, and the first bond's timeout then does nothing.
			sendLanMessage(null, JYYLSDKShareInstants.PackWifiDeviceSendData("bond", userId, null), "bond", "", M2MConstants.SCAN_BOND_DEVICE_FAIL);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogDG.d(TAG, "LanDeviceService create");
		// Timeouts run on the main looper, independent of the sending and receiving threads.
		waitHandler = new Handler(Looper.getMainLooper());
		// Mode 0 is Context.MODE_PRIVATE.
		wifidevicetempsharePerfs = getSharedPreferences("jyylsdkcommeshareperfswifidevicetemp", 0);
		// The stored devices are loaded before the socket opens, so the finds below cover them.
		loadWifiDeviceList();
		try {
			lanSocket = new DatagramSocket();
			lanSocket.setBroadcast(true);
			// If the socket cannot be created, no receive thread starts and no finds are sent.
			new LanReciveThread().start();
			for (JYWifiDevice device : wifiDeviceList) {
				findDevice(device.getDeviceId(), 0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		LogDG.d(TAG, "LanDeviceService destroy");
		if (lanSocket != null) {
			// Closing makes the blocked receive throw; the loop then sees isClosed and the thread
			// ends.
			lanSocket.close();
		}
		super.onDestroy();
	}

	/** 设备回复: 查找、绑定各自处理, 其余(开门、配网...)转发给 M2MClient 解析 */
	@Override
	public void recivecallback(DatagramPacket packet, byte[] info) {
		String msg = new String(info);
		LogDG.d(TAG, "lan recive: " + msg);
		try {
			JSONObject reply = new JSONObject(msg);
			String act = reply.getString("act");
			if (act.equals("find")) {
				// pr2 carries the device ID, and "find"+ID is the key findDevice registered, so
				// removing it stops that device from being marked off the LAN.
				String deviceId = reply.getString("pr2");
				waitReply.remove("find" + deviceId);
				JYWifiDevice device = getDevice(deviceId);
				if (device != null) {
					// The IP comes from the datagram's sender, not from the payload.
					device.setDeviceIp(packet.getAddress().getHostAddress());
					device.setLan(true);
				}
			} else if (act.equals("bond")) {
				// A bond reply is handled only while a bond is pending; late or unasked bond
				// replies are dropped.
				if (waitReply.remove("bond") != null) {
					if (reply.getString("pr1").equals("ok")) {
						sendDeviceBroadcast(M2MConstants.SCAN_BOND_DEVICE_SUCCESS, msg, reply.getString("pr2"));
					} else {
						sendDeviceBroadcast(M2MConstants.SCAN_BOND_DEVICE_FAIL, reply.getString("pr1"), null);
					}
				}
			} else {
				// Any other act takes its device ID from the pending entry, or else from the
				// stored device whose IP equals the sender's; the last match wins.
				String[] waiting = waitReply.remove(act);
				String deviceId = waiting != null ? waiting[0] : null;
				if (deviceId == null) {
					for (JYWifiDevice device : wifiDeviceList) {
						if (packet.getAddress().getHostAddress().equals(device.getDeviceIp())) {
							deviceId = device.getDeviceId();
						}
					}
				}
				// The broadcast goes out even when no device ID was found.
				sendDeviceBroadcast(M2MConstants.RECIVE_DEVICE_DATAT, msg, deviceId);
			}
		} catch (JSONException e) {
			// Non-JSON datagrams, or ones without "act", are logged and dropped.
			e.printStackTrace();
		}
	}

	private class LanReciveThread extends Thread {
		@Override
		public void run() {
			// The buffer is reused for every packet; a datagram longer than 1024 bytes arrives
			// truncated.
			byte[] buffer = new byte[1024];
			while (!lanSocket.isClosed()) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					lanSocket.receive(packet);
					// The data is copied at the packet length, so recivecallback gets only this
					// datagram's bytes, not stale bytes from an earlier, longer one.
					recivecallback(packet, Arrays.copyOf(packet.getData(), packet.getLength()));
				} catch (IOException e) {
					// Any other receive error is logged and the loop keeps listening.
					LogDG.d(TAG, "lan socket: " + e.getMessage());
				}
			}
		}
	}

	/** 查找局域网中的设备, 无回复时标记不在局域网, lostType>0 时广播 */
	private void findDevice(String deviceId, int lostType) {
		// Keying by "find"+deviceId lets finds for different devices be pending at the same time.
		sendLanMessage(null, JYYLSDKShareInstants.PackWifiDeviceSendData("find", deviceId, null), "find" + deviceId, deviceId, lostType);
	}

	/**
	 * Sends msg to address, or to the LAN peer (the setting smartlock.lan.peer, by default the
	 * broadcast address) when address is null. With a key, the reply is awaited WAIT_TIME: without
	 * one, or when the send fails, the device is marked off the LAN and lostType is broadcast.
	 */
	private void sendLanMessage(final String address, final String msg, final String key, final String deviceId, final int lostType) {
		// A fresh one-element array serves as this send's token. Map.remove(key, value) compares
		// arrays by identity, so a timeout never clears a newer send made under the same key.
		final String[] waiting = new String[]{deviceId};
		final Runnable lost = new Runnable() {
			@Override
			public void run() {
				// Without a key, this runs only when the send fails; with a key, it acts only if
				// no reply has removed the entry yet.
				if (key == null || waitReply.remove(key, waiting)) {
					LogDG.d(TAG, "no reply: " + msg);
					JYWifiDevice device = getDevice(deviceId);
					if (device != null) {
						device.setLan(false);
					}
					if (lostType > 0) {
						sendDeviceBroadcast(lostType, "no reply", deviceId);
					}
				}
			}
		};
		if (key != null) {
			waitReply.put(key, waiting);
			// The entry is registered before the send, so even a very fast reply finds it.
			waitHandler.postDelayed(lost, WAIT_TIME);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = msg.getBytes();
					// The send runs off the main thread because Android rejects network work
					// there, and getByName may do a DNS lookup.
					InetAddress peer = InetAddress.getByName(address != null ? address : System.getProperty("smartlock.lan.peer", "255.255.255.255"));
					lanSocket.send(new DatagramPacket(data, data.length, peer, LAN_PORT));
				} catch (IOException e) {
					e.printStackTrace();
					// On failure the scheduled timeout is dropped and the lost task is run once at
					// once, rather than after WAIT_TIME.
					waitHandler.removeCallbacks(lost);
					waitHandler.post(lost);
				}
			}
		}).start();
	}

	private void sendDeviceBroadcast(int type, String value, String deviceId) {
		Intent intent = new Intent(M2MConstants.DEVICE_BROADCAST_FILTER);
		// setPackage limits delivery to this app's own receivers.
		intent.setPackage(getPackageName());
		intent.putExtra("type", type);
		intent.putExtra("value", value);
		intent.putExtra("deviceId", deviceId);
		sendBroadcast(intent);
	}

	private String getAct(String msg) {
		try {
			return new JSONObject(msg).getString("act");
		} catch (JSONException e) {
			return "";
		}
	}

	private JYWifiDevice getDevice(String deviceId) {
		for (JYWifiDevice device : wifiDeviceList) {
			// This is a linear search; the first device with that ID wins.
			if (device.getDeviceId().equals(deviceId)) {
				return device;
			}
		}
		return null;
	}

	/** 与 M2MClient.onLoadWifiDevicetoStore 相同的存储格式 */
	private void storeWifiDevice(JYWifiDevice wifidevice) {
		Set<String> deviceset = new HashSet<String>();
		// Each field is stored as "tag,value"; a null field becomes the text "null" through string
		// concatenation and loads back as that text.
		deviceset.add("$@!P$@!," + wifidevice.getUserpermisson());
		deviceset.add("$@!N$@!," + wifidevice.getDevicename());
		deviceset.add("$@!ET$@!," + wifidevice.getEndtime());
		deviceset.add("$@!ST$@!," + wifidevice.getStarttime());
		deviceset.add("$@!U$@!," + wifidevice.getStatus());
		deviceset.add("$@!T$@!," + wifidevice.getDeviceType());
		// The IP tag is written but not matched in loadWifiDeviceList, so a loaded device gets its
		// IP only from a find reply.
		deviceset.add("$@!IP$@!," + wifidevice.getDeviceIp());
		// putStringSet replaces the device's whole set; commit writes synchronously.
		wifidevicetempsharePerfs.edit().putStringSet(wifidevice.getDeviceId(), deviceset).commit();
	}

	/** 通过本地存储加载设备列表 */
	private void loadWifiDeviceList() {
		// Every key in this store is treated as a device ID.
		for (String key : wifidevicetempsharePerfs.getAll().keySet()) {
			JYWifiDevice device = new JYWifiDevice();
			device.setDeviceId(key);
			for (String data : wifidevicetempsharePerfs.getStringSet(key, new HashSet<String>())) {
				// The limit of 2 keeps commas inside the value. For example, "$@!N$@!,Front, door"
				// gives the name "Front, door".
				String sqtdata[] = data.split(",", 2);
				if (sqtdata[0].equals("$@!P$@!")) {
					device.setUserpermisson(sqtdata[1]);
				} else if (sqtdata[0].equals("$@!N$@!")) {
					device.setDevicename(sqtdata[1]);
				} else if (sqtdata[0].equals("$@!ET$@!")) {
					device.setEndtime(sqtdata[1]);
				} else if (sqtdata[0].equals("$@!ST$@!")) {
					device.setStarttime(sqtdata[1]);
				} else if (sqtdata[0].equals("$@!U$@!")) {
					device.setStatus(sqtdata[1]);
				} else if (sqtdata[0].equals("$@!T$@!")) {
					device.setDeviceType(sqtdata[1]);
				}
			}
			wifiDeviceList.add(device);
		}
	}
}
