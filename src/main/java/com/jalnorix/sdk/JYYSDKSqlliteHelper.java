/*
 * Creates and opens the SDK's SQLite database. The constructors chain down to one that passes the
 * name, cursor factory and version to SQLiteOpenHelper, with a null factory and version 1 as
 * defaults. onCreate builds four tables on first creation: userdevice, keyshare, message and
 * deviceuser. Each table has an autoincrementing integer id.
 */
package com.jalnorix.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnorix.sdk.config.LogDG;

public class JYYSDKSqlliteHelper extends SQLiteOpenHelper {

	private static final String TAG="JYYSDKSqlliteHelper";
	/**
	 * Used only by the two-argument constructor; callers of the other constructors choose their
	 * own version.
	 */
	private static final int VERSION = 1;

	public JYYSDKSqlliteHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public JYYSDKSqlliteHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public JYYSDKSqlliteHelper(Context context, String name) {
		this(context, name, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {


		LogDG.i(TAG,"Creat SQLite DataBase!");

		// SQLite does not enforce VARCHAR lengths, so values longer than the declared sizes are
		// still stored.
		String userdevice = "create table userdevice(id integer PRIMARY KEY AUTOINCREMENT,devicename varchar(50),deviceid varchar(50),permission varchar(2),devicemac varchar(24),devicenettype varchar(2)," +
		"starttime varchar(50),endtime varchar(50),devicetype varchar(2),pushstate varchar(2),status varchar(2))";
		db.execSQL(userdevice);

		String sharetable="create table keyshare(id integer PRIMARY KEY AUTOINCREMENT,username varchar(100),userid varchar(50),deviceid varchar(50),permission varchar(2),devicename varchar(50),usecount int,starttime varchar(50),endtime varchar(50),updatetime varchar(50),status varchar(2),devicetype varchar(2),ntype varchar(1))";
		db.execSQL(sharetable);

		// The table named message stores msgid as text, even though the in-memory message id is an
		// int.
		String msgTabel="create table message(id integer PRIMARY KEY AUTOINCREMENT,msgid varchar(60),sender varchar(50),messages varchar(1000),uri varchar(100),time varchar(30),type varchar(1),status varchar(1))";


		db.execSQL(msgTabel);
		String muserTable="create table deviceuser(id integer PRIMARY KEY AUTOINCREMENT,deviceid varchar(30),dv_username varchar(100),dv_userid varchar(20),dv_usertype varchar(1),dv_usernumber varchar(10))";
		db.execSQL(muserTable);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
