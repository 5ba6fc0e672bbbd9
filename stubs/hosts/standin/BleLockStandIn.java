/*
 * Stand-in for a Bluetooth door lock, the device the app binds, opens and manages over GATT
 * (LiteBluetooth) and that asks the phone to open by proximity (BLECoreService's GATT server). A
 * lock is a device, so this is a plain stand-in on Robolectric's Bluetooth shadows: it advertises
 * through ShadowBluetoothLeScanner, offers the UART service of SDKUitls on each GATT connection made
 * to its MAC, and answers every command frame written to UUID_CHARWRITE with the reply frame
 * LiteBluetooth parses, notified on UUID_CHARREAD, from its own state (frame layout in
 * BLEDeviceEpd's class comment).
 * Use: shadowOf(adapter).setEnabled(true), new BleLockStandIn(context, mac, "JY01;123456", pw),
 * advertise(), then drive the app and idle the main looper (ShadowLooper.idleMainLooper(ms)): the
 * link comes up, the command is written 250 ms after discovery and the reply is posted.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jalnorix.bluetooth.BLEDeviceEpd;
import com.jalnorix.bluetooth.SDKUitls;
import com.jalnorix.sdk.JYYLSDKTools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class BleLockStandIn {
	private static final int NO_MODE = 0, ADDCARD_MODE = 0x03, DELETCARD_MODE = 0x04;

	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final String lockId;
	private final ScanResult advert;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private String bondedAccount;
	private String adminPassword;
	private int delay = 5;
	private final int maxUsers = 1000;
	/** Users by user number. */
	private final Map<Integer, Long> cards = new TreeMap<>();
	private final Map<Integer, String> passwords = new TreeMap<>();
	private int openCount;
	private long openedAt;
	private boolean silent;
	private int mode = NO_MODE;
	/** The link the last command came on; replies and swiped cards go back on it. */
	private Link link;
	private int requestId;

	/**
	 * @param mac    upper-case MAC, as getRemoteDevice needs it
	 * @param lockId the 11 ASCII bytes it advertises, "ccTT;rest" with TT "01" (lock) or "02" (reader)
	 */
	public BleLockStandIn(Context context, String mac, String lockId, String adminPassword) {
		this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		this.device = adapter.getRemoteDevice(mac);
		this.lockId = lockId;
		this.adminPassword = adminPassword;
		byte[] id = lockId.getBytes(StandardCharsets.US_ASCII);
		ByteBuffer record = ByteBuffer.allocate(3 + 18 + 4 + id.length).order(ByteOrder.LITTLE_ENDIAN);
		record.put(new byte[] {2, 1, 6});
		record.put((byte) 17).put((byte) 0x07).putLong(SDKUitls.UUID_SERVER.getLeastSignificantBits())
				.putLong(SDKUitls.UUID_SERVER.getMostSignificantBits());
		record.put((byte) (3 + id.length)).put((byte) 0xFF).putShort((short) 0x2101).put(id);
		advert = new ScanResult(device, ScanRecord.parseFromBytes(record.array()), -60, SystemClock.elapsedRealtimeNanos());
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Seen by the scans started from now on, and by those running now (the adapter must be on). */
	public void advertise() {
		ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
		scanner.addScanResult(advert);
		for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
			if (scan.scanCallback() == null) continue;
			for (ScanFilter filter : scan.scanFilters()) {
				if (filter.matches(advert)) {
					scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
					break;
				}
			}
		}
	}

	/** The service is discoverable, notification allowed, and the link comes up from the main loop. */
	private void accept(final BluetoothGatt gatt) {
		BluetoothGattService service = new BluetoothGattService(SDKUitls.UUID_SERVER, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(SDKUitls.UUID_CHARWRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(SDKUitls.UUID_CHARREAD,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(SDKUitls.UUID_DESCRIPTOR,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		final ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		shadow.setGattCallback(new Link(gatt, shadow.getGattCallback(), notify));
		handler.post(() -> {
			if (!shadow.isClosed()) gatt.connect();
		});
	}

	/** Called by a test: a card shown to the lock in add-card or delete-card mode. */
	public void swipeCard(long cardNumber) {
		if (mode == ADDCARD_MODE) {
			Integer number = numberOf(cards, cardNumber);
			if (number != null) {
				send(user(ADDCARD_MODE, 2, number, cardNumber));
			} else if (stored() >= maxUsers) {
				send(user(ADDCARD_MODE, 1, 0, cardNumber));
			} else {
				number = nextNumber();
				cards.put(number, cardNumber);
				send(user(ADDCARD_MODE, 0, number, cardNumber));
			}
		} else if (mode == DELETCARD_MODE) {
			Integer number = numberOf(cards, cardNumber);
			if (number != null) cards.remove(number);
			send(user(DELETCARD_MODE, number != null ? 0 : 1, number != null ? number : 0, cardNumber));
		}
	}

	/**
	 * The lock's side of the proximity exchange: it connects to the phone's GATT server, writes its
	 * induction frame with the distance it measures, and opens when the phone answers with an open.
	 */
	public boolean induction(BluetoothGattServer phone, int distance) {
		byte[] frame = new byte[20];
		frame[0] = (byte) 0xFE;
		frame[1] = 0x10;
		frame[4] = 0x10;
		System.arraycopy(lockId.getBytes(StandardCharsets.US_ASCII), 0, frame, 5, 11);
		frame[17] = (byte) (120 - distance);
		BluetoothGattService service = phone.getService(SDKUitls.UUID_SERVER);
		BluetoothGattCharacteristic answer = service.getCharacteristic(SDKUitls.UUID_CHARREAD);
		byte[] before = answer.getValue();
		ShadowBluetoothGattServer server = shadowOf(phone);
		server.notifyConnection(device);
		server.notifyOnCharacteristicWriteRequest(device, ++requestId, service.getCharacteristic(SDKUitls.UUID_CHARWRITE),
				false, true, 0, frame);
		byte[] reply = answer.getValue();
		System.out.println("[blelock] " + lockId + " induction -> " + (reply == before ? "no answer" : hex(reply)));
		if (reply == before || reply[4] != 0x01) return false;
		open();
		return true;
	}

	private void handle(Link from, byte[] c) {
		System.out.println("[blelock] " + lockId + " <- " + hex(c) + (silent ? " (silent)" : ""));
		if (silent) return;
		link = from;
		switch (c[4] & 0xFF) {
			case 0x01:
				open();
				send(frame(c, 0));
				break;
			case 0x02: {
				String account = account(c, 5);
				boolean ok = bondedAccount == null || bondedAccount.equals(account);
				if (ok) bondedAccount = account;
				send(frame(c, ok ? 0 : 1));
				break;
			}
			case 0x03:
			case 0x04:
			case 0x05:
				mode = c[4] == 0x05 ? NO_MODE : c[4];
				send(frame(c, 0));
				break;
			case 0x06: {
				String password = ascii(c, 5, 6);
				Integer number = numberOf(passwords, password);
				if (number != null) {
					send(user(0x06, 2, number, password));
				} else if (stored() >= maxUsers) {
					send(frame(c, 1));
				} else {
					number = nextNumber();
					passwords.put(number, password);
					send(user(0x06, 0, number, password));
				}
				break;
			}
			case 0x07: {
				int number = (c[5] & 0xFF) << 8 | (c[6] & 0xFF);
				boolean removed = cards.remove(number) != null | passwords.remove(number) != null;
				send(frame(c, removed ? 0 : 1));
				break;
			}
			case 0x08:
				send(frame(c, 0, delay, maxUsers & 0xFF, maxUsers >> 8, stored() & 0xFF, stored() >> 8));
				break;
			case 0x09:
				delay = c[5] & 0xFF;
				send(frame(c, 0));
				break;
			case 0x10:
				adminPassword = ascii(c, 5, 15);
				send(frame(c, 0));
				break;
			case 0x11:
				cards.clear();
				passwords.clear();
				send(frame(c, 0));
				break;
			case 0x13:
				send(frame(c, stored() >= maxUsers ? 1 : 0));
				break;
			case 0x14:
				send(frame(c, ascii(c, 11, 9).equals(adminPassword) ? 0 : 1));
				break;
			case 0x15: {
				int number1 = copy(c[2], c, 5), number2 = copy(c[3], c, 12);
				send(frame(c, 0, 0, number1 & 0xFF, number1 >> 8, number2 & 0xFF, number2 >> 8));
				break;
			}
		}
	}

	/** One copied user, type 01 card (00 LL MM HH 00 00 00) or 02 password (6 ASCII + 00), FE none. */
	private int copy(byte type, byte[] c, int at) {
		if (type == 0x01) {
			long card = (c[at + 1] & 0xFF) | (c[at + 2] & 0xFF) << 8 | (c[at + 3] & 0xFF) << 16;
			return add(cards, card);
		} else if (type == 0x02) {
			return add(passwords, ascii(c, at, 6));
		}
		return 0;
	}

	/** The number the lock gives the user: its own if it holds it already, else the next free one (0 when full). */
	private <T> int add(Map<Integer, T> users, T id) {
		Integer number = numberOf(users, id);
		if (number != null) return number;
		if (stored() >= maxUsers) return 0;
		number = nextNumber();
		users.put(number, id);
		return number;
	}

	private void open() {
		openCount++;
		openedAt = SystemClock.uptimeMillis();
	}

	private static <T> Integer numberOf(Map<Integer, T> users, T id) {
		for (Map.Entry<Integer, T> user : users.entrySet()) {
			if (user.getValue().equals(id)) return user.getKey();
		}
		return null;
	}

	private int nextNumber() {
		int number = 1;
		while (cards.containsKey(number) || passwords.containsKey(number)) number++;
		return number;
	}

	private int stored() {
		return cards.size() + passwords.size();
	}

	/** FE 10, the command's [2..4], the status and the payload from [6], zero-padded to 20 bytes. */
	private static byte[] frame(byte[] command, int status, int... payload) {
		byte[] reply = new byte[20];
		System.arraycopy(command, 0, reply, 0, 5);
		reply[5] = (byte) status;
		for (int i = 0; i < payload.length; i++) reply[6 + i] = (byte) payload[i];
		return reply;
	}

	/** A user record: [6] type, [7..8] number (LE), [9..10] 00 00 and the id from [11]. */
	private static byte[] user(int cmd, int status, int number, Object id) {
		byte[] reply = frame(new byte[] {(byte) 0xFE, 0x10, 0, 0, (byte) cmd}, status, id instanceof Long ? 1 : 2, number & 0xFF, number >> 8);
		if (id instanceof Long) {
			long card = (Long) id;
			reply[12] = (byte) card;
			reply[13] = (byte) (card >> 8);
			reply[14] = (byte) (card >> 16);
		} else {
			System.arraycopy(((String) id).getBytes(StandardCharsets.US_ASCII), 0, reply, 11, 6);
		}
		return reply;
	}

	/** The reply is notified from the main loop, on the link the command came on, while it is open. */
	private void send(final byte[] reply) {
		final Link to = link;
		if (to == null) return;
		handler.post(() -> {
			if (shadowOf(to.gatt).isClosed()) return;
			System.out.println("[blelock] " + lockId + " -> " + hex(reply));
			to.notify.setValue(reply);
			to.app.onCharacteristicChanged(to.gatt, to.notify);
		});
	}

	/** The 6 BCD bytes of an account, as the digits without leading zeros. */
	private static String account(byte[] c, int at) {
		byte[] bcd = new byte[6];
		System.arraycopy(c, at, bcd, 0, 6);
		return JYYLSDKTools.bytesToHexString(bcd).replaceFirst("^0+", "");
	}

	/** ASCII up to the first 0 byte, at most max bytes. */
	private static String ascii(byte[] c, int at, int max) {
		int end = at;
		while (end < c.length && end < at + max && c[end] != 0) end++;
		return new String(c, at, end - at, StandardCharsets.US_ASCII);
	}

	private static String hex(byte[] bytes) {
		return JYYLSDKTools.BTbytesToHexString(bytes);
	}

	/** The app's id for this lock, as BLEDeviceEpd unpacks its advert. */
	public String deviceId() {
		return BLEDeviceEpd.BLEDeviceBroadcastUnpack(device.getAddress(), -60, advert.getScanRecord().getBytes(), 140).getdeviceId();
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** Open until its delay has run out (on the looper's clock). */
	public boolean isOpened() {
		return openCount > 0 && SystemClock.uptimeMillis() - openedAt < delay * 1000L;
	}

	public int openCount() {
		return openCount;
	}

	public Map<Integer, Long> cards() {
		return cards;
	}

	public Map<Integer, String> passwords() {
		return passwords;
	}

	public int delay() {
		return delay;
	}

	public String adminPassword() {
		return adminPassword;
	}

	public String bondedAccount() {
		return bondedAccount;
	}

	/**
	 * The lock's end of each GATT connection: hands every event on to the app's callback, and takes
	 * each write to UUID_CHARWRITE as a command.
	 */
	private class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final BluetoothGattCallback app;
		final BluetoothGattCharacteristic notify;

		Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
			this.gatt = gatt;
			this.app = app;
			this.notify = notify;
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
			app.onCharacteristicWrite(g, ch, status);
			if (ch.getUuid().equals(SDKUitls.UUID_CHARWRITE)) handle(this, ch.getValue().clone());
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
			app.onCharacteristicRead(g, ch, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
			app.onCharacteristicChanged(g, ch);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorRead(g, d, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt g, int status) {
			app.onReliableWriteCompleted(g, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
			app.onReadRemoteRssi(g, rssi, status);
		}
	}
}
