/*
 * Static methods with no shared state. Each maps its arguments to fixed JSON keys and passes them,
 * with one SDKConstants URL, to the private post helper. Adding a call therefore means one more
 * key list and URL. Nothing is caught here: IOException from the connection and JSONException from
 * building the parameters reach the caller, and no reply is parsed.
 */
package com.jalnorix.sdk;

import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.sdk.config.SDKConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud API calls of JYYSDKHttpPOST. Each one POSTs its values as one JSON object to its URL
 * in SDKConstants and returns the reply body as text. They block, so they are called from
 * AsyncTask.doInBackground. A null value leaves its key out of the request.
 */
public class JYYLSDKPost {
	private static final String TAG = "JYYLSDKPost";
	/* 连接和读取超时 单位毫秒 */
	private static final int TIME_OUT = 10000;

	//登陆
	public static String ApiuserLoginPost(String userId, String userPassword, String appId, String appSecret, String platform) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		params.put("userId", userId);
		// The request keys are the literal strings in these put calls, so renaming a Java
		// parameter leaves the request unchanged; note the key is "password", not "userPassword".
		params.put("password", userPassword);
		params.put("appId", appId);
		params.put("appSecret", appSecret);
		params.put("platform", platform);
		return post(SDKConstants.userLogin_url, params);
	}

	//注册
	public static String ApiuserrgisterPost(String userId, String userPassword, String productId, String appId, String appSecret, String smsCode) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		params.put("userId", userId);
		params.put("password", userPassword);
		params.put("productId", productId);
		params.put("appId", appId);
		params.put("appSecret", appSecret);
		params.put("smsCode", smsCode);
		// The registration request carries the SMS code obtained through
		// ApiregisterUserSMScodePost for the same phone.
		return post(SDKConstants.userRigster_url, params);
	}

	//注册短信验证码
	public static String ApiregisterUserSMScodePost(String phone, String productId, String region) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		params.put("phone", phone);
		params.put("productId", productId);
		params.put("region", region);
		return post(SDKConstants.getsmscode_url, params);
	}

	//重置密码
	public static String ApiresetUserPost(String userId, String userPassword, String productId, String appId, String appSecret, String smsCode) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		params.put("userId", userId);
		params.put("password", userPassword);
		params.put("productId", productId);
		params.put("appId", appId);
		params.put("appSecret", appSecret);
		params.put("smsCode", smsCode);
		// This sends the same six keys as the registration request; only the URL differs.
		return post(SDKConstants.getback_user_url, params);
	}

	//重置密码短信验证码
	public static String ApiresetUserSMScodePost(String phone, String productId, String region) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		params.put("phone", phone);
		params.put("productId", productId);
		params.put("region", region);
		return post(SDKConstants.getfeedsmscode_url, params);
	}

	//更新设备列表 action: "insert" 或 "delet"
	public static String ApiupdateuserdevicePost(String userId, String productId, String action, JSONArray devices) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		params.put("userId", userId);
		params.put("productId", productId);
		// action is sent as given, with no check against the two values named above.
		params.put("action", action);
		// The JSONArray is nested as a real array in the request, not as text.
		params.put("devices", devices);
		return post(SDKConstants.updateudevice_url, params);
	}

	//获取设备列表
	public static String ApigetuserdevicePost(String userId, String productId) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		params.put("userId", userId);
		params.put("productId", productId);
		return post(SDKConstants.getudevice_url, params);
	}

	//获取分享列表
	public static String ApigetusersharePost(String userId, String productId) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		params.put("userId", userId);
		params.put("productId", productId);
		return post(SDKConstants.getushare_url, params);
	}

	//通信录匹配
	public static String ApimatchContacsPost(String userId, String accessToken, String productId, JSONArray contacts) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		params.put("userId", userId);
		params.put("accessToken", accessToken);
		params.put("productId", productId);
		params.put("contacts", contacts);
		return post(SDKConstants.matchContacts_url, params);
	}

	//分享配置推送消息 key: 钥匙内容(JSON文本)
	public static String ApisendkeyPost(String userId, String action, String productId, String keyJson) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		params.put("userId", userId);
		params.put("action", action);
		params.put("productId", productId);
		// keyJson is put as a string, so its JSON arrives quoted and escaped inside the request,
		// unlike the JSONArray fields of the device and contact calls.
		params.put("key", keyJson);
		return post(SDKConstants.pushmsg_url, params);
	}

	//获取推送消息列表
	public static String ApigetMessagePost(String userId, String accessToken, String productId) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		params.put("userId", userId);
		params.put("accessToken", accessToken);
		params.put("productId", productId);
		return post(SDKConstants.getpushmsg_url, params);
	}

	//移交设备管理权限
	public static String ApihandoverMgPost(String userId, String toUserId, String productId, JSONArray devices) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		params.put("userId", userId);
		params.put("toUserId", toUserId);
		params.put("productId", productId);
		params.put("devices", devices);
		return post(SDKConstants.banovermg_url, params);
	}

	/**
	 * POSTs params as UTF-8 JSON and returns the reply body. An HTTP error status throws
	 * IOException from getInputStream.
	 */
	private static String post(String url, JSONObject params) throws IOException {
		// Only the URL is logged, not the body, which can hold passwords and app secrets.
		LogDG.d(TAG, "post " + url);
		// openConnection only prepares the request; nothing is sent until getOutputStream.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			// Both timeouts apply separately, so one call can block for roughly 10 s to connect
			// plus 10 s between reads.
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			// setDoOutput is required before getOutputStream, or the body cannot be written.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			// toString gives compact JSON; the bytes are UTF-8 to match the charset in the
			// Content-Type header.
			out.write(params.toString().getBytes("UTF-8"));
			// Closing the stream finishes the body before the reply is read.
			out.close();
			// getInputStream waits for the server's status and headers.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads in 1024-byte chunks until end of stream. For example, a 2500-byte reply
			// arrives as reads of 1024, 1024 and 452 bytes.
			while ((len = in.read(buffer)) != -1) {
				reply.write(buffer, 0, len);
			}
			in.close();
			// The reply is decoded as UTF-8 whatever charset the server declares.
			return reply.toString("UTF-8");
		} finally {
			// disconnect runs on success and on any exception, so each call releases its
			// connection.
			conn.disconnect();
		}
	}
}
