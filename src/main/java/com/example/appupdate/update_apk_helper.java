package com.example.appupdate;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The installed version name, and the APK download that MainActivity runs on a worker thread.
 */
public class update_apk_helper {

	public static String getVersionName(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**
	 * Downloads the APK into the app's external cache folder, where the package manager and the
	 * installer can read it, moving the dialog's bar as the bytes come in.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		// The bar's maximum is the server's Content-Length, counted in bytes like the progress
		// below.
		pd.setMax(conn.getContentLength());
		// The name is fixed, so each download replaces the previous APK.
		File file = new File(pd.getContext().getExternalCacheDir(), "updata.apk");
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			// total counts bytes written, so the bar reaches its maximum when the length was
			// given.
			pd.setProgress(total);
		}
		fos.close();
		is.close();
		return file;
	}
}
