/*
 * Manages a lock already bound to USER through DeviceListMgActivity and its management screen,
 * with BlePhone supplying the logged-in phone, the services and the cloud. The lock objects that
 * phone.lock returns record their own cards, passwords, delay and admin password, so tests can
 * compare what the lock holds with what the screens list. Most tests go manage, then link with
 * 12345678, the admin password every lock is built with, then open a child screen. link must come
 * first because the card and password cells ask for that password. user writes rows straight into
 * the phone's store, so some users exist only on the phone and never on the lock. Looper time is
 * advanced with idle so that Bluetooth replies and dialogs arrive before each assertion.
 */
package com.jalnorix.smartlock.mainactivity;

import static com.jalnorix.smartlock.mainactivity.BlePhone.dialog;
import static com.jalnorix.smartlock.mainactivity.BlePhone.idle;
import static com.jalnorix.smartlock.mainactivity.BlePhone.next;
import static com.jalnorix.smartlock.mainactivity.BlePhone.screen;
import static com.jalnorix.smartlock.mainactivity.BlePhone.tap;
import static com.jalnorix.smartlock.mainactivity.BlePhone.texts;
import static com.jalnorix.smartlock.mainactivity.BlePhone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalnorix.sdk.JYWifiDevice;
import com.jalnorix.sdk.JYYLALLDevice;
import com.jalnorix.sdk.JYYLDeviceUser;
import com.jalnorix.sdk.JalnoRixSDK;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BleLockStandIn;

/** A bound Bluetooth lock managed from the device list: admin link, cards, passwords, settings, copying users. */
@RunWith(RobolectricTestRunner.class)
public class BleLockManagementTest {
	/**
	 * The period DeviceManagementTest shows as 永久权限 with permission 0; every lock here uses it.
	 */
	private static final String FOREVER = "0000/00/00-0000/00/00";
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
	public void adminLinkTakesTheRightPasswordOnly() throws Exception {
		phone.lock("11:22:33:44:55:01", "JY01;111111", "前门", "0", FOREVER, "0");
		Activity mg = manage();
		// A wrong admin password only brings a failure toast, and the link stays 未连接; the right
		// one then connects.
		link(mg, "87654321");
		assertEquals("管理密码认证失败,因为管理密码不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(mg).contains("未连接"));
		link(mg, "12345678");
		assertEquals("管理密码认证成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(mg).contains("已连接"));
	}

	@Test
	public void cardsAreAddedBySwipingAndDeletedByNumber() throws Exception {
		BleLockStandIn lock = phone.lock("11:22:33:44:55:01", "JY01;111111", "前门", "0", FOREVER, "0");
		Activity cards = child("用户卡");
		tap(screen(cards), "新增卡");
		idle(1000);
		assertEquals("请在门禁刷卡区域刷卡", message());
		// 70000 is the card number: the screen pads it to twelve digits as 000000070000, and the
		// lock keeps it under user number 1 as 70000L.
		lock.swipeCard(70000);
		idle(100);
		assertEquals("新增卡:000000070000", message());
		assertTrue(texts(cards).containsAll(Arrays.asList("新增用户卡_1[编号:1]", "卡号:000000070000")));
		assertEquals(Collections.singletonMap(1, 70000L), lock.cards());
		// The swipe dialog is still up after the card is added, so 退出 has to close it.
		tap(dialog(), "退出");
		idle(1000);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// 管理 on the only row opens its menu, and 删除 then 确定 asks the lock to delete user number 1.
		tap(screen(cards), "管理");
		tap(dialog(), "删除");
		tap(dialog(), "确定");
		idle(1000);
		assertEquals("删除成功.", ShadowToast.getTextOfLatestToast());
		assertTrue(lock.cards().isEmpty());
		assertFalse(texts(cards).contains("卡号:000000070000"));
	}

	@Test
	public void passwordsOfSixDigitsAreAddedOnceAndDeleted() throws Exception {
		BleLockStandIn lock = phone.lock("11:22:33:44:55:01", "JY01;111111", "前门", "0", FOREVER, "0");
		Activity passwords = child("用户密码");
		addPassword(passwords, "123456");
		assertTrue(texts(passwords).containsAll(Arrays.asList("新增用户密码_1[编号:1]", "密码:123456")));
		// The same six digits again are refused with 重复增加密码. and three digits with 无效密码; neither
		// reaches the lock, whose map still holds only 1 → 123456.
		addPassword(passwords, "123456");
		assertEquals("重复增加密码.", ShadowToast.getTextOfLatestToast());
		addPassword(passwords, "123");
		assertEquals("无效密码", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonMap(1, "123456"), lock.passwords());

		tap(screen(passwords), "管理");
		tap(dialog(), "删除");
		tap(dialog(), "确定");
		idle(1000);
		assertEquals("删除成功.", ShadowToast.getTextOfLatestToast());
		assertTrue(lock.passwords().isEmpty());
		assertFalse(texts(passwords).contains("密码:123456"));
	}

	@Test
	public void aUserStaysListedUnlessTheLockDeletesIt() throws Exception {
		BleLockStandIn lock = phone.lock("11:22:33:44:55:01", "JY01;111111", "前门", "0", FOREVER, "0");
		user(lock.deviceId(), "1", "000000012345", "5"); // kept by the phone, not by the lock
		// Type 1 rows carry a twelve-digit card id and type 2 rows a password, each under its own
		// user number, as the card and password screens list them.
		user(lock.deviceId(), "2", "654321", "6");
		Activity mg = manage();
		link(mg, "12345678");
		for (String cell : Arrays.asList("用户卡", "用户密码")) {
			tap(screen(mg), cell);
			Activity users = next(mg);
			// The lock holds neither user, so the delete fails and the row stays listed.
			delete(users);
			assertEquals("删除失败.", ShadowToast.getTextOfLatestToast());
			assertTrue(texts(users).contains("管理"));
			// After 41000 ms with no traffic, the next delete ends in 设备已断开连接! instead of a lock
			// reply, and the row still stays.
			idle(41000); // the idle link drops
			delete(users);
			assertEquals("设备已断开连接!", message());
			assertTrue(texts(users).contains("管理"));
		}
	}

	@Test
	public void settingsReadAndChangeTheLock() throws Exception {
		BleLockStandIn lock = phone.lock("11:22:33:44:55:01", "JY01;111111", "前门", "0", FOREVER, "0");
		Activity mg = manage();
		link(mg, "12345678");
		tap(screen(mg), "用户密码");
		// A password is added first so that the settings count reads 1/1000; clearing all users
		// later brings it back to 0/1000.
		addPassword(next(mg), "123456");
		tap(screen(mg), "设备设置");
		Activity settings = next(mg);
		idle(1000);
		// 5秒 is the lock's starting delay, before it is changed to 8.
		assertTrue(texts(settings).containsAll(Arrays.asList("1/1000", "5秒")));

		tap(screen(settings), "上锁延时");
		tap(dialog(), "8秒");
		idle(1000);
		assertEquals(8, lock.delay());
		assertTrue(texts(settings).contains("8秒"));
		tap(screen(settings), "修改管理密码");
		// The new admin password goes into the dialog's field, and after 确认 the lock holds it as
		// its own.
		type("13572468");
		tap(dialog(), "确认");
		idle(1000);
		assertEquals("13572468", lock.adminPassword());
		tap(screen(settings), "清除所有用户(不含手机)");
		tap(dialog(), "确定");
		idle(1000);
		// The lock's password map is now empty, so the clear reached the lock and not just the
		// phone's list.
		assertTrue(lock.passwords().isEmpty());
		assertTrue(texts(settings).contains("0/1000"));
	}

	@Test
	public void usersOfOneLockAreCopiedOntoAnother() throws Exception {
		// target is stored first, and the management screen the test reaches is the one the copy
		// lands on; source is picked later by its name 前门.
		BleLockStandIn target = phone.lock("11:22:33:44:55:02", "JY01;222222", "后门", "0", FOREVER, "0");
		BleLockStandIn source = phone.lock("11:22:33:44:55:01", "JY01;111111", "前门", "0", FOREVER, "0");
		// Two cards and one password, with user numbers 1 to 3, kept only in the phone's store for
		// source.
		user(source.deviceId(), "1", "000000070000", "1");
		user(source.deviceId(), "2", "654321", "2");
		user(source.deviceId(), "1", "000000012345", "3");
		Activity mg = manage();
		link(mg, "12345678");
		tap(screen(mg), "数据复制");
		Activity copy = next(mg);
		tap(screen(copy), "前门");
		assertEquals("确定将[前门]的数据拷贝到本机?", message());
		tap(dialog(), "确定");
		idle(2000);
		assertEquals("复制完成!", message());
		// The cards reach target in their stored order, 70000 then 12345, and the one password
		// goes alone into the password map.
		assertEquals(Arrays.asList(70000L, 12345L), Arrays.asList(target.cards().values().toArray()));
		assertEquals(Collections.singletonList("654321"), Arrays.asList(target.passwords().values().toArray()));
		// The phone's store then lists all 3 copied users under target's id.
		assertEquals(3, JalnoRixSDK.sharedInstance().JYYLSDK_ACCESSAppliction_GetDeviceUser(target.deviceId(), "4").size());
	}

	@Test
	public void screensOpenedForAWifiLockRenameItsUsers() throws Exception {
		// A Wi-Fi lock object built in place, with no stored record, is passed to each screen as
		// the WifiDevice extra.
		JYWifiDevice lock = new JYWifiDevice();
		lock.setDeviceId("WIFI;ESP_0001;A0B1C2D3E4F5");
		user(lock.getDeviceId(), "1", "000000070000", "1");
		user(lock.getDeviceId(), "2", "654321", "2");
		Intent intent = new Intent().putExtra("WifiDevice", lock);
		assertTrue(texts(Robolectric.buildActivity(BLEDeviceSetingActivity.class, intent).setup().get()).contains("上锁延时"));
		// Both user screens rename through the same 管理 menu, and the renamed row's label begins
		// with 门卫[编号: followed by the user number.
		for (Class<? extends Activity> screen : Arrays.asList(DeviceCardMgActivity.class, DevicePasswrodMgActivity.class)) {
			Activity users = Robolectric.buildActivity(screen, intent).setup().get();
			tap(screen(users), "管理");
			tap(dialog(), "重命名");
			type("门卫");
			tap(dialog(), "确定");
			// The texts go in the failure message so that a mismatch shows what the screen listed.
			assertTrue(texts(users).toString(), texts(users).stream().anyMatch(text -> text.startsWith("门卫[编号:")));
		}
	}

	@Test
	public void aDeviceOfNoNetTypeIsRefusedAtTheAdminLink() throws Exception {
		// A record with no net type set, passed as ALLDevice; the admin link refuses it with both
		// a dialog and a toast.
		JYYLALLDevice device = new JYYLALLDevice();
		device.setdeviceId("JY01;111111");
		device.setdevicename("前门");
		Activity mg = Robolectric.buildActivity(DeviceBLEMgActivity.class, new Intent().putExtra("ALLDevice", device)).setup().get();
		link(mg, "12345678");
		assertEquals("不合法设备类型", message());
		assertEquals("无效设备类型", ShadowToast.getTextOfLatestToast());
	}

	/** A user the phone already keeps for this lock (added there earlier). */
	private static void user(String deviceId, String type, String id, String number) {
		// Goes straight to the phone's store through the SDK with no Bluetooth traffic, so the
		// lock never holds this user; the stored name is 用户 plus the number.
		JYYLDeviceUser user = new JYYLDeviceUser();
		user.setdeviceId(deviceId);
		user.setdv_usertype(type);
		user.setdv_userid(id);
		user.setdv_usernumber(number);
		user.setdv_username("用户" + number);
		JalnoRixSDK.sharedInstance().JYYLSDK_ACCESSAppliction_UpdateDeviceUser(1, user);
	}

	/** Device list, the first lock's 管理 button, 门禁管理: the lock's management screen. */
	private static Activity manage() {
		// Builds a new device list on each call; tap takes the first shown 管理, so the first row's
		// lock is the one managed.
		Activity list = Robolectric.buildActivity(DeviceListMgActivity.class).setup().get();
		tap(screen(list), "管理");
		tap(dialog(), "门禁管理");
		return next(list);
	}

	/** A cell that needs the admin link asks for the admin password first. */
	private static void link(Activity mg, String password) {
		// 用户卡 is tapped only to bring up the admin password dialog, and 1000 ms lets the lock
		// answer the check.
		tap(screen(mg), "用户卡");
		type(password);
		tap(dialog(), "验证");
		idle(1000);
	}

	/**
	 * The link is made before the cell is tapped, so the cell opens its own screen instead of the
	 * password dialog.
	 */
	private static Activity child(String cell) {
		Activity mg = manage();
		link(mg, "12345678");
		tap(screen(mg), cell);
		return next(mg);
	}

	private static void addPassword(Activity passwords, String password) {
		tap(screen(passwords), "新增密码");
		type(password);
		tap(dialog(), "确定");
		idle(1000);
	}

	private static void delete(Activity users) {
		// The same 管理, 删除, 确定 path the card and password screens share, with 1000 ms for the
		// lock's reply.
		tap(screen(users), "管理");
		tap(dialog(), "删除");
		tap(dialog(), "确定");
		idle(1000);
	}

	private static String message() {
		// Reads the latest alert dialog, which can be one left open from an earlier step.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
