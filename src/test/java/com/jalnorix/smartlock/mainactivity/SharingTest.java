/*
 * Sharing and hand-over through the AuthActivity rows, with the owner's and a recipient's sides
 * both checked. Setup starts a LockCloudServer with three accounts, binds two locks to OWNER and
 * logs OWNER in on a fresh phone through Person. The tests chain helper steps: open a row, pick
 * dates, a recipient and the front-door lock, then submit. The results are read from
 * cloud.devices, and sometimes from FRIEND's device list after logging in on another phone.
 * Person.openNext fetches the screen a step started, and returnTo brings its result back to the
 * caller.
 */
package com.jalnorix.smartlock.mainactivity;

import static com.jalnorix.smartlock.mainactivity.DeviceManagementTest.OWNER;
import static com.jalnorix.smartlock.mainactivity.DeviceManagementTest.bound;
import static com.jalnorix.smartlock.mainactivity.DeviceManagementTest.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.WebView;

import com.jalnorix.sdk.JYYLSDKPost;
import com.jalnorix.smartlock.Person;
import com.jalnorix.smartlock.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LockCloudServer;

/** Sharing and hand-over (the AuthActivity tab): two accounts on the cloud stand-in show both sides. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
	static final String FRIEND = "13900000002";
	static final String NEIGHBOUR = "13700000003";
	static final String LOCK = "JY01;BA123456";
	/**
	 * The period the cloud stores under "piroed" for the dates pickPeriod chooses and
	 * sharedEarlier sends.
	 */
	static final String PERIOD = "2025/03/01-2025/12/31";

	private LockCloudServer cloud;

	@Before
	public void ownerLoggedIn() throws Exception {
		cloud = new LockCloudServer();
		cloud.start();
		cloud.addAccount(OWNER, "pw1111");
		cloud.addAccount(FRIEND, "pw2222");
		cloud.addAccount(NEIGHBOUR, "pw3333");
		// Only the front door (LOCK) is ever shared or handed over; the garage stays with OWNER,
		// which the hand-over test checks.
		bound(OWNER, device("前门", LOCK, "1", "0", "0", "0000/00/00-0000/00/00"),
				device("车库", "WIFI;ESP_0001;A0B1C2D3E4F5", "1", "1", "0", "0000/00/00-0000/00/00"));
		// A fresh phone state is made before logging in, as recipientsDeviceList does for FRIEND.
		Person.onAnotherPhone();
		Person.logIn(OWNER, "pw1111");
	}

	@After
	public void downCloud() {
		// Person's screens are closed before the cloud they talk to is stopped.
		Person.closeAll();
		cloud.stop();
	}

	/** The phone's contacts, as the contacts provider gives them. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection);
			rows.addRow(new Object[] {"王五", "137 0000 0003", 0, 1});
			rows.addRow(new Object[] {"李四", "+8613900000002", 0, 2});
			rows.addRow(new Object[] {"Anna", "13600000004", 0, 3});
			rows.addRow(new Object[] {"我", "+86 138 0000 0001", 0, 4});
			return rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Opens AuthActivity afresh, taps the row with this text and returns the screen that tap
	 * starts.
	 */
	private static Activity authRow(String row) throws Exception {
		Activity auth = Person.open(AuthActivity.class);
		Person.tap(auth, row);
		return Person.openNext(auth);
	}

	/**
	 * Picks 2025/03/01 and 2025/12/31, which together make PERIOD.
	 */
	private static void pickPeriod(Activity share) {
		Person.tap(share, "开始时间");
		Person.pickDate(2025, 3, 1);
		Person.tapInDialog("确定");
		Person.tap(share, "截止时间");
		Person.pickDate(2025, 12, 31);
		Person.tapInDialog("确定");
	}

	/**
	 * Leaving the input screen with 完成 after both fields are filled is what returns a recipient;
	 * an empty back press instead raises a prompt.
	 */
	private static void typeRecipient(Activity share) throws Exception {
		Person.tap(share, "分享的用户");
		Person.tapInDialog("直接输入手机号码");
		Activity input = Person.openNext(share);
		Person.type(input, R.id.user_name_editText, "李四");
		Person.type(input, R.id.user_phone_editText, FRIEND);
		Person.tap(input, "完成");
		Person.returnTo(share, input);
	}

	private static void pickLock(Activity caller, String row) throws Exception {
		Person.tap(caller, row);
		Activity devices = Person.openNext(caller);
		Person.tapInRow(devices, "前门", R.id.selectdevicebox);
		Person.tap(devices, "选好了");
		Person.returnTo(caller, devices);
	}

	/**
	 * Waits for the form to finish, then opens what it started and returns its texts, where the
	 * success message appears.
	 */
	private static String finish(Activity screen) throws Exception {
		Person.waitFor(() -> screen.isFinishing());
		return Person.texts(Person.openNext(screen));
	}

	private JSONObject heldBy(String account) throws Exception {
		JSONArray devices = cloud.devices(account);
		// Returns null when the account holds no device, otherwise its first one. The tests rely
		// on FRIEND and NEIGHBOUR holding at most one lock.
		return devices.length() == 0 ? null : devices.getJSONObject(0);
	}

	/** The shares the owner made earlier, as the cloud keeps them. */
	private static void sharedEarlier(String action, String... names) throws Exception {
		JSONArray users = new JSONArray();
		for (int i = 0; i < names.length; i += 2) {
			users.put(new JSONObject().put("unb", names[i]).put("unm", names[i + 1]));
		}
		JSONArray locks = new JSONArray().put(new JSONObject().put("dnb", LOCK).put("dnm", "前门").put("type", "1")
				.put("dnet", "0").put("permission", "1"));
		JYYLSDKPost.ApisendkeyPost(OWNER, action, "YOUR_PRODUCT_ID", new JSONObject().put("fuid", OWNER)
				.put("flist", users.toString()).put("dlist", locks.toString()).put("stime", "2025/03/01")
				.put("etime", "2025/12/31").put("pid", "YOUR_PRODUCT_ID").toString());
	}

	/**
	 * Logs FRIEND in on another phone; the owner's screens are not used after this call.
	 */
	private static Activity recipientsDeviceList() throws Exception {
		Person.onAnotherPhone();
		Person.logIn(FRIEND, "pw2222");
		Activity home = Person.open(HomeActivity.class);
		Person.tap(home, "设备管理");
		return Person.openNext(home);
	}

	@Test
	public void aLockSharedForAPeriodReachesTheRecipientsAccount() throws Exception {
		Activity share = authRow("分享设备");
		pickPeriod(share);
		typeRecipient(share);
		pickLock(share, "分享的设备");
		// Texts are joined with ", ", and each of the user and device choices is counted as "1个".
		assertTrue(Person.texts(share).contains("开始时间, 2025/03/01, 截止时间, 2025/12/31, 选择用户和设备, 分享的用户, 1个, 分享的设备, 1个"));
		Person.tap(share, "分享");
		assertTrue(finish(share).contains("设备分享成功"));
		assertEquals(PERIOD, heldBy(FRIEND).getString("piroed"));

		Activity list = recipientsDeviceList();
		assertTrue(Person.texts(list).contains("前门, " + PERIOD));
	}

	@Test
	public void aShareWithoutPeriodRecipientOrLockIsRefused() throws Exception {
		Activity share = authRow("分享设备");
		Person.tap(share, "分享");
		assertTrue(Person.dialogTexts().contains("请选择钥匙的有效期"));
		Person.tapInDialog("继续选择");
		pickPeriod(share);
		Person.tap(share, "分享");
		assertTrue(Person.dialogTexts().contains("请选择要分享的用户"));
		Person.tapInDialog("继续选择");
		Person.tap(share, "分享的用户");
		Person.tapInDialog("直接输入手机号码");
		Activity input = Person.openNext(share);
		Person.back(input);
		// Backing out of an empty input screen keeps it open behind the prompt; 放弃 discards it.
		assertTrue(Person.dialogTexts().contains("您填写的数据不完整!"));
		assertFalse(input.isFinishing());
		Person.tapInDialog("放弃");
		Person.returnTo(share, input);
		typeRecipient(share);
		Person.tap(share, "分享");
		assertTrue(Person.dialogTexts().contains("请选择要分享的设备"));
		Person.tapInDialog("继续选择");
		assertFalse(share.isFinishing());
		assertEquals(null, heldBy(FRIEND));
	}

	@Test
	public void recipientsPickedFromTheSortedFilterableContactsAreCountedAndShared() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		Activity share = authRow("分享设备");
		pickPeriod(share);
		Person.tap(share, "分享的用户");
		Person.tapInDialog("通讯录自动匹配");
		Activity contacts = Person.openNext(share);
		String shown = Person.texts(contacts);
		// Contacts are grouped under their initial letter (Anna under A, 李四 under L, 王五 under W),
		// and OWNER's own number is left out.
		assertTrue(shown, shown.contains("A, Anna, 13600000004, L, 李四, 13900000002, W, 王五, 13700000003"));
		assertFalse(shown.contains("13800000001"));
		Person.back(contacts);
		assertFalse(contacts.isFinishing());
		Person.tapInDialog("继续选择");
		// 王五 is checked while the filter hides 李四, and 李四 after the filter is cleared; the count
		// of 2 shows a check survives a filter change.
		Person.type(contacts, R.id.filter_edit, "王");
		assertFalse(Person.texts(contacts).contains("李四"));
		Person.tapInRow(contacts, "王五", R.id.sort_checkbox);
		Person.type(contacts, R.id.filter_edit, "");
		Person.tapInRow(contacts, "李四", R.id.sort_checkbox);
		Person.back(contacts);
		Person.returnTo(share, contacts);
		assertTrue(Person.texts(share).contains("分享的用户, 2个"));

		pickLock(share, "分享的设备");
		Person.tap(share, "分享");
		assertTrue(finish(share).contains("设备分享成功"));
		assertEquals(PERIOD, heldBy(FRIEND).getString("piroed"));
		assertEquals(PERIOD, heldBy(NEIGHBOUR).getString("piroed"));
	}

	@Test
	public void sharesAreListedByPinyinAndABlacklistedLockIsFrozenForTheRecipient() throws Exception {
		cloud.addAccount("13600000004", "pw4444");
		// Three recipients; the last has an empty name and is listed under "#" after the lettered
		// groups.
		sharedEarlier("PUSHKEY", NEIGHBOUR, "王五", FRIEND, "李四", "13600000004", "");
		Activity shares = authRow("设备分享管理");
		// The management list stays empty until it is pulled, even though the share already exists
		// in the cloud.
		assertTrue(Person.texts(shares).contains("暂无分享记录"));
		Person.pull(shares.findViewById(R.id.refresh_layout));
		Person.waitFor(() -> Person.texts(shares).contains("L, 李四, W, 王五, #"));
		Person.type(shares, R.id.filter_edit, "王");
		assertFalse(Person.texts(shares).contains("李四"));
		Person.type(shares, R.id.filter_edit, "");

		Person.tap(shares, "李四");
		Activity detail = Person.openNext(shares);
		assertTrue(Person.texts(detail).contains("前门, 有效期:" + PERIOD + ", 加入黑名单"));
		Person.tap(detail, "加入黑名单");
		Person.waitFor(() -> Person.texts(detail).contains("解除黑名单"));
		// Blacklisting in the detail of one recipient freezes only that recipient's copy: FRIEND
		// goes to state 1 while NEIGHBOUR stays at 0.
		assertEquals("1", heldBy(FRIEND).getString("state"));
		assertEquals("0", heldBy(NEIGHBOUR).getString("state"));

		Activity list = recipientsDeviceList();
		assertTrue(Person.texts(list).contains("前门, 冻结"));
	}

	@Test
	public void whitelistingAndClearingReachTheRecipientsAccount() throws Exception {
		sharedEarlier("PUSHKEY", FRIEND, "李四");
		// A PUSHBLACKLIST for the same recipient after PUSHKEY leaves FRIEND blacklisted before
		// the screen opens, so the detail offers 解除黑名单.
		sharedEarlier("PUSHBLACKLIST", FRIEND, "李四");
		Activity shares = authRow("设备分享管理");
		Person.pull(shares.findViewById(R.id.refresh_layout));
		Person.waitFor(() -> Person.texts(shares).contains("李四"));
		Person.tap(shares, "李四");
		Activity detail = Person.openNext(shares);
		Person.tap(detail, "解除黑名单");
		Person.waitFor(() -> Person.texts(detail).contains("加入黑名单"));
		// Whitelisting restores state 0 and keeps the original period.
		assertEquals("0", heldBy(FRIEND).getString("state"));
		assertEquals(PERIOD, heldBy(FRIEND).getString("piroed"));

		Person.tap(detail, "清空");
		Person.tapInDialog("确定");
		Person.waitFor(() -> !Person.texts(detail).contains("前门"));
		// Clearing freezes the recipient's copy (state 1) rather than removing it from the
		// account.
		assertEquals("1", heldBy(FRIEND).getString("state"));

		Activity list = recipientsDeviceList();
		assertTrue(Person.texts(list).contains("前门, 冻结"));
	}

	@Test
	public void handingOverMovesTheChosenLockToTheOtherAccount() throws Exception {
		Activity handover = authRow("移交设备管理权");
		Person.type(handover, R.id.user_phone_editText, FRIEND);
		pickLock(handover, "选择移交的设备");
		assertTrue(Person.texts(handover).contains("1个"));
		Person.tap(handover, "移交管理权");
		assertTrue(finish(handover).contains("管理权移交成功"));
		// After the hand-over only the garage remains with OWNER.
		assertEquals("车库", heldBy(OWNER).getString("name"));
		assertEquals(1, cloud.devices(OWNER).length());
		Activity home = Person.open(HomeActivity.class);
		assertTrue(Person.texts(home).contains("您已拥有1个设备(钥匙)"));

		Activity list = recipientsDeviceList();
		// The recipient now holds the lock as its manager, shown with 永久权限 instead of a period.
		assertTrue(Person.texts(list).contains("前门, 永久权限"));
	}

	@Test
	public void aHandoverWithoutPhoneOrLockIsRefused() throws Exception {
		Activity handover = authRow("移交设备管理权");
		Person.tap(handover, "移交管理权");
		assertTrue(Person.dialogTexts().contains("请输入新管理员手机号码!"));
		Person.tapInDialog("取消");
		Person.type(handover, R.id.user_phone_editText, FRIEND);
		Person.tap(handover, "移交管理权");
		assertTrue(Person.dialogTexts().contains("请选择移交的设备!"));
		Person.tapInDialog("取消");
		Person.tap(handover, "选择移交的设备");
		Activity devices = Person.openNext(handover);
		Person.back(devices);
		assertFalse(devices.isFinishing());
		// 不选了 on the back prompt returns to the hand-over form with no lock chosen.
		Person.tapInDialog("不选了");
		Person.returnTo(handover, devices);
		Person.back(handover);
		assertTrue(Person.dialogTexts().contains("退出移交管理权?"));
		assertFalse(handover.isFinishing());
		// After every refusal the cloud is unchanged: OWNER still has both locks and FRIEND none.
		assertEquals(2, cloud.devices(OWNER).length());
		assertEquals(null, heldBy(FRIEND));
	}

	@Test
	public void visitorKeysOpenTheVisitorPageWithMyLoginId() throws Exception {
		Activity browser = authRow("访客管理");
		WebView page = (WebView) browser.findViewById(R.id.browser_webview);
		// The visitor page's URL carries the product id and the logged-in OWNER's number.
		assertEquals("http://www.lockvendor.example/vistor/vistor_type1.html?productId=YOUR_PRODUCT_ID&userId=" + OWNER,
				shadowOf(page).getLastLoadedUrl());
	}
}
