/*
 * Static helpers with no shared state: hex formatting of byte arrays for BLE frames and logs,
 * packing a phone number into six bytes, a running-service lookup, and a key-validity check that
 * turns a status, a permission and a date range into a numeric code.
 */
package com.jalnorix.sdk;

import android.app.ActivityManager;
import android.content.Context;

import com.jalnorix.sdk.config.LogDG;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/***
 * SDK工具类：十六进制转换、账号编码、服务状态、权限有效期判断
 */
public class JYYLSDKTools {
	private final static String TAG = "JYYLSDKTools";

	/**
	 * 账号（手机号）压缩为6字节BCD码：左补0到12位数字，每字节两位，
	 * 如"13800138000" -> 01 38 00 13 80 00，蓝牙指令帧只有20字节
	 */
	public static byte[] userIdtoBytes(String userId) {
		String digits = "000000000000" + userId;
		// Keeps the last 12 characters. For example, "13800138000" (11 digits) becomes
		// "013800138000"; a number longer than 12 digits loses its leading digits.
		digits = digits.substring(digits.length() - 12);
		byte[] bcd = new byte[6];
		for (int i = 0; i < 6; i++) {
			// Pairs of digits fill the high and low nibble. For example, '1','3' gives (1<<4)|3 =
			// 0x13.
			bcd[i] = (byte) (((digits.charAt(2 * i) - '0') << 4) | ((digits.charAt(2 * i + 1) - '0') & 0x0F));
		}
		return bcd;
	}

	/**
	 * 空格分隔的十六进制，如 "FE 10 0A"，蓝牙指令使用此格式
	 */
	public static String BTbytesToHexString(byte[] src) {
		StringBuilder hex = new StringBuilder();
		for (byte b : src) {
			// A space goes before every byte but the first; an empty array gives "".
			if (hex.length() > 0) hex.append(' ');
			// Masking with 0xFF prints a negative byte as two digits, for example -2 as "FE", not
			// "FFFFFFFE".
			hex.append(String.format("%02X", b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * 连续的十六进制，如 "03E8"
	 */
	public static String bytesToHexString(byte[] src) {
		return BTbytesToHexString(src).replace(" ", "");
	}

	/**
	 * 日志用的十六进制
	 */
	public static String toHexString(byte[] src) {
		return BTbytesToHexString(src);
	}

	/**
	 * 字节数组转字符串，遇到0字节结束
	 */
	public static String byteArrayToStr(byte[] src) {
		int len = 0;
		while (len < src.length && src[len] != 0) len++;
		// This uses the platform default charset; an array with no zero byte is converted whole.
		return new String(src, 0, len);
	}

	public static boolean isServiceExisted(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches the fully qualified class name exactly against every running service the system
		// reports.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : serviceList) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断钥匙是否有效
	 * @return 0-在有效期内 1-没有权限（黑名单、未开始或期限无法识别） 2-已过期 3-永久权限（permission "0"）
	 */
	public static int judgeIsInvalid(String status, String permission, String starttime, String endtime) {
		// Any status other than "0", including null, returns 1 before the permission is looked at.
		if (!"0".equals(status)) {
			return 1;
		}
		if ("0".equals(permission)) {
			return 3;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		// Non-lenient parsing rejects dates such as "2017/13/01" instead of rolling them over, so
		// they fall through to the catch and return 1.
		format.setLenient(false);
		try {
			Date start = format.parse(starttime);
			// 结束日当天仍然有效
			Date end = new Date(format.parse(endtime).getTime() + 24 * 3600 * 1000L);
			Date now = new Date();
			if (now.before(start)) {
				return 1;
			}
			// The end is exclusive. With endtime "2017/11/18", end is 2017/11/19 00:00 local time,
			// so 23:59 on the 18th returns 0 and midnight returns 2.
			return now.before(end) ? 0 : 2;
		} catch (ParseException e) {
			LogDG.e(TAG, "invalid period:" + starttime + "-" + endtime);
			return 1;
		}
	}

	/**
	 * 当前时间，精确到秒，如 "2017-11-18 10:20:30.0"
	 */
	public static String getDate() {
		// Integer division drops the milliseconds. For example, 1510971630123 becomes
		// 1510971630000, so the text always ends in ".0", in the local time zone.
		return new Timestamp(System.currentTimeMillis() / 1000 * 1000).toString();
	}
}
