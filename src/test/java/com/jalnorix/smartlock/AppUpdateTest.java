/*
 * Starts MainActivity with a signed-in user in the preferences and a local server that publishes
 * update info and serves a file. A newer version must raise the offer dialog, whose negative
 * button downloads the file behind a progress dialog; the same version must raise no dialog.
 * waitFor advances the main looper 200 ms per round so that delayed main-thread work runs while
 * the background calls proceed.
 */
package com.jalnorix.smartlock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.jalnorix.sdk.NewProcess;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.LockCloudServer;

/** MainActivity's update check on start, against the update XML and the file the stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	private LockCloudServer cloud;

	@Before
	public void signedIn() throws Exception {
		cloud = new LockCloudServer();
		cloud.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("jyylsdkcommeshareperfs256432", 0).edit()
				.putString("userId", "13800000011").putBoolean("userlogined", true).commit();
		NewProcess.start();
	}

	@After
	public void stop() {
		cloud.stop();
	}

	@Test
	public void newerVersionOffersUpdateDownloadsAndRefusesAFileNotSignedAsTheApp() throws Exception {
		// The bytes are not a packaged app. The download must still complete to updata.apk in the
		// external cache with full progress, then end in the failure toast with no install screen
		// started.
		byte[] apk = "PK not this app".getBytes("UTF-8");
		cloud.serveFile("/apk/smartlock-2.0.apk", apk);
		cloud.setUpdate("2.0", "https://update.example:8080/apk/smartlock-2.0.apk");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals("应用升级", shadowOf(offer).getTitle().toString());
		assertEquals("有新版本了,更新一下呗?", shadowOf(offer).getMessage().toString());

		// In this dialog the negative button is the one that starts the download.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("正在下载更新", shadowOf(progress).getMessage().toString());
		waitFor(() -> !progress.isShowing());
		assertEquals(apk.length, progress.getProgress());
		assertArrayEquals(apk, Files.readAllBytes(new File(main.getExternalCacheDir(), "updata.apk").toPath()));
		assertEquals("下载新版本失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void sameVersionOffersNoUpdate() throws Exception {
		cloud.setUpdate("1.0", "https://update.example:8080/apk/smartlock-1.0.apk");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The Apkupdateinfo field is filled once the update info has arrived. The short sleep and
		// idle then give any offer dialog time to appear, so the null check is meaningful.
		waitFor(() -> ReflectionHelpers.getField(main, "Apkupdateinfo") != null);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 200 ms looper time and a 20 ms sleep, about 10 s of real waiting
		// before the final assert.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}
}
