package com.jalnorix.smartlock.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import com.jalnorix.sdk.config.LogDG;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL off the main thread and keeps them in a memory cache. A late image is set on
 * its ImageView on the main thread, and only while the view's tag is still that URL (a recycled
 * row may show another image by then).
 */
public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";
	private LruCache<String, Bitmap> imageCache;
	/**
	 * At most three downloads run at once; the rest wait in the queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	private Handler handler;

	public AsyncImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
		// The limit is in bytes, 1/8 of the maximum heap, e.g. a 256 MB heap allows 32 MB of
		// bitmaps. sizeOf is in bytes to match.
		imageCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/** Returns the cached image at once; otherwise null, and the download sets it on imageView later. */
	public Bitmap loadImage(final ImageView imageView, final String imageUrl) {
		// A URL that is not cached yet is fetched again on every call until its first download
		// finishes.
		Bitmap bitmap = imageCache.get(imageUrl);
		if (bitmap != null) {
			return bitmap;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = loadImageFromUrl(imageUrl);
				// A failed or undecodable download is not cached and the view is left as it is.
				// The next call tries again.
				if (loaded == null) {
					return;
				}
				imageCache.put(imageUrl, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The caller must set the view's tag to imageUrl; otherwise the image is
						// never shown.
						if (imageUrl.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
		return null;
	}

	private Bitmap loadImageFromUrl(String imageUrl) {
		try {
			InputStream is = new URL(imageUrl).openStream();
			try {
				// decodeStream returns null for data that is not an image.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			LogDG.e(TAG, "load image fail:" + imageUrl + " " + e.getMessage());
			return null;
		}
	}
}
