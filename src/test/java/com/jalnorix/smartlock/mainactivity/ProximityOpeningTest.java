/*
 * Switching proximity opening on and setting its distance from the Mine tab, with BlePhone
 * providing Bluetooth either on or off. With Bluetooth on, a bound lock is added and
 * MineActivity's checkbox starts advertising and the GATT server. The test then checks that only a
 * confirmed distance is kept and which induction values open the lock. Switching off closes the
 * server, and destroying the service ends its scan. With Bluetooth off, both the Mine switch and
 * the bind screen's search start the system's enable request.
 */
package com.jalnorix.smartlock.mainactivity;

import static com.jalnorix.smartlock.mainactivity.BlePhone.dialog;
import static com.jalnorix.smartlock.mainactivity.BlePhone.find;
import static com.jalnorix.smartlock.mainactivity.BlePhone.idle;
import static com.jalnorix.smartlock.mainactivity.BlePhone.screen;
import static com.jalnorix.smartlock.mainactivity.BlePhone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattServer;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.jalnorix.smartlock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.BleLockStandIn;

/** Opening by proximity, switched on and set from the Mine tab; Bluetooth being off. */
@RunWith(RobolectricTestRunner.class)
public class ProximityOpeningTest {
	private BlePhone phone;

	@After
	public void tearDown() {
		phone.close();
	}

	@Test
	public void aBoundLockNearEnoughIsOpened() throws Exception {
		phone = new BlePhone(true);
		// The lock is bound to the phone before MineActivity is built, so the screen finds it
		// already there.
		BleLockStandIn lock = phone.lock("11:22:33:44:55:01", "JY01;111111", "前门", "0", "0000/00/00-0000/00/00", "0");
		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		idle(20);
		mine.findViewById(R.id.OnOffCheckBox).performClick();
		idle(100);
		assertEquals("功能已开启", ShadowToast.getTextOfLatestToast());
		// Counts the advertising requests after the switch has been on for 100 idle steps; exactly
		// one is expected.
		assertEquals(1, shadowOf(phone.adapter.getBluetoothLeAdvertiser()).getAdvertisingSetRequestCount());
		// The GATT server is read from the service's private field, so the test can later check
		// that switching off closes this same instance.
		BluetoothGattServer server = ReflectionHelpers.getField(phone.service, "bluetoothGattServer");

		tap(screen(mine), "设置感应开门距离");
		find(dialog(), SeekBar.class, null).setProgress(10);
		tap(dialog(), "确定");
		// Reopens the dialog three times: 60 followed by 取消 must be discarded, and 确定 without
		// moving the bar must keep 10, as the final check confirms.
		tap(screen(mine), "设置感应开门距离");
		find(dialog(), SeekBar.class, null).setProgress(60);
		tap(dialog(), "取消");
		tap(screen(mine), "设置感应开门距离");
		tap(dialog(), "确定");
		tap(screen(mine), "设置感应开门距离");
		assertEquals(10, find(dialog(), SeekBar.class, null).getProgress());
		// With the distance at 10, the value 55 is refused and 45 opens the lock.
		assertFalse(lock.induction(server, 55));
		assertTrue(lock.induction(server, 45));
		assertTrue(lock.isOpened());

		mine.findViewById(R.id.OnOffCheckBox).performClick(); // switched off, the GATT server is closed
		idle(100);
		assertTrue(shadowOf(server).isClosed());
		// onDestroy is called directly, because nothing in the test stops the service otherwise.
		phone.service.onDestroy(); // the system stops the service: its scan ends
		assertTrue(shadowOf(phone.adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
	}

	@Test
	public void withBluetoothOffTheScreensAskToTurnItOn() throws Exception {
		phone = new BlePhone(false);
		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		idle(20);
		mine.findViewById(R.id.OnOffCheckBox).performClick();
		idle(100);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(mine).getNextStartedActivity().getAction());
		// The switch stays unchecked while Bluetooth still has to be turned on.
		assertFalse(((CheckBox) mine.findViewById(R.id.OnOffCheckBox)).isChecked());

		Activity bond = Robolectric.buildActivity(BondBLEDeviceActivity.class).setup().get();
		tap(screen(bond), "搜索设备");
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(bond).getNextStartedActivity().getAction());
	}
}
