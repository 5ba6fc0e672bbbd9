/*
 * Checks the device list reached from HomeActivity's 设备管理 against the lock cloud, which keeps each
 * account's bound devices as JSON. bound posts devices for an account straight to the cloud,
 * device builds one record, and onCloud reads back what the cloud keeps, so tests can compare the
 * list with the cloud. Person drives the app as a user would. upCloud starts the cloud and an
 * account before Person.onAnotherPhone, and downCloud closes every Person screen before it stops
 * the cloud.
 */
package com.jalnorix.smartlock.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnorix.sdk.JYYLSDKPost;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.smartlock.Person;
import com.jalnorix.smartlock.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.LockCloudServer;

/** Device management: HomeActivity "设备管理" → DeviceListMgActivity and its menus. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagementTest {
	/**
	 * Ids used together with type and net in device(): the Wi-Fi lock goes with net 1 and the
	 * reader with type 2.
	 */
	static final String OWNER = "13800000001";
	static final String BLE_LOCK = "JY01;BA123456";
	static final String WIFI_LOCK = "WIFI;ESP_0001;A0B1C2D3E4F5";
	static final String READER = "JY02;CR654321";

	private LockCloudServer cloud;

	@Before
	public void upCloud() throws Exception {
		cloud = new LockCloudServer();
		cloud.start();
		cloud.addAccount(OWNER, "pw1111");
		Person.onAnotherPhone();
	}

	@After
	public void downCloud() {
		Person.closeAll();
		cloud.stop();
	}

	/** Locks an account bound earlier, as the cloud keeps them. */
	static void bound(String owner, JSONObject... devices) throws Exception {
		// Posts to the cloud under the owner without going through the app, so the phone only
		// learns of these devices when it fetches.
		JYYLSDKPost.ApiupdateuserdevicePost(owner, "YOUR_PRODUCT_ID", "insert", new JSONArray(devices));
	}

	/**
	 * permission and piroed decide the list text: permission 0 with the zero period shows 永久权限,
	 * and a reader's piroed holds its bound account before the dash.
	 */
	static JSONObject device(String name, String id, String type, String net, String permission, String piroed) throws Exception {
		return new JSONObject().put("name", name).put("id", id).put("type", type).put("net", net)
				.put("permission", permission).put("piroed", piroed).put("state", "0");
	}

	/**
	 * Scans the owner's devices in order and returns null when the id is gone, as after a delete.
	 */
	private JSONObject onCloud(String id) throws Exception {
		JSONArray devices = cloud.devices(OWNER);
		for (int i = 0; i < devices.length(); i++) {
			if (devices.getJSONObject(i).getString("id").equals(id)) {
				return devices.getJSONObject(i);
			}
		}
		return null;
	}

	private Activity deviceList() throws Exception {
		// Three devices of different kinds, all posted before login so that the list opens with
		// them.
		bound(OWNER, device("前门", BLE_LOCK, "1", "0", "0", "0000/00/00-0000/00/00"),
				device("车库", WIFI_LOCK, "1", "1", "0", "0000/00/00-0000/00/00"),
				device("读卡器", READER, "2", "0", "2", "未绑定账号-0000/00/00"));
		Person.logIn(OWNER, "pw1111");
		Activity home = Person.open(HomeActivity.class);
		Person.tap(home, "设备管理");
		return Person.openNext(home);
	}

	@Test
	public void listShowsTheStoredLocksAPullFetchesNewOnesAndHomeCountsThem() throws Exception {
		bound(OWNER, device("前门", BLE_LOCK, "1", "0", "0", "0000/00/00-0000/00/00"));
		Person.logIn(OWNER, "pw1111");
		Activity home = Person.open(HomeActivity.class);
		// The login fetched the one bound device, so home counts 1.
		assertTrue(Person.texts(home).contains("您已拥有1个设备(钥匙)"));
		Person.tap(home, "设备管理");
		Activity list = Person.openNext(home);
		assertTrue(Person.texts(list).contains("前门, 永久权限, 管理"));

		// bound from another phone: the list shows it once pulled
		bound(OWNER, device("车库", WIFI_LOCK, "1", "1", "1", "2025/01/01-2025/06/30"));
		// Without a pull, the open list still lacks the lock bound meanwhile.
		assertFalse(Person.texts(list).contains("车库"));
		Person.pull(list.findViewById(R.id.refresh_layout));
		// With permission 1 the row shows its period, 2025/01/01-2025/06/30, instead of 永久权限.
		Person.waitFor(() -> Person.texts(list).contains("车库, 2025/01/01-2025/06/30"));
		// a period with no end date, for a lock held and for a new one, is stored as 错误
		bound(OWNER, device("车库", WIFI_LOCK, "1", "1", "1", "2025/01/01-"), device("侧门", "JY01;BA654321", "1", "0", "1", "2025/01/01-"));
		Person.pull(list.findViewById(R.id.refresh_layout));
		Person.waitFor(() -> Person.texts(list).contains("侧门, 错误-错误"));
		assertTrue(Person.texts(list).contains("车库, 错误-错误"));
		Person.tap(list, "返回");
		// Back on home the count is 3: 前门, 车库 and 侧门.
		Person.returnTo(home, list);
		assertTrue(Person.texts(home).contains("您已拥有3个设备(钥匙)"));
	}

	@Test
	public void renameAndDeleteChangeTheListAndTheCloud() throws Exception {
		Activity list = deviceList();
		Person.tapInRow(list, "前门", R.id.operatbutton);
		Person.tapInDialog("重命名");
		// Field 0 is the first text field of the rename dialog.
		Person.type(list, 0, "后门");
		Person.tapInDialog("确定");
		// The cloud reply comes later than the tap, so the test waits for the toast before it
		// reads the list.
		Person.waitFor(() -> "信息变更成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Person.texts(list).contains("后门, 永久权限"));
		assertFalse(Person.texts(list).contains("前门"));
		assertEquals("后门", onCloud(BLE_LOCK).getString("name"));

		Person.tapInRow(list, "车库", R.id.operatbutton);
		Person.tapInDialog("删除");
		assertTrue(Person.dialogTexts().contains("确定删除此设备么?"));
		Person.tapInDialog("确定");
		Person.waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Person.texts(list).contains("车库"));
		// Deleted on the cloud as well: onCloud finds no record for the id.
		assertEquals(null, onCloud(WIFI_LOCK));

		// two changes sent before either reply: each is stored as it was sent
		JalnoRixSDK.sharedInstance().updateuserDeviceApi("insert", new JSONArray().put(device("侧门", BLE_LOCK, "1", "0", "0", "0000/00/00-0000/00/00")));
		JalnoRixSDK.sharedInstance().updateuserDeviceApi("delet", new JSONArray().put(device("读卡器", READER, "2", "0", "2", "未绑定账号-0000/00/00")));
		// An insert with an id already held changes that device's name, and the action string
		// delet removes the reader.
		Person.waitFor(() -> Person.texts(list).contains("侧门, 永久权限") && !Person.texts(list).contains("读卡器"));
		assertEquals("侧门", onCloud(BLE_LOCK).getString("name"));
		assertEquals(null, onCloud(READER));
	}

	@Test
	public void aCardReaderIsBoundToAnAccountOfElevenCharactersAtMost() throws Exception {
		Activity list = deviceList();
		assertTrue(Person.texts(list).contains("读卡器, 绑定账号:未绑定账号"));
		Person.tapInRow(list, "读卡器", R.id.operatbutton);
		Person.tapInDialog("绑定账号/卡号");
		// Twelve characters is one more than allowed, so the toast says 无效账号 and piroed on the
		// cloud is left unchanged.
		Person.type(list, 0, "139000000021");
		Person.tapInDialog("确定");
		assertEquals("无效账号", ShadowToast.getTextOfLatestToast());
		assertEquals("未绑定账号-0000/00/00", onCloud(READER).getString("piroed"));

		Person.tapInRow(list, "读卡器", R.id.operatbutton);
		Person.tapInDialog("绑定账号/卡号");
		Person.type(list, 0, "13900000002");
		Person.tapInDialog("确定");
		Person.waitFor(() -> "信息变更成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Person.texts(list).contains("读卡器, 绑定账号:13900000002"));
		// The account replaces the part before the dash: 未绑定账号-0000/00/00 becomes
		// 13900000002-0000/00/00.
		assertEquals("13900000002-0000/00/00", onCloud(READER).getString("piroed"));
	}
}
