/*
 * Sends account, device, share, message and contact requests to the server in the background and
 * reports each outcome to the registered JYYUserListener on the main thread. Every public api
 * method first loads its request fields, from its arguments or from the login stored in
 * SharedPreferences. It then starts one AsyncTask: doInBackground calls a JYYLSDKPost request, and
 * onPostExecute parses the JSON reply. When a reply has error_code 0, the result is written to the
 * local database through JYYLSDKSQLDataMangment before the Success callback runs; any other code
 * goes to the matching Fail callback. Login must succeed first, because it stores the userId and
 * access token that the later calls read back.
 */
package com.jalnorix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalnorix.sdk.config.LogDG;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps each server API call in an AsyncTask. The request runs in doInBackground, and the JSON
 * reply is parsed in onPostExecute on the main thread. Request inputs go through instance fields
 * set just before execute(); each task copies the ones it reads when it is created, so a later
 * call that overwrites them does not change what an earlier task sends or stores.
 */
public class JYYSDKHttpPOST {
	/**
	 * Static, so it is shared by every instance, and each constructor call reassigns it. It holds
	 * the login state written on a successful login: userId, appid, appsecrite, login_accessToken
	 * and userlogined.
	 */
	private static SharedPreferences sharedPrefs;
	//必填参数
	private String userId = null;
	private String userPassword = null;
	/**
	 * appId and appSecrit are set only by the login, register and reset methods; the tasks read
	 * these outer fields when they run rather than copying them.
	 */
	private String appId = null;
	private String appSecrit = null;
	/**
	 * Productid is assigned by every api method just before its task starts. No task copies it;
	 * each reads this field in doInBackground.
	 */
	private String Productid = null;
	private String Region = null;//发送短信验证码需要的国家代码
	
	/**
	 * Filled only by refrashmessageApi and matchContactsApi, which load it from the stored
	 * login_accessToken; the other calls never send it.
	 */
	private String accessToken = null;
	private String deviceaction = null;
	private String smscode = null;
	private String touserId = null;
	/**
	 * Holds the device array for updateuserDeviceApi and the device id list for hanoverMgApi; each
	 * of their tasks copies it when it is created.
	 */
	private JSONArray deviceinfo;
	/**
	 * Kept after matchContactsApi returns, so that the numbers in the server reply can be mapped
	 * back to these local entries by getContactsNameByPhonenumber.
	 */
	private List<MatchContacts> ContactsList;
	
	private String keyJsonString = null;
	private String pushAction = null;
	private String upLoadAction = null;
	
	/**
	 * Each field keeps only the most recently started task of its kind; a new call replaces the
	 * reference and does not cancel the earlier task.
	 */
	private userLoginTask userloginTask;
	private userRegisterapiTask userregisterapiTask;
	private updateUserdeviceapiTask updateuserdeviceapiTask;
	private resetUserapiTask resetuserapiTask;
	private getUserdeviceapiTask getuserdeviceapiTask;
	private HandoverMgapiTask handoverMgapiTask;
	private sendKeyapiTask sendkeyapiTask;
	private matchContactsapiTask matchcontactsapiTask;
	private getSMSCodeforregisterTask getsmscodeTask;
	private getSMSCodeforresetTask getuserresetsmscodeTask;
	private getUsershareapiTask getusershareapiTask;
	private getPushMessageapiTask getpushmessageapiTask;
	private upLoaduserDeviceApiTask uploaduserDeviceApiTask;
	
	/**
	 * Because setJYYUserListenerCallback clears the set before adding, it holds at most one
	 * listener at a time, and every callback loop below reaches only that one.
	 */
	private Set<JYYUserListener> usercallbackList = new LinkedHashSet<JYYUserListener>();
	/**
	 * Set only by UpLoadAllDeviceApi, but updateUserdeviceapiTask also reads it when its reply
	 * arrives, so a listener given to an upload is also told the results of later device updates.
	 */
	private CallbackListener apilistener;
	
	private JYYLSDKSQLDataMangment SqlDataMg;
	private static final String TAG = "JYYSDKHttpPOST";
	/**
	 * Opens the private preference file and the database helper that every task writes results
	 * into; both must exist before any api method is called.
	 */
	public JYYSDKHttpPOST(Context context) {
		sharedPrefs = context.getSharedPreferences("jyylsdkcommeshareperfs256432", Context.MODE_PRIVATE);
		SqlDataMg = new JYYLSDKSQLDataMangment(context);
		
    }

	/**
	 * 设置Listener回调
	 */
	public boolean setJYYUserListenerCallback(JYYUserListener callback) {
		// The set starts non-empty-capable and is never reassigned, so this check always passes;
		// clearing means a new listener replaces the old one. After the clear, add can only return
		// true.
		if (usercallbackList != null) {
			usercallbackList.clear();
		}
		return usercallbackList.add(callback);
	}
	
	/**
	 * 获取本地数据库用户设备列表
	 */
	public List<JYYLALLDevice> getSQLUserDeviceList() {
		return SqlDataMg.JYYSDK_getSQLDevice();
	}
	
	/**
	 * 读取数据库推送消息
	 */
	public List<JYYLUserMessage> getSQLMessageList(String msgType) {
		return SqlDataMg.JYYSDK_getSQLMessage(msgType);
	}
	/**
	 * Counts unread stored messages of one type straight from the database; no server call is
	 * made.
	 */
	public int getUnReadMessage(String type) {
		return SqlDataMg.JYYSDKSQL_GetunReadMessage(type);
	}
	/**
	 * The two updateSQLMessageFlag overloads set the same flag either on the listed message ids or
	 * on every message of one type.
	 */
	public void updateSQLMessageFlag(List<String> MessageidList, int flag) {
		SqlDataMg.JYYSDKSQL_FlagMessage(MessageidList, flag);
	}
	public void updateSQLMessageFlag(String type, int flag) {
		SqlDataMg.JYYSDKSQL_FlagMessage(type, flag);
	}
	
	/**
	 * 读取数据库授权列表
	 */
	public List<JYYLUserShare> getUserShareList(String toUserId) {
		return SqlDataMg.JYYSDK_getUserShareList(toUserId);
	}
	
	/**
	 * 读取数据库被分享者目录
	 */
	public ArrayList<HashMap<String, String>> getUserShareCatalog() {
		return SqlDataMg.JYYSDK_getUserShareCatalog();
	}
	
	/**
	 * 读取设备用户数据
	 */
	public List<JYYLDeviceUser> JYYLSDK_ACCESSAppliction_GetDeviceUser(String deviceId, String userType) {
		return SqlDataMg.JYYLSDK_ACCESSAppliction_GetDeviceUser(deviceId, userType);
	}
	
	/**
	 * 写设备用户数据
	 */
	public void JYYLSDK_ACCESSAppliction_UpdateDeviceUser(int Action, JYYLDeviceUser deviceUser) {
		SqlDataMg.JYYLSDK_ACCESSAppliction_UpdateDeviceUser(Action, deviceUser);
	}

	/**
	 * Results arrive only through the listener's userLoginSuccess or userLoginFail; nothing is
	 * returned here.
	 */
	public void userLoginApi(String userId, String userPassword) {
		this.userId = userId;
		this.userPassword = userPassword;
		
		// These three fields are overwritten on every login, and userLoginTask reads appId and
		// appSecrit from them when it runs and again when it saves the login.
		appId = "YOUR_APP_ID";
		appSecrit = "YOUR_APP_SECRET";
		Productid = "YOUR_PRODUCT_ID";
		
		userloginTask = new userLoginTask();
		userloginTask.execute((Void) null);
	}
	public void userRegisterApi(String userId, String userPassword, String smsCode) {
		this.userId = userId;
		this.userPassword = userPassword;
		
		appId = "YOUR_APP_ID";
		appSecrit = "YOUR_APP_SECRET";
		Productid = "YOUR_PRODUCT_ID";
		smscode = smsCode;
		
		userregisterapiTask = new userRegisterapiTask();
		userregisterapiTask.execute((Void) null);
	}
	/**
	 * The phone number is stored in the userId field, which getSMSCodeforregisterTask copies
	 * together with the region code.
	 */
	public void getSMScodeforRegister(String region, String Phone) {
		this.userId = Phone;
		
		Productid = "YOUR_PRODUCT_ID";
		Region = region;
		
		getsmscodeTask = new getSMSCodeforregisterTask();
		getsmscodeTask.execute((Void) null);
	}
	public void resetUserPasswordApi(String userId, String userPassword, String smsCode) {
		this.userId = userId;
		this.userPassword = userPassword;
		
		appId = "YOUR_APP_ID";
		appSecrit = "YOUR_APP_SECRET";
		Productid = "YOUR_PRODUCT_ID";
		smscode = smsCode;
		
		resetuserapiTask = new resetUserapiTask();
		resetuserapiTask.execute((Void) null);
	}
	/**
	 * Same as getSMScodeforRegister, except that the task asks for a code for a password reset.
	 */
	public void getSMScodeforReset(String region, String Phone) {
		this.userId = Phone;
		
		Productid = "YOUR_PRODUCT_ID";
		Region = region;
		
		getuserresetsmscodeTask = new getSMSCodeforresetTask();
		getuserresetsmscodeTask.execute((Void) null);
	}
	
	
	/**
	 * Uses the userId saved by the last successful login; if none was saved, the request is sent
	 * with a null userId.
	 */
	public void refrashuserShareApi() {
		userId = sharedPrefs.getString("userId", null);
		
		Productid = "YOUR_PRODUCT_ID";
		getusershareapiTask = new getUsershareapiTask();
		getusershareapiTask.execute((Void) null);
	}
	public void refrashuserDeviceApi() {
		userId = sharedPrefs.getString("userId", null);
		
		Productid = "YOUR_PRODUCT_ID";
		getuserdeviceapiTask = new getUserdeviceapiTask();
		getuserdeviceapiTask.execute((Void) null);
	}
	/**
	 * The action and array are copied by the task, and the same array is written to the local
	 * database only after the server accepts it.
	 */
	public void updateuserDeviceApi(String action, JSONArray deviceinfo) {
		userId = sharedPrefs.getString("userId", null);
		
		Productid = "YOUR_PRODUCT_ID";
		deviceaction = action;
		this.deviceinfo = deviceinfo;
		
		updateuserdeviceapiTask = new updateUserdeviceapiTask();
		updateuserdeviceapiTask.execute((Void) null);
	}
	/**
	 * Writes the change to the local database only, with both flags false, whereas a
	 * server-confirmed update passes true, true. A JSONException is printed and not reported to
	 * any listener.
	 */
	public void BondupdateuserDeviceApi(String action, JSONArray deviceinfo) {
		try {
			SqlDataMg.JYYSDKSQL_UpdateDevice(action, deviceinfo, false, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * upLoadAction selects which stored devices are sent: "ALL" or "unUpLoad". Any other value
	 * sends nothing and reports error_code 0 to apilistener.
	 */
	public void UpLoadAllDeviceApi(String upLoadAction, CallbackListener apilistener){
		userId = sharedPrefs.getString("userId", null);
		
		Productid = "YOUR_PRODUCT_ID";
		this.apilistener = apilistener;
		this.upLoadAction = upLoadAction;
		
		uploaduserDeviceApiTask = new upLoaduserDeviceApiTask();
		uploaduserDeviceApiTask.execute((Void) null);
	}
	/**
	 * pushMessage must be a JSON object string: after the server accepts, onPostExecute parses it
	 * again and reads flist, dlist and, for PUSHKEY, stime and etime.
	 */
	public void pushApi(String action, String pushMessage) {
		userId = sharedPrefs.getString("userId", null);
		
		pushAction = action;
		Productid = "YOUR_PRODUCT_ID";
		keyJsonString = pushMessage;
		
		sendkeyapiTask = new sendKeyapiTask();
		sendkeyapiTask.execute((Void) null);
	}
	/**
	 * The stored access token is sent here along with the userId.
	 */
	public void refrashmessageApi() {
		accessToken = sharedPrefs.getString("login_accessToken", null);
		userId = sharedPrefs.getString("userId", null);
		
		Productid = "YOUR_PRODUCT_ID";
		getpushmessageapiTask = new getPushMessageapiTask();
		getpushmessageapiTask.execute((Void) null);
	}
	/**
	 * The list is kept in ContactsList and is read again when the reply is matched, so replacing
	 * it before the reply arrives changes which names are returned.
	 */
	public void matchContactsApi(List<MatchContacts> list) {
		ContactsList = list;
		
		userId = sharedPrefs.getString("userId", null);
		accessToken = sharedPrefs.getString("login_accessToken", null);
		
		Productid = "YOUR_PRODUCT_ID";
		matchcontactsapiTask = new matchContactsapiTask();
		matchcontactsapiTask.execute((Void) null);
	}
	/**
	 * Linear scan returning the first entry whose number equals phoneNumber exactly; returns null
	 * for a null argument or when nothing matches. For example, with entries for "123" and "456",
	 * "456" returns the second entry and "789" returns null.
	 */
	public MatchContacts getContactsNameByPhonenumber(String phoneNumber) {
		if (phoneNumber != null) {
			for (MatchContacts LocaContact : ContactsList) {
				if (LocaContact.getuserNumber().equals(phoneNumber)) {
					return LocaContact;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	/**
	 * Sends the device id list that names which devices move to touserId; the same array updates
	 * the local database once the server accepts it.
	 */
	public void hanoverMgApi(String touserId, JSONArray deviceIdList) {
		userId = sharedPrefs.getString("userId", null);
		
		Productid = "YOUR_PRODUCT_ID";
		this.touserId = touserId;
		deviceinfo = deviceIdList;
		
		handoverMgapiTask = new HandoverMgapiTask();
		handoverMgapiTask.execute((Void) null);
	}
	
	/**
	 * Reports error_code, error_msg and a parameter string, which is "" from
	 * updateUserdeviceapiTask and null from upLoaduserDeviceApiTask.
	 */
	public interface CallbackListener {
		public void onStateChange(int errorcode, String errormsg,
				String parameter);
	}

	//登陆
	private class userLoginTask extends AsyncTask<Void, Void, String> {
		/**
		 * Only userId and userPassword are copied here; appId and appSecrit are read from the
		 * outer fields both when sending and when saving the login.
		 */
		private final String userId = JYYSDKHttpPOST.this.userId, userPassword = JYYSDKHttpPOST.this.userPassword;
		@Override
		protected String doInBackground(Void... params) {
			String result = "";
	        try {
	        	// The last argument is a fixed platform string sent with every login.
	        	result = JYYLSDKPost.ApiuserLoginPost(userId, userPassword, appId, appSecrit, "Android");
	        	LogDG.d(TAG, "sdk login result received");
	        }catch (ParseException e){
	        	e.printStackTrace();
			}catch (IOException e) {
	        	e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
			// A failed request returns "", which makes the JSONObject constructor in onPostExecute
			// throw and report code 20001.
			return result;
	    }
		/**
		 * Every task reports an unparseable or failed reply as code 20001 "wait out time". A
		 * network or parse failure in doInBackground leaves result empty, which does not parse
		 * either, so it reaches this path as well.
		 */
		protected void onPostExecute(final String result) {
			try {
				JSONObject resultString = new JSONObject(result);
				int errocode = resultString.getInt("error_code");
				String error_msg = resultString.getString("error_msg");
		    	if (errocode == 0) {
					//保存用户信息
					if (sharedPrefs != null) {
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putString("userId", userId);
						editor.putString("appid", appId);
						editor.putString("appsecrite", appSecrit);
						// If the reply has error_code 0 but no accessToken, getString throws
						// before commit. In that case nothing is saved and the listener receives
						// userLoginFail 20001.
						editor.putString("login_accessToken", resultString.getString("accessToken"));
						editor.putBoolean("userlogined", true);
						// commit runs before the listener is told of success, so a listener that
						// starts another api call right away finds userId and the token in
						// preferences.
						editor.commit();
						//初始化ShardInstans代理类列表
						JalnoRixSDK.sharedInstance();
						JYYLSDKShareInstants.initoherInstans();
					}
					// instanceof is false only for a null element, so a null listener passed to
					// setJYYUserListenerCallback is skipped here and in every other loop.
					for (JYYUserListener call : usercallbackList) {
						if (call instanceof JYYUserListener) {
		    				call.userLoginSuccess(resultString.getString("accessToken"));
		    			}
		    		}
		    		return;
		    	}else {
		    		for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.userLoginFail(errocode, error_msg);
		    			}
		    		}
		    		return;
		    	}
			} catch (ParseException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.userLoginFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			} catch (JSONException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.userLoginFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			}
	    }
		
		@Override
		protected void onCancelled() {
		}
	}
	//注册
	public class userRegisterapiTask extends AsyncTask<Void, Void, String> {
		/**
		 * The phone, password and SMS code are copied at creation; Productid, appId and appSecrit
		 * are read from the outer fields when the request runs.
		 */
		private final String userId = JYYSDKHttpPOST.this.userId, userPassword = JYYSDKHttpPOST.this.userPassword, smscode = JYYSDKHttpPOST.this.smscode;
		@Override
		protected String doInBackground(Void... params) {
			String result = "";
	        try {
	        	// The register call sends Productid as well as the app credentials, whereas the
	        	// login call sends no Productid.
	        	result = JYYLSDKPost.ApiuserrgisterPost(userId, userPassword, Productid, appId, appSecrit, smscode);
	        	LogDG.d(TAG, "sdk login result :"+result);
	        }catch (ParseException e){
	        	e.printStackTrace();
			}catch (IOException e) {
	        	e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
	    }
		protected void onPostExecute(final String result) {
			try {
				JSONObject resultString = new JSONObject(result);
				int errocode = resultString.getInt("error_code");
				String error_msg = resultString.getString("error_msg");
		    	if (errocode == 0) {
		    		for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.registerUserSuccess();
		    			}
		    		}
		    		return;
		    	}else {
		    		for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.registerUserFail(errocode, error_msg);
		    			}
		    		}
		    		return;
		    	}
			} catch (JSONException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.registerUserFail(20001, "wait out time");
	    			}
	    		}
			} catch (ParseException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.registerUserFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			}
	    }
		@Override
		protected void onCancelled() {
		}
	}
	private class getSMSCodeforregisterTask extends AsyncTask<Void, Void, String> {
			/**
			 * The phone number, which the caller stored in the userId field, and the region code
			 * are copied so that a later SMS request cannot change them.
			 */
			private final String userId = JYYSDKHttpPOST.this.userId, Region = JYYSDKHttpPOST.this.Region;

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
		        try {
		        	result = JYYLSDKPost.ApiregisterUserSMScodePost(userId, Productid, Region);
		        	LogDG.d(TAG, "sdk login result :"+result);
		        }catch (ParseException e){
		        	e.printStackTrace();
				}catch (IOException e) {
		        	e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
		    }
			protected void onPostExecute(final String result) {
				try {
					JSONObject resultString = new JSONObject(result);
					int errocode = resultString.getInt("error_code");
					String error_msg = resultString.getString("error_msg");
			    	if (errocode == 0) {
			    		for (JYYUserListener call : usercallbackList) {
			    			if (call instanceof JYYUserListener) {
			    				call.getregisterMsMCodeSuccess();
			    			}
			    		}
			    		return;
			    	}else {
			    		for (JYYUserListener call : usercallbackList) {
			    			if (call instanceof JYYUserListener) {
			    				call.getregisterMsMCodeFail(errocode, error_msg);
			    			}
			    		}
			    		return;
			    	}
				} catch (JSONException e) {
					for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.getregisterMsMCodeFail(20001, "wait out time");
		    			}
		    		}
				} catch (ParseException e) {
					for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.getregisterMsMCodeFail(20001, "wait out time");
		    			}
		    		}
					e.printStackTrace();
				}
		    }
			@Override
			protected void onCancelled() {
			}
		}
	//重置用户密码
	public class resetUserapiTask extends AsyncTask<Void, Void, String> {
			/**
			 * As in registration, the new password and SMS code are copied; the app credentials
			 * come from the outer fields at run time.
			 */
			private final String userId = JYYSDKHttpPOST.this.userId, userPassword = JYYSDKHttpPOST.this.userPassword, smscode = JYYSDKHttpPOST.this.smscode;
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
		        try {
		        	result = JYYLSDKPost.ApiresetUserPost(userId, userPassword, Productid, appId, appSecrit, smscode);
		        	LogDG.d(TAG, "sdk login result :"+result);
		        }catch (ParseException e){
		        	e.printStackTrace();
				}catch (IOException e) {
		        	e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
		    }
			protected void onPostExecute(final String result) {
				try {
					JSONObject resultString = new JSONObject(result);
					int errocode = resultString.getInt("error_code");
					String error_msg = resultString.getString("error_msg");
			    	if (errocode == 0) {
			    		for (JYYUserListener call : usercallbackList) {
			    			if (call instanceof JYYUserListener) {
			    				call.resetUserSuccess();
			    			}
			    		}
			    		return;
			    	}else {
			    		for (JYYUserListener call : usercallbackList) {
			    			if (call instanceof JYYUserListener) {
			    				call.resetUserFail(errocode, error_msg);
			    			}
			    		}
			    		return;
			    	}
				} catch (JSONException e) {
					for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.resetUserFail(20001, "wait out time");
		    			}
		    		}
				} catch (ParseException e) {
					for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.resetUserFail(20001, "wait out time");
		    			}
		    		}
					e.printStackTrace();
				}
		    }
			@Override
			protected void onCancelled() {
			}
		}
	private class getSMSCodeforresetTask extends AsyncTask<Void, Void, String> {
		/**
		 * Copies the phone number and region for the reset-code request.
		 */
		private final String userId = JYYSDKHttpPOST.this.userId, Region = JYYSDKHttpPOST.this.Region;

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
	        try {
	        	result = JYYLSDKPost.ApiresetUserSMScodePost(userId, Productid, Region);
	        	LogDG.d(TAG, "sdk login result :"+result);
	        }catch (ParseException e){
	        	e.printStackTrace();
			}catch (IOException e) {
	        	e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
	    }
		protected void onPostExecute(final String result) {
			try {
				JSONObject resultString = new JSONObject(result);
				int errocode = resultString.getInt("error_code");
				String error_msg = resultString.getString("error_msg");
		    	if (errocode == 0) {
		    		for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.getresetPasswordMsMCodeSuccess();
		    			}
		    		}
		    		return;
		    	}else {
		    		for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.getresetPasswordMsMCodeFail(errocode, error_msg);
		    			}
		    		}
		    		return;
		    	}
			} catch (JSONException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.getresetPasswordMsMCodeFail(20001, "wait out time");
	    			}
	    		}
			} catch (ParseException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.getresetPasswordMsMCodeFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			}
	    }
		@Override
		protected void onCancelled() {
		}
	}
	/**
	 * 更新用户的设备信息到服务器
	 */
	public class updateUserdeviceapiTask extends AsyncTask<Void, Void, String> {
		/**
		 * userId, action and device array are copied so that the local write after the reply uses
		 * exactly what was sent.
		 */
		private final String userId = JYYSDKHttpPOST.this.userId, deviceaction = JYYSDKHttpPOST.this.deviceaction;
		private final JSONArray deviceinfo = JYYSDKHttpPOST.this.deviceinfo;

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
	        try {
	        	result = JYYLSDKPost.ApiupdateuserdevicePost(userId, Productid, deviceaction, deviceinfo);
	        }catch (ParseException e){
	        	e.printStackTrace();
			}catch (IOException e) {
	        	e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
	    }
		protected void onPostExecute(final String result) {
			try {
				JSONObject resultString = new JSONObject(result);
				int error_code = resultString.getInt("error_code");
				String error_msg = resultString.getString("error_msg");
				// apilistener gets code 0 only when the server accepted the change; on a server
				// error it gets the real code below.
				if (apilistener != null && error_code == 0) {
					apilistener.onStateChange(0, error_msg, "");
				}
		    	if (error_code == 0) {
		    		// The local copy changes only after the server accepts. This call passes true,
		    		// true, whereas BondupdateuserDeviceApi passes false, false for a local-only
		    		// change.
		    		SqlDataMg.JYYSDKSQL_UpdateDevice(deviceaction, deviceinfo, true, true);
		    		for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.UpdateDeivceSuccess();
		    			}
		    		}
		    	} else {
		    		for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.UpdateDeivceFail(error_code, error_msg);
		    			}
		    		}
		    		if (apilistener != null) {
						apilistener.onStateChange(error_code, error_msg, "");
					}
		    		return;
		    	}
			} catch (ParseException e) {
				if (apilistener != null) {
					apilistener.onStateChange(20001, "wait out time", "");
				}
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.UpdateDeivceFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			} catch (JSONException e) {
				if (apilistener != null) {
					apilistener.onStateChange(20001, "wait out time", "");
				}
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.UpdateDeivceFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			}
	    }
		
		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * 上传所有设备到服务器
	 */
	private class upLoaduserDeviceApiTask extends AsyncTask<Void, Void, String> {
			/**
			 * apilistener is copied here, unlike in updateUserdeviceapiTask. userDeviceList is
			 * filled in doInBackground and read again in onPostExecute, so the flags reset there
			 * are those of the devices that were sent.
			 */
			private final String userId = JYYSDKHttpPOST.this.userId, upLoadAction = JYYSDKHttpPOST.this.upLoadAction;
			private final CallbackListener apilistener = JYYSDKHttpPOST.this.apilistener;
			List<JYYLALLDevice> userDeviceList = new ArrayList<JYYLALLDevice>();
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
		        try {
		        	if (upLoadAction.equals("ALL")) {
		        		// The "ALL" and "unUpLoad" branches build the same JSON. They differ only
		        		// in the flag passed to getupLoadDeviceList and in how the upload flags
		        		// are reset afterwards.
		        		userDeviceList = SqlDataMg.getupLoadDeviceList(true);
		        		JSONArray DeviceJsonArray = new JSONArray();
		        		if (userDeviceList.size() > 0) {
		        			for (JYYLALLDevice userDevice : userDeviceList) {
			        			JSONObject  json = new JSONObject();
			        			if (userDevice.getdevicename() != null) {
			        				json.put("name", userDevice.getdevicename());
								} else {
									// A device with no name is sent under a fixed default name, so
									// the "name" key is always present.
									json.put("name", "未知名称");
								}
			        			json.put("id", userDevice.getdeviceId());
			        			json.put("type", userDevice.getdeviceType());
			        			json.put("permission", userDevice.getpermission());
			        			if (userDevice.getnetType() != null) {
									json.put("net", userDevice.getnetType());
								} else {
									// A missing network type is sent as "1".
									json.put("net", "1");
								}
			        			// The period is the start and end times joined by a dash: a start
			        			// of 10 and an end of 20 give "10-20", and null values become the
			        			// text "null".
			        			json.put("piroed", userDevice.getstarttime()+"-"+userDevice.getendtime());
			        			json.put("state", userDevice.getstatus());

			        			DeviceJsonArray.put(json);
			        		}
			        		// Both upload modes send the action "insert" to the same endpoint that
			        		// updateuserDeviceApi uses.
			        		result = JYYLSDKPost.ApiupdateuserdevicePost(userId, Productid, "insert", DeviceJsonArray);
						} else {
							// When there are no devices, no request is made; a local reply with
							// error_code 0 is built so that onPostExecute takes its success path.
							JSONObject json = new JSONObject();
							json.put("error_code", 0);
							json.put("error_msg", "no any device update");
							result = json.toString();
						}
					} else if (upLoadAction.equals("unUpLoad")) {
						userDeviceList = SqlDataMg.getupLoadDeviceList(false);
		        		JSONArray DeviceJsonArray = new JSONArray();
		        		if (userDeviceList.size() > 0) {
		        			for (JYYLALLDevice userDevice : userDeviceList) {
			        			JSONObject  json = new JSONObject();
			        			if (userDevice.getdevicename() != null) {
			        				json.put("name", userDevice.getdevicename());
								} else {
									json.put("name", "未知名称");
								}
			        			json.put("id", userDevice.getdeviceId());
			        			json.put("type", userDevice.getdeviceType());
			        			json.put("permission", userDevice.getpermission());
			        			if (userDevice.getnetType() != null) {
									json.put("net", userDevice.getnetType());
								} else {
									json.put("net", "1");
								}
			        			json.put("piroed", userDevice.getstarttime()+"-"+userDevice.getendtime());
			        			json.put("state", userDevice.getstatus());

			        			DeviceJsonArray.put(json);
			        		}
			        		result = JYYLSDKPost.ApiupdateuserdevicePost(userId, Productid, "insert", DeviceJsonArray);
						} else {
							JSONObject json = new JSONObject();
							json.put("error_code", 0);
							json.put("error_msg", "no any device update");
							result = json.toString();
						}
					} else {
						JSONObject json = new JSONObject();
						json.put("error_code", 0);
						json.put("error_msg", "no any device update");
						result = json.toString();
					}
		        	LogDG.d(TAG, "sdk upLoaduserDevice result :"+result);
		        }catch (ParseException e){
		        	e.printStackTrace();
				}catch (IOException e) {
		        	e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
		    }
			protected void onPostExecute(final String result) {
				try {
					JSONObject resultString = new JSONObject(result);
					int errocode = resultString.getInt("error_code");
					String error_msg = resultString.getString("error_msg");
					//更新本地数据库设备上传标志位
					if (errocode == 0 && upLoadAction.equals("unUpLoad")) {
						for (JYYLALLDevice userDevice : userDeviceList) {
						SqlDataMg.updateUserDeviceUpdateState(false, userDevice.getdeviceId());
						}
					} else if (errocode == 0 && upLoadAction.equals("ALL")) {
						SqlDataMg.updateUserDeviceUpdateState(true, null);
					}
					// apilistener always hears the outcome, with the server's code, 0 from a local
					// reply, or 20001 when the reply could not be parsed.
					apilistener.onStateChange(errocode, error_msg, null);
				} catch (ParseException e) {
					apilistener.onStateChange(20001, "wait out time", null);
					e.printStackTrace();
				} catch (JSONException e) {
					apilistener.onStateChange(20001, "wait out time", null);
					e.printStackTrace();
				}
		    }
			
			@Override
			protected void onCancelled() {
			}
		}
	/**
	 * 从服务器获取用户设备列表信息
	 */
	public class getUserdeviceapiTask extends AsyncTask<Void, Void, String> {
		/**
		 * Only userId is copied; Productid is read at run time.
		 */
		private final String userId = JYYSDKHttpPOST.this.userId;

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
	        try {
	        	result = JYYLSDKPost.ApigetuserdevicePost(userId, Productid);
	        }catch (ParseException e){
	        	e.printStackTrace();
			}catch (IOException e) {
	        	e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
	    }
		protected void onPostExecute(final String result){
			try {
				JSONObject resultString = new JSONObject(result);
				int error_code = resultString.getInt("error_code");
				String error_msg = resultString.getString("error_msg");
				// deviceList is read before error_code is checked, so a reply without that key
				// ends in refrashDeviceListFail 20001 even when the server sent its own error
				// code.
				String msg_content = resultString.getString("deviceList");
		    	if (error_code == 0) {
		    		// An empty deviceList string reports success with a count of 0 and leaves the
		    		// database unchanged.
		    		if (!TextUtils.isEmpty(msg_content)) {
		    			JSONArray backdeviceList = new JSONArray(msg_content);
			    		// The server list is inserted with both flags true, the same flags used
			    		// after a confirmed update, and the listener gets the number of devices
			    		// received.
			    		SqlDataMg.JYYSDKSQL_UpdateDevice("insert", backdeviceList, true, true);
			    		for (JYYUserListener call : usercallbackList) {
			    			if (call instanceof JYYUserListener) {
			    				call.refrashDeviceListSuccess(backdeviceList.length());
			    			}
			    		}
	    			} else {
	    				for (JYYUserListener call : usercallbackList) {
			    			if (call instanceof JYYUserListener) {
			    				call.refrashDeviceListSuccess(0);
			    			}
			    		}
	    			}
		    	} else {
		    		for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.refrashDeviceListFail(error_code, error_msg);
		    			}
		    		}
		    		return;
		    	}
			} catch (ParseException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.refrashDeviceListFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			} catch (JSONException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.refrashDeviceListFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			}
	    }
		@Override
		protected void onCancelled() {
		}
		
	}
	/**
	 * 获取用户分享列表
	 */
	public class getUsershareapiTask extends AsyncTask<Void, Void, String> {
		/**
		 * Only userId is copied for the share-list request.
		 */
		private final String userId = JYYSDKHttpPOST.this.userId;

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
	        try {
	        	result = JYYLSDKPost.ApigetusersharePost(userId, Productid);
	        }catch (ParseException e){
	        	e.printStackTrace();
			}catch (IOException e) {
	        	e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
	    }
		protected void onPostExecute(final String result){
			try {
				JSONObject resultString = new JSONObject(result);
				int error_code = resultString.getInt("error_code");
				String error_msg = resultString.getString("error_msg");
				LogDG.d(TAG, "get share list json:"+resultString);
		    	if (error_code == 0) {
		    		if (resultString.getString("shareList") != null) {
		    			JSONArray shareListJsonArray = new JSONArray(resultString.getString("shareList"));
			    		LogDG.d(TAG, "get share list size:"+shareListJsonArray.length());
			    		// The stored share list becomes this one; an empty array empties it.
			    		if (shareListJsonArray.length() > 0) {
			    			List<JYYLUserShare> shareInstansList = new ArrayList<JYYLUserShare>();
				    		for (int i = 0; i < shareListJsonArray.length(); i++) {
				    			JYYLUserShare shareDevice = new JYYLUserShare();
				    			// Each field is set only when its key is present and not JSON
				    			// null; otherwise the setter is skipped and the JYYLUserShare
				    			// keeps its own default.
				    			if (shareListJsonArray.getJSONObject(i).isNull("deviceId") == false) {
				    				shareDevice.setShareDeviceId(shareListJsonArray.getJSONObject(i).getString("deviceId"));
								}
				    			if (shareListJsonArray.getJSONObject(i).isNull("starttime") == false) {
				    				shareDevice.setShareExpiryStart(shareListJsonArray.getJSONObject(i).getString("starttime"));
								}
				    			if (shareListJsonArray.getJSONObject(i).isNull("endtime") == false) {
				    				shareDevice.setShareExpiryEnd(shareListJsonArray.getJSONObject(i).getString("endtime"));
								}
				    			if (shareListJsonArray.getJSONObject(i).isNull("updatetime") == false) {
				    				shareDevice.setShareUpdateTime(shareListJsonArray.getJSONObject(i).getString("updatetime"));
								}
				    			if (shareListJsonArray.getJSONObject(i).isNull("touserId") == false) {
				    				shareDevice.setTouserId(shareListJsonArray.getJSONObject(i).getString("touserId"));
								}
				    			if (shareListJsonArray.getJSONObject(i).isNull("tousername") == false) {
				    				shareDevice.setTouserName(shareListJsonArray.getJSONObject(i).getString("tousername"));
								}
				    			if (shareListJsonArray.getJSONObject(i).isNull("permission") == false) {
				    				shareDevice.setSharePermission(shareListJsonArray.getJSONObject(i).getString("permission"));
								}
				    			if (shareListJsonArray.getJSONObject(i).isNull("devicename") == false) {
				    				shareDevice.setSharedeviceName(shareListJsonArray.getJSONObject(i).getString("devicename"));
								}
				    			if (shareListJsonArray.getJSONObject(i).isNull("status") == false) {
				    				shareDevice.setShareStatus(shareListJsonArray.getJSONObject(i).getString("status"));
								}
				    			if (shareListJsonArray.getJSONObject(i).isNull("devicetype") == false) {
				    				shareDevice.setshare_deivcetype(shareListJsonArray.getJSONObject(i).getString("devicetype"));
								}
				    			if (shareListJsonArray.getJSONObject(i).isNull("ntype") == false) {
				    				shareDevice.setshare_deivcentype(shareListJsonArray.getJSONObject(i).getString("ntype"));
								}
				    			shareInstansList.add(shareDevice);
				    		}
				    		LogDG.d(TAG, "get share list size"+shareInstansList.size());
				    		// The built list is handed to the database in one call, in server
				    		// order.
				    		SqlDataMg.JYYLSDKSQL_updateUserShare(shareInstansList);
				    		for (JYYUserListener call : usercallbackList) {
				    			if (call instanceof JYYUserListener) {
				    				call.refrashShareSuccess();
				    			}
				    		}
				    		return;
				    	}else {
				    		SqlDataMg.JYYLSDKSQL_updateUserShare(new ArrayList<JYYLUserShare>());
				    		for (JYYUserListener call : usercallbackList) {
				    			if (call instanceof JYYUserListener) {
				    				call.refrashShareSuccess();
				    			}
				    		}
				    		return;
				    	}
					}else {
						for (JYYUserListener call : usercallbackList) {
			    			if (call instanceof JYYUserListener) {
			    				call.refrashShareSuccess();
			    			}
			    		}
			    		return;
					}
				}else {
		    		for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.refrashShareFail(error_code, error_msg);
		    			}
		    		}
		    		return;
		    	}
			}  catch (JSONException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.refrashShareFail(20001, "wait out time");
	    			}
	    		}
			}catch (ParseException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.refrashShareFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			}
	    }
		@Override
		protected void onCancelled() {
		}
		
	}
	
	/**
	 * 通信录匹配
	 */
	public class matchContactsapiTask extends AsyncTask<Void, Void, String> {
		/**
		 * userId and accessToken are copied; ContactsList is not, and doInBackground reads the
		 * outer field when it builds the request.
		 */
		private final String userId = JYYSDKHttpPOST.this.userId, accessToken = JYYSDKHttpPOST.this.accessToken;

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
	        try {
	        	JSONArray ContactsJsonArray = new JSONArray();
				// Only each contact's number is sent, as objects with a single "usernumber" key.
				for (MatchContacts userContacts : ContactsList) {
					JSONObject ContactsObject = new JSONObject();
					ContactsObject.put("usernumber", userContacts.getuserNumber());
					ContactsJsonArray.put(ContactsObject);
				}
	        	result = JYYLSDKPost.ApimatchContacsPost(userId, accessToken, Productid, ContactsJsonArray);
	        	return result;
	        }catch (ParseException e){
	        	e.printStackTrace();
			}catch (IOException e) {
	        	e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
	    }
		protected void onPostExecute(final String result){
			try {
				JSONObject resultString = new JSONObject(result);
				int error_code = resultString.getInt("error_code");
				String error_msg = resultString.getString("error_msg");
		    	if (error_code == 0) {
		    		// Each number the server returns is looked up in the local list, and numbers
		    		// without a local entry are dropped. Sending "111", "222" and "333" and
		    		// getting back "222" and "999" yields a list holding only the "222" entry,
		    		// with a count of 1.
		    		String ContactsJsonString = resultString.getString("contacts");
		    		JSONArray ContactsJSONArray = new JSONArray(ContactsJsonString);
		    		if (ContactsJSONArray.length() > 0) {
		    			MatchContacts contacts = null;
		    			List<MatchContacts> TempContactsList = new ArrayList<MatchContacts>();
		    			for (int i = 0; i < ContactsJSONArray.length(); i++) {
							contacts = getContactsNameByPhonenumber(ContactsJSONArray.getJSONObject(i).getString("usernumber"));
							if (contacts != null) {
								TempContactsList.add(contacts);
							}
						}
		    			
		    			for (JYYUserListener call : usercallbackList) {
			    			if (call instanceof JYYUserListener) {
			    				call.matchContactsSuccess(TempContactsList.size(),TempContactsList);
			    			}
			    		}
		    		} else {
		    			for (JYYUserListener call : usercallbackList) {
			    			if (call instanceof JYYUserListener) {
			    				// An empty match reports a count of 0 with a null list rather than
			    				// an empty one, so listeners must check for null.
			    				call.matchContactsSuccess(0, null);
			    			}
			    		}
		    		}
		    	} else {
		    		for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.matchContactsFail(error_code, error_msg);
		    			}
		    		}
		    		return;
		    	}
			} catch (ParseException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.matchContactsFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			} catch (JSONException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.matchContactsFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			}
	    }
		
		@Override
		protected void onCancelled() {
		}
		
	}

	/**
	 * 分享配置推送消息
	 */
	public class sendKeyapiTask extends AsyncTask<Void, Void, String> {
		/**
		 * The action and message JSON are copied so that the local update after the reply matches
		 * what was sent.
		 */
		private final String userId = JYYSDKHttpPOST.this.userId, pushAction = JYYSDKHttpPOST.this.pushAction, keyJsonString = JYYSDKHttpPOST.this.keyJsonString;

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
	        try {
	        	result = JYYLSDKPost.ApisendkeyPost(userId, pushAction, Productid, keyJsonString);
	        }catch (ParseException e){
	        	e.printStackTrace();
			}catch (IOException e) {
	        	e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
	    }
		protected void onPostExecute(final String result){
			try {
				JSONObject resultString = new JSONObject(result);
				if (resultString != null) {
					System.out.println(resultString.toString());
					int error_code = resultString.getInt("error_code");
					String error_msg = resultString.getString("error_msg");
			    	if (error_code == 0) {
			    		// pushAction decides which local update follows a success; any other
			    		// action only notifies the listener. A key missing from keyJsonString
			    		// throws JSONException, and the listener then gets PushMessageFail 20001
			    		// even though the server accepted.
			    		if (pushAction.equals("PUSHKEY")) {
							JSONObject pushJsonObj = new JSONObject(keyJsonString);
				    		SqlDataMg.JYYLSDKSQL_updateUserShare(pushJsonObj.getString("flist"), pushJsonObj.getString("dlist"), pushJsonObj.getString("stime"), pushJsonObj.getString("etime"));
						} else if (pushAction.equals("PUSHBLACKLIST")) {
							JSONObject pushJsonObj = new JSONObject(keyJsonString);
							// The blacklist and whitelist actions call the same method, passing 1
							// for blacklist and 0 for whitelist.
							SqlDataMg.JYYLSDKSQL_WhiteblackUserShare(pushJsonObj.getString("flist"), pushJsonObj.getString("dlist"), 1);
						} else if (pushAction.equals("PUSHWHITELIST")) {
							JSONObject pushJsonObj = new JSONObject(keyJsonString);
							SqlDataMg.JYYLSDKSQL_WhiteblackUserShare(pushJsonObj.getString("flist"), pushJsonObj.getString("dlist"), 0);
						} else if (pushAction.equals("CLEARSHARELIST")) {
							JSONObject pushJsonObj = new JSONObject(keyJsonString);
				    		SqlDataMg.JYYLSDKSQL_ClearUserShareDevice(pushJsonObj.getString("flist"));
						}
			    		for (JYYUserListener call : usercallbackList) {
			    			if (call instanceof JYYUserListener) {
			    				call.PushMessageSuccess();
			    			}
			    		}
			    		return;
			    	} else {
			    		for (JYYUserListener call : usercallbackList) {
			    			if (call instanceof JYYUserListener) {
			    				call.PushMessageFail(error_code, error_msg);
			    			}
			    		}
			    		return;
			    	}
				}
			} catch (ParseException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.PushMessageFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			} catch (JSONException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.PushMessageFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			}
	    }
		@Override
		protected void onCancelled() {
		}
		
	}
	/**
	 * 获取推送消息列表
	 */
	public class getPushMessageapiTask extends AsyncTask<Void, Void, String> {
		/**
		 * userId and accessToken are copied; this request and the contacts match are the only ones
		 * that send the token.
		 */
		private final String userId = JYYSDKHttpPOST.this.userId, accessToken = JYYSDKHttpPOST.this.accessToken;
		@Override
		protected String doInBackground(Void... params) {
			String result = "";
	        try {
	        	result = JYYLSDKPost.ApigetMessagePost(userId, accessToken, Productid);
	        }catch (ParseException e){
	        	e.printStackTrace();
			}catch (IOException e) {
	        	e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
	    }
		protected void onPostExecute(final String result){
			try {
				JSONObject resultString = new JSONObject(result);
				int error_code = resultString.getInt("error_code");
				String error_msg = resultString.getString("error_msg");
		    	if (error_code == 0) {
		    		String msg_content = resultString.getString("msglist");
		    		// Only the exact text "[]" counts as empty. Any other form is parsed and
		    		// passed to the database, and the listener gets its length.
		    		if (msg_content.equals("[]")) {
		    			for (JYYUserListener call : usercallbackList) {
		    				LogDG.d(TAG, "刷新数据成功了..............");
			    			if (call instanceof JYYUserListener) {
			    				call.refrashMessageSuccess(0);
			    			}
			    		}
					} else {
						JSONArray userMsgList = new JSONArray(msg_content);
						
			    		// Messages are stored before the listener hears the count, so reading them
			    		// back from the database in refrashMessageSuccess sees the new rows.
			    		SqlDataMg.JYYSDK_setSQLMessage(userMsgList);
			    		LogDG.i(TAG, "message:"+ userMsgList.toString());
			    		for (JYYUserListener call : usercallbackList) {
			    			if (call instanceof JYYUserListener) {
			    				call.refrashMessageSuccess(userMsgList.length());
			    			}
			    		}
					}
		    	} else if (error_code == 30003) {
					for (JYYUserListener call : usercallbackList) {
						if (call instanceof JYYUserListener) {
							call.DuplicateLogin();
						}
					}
				} else {
		    		for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.refrashMessageFail(error_code, error_msg);
		    			}
		    		}
		    		return;
		    	}
			} catch (ParseException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.refrashMessageFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			} catch (JSONException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.refrashMessageFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			}
	    }
		
		@Override
		protected void onCancelled() {
		}
	}
	/**
	 * 移交设备管理权限
	 */
	private class HandoverMgapiTask extends AsyncTask<Void, Void, String> {
		/**
		 * userId, the target user and the device id array are copied when the task is created.
		 */
		private final String userId = JYYSDKHttpPOST.this.userId, touserId = JYYSDKHttpPOST.this.touserId;
		private final JSONArray deviceinfo = JYYSDKHttpPOST.this.deviceinfo;
		@Override
		protected String doInBackground(Void... params) {
			String result = "";
	        try {
	        	result = JYYLSDKPost.ApihandoverMgPost(userId, touserId, Productid, deviceinfo);
	        	System.out.println("api移交管理权:"+result);
	        }catch (ParseException e){
	        	e.printStackTrace();
			}catch (IOException e) {
	        	e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
	    }
		protected void onPostExecute(final String result){
			try {
				JSONObject resultString = new JSONObject(result);
				int error_code = resultString.getInt("error_code");
				String error_msg = resultString.getString("error_msg");
		    	if (error_code == 0) {
		    		// The same deviceinfo array sent to the server is applied locally once the
		    		// server accepts.
		    		SqlDataMg.JYYLSDK_hanOverPermission(deviceinfo);
		    		for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.handOverPermissionSuccess();
		    			}
		    		}
		    		return;
		    	} else {
		    		for (JYYUserListener call : usercallbackList) {
		    			if (call instanceof JYYUserListener) {
		    				call.handOverPermissionFail(error_code, error_msg);
		    			}
		    		}
		    		return;
		    	}
			} catch (ParseException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.handOverPermissionFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			} catch (JSONException e) {
				for (JYYUserListener call : usercallbackList) {
	    			if (call instanceof JYYUserListener) {
	    				call.handOverPermissionFail(20001, "wait out time");
	    			}
	    		}
				e.printStackTrace();
			}
	    }
		
		@Override
		protected void onCancelled() {
		}
	}
}
