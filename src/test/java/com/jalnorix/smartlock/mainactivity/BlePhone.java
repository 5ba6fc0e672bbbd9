package com.jalnorix.smartlock.mainactivity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorix.sdk.JYYLALLDevice;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.NewProcess;
import com.jalnorix.sdk.service.BLECoreService;
import com.jalnorix.sdk.service.LanDeviceService;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.BleLockStandIn;
import standin.LockCloudServer;

/**
 * Test support for the Bluetooth lock jobs: a phone logged in as USER, its Bluetooth on or off,
 * BLECoreService running (started as the system would, its scan timer stopped at close),
 * LanDeviceService bound, the lock cloud stand-in up; and a person's taps on what a screen or the latest dialog shows.
 */
final class BlePhone {
	static final String USER = "13800138000";
	final Application app = RuntimeEnvironment.getApplication();
	final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	final LockCloudServer cloud;
	final BLECoreService service;
	private final ServiceController<LanDeviceService> lan;

	BlePhone(boolean bluetoothOn) throws Exception {
		cloud = new LockCloudServer();
		cloud.start();
		// The cloud needs the account before any device can be stored under it.
		cloud.addAccount(USER, "123456");
		// Marks USER as logged in through the preferences the app reads, so no login screen is
		// needed.
		app.getSharedPreferences("jyylsdkcommeshareperfs256432", 0).edit()
				.putString("userId", USER).putBoolean("userlogined", true).commit();
		shadowOf(adapter).setEnabled(bluetoothOn);
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, BLECoreService.class.getName());
		// Lists BLECoreService among the running services, as the system would once it is started.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		lan = Robolectric.buildService(LanDeviceService.class).create();
		// bindService on LanDeviceService receives this controller's binder directly.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LanDeviceService.class), lan.get().onBind(null));
		NewProcess.start();
		service = Robolectric.buildService(BLECoreService.class).create().get();
	}

	void close() {
		// ScanTimer is a private field; its timer thread keeps running past the test unless
		// cancelled.
		Timer timer = ReflectionHelpers.getField(service, "ScanTimer");
		if (timer != null) timer.cancel();
		lan.destroy();
		cloud.stop();
	}

	/** A lock this account bound earlier (in the store, through the cloud), now advertising nearby. */
	BleLockStandIn lock(String mac, String lockId, String name, String permission, String piroed, String state) throws Exception {
		final BleLockStandIn lock = new BleLockStandIn(app, mac, lockId, "12345678");
		// Inserted through the SDK, which stores the device and sends it to the cloud; net "0" as
		// all Bluetooth locks here use.
		JalnoRixSDK.sharedInstance().updateuserDeviceApi("insert", new JSONArray().put(new JSONObject().put("name", name)
				.put("id", lock.deviceId()).put("type", "1").put("net", "0").put("permission", permission)
				.put("piroed", piroed).put("state", state)));
		// Advertising only starts once the store holds the lock, so a scan can match it.
		await(() -> stored(lock.deviceId()));
		lock.advertise();
		return lock;
	}

	static boolean stored(String deviceId) {
		for (JYYLALLDevice device : JalnoRixSDK.sharedInstance().getSQLUserDeviceList()) {
			if (device.getdeviceId().equals(deviceId)) return true;
		}
		return false;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits (5 s at most) for work on other threads, such as a cloud reply, running the main loop meanwhile. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// 250 rounds of 20 ms make the 5 s limit.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The screen the activity started, opened as the system would. */
	static Activity next(Activity from) {
		return standin.SmartLockHost.open(shadowOf(from).getNextStartedActivity());
	}

	/** Taps what shows this text: its own click, else the row of the list it is in, else its clickable parent. */
	static void tap(View root, String text) {
		// Lets pending main-loop work run first, such as a dialog being shown.
		idle(20);
		View view = find(root, TextView.class, text);
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			// A list row reacts to an item click, not to a click listener of its own, so it is
			// clicked through its list.
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		// Fails when no view with the text is shown, or when neither it nor any parent can be
		// clicked.
		fail("nothing to tap shows " + text);
	}

	/** Types into the latest dialog's field. */
	static void type(String text) {
		idle(20);
		find(dialog(), EditText.class, null).setText(text);
	}

	/** The first shown view of this class (with this text, unless null). */
	static <T extends View> T find(View view, Class<T> type, String text) {
		// Hidden views and everything below them are skipped, so taps and typing reach only what
		// is shown.
		if (view.getVisibility() != View.VISIBLE) return null;
		// A text is passed only with TextView types, whose getText this cast needs.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static List<String> texts(Activity activity) {
		idle(20);
		return standin.SmartLockHost.visibleTexts(activity);
	}
}
