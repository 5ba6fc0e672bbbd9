package com.example.sqlit_db;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Wipes what the app keeps on the phone when the user logs out: named preference files, the
 * databases and the caches.
 */
public class DataCleanManager {

	/** 清除指定名称的SharedPreference (内存中的内容和文件) */
	public static void cleanSharedPreference(Context context, String name) {
		// commit clears the values held in memory; the file is then removed so nothing reloads
		// them.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
		deleteFile(new File(context.getApplicationInfo().dataDir + "/shared_prefs/" + name + ".xml"));
	}

	/** 清除本应用所有数据库 */
	public static void cleanDatabases(Context context) {
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
	}

	/** 清除本应用内部缓存 */
	public static void cleanInternalCache(Context context) {
		deleteDirContent(context.getCacheDir());
	}

	/** 清除外部缓存 */
	public static void cleanExternalCache(Context context) {
		// The external cache is only emptied while external storage is mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDirContent(context.getExternalCacheDir());
		}
	}

	private static void deleteDirContent(File dir) {
		if (dir != null && dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				deleteFile(file);
			}
		}
	}

	private static void deleteFile(File file) {
		// A directory is emptied first, since File.delete removes only empty ones; for a plain
		// file deleteDirContent does nothing.
		deleteDirContent(file);
		file.delete();
	}
}
