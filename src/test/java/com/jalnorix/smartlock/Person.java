package com.jalnorix.smartlock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorix.sdk.NewProcess;

import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.SmartLockHost;

/**
 * Test support: what a person does on a screen (reads it, taps what shows a text, types, pulls a
 * list down, answers a dialog) and waits for, with the main looper idled between the steps.
 */
public final class Person {
	/**
	 * Static and keyed by instance identity; closeAll empties it between tests.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> screens = new IdentityHashMap<>();

	/** Idles the main looper until the condition holds, 10 s at most (the app's HTTP calls run on a worker). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// A 10 s wall-clock deadline. The condition is checked after each idle, so a condition
		// already true costs one idle.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("waited 10 s in vain", condition.getAsBoolean());
	}

	/** The texts of the screen (laid out as a phone's), as SmartLockHost reads them. */
	public static String texts(Activity screen) {
		layOut(screen.getWindow().getDecorView());
		return SmartLockHost.visibleTexts(screen).toString();
	}

	/** The texts of the dialog shown last, or "" when none shows. */
	public static String dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// No dialog and a hidden one both give "".
		if (dialog == null || !dialog.isShowing()) {
			return "";
		}
		StringBuilder texts = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	/** Taps what shows this text on the screen: a button, a clickable area or a list row. */
	public static void tap(Activity screen, String text) {
		tap(screen.getWindow().getDecorView(), text);
	}

	/** Taps what shows this text in the dialog shown last. */
	public static void tapInDialog(String text) {
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** Taps the view with this id inside the list row that shows the text. */
	public static void tapInRow(Activity screen, String rowText, int id) {
		View row = find(screen.getWindow().getDecorView(), rowText);
		// The text must sit inside a list row. The walk stops at the row, the direct child of the
		// AdapterView.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		row.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the field (of the latest dialog when the id is 0). */
	public static void type(Activity screen, int id, String text) {
		// An id of 0 selects the window of the latest dialog instead of a screen field.
		View root = id == 0 ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : screen.findViewById(id);
		EditText field = root instanceof EditText ? (EditText) root : first(root, EditText.class);
		field.setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns the date picker of the dialog shown last to this day. */
	public static void pickDate(int year, int month, int day) {
		// month is 1 to 12 here, and DatePicker counts months from 0: March, 3, becomes 2.
		first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class).updateDate(year, month - 1, day);
	}

	/** Presses and lets go of the back key on the screen. */
	public static void back(Activity screen) {
		// Both down and up are sent, as in a real press.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list inside this layout down, a finger's drag from its top. */
	public static void pull(View layout) {
		// Layout comes first so the width is not 0. The drag goes from y 10 to 400 over 150 ms at
		// the middle of the width.
		layOut(layout.getRootView());
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 200, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 400, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a screen as the system does when it is started, and keeps it to pause and resume. */
	public static Activity open(Class<? extends Activity> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Opens the screen the activity started last; the activity is paused behind it. */
	public static Activity openNext(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started no screen", next);
		// Only screens opened through this class are in the map; others are not paused.
		if (screens.containsKey(from)) {
			screens.get(from).pause();
		}
		return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** The screen is left: the one below gets its result (if it asked for one) and is resumed. */
	public static void returnTo(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		// A result is passed back only when the caller started the screen for a result.
		if (shadowOf(caller).peekNextStartedActivityForResult() != null) {
			shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
					shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		}
		screens.get(caller).resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity open(Class<? extends Activity> screen, Intent intent) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.put(controller.get(), controller);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/**
	 * Logs in on the login screen as a person would and waits until the main screen has fetched
	 * the account's devices and messages; returns the main screen.
	 */
	public static Activity logIn(String phone, String password) throws Exception {
		Activity login = open(LoginAcivity.class);
		type(login, R.id.usernameedittext, phone);
		type(login, R.id.userpassedittext, password);
		tap(login, "登录");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity main = openNext(login);
		// Waits until the sync dialog main shows has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		settle();
		// the main screen then uploads what is new a second later, reading the store on a worker
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		settle();
		return main;
	}

	/** Waits until the app's HTTP tasks have ended and their results are shown. */
	private static void settle() throws InterruptedException {
		ThreadPoolExecutor worker = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Settled means no task running and none queued on the AsyncTask pool.
		waitFor(() -> worker.getActiveCount() == 0 && worker.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Closes the screens opened so far, so that none stays the SDK's listener. */
	public static void closeAll() {
		// Each kept screen is destroyed, then the map is emptied so the next test starts with
		// none.
		for (ActivityController<? extends Activity> screen : screens.values()) {
			screen.destroy();
		}
		screens.clear();
	}

	/** The app on another phone: no stored login, no local data, the SDK started anew. */
	public static void onAnotherPhone() {
		closeAll();
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("jyylsdkcommeshareperfs256432", 0).edit().clear().commit();
		// Clearing the preferences and the database before NewProcess.start makes the SDK start
		// with no login and no local data.
		app.deleteDatabase("jyylsdksql20171118");
		NewProcess.start();
	}

	private static void tap(View root, String text) {
		View view = find(root, text);
		// Walks up to the first ancestor that has a click listener or is a list row.
		while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View root, String text) {
		layOut(root);
		View found = search(root, text);
		assertNotNull("nothing shows " + text, found);
		return found;
	}

	private static View search(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The whole text must match. The first visible match in depth-first order is taken.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = search(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T extends View> T first(View view, Class<T> kind) {
		if (kind.isInstance(view)) {
			return kind.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), kind);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, and each text is followed by '|'.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Lays the window out at a phone's size, so that lists make their rows. */
	private static void layOut(View root) {
		// Exactly 720 by 1280, so lists have room to make their rows.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
	}
}
