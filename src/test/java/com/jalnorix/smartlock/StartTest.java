/*
 * Checks, under Robolectric, that launching the app with no stored login lands on LoginAcivity and
 * that the visible texts of that screen include 登录.
 */
package com.jalnorix.smartlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SmartLockHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesTheLoginScreenWhenLoggedOut() {
		Activity shown = SmartLockHost.launch();
		assertEquals(LoginAcivity.class, shown.getClass());
		assertTrue(SmartLockHost.visibleTexts(shown).contains("登录"));
	}
}
