/*
 * Stores SDK login state, the distance setting and the induction flag in one private
 * SharedPreferences file. The constructor sets a static handle, so every instance reads and writes
 * the same store, and any later construction replaces it. The getters return a fallback when no
 * handle exists yet: null for strings, false for flags and 60 for the distance. The setters that
 * check the handle do nothing when it is missing.
 */
package com.jalnorix.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/***
 * jyyl sdk 的基本信息
 */
public class JYYLSDKDevelop {

	/**
	 * Static, so it is shared across all instances. It stays null until the first constructor
	 * call.
	 */
	private static SharedPreferences sharedPrefs;

	public JYYLSDKDevelop(Context mContext) {
		sharedPrefs = mContext.getSharedPreferences("jyylsdkcommeshareperfs256432",
				Context.MODE_PRIVATE);
	}

    /**
     * Returns the stored userId only while userlogined is true; otherwise it returns null, even if
     * a userId is still stored.
     */
    public String getuserId() {

        if (sharedPrefs != null) {

            boolean logined = sharedPrefs.getBoolean("userlogined", false);
            if (logined) {
                return sharedPrefs.getString("userId", null);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

	/**
	 * The key is spelled "distancevlaue", and reads and writes both use that exact spelling.
	 * Changing it on one side would make stored values look absent, so reads would fall back to
	 * 60.
	 */
	public int getDistanceValue() {

		if(sharedPrefs!=null){

			return sharedPrefs.getInt("distancevlaue", 60);
		}else{

			return 60;
		}

	}

	/**
	 * Needs the handle set by a constructor, because it calls edit() without checking for null.
	 */
	public void setDistanceValue(int distancevalue) {


		SharedPreferences.Editor settings = sharedPrefs.edit();
		settings.putInt("distancevlaue", distancevalue);
		settings.commit();

	}


    /**
     * Like getuserId, it gives the token only while userlogined is true.
     */
    public String getaccessToken(String userId) {

        if (sharedPrefs != null) {

            boolean logined = sharedPrefs.getBoolean("userlogined", false);
            if (logined) {
                return sharedPrefs.getString("login_accessToken", null);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Effectively returns the stored userlogined flag, or false when there is no handle.
     */
    public boolean isLogined() {
        if (sharedPrefs != null) {

            boolean logined = sharedPrefs.getBoolean("userlogined", false);
            if (logined) {
                return sharedPrefs.getBoolean("userlogined", false);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Overwrites the credentials with empty strings and clears the login flag in one commit. After
     * this, getuserId and getaccessToken return null because the flag is false.
     */
    public void setdisLogin() {

        if (sharedPrefs != null) {

            SharedPreferences.Editor settings = sharedPrefs.edit();
            settings.putString("userId", "");
            settings.putString("appid", "");
            settings.putString("appsecrite", "");
            settings.putString("login_accessToken", "");
            settings.putBoolean("userlogined", false);
            settings.commit();

        }


    }
	/**
	 * commit writes synchronously before this method returns.
	 */
	public void setInductionState(boolean status) {

		if (sharedPrefs != null) {

			SharedPreferences.Editor settings = sharedPrefs.edit();
			settings.putBoolean("Induction", status);
			settings.commit();

		}


	}
	/**
	 * Returns the stored Induction flag, which defaults to false when it was never set.
	 */
	public boolean getInductionState(){
		if (sharedPrefs != null) {

			boolean inducted = sharedPrefs.getBoolean("Induction", false);
			if (inducted) {
				return sharedPrefs.getBoolean("Induction", false);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
