/*
 * Drives the app's account flows through real screens under Robolectric: start-up, login,
 * registration, password reset, logout, forced logout, push refresh and double-back exit. Each
 * test gets a fresh local lock-cloud server and seeds state on it (accounts, locks, notices), or
 * stores a login in the preferences with storeLogin. It then clicks views and calls waitFor, which
 * idles the main looper while the app's background HTTP calls finish. cloudPost talks to the same
 * server directly, either to prepare data as another phone would or to check which credentials it
 * now accepts. Assertions read toasts, dialogs, started intents, the unread badge and the stored
 * login.
 */
package com.jalnorix.smartlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.weidgt.BadgeView;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.NewProcess;
import com.jalnorix.sdk.service.BLEServiceConstants;
import com.jalnorix.smartlock.mainactivity.HomeActivity;
import com.jalnorix.smartlock.mainactivity.MineActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.function.Supplier;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LockCloudServer;
import standin.SmartLockHost;

/** The account jobs, run from their screens against the lock-cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * An eleven-digit number; the register test shows that its first seven digits alone are
	 * refused.
	 */
	private static final String PHONE = "13800000007";
	private static final String PASSWORD = "pass1234";
	/**
	 * One device entry in the JSON form the device-list API takes; once bindLockOnTheCloud inserts
	 * it, the home notice counts one device.
	 */
	private static final String LOCK = "{\"name\":\"前门\",\"id\":\"JY01;BA123456\",\"type\":\"1\",\"permission\":\"0\",\"net\":\"0\",\"piroed\":\"0000/00/00-0000/00/00\",\"state\":\"0\"}";

	private final Application app = RuntimeEnvironment.getApplication();
	private LockCloudServer cloud;

	@Before
	public void cloudUp() throws Exception {
		// A new server per test, so accounts, notices and SMS codes never carry over between
		// tests.
		cloud = new LockCloudServer();
		cloud.start();
	}

	@After
	public void cloudDown() {
		cloud.stop();
	}

	@Test
	public void startWhenLoggedInRestartsTheScanSetsTheAliasAndOpensTheFourTabs() throws Exception {
		// Lists a running service with this class name in the shadow ActivityManager, so start-up
		// finds the BLE service running and the test can look for the broadcast asking it to scan.
		ActivityManager.RunningServiceInfo ble = new ActivityManager.RunningServiceInfo();
		ble.service = new ComponentName(app, "com.jalnorix.sdk.service.BLECoreService");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(ble));
		storeLogin();

		Activity shown = SmartLockHost.launch();

		assertEquals(MainActivity.class, shown.getClass());
		boolean scanRestarted = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			// The |= keeps the flag once any broadcast matches, so the order and number of other
			// broadcasts do not matter.
			scanRestarted |= BLEServiceConstants.MESSAGE_BROADCAST_FILTER.equals(sent.getAction())
					&& sent.getIntExtra("type", -1) == BLEServiceConstants.startScanBLEDevice;
		}
		assertTrue(scanRestarted);
		// The push alias is read from the "jpush" preferences and must equal the logged-in phone.
		assertEquals(PHONE, app.getSharedPreferences("jpush", 0).getString("alias", null));
		TabHost tabs = ((MainActivity) shown).getTabHost();
		String[] screens = {"HomeActivity", "MessageActivity", "AuthActivity", "MineActivity"};
		// Tab tags run "1" to "4", one above the index into screens; each tab's content intent
		// must name its screen class.
		for (int i = 0; i < 4; i++) {
			Intent content = shadowOf(shadowOf(tabs).getSpecByTag(String.valueOf(i + 1))).getContentAsIntent();
			assertEquals("com.jalnorix.smartlock.mainactivity." + screens[i], content.getComponent().getClassName());
		}
		assertTrue(SmartLockHost.visibleTexts(shown).contains(app.getString(R.string.app_name)));
	}

	@Test
	public void backDuringTheSplashWaitOpensNothing() throws Exception {
		storeLogin();
		// setup() runs the splash screen to resumed; it is then backed out of and destroyed before
		// the 3 s idle. No started activity and no alias afterwards mean the delayed jump is
		// dropped once the screen is gone.
		ActivityController<WellcomActivity> splash = Robolectric.buildActivity(WellcomActivity.class).setup();
		Person.back(splash.get());
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertEquals(null, app.getSharedPreferences("jpush", 0).getString("alias", null));
	}

	@Test
	public void loginReachesMainWhichFetchesDevicesAndMessages() throws Exception {
		cloud.addAccount(PHONE, PASSWORD);
		bindLockOnTheCloud();
		cloud.addNotice(PHONE, "欢迎使用");
		NewProcess.start();
		Activity login = Robolectric.buildActivity(LoginAcivity.class).setup().get();

		type(login, R.id.usernameedittext, PHONE);
		type(login, R.id.userpassedittext, PASSWORD);
		login.findViewById(R.id.loginbutton).performClick();
		// waitForStart consumes the intent, so a later check sees only newer starts.
		Intent next = waitForStart(login);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		MainActivity main = (MainActivity) SmartLockHost.open(next);
		// Right after the main screen opens, the latest dialog is the sync progress dialog; badge
		// "1" means the one notice was counted, and by then the dialog must be dismissed.
		ProgressDialog sync = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在同步数据....", shadowOf(sync).getMessage().toString());
		waitFor(() -> "1".equals(badge(main)));
		assertFalse(sync.isShowing());
		assertEquals("您已拥有1个设备(钥匙)", homeNotice(main));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		cloud.addAccount(PHONE, PASSWORD);
		NewProcess.start();
		Activity login = Robolectric.buildActivity(LoginAcivity.class).setup().get();

		login.findViewById(R.id.loginbutton).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.usernameedittext, PHONE);
		login.findViewById(R.id.loginbutton).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.userpassedittext, "wrong");
		login.findViewById(R.id.loginbutton).performClick();
		waitFor(() -> "您的账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		cloud.stop(); // no network: the login fails as a timeout
		login.findViewById(R.id.loginbutton).performClick();
		waitFor(() -> "登录超时,请检查网络是否畅通".equals(ShadowToast.getTextOfLatestToast()));

		// After every refused attempt no screen was started, and the stored login flag is still
		// false.
		assertTrue(shadowOf(login).getNextStartedActivity() == null);
		assertFalse(app.getSharedPreferences("jyylsdkcommeshareperfs256432", 0).getBoolean("userlogined", false));
	}

	@Test
	public void registerWithTheSmsCodeReturnsToLoginAndLogsIn() throws Exception {
		NewProcess.start();
		Activity login = Robolectric.buildActivity(LoginAcivity.class).setup().get();
		login.findViewById(R.id.registernewusertextView).performClick();
		Activity register = SmartLockHost.open(shadowOf(login).getNextStartedActivity());

		// A seven-digit number must be refused; the toast is awaited with waitFor rather than read
		// at once.
		type(register, R.id.usernumberedittext, "1380000");
		register.findViewById(R.id.getcode_button).performClick();
		waitFor(() -> "您输入的手机号码有误".equals(ShadowToast.getTextOfLatestToast()));
		type(register, R.id.usernumberedittext, PHONE);
		register.findViewById(R.id.getcode_button).performClick();
		waitFor(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
		// lastSmsCode returns the code the server recorded for this number, the one the screen's
		// user would have received.
		type(register, R.id.uservrcodeedittext, cloud.lastSmsCode(PHONE));
		type(register, R.id.userpassedittext, PASSWORD);
		register.findViewById(R.id.sumbit_register_button).performClick();
		// Registration must reopen the login screen with both fields filled in, and that screen
		// then goes on to the main screen by itself.
		Activity relogin = SmartLockHost.open(waitForStart(register));

		assertEquals(LoginAcivity.class, relogin.getClass());
		assertEquals(PHONE, ((EditText) relogin.findViewById(R.id.usernameedittext)).getText().toString());
		assertEquals(PASSWORD, ((EditText) relogin.findViewById(R.id.userpassedittext)).getText().toString());
		assertEquals(MainActivity.class.getName(), waitForStart(relogin).getComponent().getClassName());
		// error_code 0 shows the server now accepts PHONE with PASSWORD; the reset test below gets
		// 10002 for a password that is no longer valid.
		assertEquals(0, cloudPost("user.do?action=ApiuserLogin", new JSONObject().put("userId", PHONE).put("password", PASSWORD)).getInt("error_code"));
	}

	@Test
	public void resetThePasswordLogsInWithTheNewOne() throws Exception {
		cloud.addAccount(PHONE, PASSWORD);
		NewProcess.start();
		Activity login = Robolectric.buildActivity(LoginAcivity.class).setup().get();
		login.findViewById(R.id.forgetpasstextview).performClick();
		Activity reset = SmartLockHost.open(shadowOf(login).getNextStartedActivity());

		type(reset, R.id.usernumberedittext, PHONE);
		reset.findViewById(R.id.getcode_button).performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(reset, R.id.uservrcodeedittext, cloud.lastSmsCode(PHONE));
		type(reset, R.id.userpassedittext, "newpass99");
		reset.findViewById(R.id.sumbit_register_button).performClick();
		Activity relogin = SmartLockHost.open(waitForStart(reset));

		assertEquals("newpass99", ((EditText) relogin.findViewById(R.id.userpassedittext)).getText().toString());
		assertEquals(MainActivity.class.getName(), waitForStart(relogin).getComponent().getClassName());
		// After the reset the old password is refused with 10002.
		assertEquals(10002, cloudPost("user.do?action=ApiuserLogin", new JSONObject().put("userId", PHONE).put("password", PASSWORD)).getInt("error_code"));
	}

	@Test
	public void logoutFromTheMineTabEndsOnLoginWithTheLoginCleared() throws Exception {
		storeLogin();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity mine = tab(main, MineActivity.class);

		mine.findViewById(R.id.Exit_RegisterButton).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出登录?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the logout posts to the main looper before the end state is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEndsOnLogin(main);
		// the Bluetooth bind and open screens the logout closes call these as they go
		JalnoRixSDK.sharedInstance().stopPeriodScanBondDevice();
		JalnoRixSDK.sharedInstance().closeBLEDeviceConnect();
	}

	@Test
	public void aSecondLoginElsewhereLogsThisPhoneOut() throws Exception {
		storeLogin();
		// A second login made directly on the server, after storeLogin saved the first token; the
		// main screen is then expected to raise the alert.
		cloudPost("user.do?action=ApiuserLogin", new JSONObject().put("userId", PHONE).put("password", PASSWORD));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的账号已经在其它地方登陆!", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEndsOnLogin(main);
	}

	@Test
	public void pushRefreshesMessagesThenDevicesAndOpensMain() throws Exception {
		storeLogin();
		cloud.addNotice(PHONE, "欢迎使用");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first notice must show as badge "1" before the push, so that "2" afterwards proves a
		// refresh happened.
		waitFor(() -> "1".equals(badge(main)));
		cloud.addNotice(PHONE, "门锁已更新");
		bindLockOnTheCloud();

		// The received broadcast must refresh the messages (badge "2") and then the devices (one
		// lock). The opened broadcast must start the main screen on tab "2".
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		waitFor(() -> "2".equals(badge(main)));
		waitFor(() -> "您已拥有1个设备(钥匙)".equals(homeNotice(main)));

		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity opened = (MainActivity) SmartLockHost.open(shadowOf(app).getNextStartedActivity());
		assertEquals("2", opened.getTabHost().getCurrentTabTag());
		assertEquals("消息", ((TextView) opened.findViewById(R.id.title_textview)).getText().toString());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		storeLogin();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The two presses come back to back, well inside two seconds: the first only shows the
		// toast, the second finishes the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	// ---- helpers ----

	/** The account is on the cloud and this phone logged in to it before (its stored login). */
	private void storeLogin() throws Exception {
		// The token comes from a real login on the server, so the app's stored login matches an
		// account the server knows. commit() writes synchronously, before NewProcess.start and
		// before any screen reads the preferences.
		cloud.addAccount(PHONE, PASSWORD);
		String token = cloudPost("user.do?action=ApiuserLogin", new JSONObject().put("userId", PHONE).put("password", PASSWORD)).getString("accessToken");
		app.getSharedPreferences("jyylsdkcommeshareperfs256432", 0).edit().putString("userId", PHONE)
				.putString("login_accessToken", token).putBoolean("userlogined", true).commit();
		NewProcess.start();
	}

	/** A lock the account bound (on another phone, say), held in its device list on the cloud. */
	private static void bindLockOnTheCloud() throws Exception {
		// The "insert" action adds the LOCK entry to the account's device list on the server.
		cloudPost("user.do?action=ApiupdateDeiveList", new JSONObject().put("userId", PHONE).put("action", "insert")
				.put("devices", new JSONArray().put(new JSONObject(LOCK))));
	}

	/**
	 * A finished screen, a started login screen and a cleared stored login. Reading userId and the
	 * token with "" as default passes whether they were removed or blanked.
	 */
	private void assertEndsOnLogin(Activity main) {
		assertTrue(main.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginAcivity.class.getName(), next.getComponent().getClassName());
		SharedPreferences login = app.getSharedPreferences("jyylsdkcommeshareperfs256432", 0);
		assertFalse(login.getBoolean("userlogined", false));
		assertEquals("", login.getString("userId", ""));
		assertEquals("", login.getString("login_accessToken", ""));
	}

	/** A plain HTTPS call to the cloud, as another phone (or this one earlier) would make it. */
	private static JSONObject cloudPost(String path, JSONObject body) throws Exception {
		// Paths are appended to the fixed API base, and setDoOutput turns the request into a POST
		// carrying the JSON body. getInputStream throws on an HTTP error status, so application
		// errors are read from the error_code field of a normal reply.
		HttpURLConnection conn = (HttpURLConnection) new URL("https://www.lockcloud.example:8080/jyapi/" + path).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** Idles the main looper while the background HTTP calls run, up to 10 s, until the check holds. */
	private static void waitFor(Supplier<Boolean> check) throws InterruptedException {
		// At most 500 rounds of idle plus a 20 ms sleep, about 10 s. The final assert fails the
		// test if the check still does not hold.
		for (int i = 0; i < 500 && !check.get(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(check.get());
	}

	private static Intent waitForStart(Activity screen) throws InterruptedException {
		// peek leaves the intent queued, so getNextStartedActivity takes that same intent; the
		// next call then waits for a later start.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The unread count on the messages tab, or null while the badge is hidden. */
	private static String badge(Activity main) {
		// Idling 300 ms of looper time first lets delayed UI updates land. The first BadgeView
		// found in the window is the one read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		BadgeView badge = find(main.getWindow().getDecorView(), BadgeView.class);
		assertNotNull(badge);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	/** The notice of the keys tab, shown inside the main screen. */
	private static String homeNotice(MainActivity main) {
		// Each call builds a new home screen under main and reads what it shows after setup, not
		// the tab's existing instance.
		return ((TextView) tab(main, HomeActivity.class).findViewById(R.id.textView1)).getText().toString();
	}

	/** A tab's screen, started inside the main screen. */
	private static Activity tab(MainActivity main, Class<? extends Activity> screen) {
		ActivityController<? extends Activity> tab = Robolectric.buildActivity(screen);
		// The parent is set before setup, so the screen is created as a child of the main screen.
		shadowOf(tab.get()).setParent(main);
		return tab.setup().get();
	}

	/**
	 * Depth-first, parent before children; the first match wins, and null is returned when the
	 * tree has none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
