/*
 * Runs LanDeviceService in Robolectric against a fake lock: a UDP socket on port 8266 at the
 * address given by the smartlock.lan.peer system property. Each test calls the service through its
 * LocalBinder. The lock reads one JSON message and may answer it. The test then waits for the
 * service's broadcasts on DEVICE_BROADCAST_FILTER, which the receiver registered in setUp collects
 * in order. One test bonds, finds and opens a device; the other sends a LAN check that gets no
 * answer and expects DEVICE_ISNOTLAN.
 */
package com.jalnorix.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.jalnorix.sdk.JYWifiDevice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** A lock on loopback UDP (smartlock.lan.peer=127.0.0.1 from the surefire settings). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LanDeviceServiceTest {
	private ServiceController<LanDeviceService> controller;
	private LanDeviceService.LocalBinder binder;
	private DatagramSocket lock;
	private final List<Intent> received = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		// The 5 s timeout makes a missing message fail the test with SocketTimeoutException
		// instead of hanging.
		lock = new DatagramSocket(8266, InetAddress.getByName(System.getProperty("smartlock.lan.peer")));
		lock.setSoTimeout(5000);
		Context context = RuntimeEnvironment.getApplication();
		// The receiver is registered as not exported. It appends to received only while the main
		// looper is idled.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(M2MConstants.DEVICE_BROADCAST_FILTER), Context.RECEIVER_NOT_EXPORTED);
		// Only create is run. onBind is called directly, and its binder must be a LocalBinder for
		// the cast to succeed.
		controller = Robolectric.buildService(LanDeviceService.class).create();
		binder = (LanDeviceService.LocalBinder) controller.get().onBind(new Intent());
	}

	@After
	public void tearDown() {
		// The service is destroyed first, then the socket is closed, so port 8266 is free for the
		// next test's setUp.
		controller.destroy();
		lock.close();
	}

	/** The lock reads one message and answers it; returns what it read. */
	private JSONObject lockAnswers(String reply) throws Exception {
		// The buffer takes datagrams of up to 1024 bytes. The reply goes to the sender's address
		// and port from the received packet, so it reaches the service's socket.
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		lock.receive(packet);
		JSONObject got = new JSONObject(new String(packet.getData(), 0, packet.getLength()));
		if (reply != null) {
			byte[] data = reply.getBytes();
			lock.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
		}
		return got;
	}

	/**
	 * Polls up to 100 times at 50 ms (about 5 s), idling the main looper each time. It returns the
	 * count-th broadcast, counting from 1. If fewer have arrived, get throws
	 * IndexOutOfBoundsException.
	 */
	private Intent awaitBroadcast(int count) throws Exception {
		for (int i = 0; i < 100 && received.size() < count; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return received.get(count - 1);
	}

	@Test
	public void bondThenOpenOnTheLan() throws Exception {
		binder.bondWifiDevice("13800000000");
		// The bond request must carry the user id in pr1. The reply's pr2 is the device id the
		// success broadcast has to report.
		JSONObject bond = lockAnswers("{\"act\":\"bond\",\"pr1\":\"ok\",\"pr2\":\"W;ESP;0001\"}");
		assertEquals("13800000000", bond.getString("pr1"));
		Intent bonded = awaitBroadcast(1);
		assertEquals(M2MConstants.SCAN_BOND_DEVICE_SUCCESS, bonded.getIntExtra("type", -1));
		assertEquals("W;ESP;0001", bonded.getStringExtra("deviceId"));

		JYWifiDevice device = new JYWifiDevice();
		device.setDeviceId("W;ESP;0001");
		binder.updateUserWifiDevice(device);
		assertEquals("W;ESP;0001", lockAnswers("{\"act\":\"find\",\"pr1\":\"ok\",\"pr2\":\"W;ESP;0001\"}").getString("pr1"));
		// Waits up to about 5 s for the first device to show as on the LAN after the find reply,
		// and only then writes the open command.
		for (int i = 0; i < 100 && !binder.getWifiDevice().get(0).getLan(); i++) {
			Thread.sleep(50);
		}
		binder.WriteWifiDevice("W;ESP;0001", "{\"act\":\"open\",\"pr1\":\"13800000000\",\"pr2\":\"6\"}", false);
		assertEquals("open", lockAnswers("{\"act\":\"open\",\"pr1\":\"ok\"}").getString("act"));
		Intent opened = awaitBroadcast(2);
		assertEquals(M2MConstants.RECIVE_DEVICE_DATAT, opened.getIntExtra("type", -1));
		assertEquals("W;ESP;0001", opened.getStringExtra("deviceId"));
		// The lock's reply text is passed through unchanged as "value".
		assertEquals("{\"act\":\"open\",\"pr1\":\"ok\"}", opened.getStringExtra("value"));
	}

	@Test
	public void aSilentLockIsNotOnTheLan() throws Exception {
		binder.checkWifiDeviceisLan("W;ESP;0002");
		lockAnswers(null);
		// The lock has read the message but sends nothing. Main-looper time moves 3 seconds ahead,
		// after which DEVICE_ISNOTLAN is expected for that device.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent lost = awaitBroadcast(1);
		assertEquals(M2MConstants.DEVICE_ISNOTLAN, lost.getIntExtra("type", -1));
		assertEquals("W;ESP;0002", lost.getStringExtra("deviceId"));
	}
}
