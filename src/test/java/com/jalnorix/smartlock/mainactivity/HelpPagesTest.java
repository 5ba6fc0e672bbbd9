/*
 * Logs in by writing the SDK's preferences directly, then checks that rows 6 to 8 of the Mine list
 * and the home screen's help layout each start BrowserActivity loading a set page. pageOpenedBy
 * idles the looper, opens the next activity the screen started, checks that it is the browser and
 * reads the WebView's last loaded URL. Each click therefore has to start the browser before
 * anything else is started.
 */
package com.jalnorix.smartlock.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.sdk.NewProcess;
import com.jalnorix.smartlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SmartLockHost;

/** The web pages the Mine tab's rows and the Home tab's help open in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

	@Test
	public void mineRowsAndHomeHelpOpenTheirPages() {
		RuntimeEnvironment.getApplication().getSharedPreferences("jyylsdkcommeshareperfs256432", 0).edit()
				.putString("userId", "13800000011").putBoolean("userlogined", true).commit();
		NewProcess.start();
		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		ListView rows = (ListView) mine.findViewById(R.id.selfinfo_list);
		String[] pages = {
				"https://www.smartlock-help.example/help/review_loginpass.html?productId=YOUR_PRODUCT_ID&userId=13800000011",
				"http://www.smartlock-help.example/help/app_aboutus_index_YOUR_PRODUCT_ID.html?",
				"http://www.smartlock-help.example/help/app_feedback_index.html?productId=YOUR_PRODUCT_ID" };
		String[] labels = { "修改登录密码", "关于我们", "意见反馈" };
		// Rows 6, 7 and 8 map to the labels and pages at index row - 6; for example, row 7 takes
		// 关于我们 and the second page.
		for (int row = 6; row <= 8; row++) {
			rows.setSelection(row);
			shadowOf(Looper.getMainLooper()).idle();
			// setSelection followed by idle lays the row out, and its child index is its position
			// less the first visible one: row 7 with first visible 3 is child 4.
			View shown = rows.getChildAt(row - rows.getFirstVisiblePosition());
			assertEquals(labels[row - 6], ((TextView) shown.findViewById(R.id.SetItemText)).getText().toString());
			// The row's position doubles as its id, as the list would pass them.
			rows.performItemClick(shown, row, row);
			assertEquals(pages[row - 6], pageOpenedBy(mine));
		}

		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.help_layout).performClick();
		assertEquals("http://www.lockvendor.example/help_index.html", pageOpenedBy(home));
	}

	private static String pageOpenedBy(Activity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		Activity browser = SmartLockHost.open(shadowOf(screen).getNextStartedActivity());
		assertEquals(BrowserActivity.class, browser.getClass());
		return shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl();
	}
}
