/*
 * Runs each Wi-Fi lock job from its own screen against a LockCloudServer, an MqttBroker and a
 * WifiLockStandIn. Setup writes the logged-in user into the SDK's preferences and creates
 * LanDeviceService, registering its binder for bindService. The tests set the phone's Wi-Fi state
 * through Robolectric shadows, then open screens through SmartLockHost or built activities. They
 * drive dialogs by searching their view trees, and poll the looper with waitFor while the other
 * threads answer. A bound lock is stored through the SDK's updateuserDeviceApi, which also fills
 * the phone's device list.
 */
package com.jalnorix.smartlock.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.NewProcess;
import com.jalnorix.sdk.service.LanDeviceService;
import com.jalnorix.smartlock.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.LockCloudServer;
import standin.MqttBroker;
import standin.SmartLockHost;
import standin.WifiLockStandIn;

/**
 * The Wi-Fi lock jobs, each from its screen, against the lock cloud, the MQTT broker and the
 * Wi-Fi lock stand-ins: bind, set the lock's Wi-Fi, open on the LAN and remotely, QR code, web page.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiLockJobsTest {
	private static final String USER = "13800000000";
	/**
	 * DEVICE follows the form "WIFI;<lock network name>;<hex id>", and the lock created in setup
	 * answers for it.
	 */
	private static final String DEVICE = "WIFI;ESP_0001;A0B1C2D3E4F5";

	private Application app;
	private LockCloudServer cloud;
	private MqttBroker broker;
	private WifiLockStandIn lock;
	private ServiceController<LanDeviceService> lan;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		cloud = new LockCloudServer();
		cloud.start();
		cloud.addAccount(USER, "123456");
		broker = new MqttBroker().start();
		lock = new WifiLockStandIn(DEVICE).start();
		// Only userId and the logged-in flag are written; no access token is set.
		app.getSharedPreferences("jyylsdkcommeshareperfs256432", 0).edit()
				.putString("userId", USER).putBoolean("userlogined", true).commit();
		// Robolectric starts no service on bindService: the SDK binds this one.
		lan = Robolectric.buildService(LanDeviceService.class).create();
		// Without this, the SDK's bindService call would receive no binder, since the service is
		// created by hand.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LanDeviceService.class), lan.get().onBind(null));
		NewProcess.start();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		// Teardown reverses setup: the SDK's MQTT link is cut before the broker stops, and the
		// lock before the cloud.
		JalnoRixSDK.sharedInstance().disConnectM2M();
		lan.destroy();
		lock.stop();
		broker.stop();
		cloud.stop();
	}

	@Test
	public void bindOnTheLocksNetworkStoresTheLockAndBackupUploadsIt() throws Exception {
		// The phone is on the lock's own network name, which the bind screen's check accepts.
		phoneOnWifi("ESP_0001");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().findViewById(R.id.adddevice_layout).performClick();
		click(latestDialog(), "绑定-WiFi门禁/锁");
		Activity bond = SmartLockHost.open(shadowOf(home.get()).getNextStartedActivity());
		assertEquals(BondWifiDeviceActivity.class, bond.getClass());
		// Waits for the checking dialog that opens on the bind screen to close without a prompt.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // 检查配置.... ends quietly

		bond.findViewById(R.id.scanbond_button).performClick();
		waitFor(() -> "绑定成功,是否立即配置连接路由器?".equals(alertMessage()));
		assertEquals(USER, lock.getBondedUser());
		click(latestDialog(), "不配置");
		assertTrue(bond.isFinishing());
		// Pausing and resuming home makes it recount the devices.
		home.pause().resume();
		assertEquals("您已拥有1个设备(钥匙)", ((TextView) home.get().findViewById(R.id.textView1)).getText().toString());

		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		ListView rows = mine.findViewById(R.id.selfinfo_list);
		rows.performItemClick(null, 5, 5); // 个人数据备份
		waitFor(() -> "上传成功".equals(alertMessage()));
		JSONArray inCloud = cloud.devices(USER);
		assertEquals(1, inCloud.length());
		assertEquals(DEVICE, inCloud.getJSONObject(0).getString("id"));

		// deleted, then another lock bound in the same session: the deleted one stays out
		JalnoRixSDK.sharedInstance().updateuserDeviceApi("delet", inCloud);
		waitFor(() -> JalnoRixSDK.sharedInstance().getSQLUserDeviceList().isEmpty());
		lock.stop();
		lock = new WifiLockStandIn("WIFI;ESP_0002;A0B1C2D3E4F6").start();
		bond = SmartLockHost.open(new Intent(app, BondWifiDeviceActivity.class));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		bond.findViewById(R.id.scanbond_button).performClick();
		waitFor(() -> "绑定成功,是否立即配置连接路由器?".equals(alertMessage()));
		assertEquals(1, JalnoRixSDK.sharedInstance().getSQLUserDeviceList().size());
	}

	@Test
	public void bindOffTheLocksNetworkSaysToJoinIt() throws Exception {
		phoneOnWifi("HomeNet");
		SmartLockHost.open(new Intent(app, BondWifiDeviceActivity.class));
		// On "HomeNet" the bind screen asks the user to join the lock's network, and the lock
		// records no bound user.
		waitFor(() -> "请设置手机连接ESP_XXXX的WiFi".equals(alertMessage()));
		assertNull(lock.getBondedUser());
	}

	@Test
	public void leavingTheBindScreenDuringItsCheckShowsNoPrompt() throws Exception {
		phoneOnWifi("HomeNet");
		Activity bond = SmartLockHost.open(new Intent(app, BondWifiDeviceActivity.class));
		bond.findViewById(R.id.back_button).performClick();
		// Real sleep plus a second of looper time lets any delayed prompt fire; none must appear
		// after leaving.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(alertMessage());
	}

	@Test
	public void setTheLocksWifiFromTheScanList() throws Exception {
		phoneOnWifi("ESP_0001");
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Levels of -70 and -40: the list puts "Office" at 0 and "HomeNet" at 1, so item 1 picks
		// HomeNet.
		shadowOf(wifi).setScanResults(Arrays.asList(scanResult("HomeNet", -70), scanResult("Office", -40)));
		Activity screen = SmartLockHost.open(new Intent(app, DirectSetWifiActivity.class));

		EditText ssid = screen.findViewById(R.id.wifinameedittext);
		ssid.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView networks = (ListView) find(latestDialog(), ListView.class);
		assertEquals("Office", networks.getAdapter().getItem(0)); // strongest first
		networks.performItemClick(null, 1, 1);
		assertEquals("HomeNet", ssid.getText().toString());
		((EditText) screen.findViewById(R.id.wifipassedittext)).setText("s3cret-pass");
		screen.findViewById(R.id.next_configbtn).performClick();

		waitFor(() -> alertMessage() != null && alertMessage().startsWith("WiFi配置成功"));
		assertEquals("HomeNet", lock.getSsid());
		assertEquals("s3cret-pass", lock.getPassword());
	}

	@Test
	public void setTheLocksWifiRefusesAnEmptyNameOrNoLocation() throws Exception {
		Activity screen = SmartLockHost.open(new Intent(app, DirectSetWifiActivity.class));
		screen.findViewById(R.id.next_configbtn).performClick();
		assertEquals("请选择需要连接的WiFi", alertMessage());
		click(latestDialog(), "确定");
		assertFalse(screen.isFinishing());
		Thread.sleep(200);
		assertNull(lock.getSsid());
		screen.findViewById(R.id.wifinameedittext).performClick(); // Wi-Fi state granted, location denied
		// Request code 101, with the first permission granted and the second denied.
		screen.onRequestPermissionsResult(101, shadowOf(screen).getLastRequestedPermission().requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertEquals("\u60a8\u8fd8\u6ca1\u6709\u83b7\u53d6\u5230WiFi\u4f7f\u7528\u6743\u9650,\u8bf7\u524d\u5f80<\u6743\u9650\u7ba1\u7406>\u6253\u5f00<\u5b9a\u4f4d>\u548c<WiFi>\u6743\u9650\uff01", alertMessage()); // the denial prompt
	}

	@Test
	public void openOnTheLan() throws Exception {
		storeBoundLock();
		// Waits until the SDK's LAN search has marked the first Wi-Fi device as found on the LAN.
		waitFor(() -> JalnoRixSDK.sharedInstance().getWifiDeviceList().get(0).getLan()); // found on the LAN
		Activity open = openFromHome();
		waitFor(() -> "门开了".equals(lockLabel(open)));
		assertEquals(1, lock.getOpenedCount());
		waitFor(open::isFinishing);
		assertEquals("succcess", shadowOf(open).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void openRemotelyOverMqtt() throws Exception {
		lock.setOnLan(false);
		storeBoundLock();
		// Four seconds of looper time lets the LAN search end without finding the lock, so the
		// open goes over MQTT.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the LAN search gives up
		Activity open = openFromHome();
		waitFor(() -> "门开了".equals(lockLabel(open)));
		assertEquals(1, lock.getOpenedCount());
		waitFor(open::isFinishing);
		assertEquals("succcess", shadowOf(open).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void openRemotelyFailsAfterTheTimeoutWhenTheLockIsSilent() throws Exception {
		lock.setOnLan(false);
		lock.setSilent(true);
		storeBoundLock();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Activity open = openFromHome();
		// The silent lock still lets the connection come up; it never answers the open command.
		waitFor(() -> "连接成功...".equals(lockLabel(open)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the open command goes out
		Thread.sleep(500);
		// Six seconds of looper time pass the open's timeout, after which the label reads 设备网络异常
		// and a help prompt appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("设备网络异常", lockLabel(open));
		assertEquals("您可以通过查看帮助,判断设备网络是否连接正常?", alertMessage());
		click(latestDialog(), "取消");
		// The result extras are spelled "fial" and "succcess" as the screen sets them.
		assertEquals("fial", shadowOf(open).getResultIntent().getStringExtra("result"));
		assertEquals(0, lock.getOpenedCount());
	}

	@Test
	public void openRemotelyRefusesAnExpiredShare() throws Exception {
		lock.setOnLan(false);
		// Permission "1" with a period that ended in 2020 is refused as expired, and the lock is
		// never told to open.
		storeBoundLock("1", "2020/01/01-2020/12/31");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Activity open = openFromHome();
		waitFor(() -> "已过期".equals(lockLabel(open)));
		waitFor(open::isFinishing);
		assertEquals("fial", shadowOf(open).getResultIntent().getStringExtra("result"));
		assertEquals(0, lock.getOpenedCount());
	}

	@Test
	public void qrCodeDecodesToTheDeviceId() throws Exception {
		Activity qr = fromWifiLockMenu("开门二维码");
		assertEquals(com.QRCode.DeviceQR_CodeActivityActivity.class, qr.getClass());
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_imageview)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// The QR bitmap's pixels are decoded with ZXing's QRCodeReader, and the text must equal
		// the device id.
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
		assertEquals(DEVICE, new QRCodeReader().decode(image).getText());
	}

	@Test
	public void webManagementOpensTheDevicesPage() throws Exception {
		Activity browser = fromWifiLockMenu("门禁管理");
		assertEquals(BrowserActivity.class, browser.getClass());
		WebView page = browser.findViewById(R.id.browser_webview);
		assertEquals("http://www.lockvendor.example/device/wifidevice_mangment.html?productId=YOUR_PRODUCT_ID&userId="
				+ USER + "&deviceId=" + DEVICE, shadowOf(page).getLastLoadedUrl());
	}

	// ---- the phone's state, and steps a person takes ----

	private void phoneOnWifi(String ssid) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	private static ScanResult scanResult(String ssid, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = "00:11:22:33:44:" + (-level);
		result.level = level;
		return result;
	}

	/** A lock bound earlier: in the cloud and in the phone's store, as the device list call leaves it. */
	private void storeBoundLock() throws Exception {
		storeBoundLock("0", "0000/00/00-0000/00/00");
	}

	private void storeBoundLock(String permission, String piroed) throws Exception {
		// net "1" and state "0" match what the device list call stores; permission "0" with the
		// all-zero period is the default used by most tests.
		JSONObject device = new JSONObject().put("name", "前门").put("id", DEVICE).put("type", "1").put("permission", permission)
				.put("net", "1").put("piroed", piroed).put("state", "0");
		JalnoRixSDK.sharedInstance().updateuserDeviceApi("insert", new JSONArray().put(device));
		waitFor(() -> JalnoRixSDK.sharedInstance().getSQLUserDeviceList().size() == 1);
	}

	/** Home's centre key, then the lock's row in the list of nearby locks. */
	private Activity openFromHome() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.imageView1).performClick();
		ListView nearby = (ListView) find(latestDialog(), ListView.class);
		// The nearby list's items are maps, with the device's name under "deviceName".
		assertEquals("前门", ((java.util.Map<?, ?>) nearby.getAdapter().getItem(0)).get("deviceName"));
		nearby.performItemClick(null, 0, 0);
		Activity open = SmartLockHost.open(shadowOf(home).getNextStartedActivity());
		assertEquals(OpenLockActivity.class, open.getClass());
		return open;
	}

	/** The device list's 管理 key on the lock's row, then an item of the Wi-Fi lock menu. */
	private Activity fromWifiLockMenu(String item) throws Exception {
		storeBoundLock();
		Activity list = Robolectric.buildActivity(DeviceListMgActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.device_list);
		// The row is built straight from the adapter, so its button works without the list being
		// laid out.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("前门", ((TextView) row.findViewById(R.id.SetItemText)).getText().toString());
		row.findViewById(R.id.operatbutton).performClick();
		click(latestDialog(), item);
		return SmartLockHost.open(shadowOf(list).getNextStartedActivity());
	}

	private static String lockLabel(Activity open) {
		// The label text is read from the tasks_view's private "text" field by reflection.
		return ReflectionHelpers.getField(open.findViewById(R.id.tasks_view), "text");
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert exists, when it is no longer showing or when it has no
		// message, so callers can compare with equals directly.
		return alert == null || !alert.isShowing() || shadowOf(alert).getMessage() == null ? null : shadowOf(alert).getMessage().toString();
	}

	/** Presses the view showing this text in the dialog (a dialog button or a row). */
	private static void click(Dialog dialog, String text) {
		List<View> views = new ArrayList<View>();
		// Views are gathered depth-first from the dialog's decor view, and the first TextView with
		// exactly this text in that order is clicked.
		collect(dialog.getWindow().getDecorView(), views);
		for (View view : views) {
			if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
				view.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no \"" + text + "\" in the dialog");
	}

	private static View find(Dialog dialog, Class<? extends View> type) {
		List<View> views = new ArrayList<View>();
		collect(dialog.getWindow().getDecorView(), views);
		for (View view : views) {
			if (type.isInstance(view)) {
				return view;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in the dialog");
	}

	private static void collect(View view, List<View> views) {
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}

	/** Runs the main looper in small steps while the stand-ins answer, up to 5 s. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each round gives the looper 10 ms of its time and sleeps 20 ms of real time; after 250
		// rounds the assert fails the test.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}
}
