package com.jalnorix.sdk.activty;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens: each adds itself in onCreate and removes itself in onDestroy, so the
 * logout can finish them all.
 */
public class ActivityCollector {

	/**
	 * Holds strong references: a screen that never calls removeActivity stays referenced.
	 */
	public static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		// A copy is walked, since a finished screen removes itself from the list.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// Screens that are already finishing are skipped, so finish is not called on them
			// twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
