/*
 * Drives the messages tab and the screens it opens against a running LockCloudServer. Setup logs
 * ME in by writing the SDK's preferences with a token from a real login call. The other account
 * then sends two key shares and one hand-over, and the cloud gets a notice and a broadcast whose
 * image it serves. Each test builds MainActivity, waits for its unread badge, then builds
 * MessageActivity with MainActivity as its parent. It compares visible texts with times removed.
 * The helpers run the main looper: idle drains what is due, and waitFor advances it until a
 * condition holds or fails the test.
 */
package com.jalnorix.smartlock.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.sdk.JYYLSDKPost;
import com.jalnorix.sdk.NewProcess;
import com.jalnorix.smartlock.MainActivity;
import com.jalnorix.smartlock.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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

import standin.LockCloudServer;
import standin.SmartLockHost;

/**
 * The messages tab (inside MainActivity, whose badge counts the unread) and the screens it opens,
 * with messages the cloud stand-in holds: another account's shares and hand-over, a notice and a
 * broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * The logged-in account, which receives every message; ADMIN is the sender of the shares and
	 * the hand-over.
	 */
	private static final String ME = "13800000011";
	private static final String ADMIN = "13900000011";
	private static final String PID = "YOUR_PRODUCT_ID";
	/**
	 * Expected message texts are built from ADMIN, so they still match if that number changes.
	 */
	private static final String SHARED_FRONT = "收到了管理员[" + ADMIN + "]分享的[前门]电子钥匙(设备)";
	private static final String SHARED_GARAGE = "收到了管理员[" + ADMIN + "]分享的[车库]电子钥匙(设备)";
	private static final String HANDED_OVER = "管理员[" + ADMIN + "]将[后门]设备的管理权限移交给了您";
	private static final String NEWS = "http://www.lockvendor.example/news.html";
	private LockCloudServer cloud;
	private MainActivity main;

	@Before
	public void messagesWaiting() throws Exception {
		cloud = new LockCloudServer();
		cloud.start();
		cloud.addAccount(ME, "pw1");
		cloud.addAccount(ADMIN, "pw2");
		// The token comes from the SDK's login call against the running cloud, so cloud.start and
		// both addAccount calls must come before it.
		String token = new JSONObject(JYYLSDKPost.ApiuserLoginPost(ME, "pw1", "YOUR_APP_ID", "YOUR_APP_SECRET", "Android"))
				.getString("accessToken");
		// Writing userId, the token and the logged-in flag lets MainActivity start as a logged-in
		// user without going through the login screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("jyylsdkcommeshareperfs256432", 0).edit()
				.putString("userId", ME).putString("login_accessToken", token).putBoolean("userlogined", true).commit();
		NewProcess.start();
		// the other account, from its own phone, shares two locks with me and hands a third over
		share("1;A0B1C2D3", "前门");
		share("1;A0B1C2D4", "车库");
		// Hands the lock "后门" over to ME; this yields the HANDED_OVER text, which the second test
		// finds among the notices and not among the admin messages.
		JYYLSDKPost.ApihandoverMgPost(ADMIN, ME, PID, new JSONArray().put(new JSONObject().put("id", "1;B0C1D2E3")
				.put("name", "后门").put("type", "1").put("net", "0").put("state", "0").put("permission", "0")));
		cloud.addNotice(ME, "系统维护通知");
		// The width of 3 is what the second test waits for on the broadcast card's ImageView,
		// which shows the served PNG was fetched and decoded.
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		cloud.serveFile("/img/sale.png", png.toByteArray());
		// The image URL's path is the one passed to serveFile above; the last argument is the page
		// a tap on the card opens.
		cloud.addBroadcast(ME, "新品上市", "指纹锁八折", "https://www.lockcloud.example:8080/img/sale.png", NEWS);
	}

	@After
	public void stop() {
		cloud.stop();
	}

	@Test
	public void categoriesShowLatestAndUnreadPullRefreshesOpeningReadsSwipeDeletes() throws Exception {
		// The badge reads 5 because the unread counts in the expected rows add up that way: admin
		// 2, notices 2 (hand-over plus notice) and broadcast 1.
		MessageActivity messages = messagesTab();
		// The badge has no id of its own; it is the second child of the parent of frame_msg.
		TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.frame_msg).getParent()).getChildAt(1);
		assertEquals("5", badge.getText().toString());
		// Each category row gives its name, its latest message and its unread count. The admin row
		// shows SHARED_GARAGE because that share was sent after the front-door one.
		assertEquals(Arrays.asList("管理员消息", SHARED_GARAGE, "2", "通知消息", "系统维护通知", "2", "广播消息", "指纹锁八折", "1"),
				withoutTimes(messages));

		// Added after the tab has loaded, so it can only appear after a refresh.
		cloud.addNotice(ME, "门锁固件已更新");
		ListView list = (ListView) messages.findViewById(R.id.messagelistview);
		// Dragging from 10% down to 90% of the list's height is the pull that refreshes it.
		drag(messages, list, 0.5f, 0.1f, 0.5f, 0.9f);
		waitFor(() -> withoutTimes(messages).contains("门锁固件已更新"));
		// Items 3 to 5 are the notice row: the new notice is now the latest, and the unread count
		// has grown from 2 to 3.
		assertEquals(Arrays.asList("通知消息", "门锁固件已更新", "3"), withoutTimes(messages).subList(3, 6));

		// Tapping the notice row opens ChatViewActivity and marks that category read. Its count
		// disappears from the row, and the badge falls from 2+3+1 = 6 to 2+1 = 3.
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle();
		assertEquals(ChatViewActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Arrays.asList("管理员消息", SHARED_GARAGE, "2", "通知消息", "门锁固件已更新", "广播消息", "指纹锁八折", "1"),
				withoutTimes(messages));
		assertEquals("3", badge.getText().toString());

		// A drag from 90% to 10% of the row's width slides the first row left and exposes
		// swipe_action_button, which deletes that category. The badge drops to the broadcast's 1.
		drag(messages, list.getChildAt(0), 0.9f, 0.5f, 0.1f, 0.5f);
		list.getChildAt(0).findViewById(R.id.swipe_action_button).performClick();
		idle();
		assertEquals(Arrays.asList("通知消息", "门锁固件已更新", "广播消息", "指纹锁八折", "1"), withoutTimes(messages));
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void categoriesOpenTheirMessagesAndABroadcastCardItsPage() throws Exception {
		// A second broadcast with no image URL, listed after the first; its card has text only.
		cloud.addBroadcast(ME, "门店开业", "欢迎光临", null, NEWS);
		MessageActivity messages = messagesTab();
		ListView list = (ListView) messages.findViewById(R.id.messagelistview);

		Activity admin = open(messages, list, 0);
		// The admin screen lists a sender line before each share, oldest share first.
		assertEquals(Arrays.asList("返回", "管理消息", "管理员[" + ADMIN + "]", SHARED_FRONT, "管理员[" + ADMIN + "]", SHARED_GARAGE),
				withoutTimes(admin));
		Activity notices = open(messages, list, 1);
		// The hand-over sits among the notices with ADMIN as sender, while the cloud's notice
		// shows "system" as sender.
		assertEquals(Arrays.asList("返回", "消息通知", ADMIN, HANDED_OVER, "system", "系统维护通知"), withoutTimes(notices));

		Activity broadcasts = open(messages, list, 2);
		assertEquals(RichMediaActivity.class, broadcasts.getClass());
		assertEquals(Arrays.asList("返回", "广播消息", "新品上市", "指纹锁八折", "门店开业", "欢迎光临"), withoutTimes(broadcasts));
		ListView cards = (ListView) broadcasts.findViewById(R.id.richmedialistview);
		ImageView image = (ImageView) cards.getChildAt(0).findViewById(R.id.imageView1);
		// Passes only once the first card's drawable is a bitmap 3 pixels wide, i.e. the PNG
		// served in setup.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 3);

		// Tapping a card opens BrowserActivity, which loads the broadcast's link and not its image
		// URL.
		Activity page = open(broadcasts, cards, 0);
		assertEquals(BrowserActivity.class, page.getClass());
		assertEquals(NEWS, shadowOf((WebView) page.findViewById(R.id.browser_webview)).getLastLoadedUrl());
	}

	private void share(String id, String name) throws Exception {
		// flist (recipients) and dlist (locks) are nested as JSON strings inside the key object,
		// not as arrays.
		JSONObject key = new JSONObject().put("fuid", ADMIN).put("stime", "2024/01/01").put("etime", "2030/12/31").put("pid", PID)
				.put("flist", new JSONArray().put(new JSONObject().put("unb", ME).put("unm", "me")).toString())
				.put("dlist", new JSONArray().put(new JSONObject().put("dnb", id).put("dnm", name)
						.put("type", "1").put("dnet", "0").put("permission", "1")).toString());
		JYYLSDKPost.ApisendkeyPost(ADMIN, "PUSHKEY", PID, key.toString());
	}

	/** MainActivity fetches the messages on start; the messages tab is then built inside it. */
	private MessageActivity messagesTab() throws Exception {
		// MainActivity is kept in the field because both tests read its badge after the tab is
		// built.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.frame_msg).getParent()).getChildAt(1);
		// The badge becomes visible only once the fetch has returned, so the tab is built after
		// the messages are in the phone.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		ActivityController<MessageActivity> tab = Robolectric.buildActivity(MessageActivity.class);
		// The parent must be set before setup, so that the tab's lifecycle already runs inside
		// MainActivity.
		shadowOf(tab.get()).setParent(main);
		MessageActivity messages = tab.setup().get();
		idle();
		return messages;
	}

	/** Taps a row and opens the screen it starts. */
	private static Activity open(Activity screen, ListView list, int row) {
		// The row index is passed as both position and id.
		list.performItemClick(list.getChildAt(row), row, row);
		idle();
		// Drains the looper again after launching, so the new screen has loaded before its texts
		// are read.
		Activity next = SmartLockHost.open(shadowOf(screen).getNextStartedActivity());
		idle();
		return next;
	}

	/** The screen's texts less the message times, which the stand-in stamps. */
	private static List<String> withoutTimes(Activity screen) {
		List<String> texts = SmartLockHost.visibleTexts(screen);
		// Drops texts shaped like "yyyy-MM-dd HH:mm:ss" and the "智能门锁" text, so the lists compare
		// the same whenever the server stamps the messages.
		texts.removeIf(text -> text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") || text.equals("智能门锁"));
		return texts;
	}

	/** A finger moved over a view, from and to points given as fractions of its size. */
	private static void drag(Activity screen, View view, float x0, float y0, float x1, float y1) {
		// Points are window coordinates: for a view at x=40 and 200 wide, a fraction of 0.5 gives
		// 40 + 100 = 140.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float w = view.getWidth(), h = view.getHeight();
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x0 * w, at[1] + y0 * h, 0));
		// Four MOVE events 20 ms apart at quarter steps; for y from 0.1 to 0.9 they land at 0.3,
		// 0.5, 0.7 and 0.9, and UP follows at 100 ms.
		for (int i = 1; i <= 4; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					at[0] + (x0 + (x1 - x0) * i / 4) * w, at[1] + (y0 + (y1 - y0) * i / 4) * h, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + x1 * w, at[1] + y1 * h, 0));
		idle();
	}

	private static void idle() {
		// Runs every task already due on the main looper without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each round gives the looper 200 ms of its time and sleeps 20 ms of real time so the
		// server threads can answer. After 250 rounds (about 5 s of real time) the assert fails
		// the test.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}
}
