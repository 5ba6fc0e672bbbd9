/*
 * Drives the home screen under Robolectric against BlePhone, which logs in USER, turns Bluetooth
 * on, starts the lock services and the lock cloud, and stores each lock the account already holds
 * before that lock advertises. Each test taps through the screens as a person would and runs the
 * main looper forward with idle so timers and Bluetooth callbacks can fire. It then asserts on
 * visible texts, the latest dialog, the ring view's private fields read by reflection, the result
 * intent and the lock object's own record of bonds and openings. setUp builds a fresh phone for
 * each test, and tearDown closes it so no scan timer or cloud outlives the test.
 */
package com.jalnorix.smartlock.mainactivity;

import static com.jalnorix.smartlock.mainactivity.BlePhone.USER;
import static com.jalnorix.smartlock.mainactivity.BlePhone.await;
import static com.jalnorix.smartlock.mainactivity.BlePhone.dialog;
import static com.jalnorix.smartlock.mainactivity.BlePhone.idle;
import static com.jalnorix.smartlock.mainactivity.BlePhone.next;
import static com.jalnorix.smartlock.mainactivity.BlePhone.screen;
import static com.jalnorix.smartlock.mainactivity.BlePhone.tap;
import static com.jalnorix.smartlock.mainactivity.BlePhone.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ServiceConnection;

import com.jalnorix.smartlock.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.BleLockStandIn;

/** Binding and opening Bluetooth locks from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class BleLockJobsTest {
	/**
	 * Built fresh per test; close cancels the BLECoreService scan timer, destroys the LAN service
	 * and stops the cloud.
	 */
	private BlePhone phone;

	@Before
	public void setUp() throws Exception {
		phone = new BlePhone(true);
	}

	@After
	public void tearDown() {
		phone.close();
	}

	@Test
	public void bindALockFoundNearby() throws Exception {
		// This lock is already stored, so the bond screen should list it as 已绑定 next to the new
		// one.
		phone.lock("11:22:33:44:55:01", "JY01;111111", "前门", "0", "0000/00/00-0000/00/00", "0");
		// The second lock is only advertised and never stored, so the bond screen offers it with a
		// 绑定 button; 12345678 is the admin password it is built with.
		BleLockStandIn lock = new BleLockStandIn(phone.app, "11:22:33:44:55:02", "JY01;222222", "12345678");
		lock.advertise();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		assertTrue(texts(home.get()).contains("您已拥有1个设备(钥匙)"));

		tap(screen(home.get()), "添加设备");
		tap(dialog(), "绑定-蓝牙门禁/锁");
		Activity bond = next(home.get());
		tap(screen(bond), "搜索设备");
		// 600 ms of looper time lets the scan report both advertising locks before the list is
		// read.
		idle(600);
		assertTrue(texts(bond).containsAll(Arrays.asList("蓝牙智能设备_1111", "已绑定", "蓝牙智能设备_2222", "绑定")));

		tap(screen(bond), "绑定");
		// After binding, the 已绑定 count goes from 1 to 2 and the lock records USER as its bonded
		// account.
		idle(1000);
		assertEquals("绑定成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(2, Collections.frequency(texts(bond), "已绑定"));
		assertEquals(USER, lock.bondedAccount());
		// The store is written off the main thread once the cloud replies, so await polls for up
		// to 5 s while idling the looper.
		await(() -> BlePhone.stored(lock.deviceId()));
		assertTrue(phone.cloud.devices(USER).toString().contains(lock.deviceId()));
		// Pausing and resuming makes home recount: the 1 stored lock plus the new one gives 2.
		home.pause().resume();
		assertTrue(texts(home.get()).contains("您已拥有2个设备(钥匙)"));
	}

	@Test
	public void openANearbyLock() throws Exception {
		BleLockStandIn lock = phone.lock("11:22:33:44:55:01", "JY01;111111", "前门", "0", "0000/00/00-0000/00/00", "0");
		// Permission 0 with the all-zero period is the form DeviceManagementTest shows as 永久权限, so
		// the screen goes on to open the lock.
		Activity open = openFromHome("前门");
		idle(1000);
		// 1000 ms covers the connection, the open frame and the reply; the outcome is read from
		// the ring view's text field.
		assertEquals("门开了", ring(open));
		assertTrue(lock.isOpened());
		// The result intent is read only after another 1500 ms of looper time.
		idle(1500);
		assertEquals("succcess", shadowOf(open).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void aNearbyLockOpensWhileTheLanServiceIsGone() throws Exception {
		BleLockStandIn lock = phone.lock("11:22:33:44:55:01", "JY01;111111", "前门", "0", "0000/00/00-0000/00/00", "0");
		// Every connection the app bound is told that its service is gone; the Bluetooth open must
		// still reach the lock.
		for (ServiceConnection connection : shadowOf(phone.app).getBoundServiceConnections()) {
			connection.onServiceDisconnected(null); // the SDK then has no Wi-Fi lock list
		}
		openFromHome("前门");
		idle(1000);
		assertTrue(lock.isOpened());
	}

	@Test
	public void expiredOrForbiddenSharesAreRefusedWithoutAFrame() throws Exception {
		// Permission 1 marks a share: this one has a period that ended in 2020, and the next has a
		// live period but state 1, so each is refused before anything is sent.
		BleLockStandIn expired = phone.lock("11:22:33:44:55:03", "JY01;333333", "旧门", "1", "2020/01/01-2020/12/31", "0");
		BleLockStandIn forbidden = phone.lock("11:22:33:44:55:04", "JY01;444444", "后门", "1", "2020/01/01-2099/12/31", "1");
		Activity open = openFromHome("旧门");
		assertEquals("已过期", ring(open));
		idle(2000);
		assertEquals("fial", shadowOf(open).getResultIntent().getStringExtra("result"));
		open = openFromHome("后门");
		assertEquals("没有权限", ring(open));
		idle(2000);
		assertEquals("fial", shadowOf(open).getResultIntent().getStringExtra("result"));
		// Neither lock counted an open, and no GATT connection was ever made to either address, so
		// the refusal comes before any Bluetooth contact.
		assertEquals(0, expired.openCount() + forbidden.openCount());
		assertTrue(shadowOf(phone.adapter.getRemoteDevice("11:22:33:44:55:03")).getBluetoothGatts().isEmpty());
		assertTrue(shadowOf(phone.adapter.getRemoteDevice("11:22:33:44:55:04")).getBluetoothGatts().isEmpty());
	}

	@Test
	public void aLockThatDoesNotAnswerEndsInFailure() throws Exception {
		BleLockStandIn lock = phone.lock("11:22:33:44:55:01", "JY01;111111", "前门", "0", "0000/00/00-0000/00/00", "0");
		// seen nearby a moment ago, it now takes no connection
		shadowOf(phone.adapter.getRemoteDevice("11:22:33:44:55:01")).setGattConnectionInterceptor(gatt -> { });
		Activity open = openFromHome("前门");
		// 12000 ms of looper time lets the screen give up on the silent lock and show 开门失败.
		idle(12000);
		assertEquals("开门失败", ring(open));
		idle(1500);
		assertEquals("fial", shadowOf(open).getResultIntent().getStringExtra("result"));
		assertEquals(0, lock.openCount());
	}

	@Test
	public void aScreenGivenNoLockFailsAndStopsItsRing() throws Exception {
		// Started with no lock extra, the screen has already set the failed result by the end of
		// setup.
		Activity open = Robolectric.buildActivity(OpenLockActivity.class).setup().get();
		assertEquals("fial", shadowOf(open).getResultIntent().getStringExtra("result"));
		// Two reads of innerProgress taken 100 ms apart must be equal, which shows that the ring's
		// progress no longer moves.
		Thread.sleep(100);
		double progress = ReflectionHelpers.getField(open.findViewById(R.id.tasks_view), "innerProgress");
		Thread.sleep(100);
		assertEquals(progress, (double) ReflectionHelpers.getField(open.findViewById(R.id.tasks_view), "innerProgress"), 0);
	}

	/** Home screen, centre image, the lock's row in the list of nearby locks: the opening screen. */
	private static Activity openFromHome(String name) {
		// Each call builds a new HomeActivity; the centre image opens a dialog that lists nearby
		// locks by name, and next opens the activity the tapped row started.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.imageView1).performClick();
		tap(dialog(), name);
		return next(home);
	}

	/**
	 * Reads, by reflection, the ring view's private text field, where the screen writes its
	 * outcome.
	 */
	private static String ring(Activity open) {
		return ReflectionHelpers.getField(open.findViewById(R.id.tasks_view), "text");
	}
}
