/*
 * Posts one status-bar notification with a lock icon, the given title, text and ticker, dismissed
 * when tapped. Every call reuses NOTIFY_ID, so a new notice replaces the previous one instead of
 * stacking.
 */
package com.jalnorix.smartlock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Posts the status-bar notices of the BLE service (proximity-open results).
 */
public class Notifier {
	private static final String CHANNEL_ID = "smartlock_notice";
	private static final int NOTIFY_ID = 1;
	private Context mContext;
	private NotificationManager notificationManager;

	public Notifier(Context context) {
		this.mContext = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void notify(String title, String text, String ticker) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On Android 8 and later a notice needs a channel. Creating one that already exists
			// does not make a duplicate, so it is done on every call.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(mContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mContext);
		}
		builder.setSmallIcon(android.R.drawable.ic_lock_idle_lock)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(ticker)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		notificationManager.notify(NOTIFY_ID, builder.build());
	}
}
