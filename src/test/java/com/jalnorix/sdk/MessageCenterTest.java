/*
 * Checks that an EXIT_LOGIN broadcast logs the user out. The test stores a logged-in user in the
 * SDK's preferences, restarts the SDK with NewProcess, registers a screen with ActivityCollector
 * and creates MessageCenter. After the broadcast, the screen must be finishing and the SDK no
 * longer logged in. A LoginAcivity start with FLAG_ACTIVITY_NEW_TASK must also be queued.
 */
package com.jalnorix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.config.SDKConstants;
import com.jalnorix.smartlock.SmartLockApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs with the manifest's Application, which starts the SDK. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

	@Test
	public void exitLoginClosesTheSdkFinishesTheScreensAndShowsLogin() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof SmartLockApplication);
		// commit writes the values at once, so they are already stored when NewProcess.start
		// starts the SDK again.
		app.getSharedPreferences("jyylsdkcommeshareperfs256432", 0).edit()
				.putString("userId", "13800000000").putBoolean("userlogined", true).commit();
		NewProcess.start();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityCollector.addActivity(screen);
		// This call comes before the broadcast is sent; the returned instance is not kept.
		MessageCenter.getInstance(app);
		assertTrue(JalnoRixSDK.sharedInstance().isLogined());

		app.sendBroadcast(new Intent(SDKConstants.PUSHRETURN_BROADCAST_FILTER).putExtra("type", SDKConstants.EXIT_LOGIN));
		// Idling the main looper delivers the broadcast to its receivers before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.isFinishing());
		assertFalse(JalnoRixSDK.sharedInstance().isLogined());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals("com.jalnorix.smartlock.LoginAcivity", next.getComponent().getClassName());
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
		// context; this checks the flag is set.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
