/*
 * Keeps the SDK's local SQLite copy of four tables, userdevice, message, keyshare and deviceuser,
 * and turns server message batches into rows in them. JYYSDK_setSQLMessage parses each message.
 * Key-type messages become device JSON objects, which pass through JYYSDKSQL_UpdateDevice and then
 * become a user message through JYYSDKSQL_UpdateMessage. When device rows are inserted, changed or
 * removed, the same change is pushed to the SDK singleton's m2m client (net "1") or LiteBlueTooth
 * instance (net "0"), if that instance exists. Apart from the constructor and
 * JYYSDK_setSQLMessage, every method is synchronized on this object. Each one gets a database from
 * the shared helper when called, and closes it when it finishes.
 */
package com.jalnorix.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnorix.bluetooth.JYBLEDevice;
import com.jalnorix.sdk.config.LogDG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK数据库管理层 数据导入、查询、更新
 */

public class JYYLSDKSQLDataMangment {
	/**
	 * Log tag passed to each LogDG call in this class.
	 */
	private static final String TAG = "JYYLSDKSQLDataMangment";
	/**
	 * The one helper that every method asks for a database handle. No handle is kept between
	 * calls.
	 */
	private JYYSDKSqlliteHelper dbhelper = null;
	
	/**
	 * 类构造函数
	 * @param c
	 */
	public JYYLSDKSQLDataMangment(Context c){
		// Only the helper is built here, with a fixed database name. Each method opens its own
		// database through it later.
		dbhelper = new JYYSDKSqlliteHelper(c,"jyylsdksql20171118");
	}
	
	
	/**
	 * 处理SDK消息
	 * @param msgJsosnArray
	 * @throws JSONException
	 */
	public void JYYSDK_setSQLMessage(JSONArray msgJsosnArray) throws JSONException{
		// Walks the batch in order and dispatches on "type". KEY, BLACKKEY and WHITEKEY carry a
		// nested device list that is stored as device rows before a summary message is written.
		// HANDOVER, SYSTEMNOTIFY, SYSTEMBRODCASTER and URLPICTURE store "msg" as it is. This
		// method is not synchronized, so each database call inside takes the lock separately, and
		// a batch is not applied as one unit. A JSONException stops the batch, and messages
		// already processed stay stored.
		JSONObject outerJson;
		String KeyNameFlag = "";
		for (int i = 0; i < msgJsosnArray.length(); i++) {
			// Reset for every message so that device names from one key message are not carried
			// into the next one's text.
			KeyNameFlag = "";
			outerJson = new JSONObject();
			
			outerJson = msgJsosnArray.getJSONObject(i);
			// isNull is true both for a missing key and for a JSON null, so a message without a
			// type or id is skipped instead of throwing.
			if(outerJson.isNull("type") || outerJson.isNull("id")){
				continue;
			}
			String msgType = outerJson.getString("type");
			// getInt throws if "id" cannot be read as a number. That exception ends the whole
			// loop.
			int msgId = outerJson.getInt("id");
			String sender = "";
			String msgTime = "";
			String url = "";
			
			if(!outerJson.isNull("from")){
				sender = outerJson.getString("from");
			}
			if(!outerJson.isNull("time")){
				msgTime = outerJson.getString("time");
			}
			if(!outerJson.isNull("url")){
				url = outerJson.getString("url");
			}	
			
			// For key messages, "msg" holds a JSON text that is parsed again. Inside it, "dlist"
			// is itself a JSON array text, which is parsed a third time on the line that builds
			// backdeviceList.
			if(msgType.equals("KEY")){ //收到电子钥匙信息
				if(!outerJson.isNull("msg")){
					JSONObject keyMsgJson = new JSONObject(outerJson.getString("msg"));
					// Without all of dlist, stime and etime present, the key message is dropped
					// silently, and no device or user message is written.
					if(!keyMsgJson.isNull("dlist") && !keyMsgJson.isNull("stime") && !keyMsgJson.isNull("etime")){
						String deviceList = keyMsgJson.getString("dlist");
						String starttime = keyMsgJson.getString("stime");
						String endtime = keyMsgJson.getString("etime");
						LogDG.i(TAG, "deviceList:"+deviceList);
						LogDG.i(TAG, "starttime:"+starttime);
						LogDG.i(TAG, "endtime:"+endtime);
						JSONArray backdeviceList = new JSONArray(deviceList);
						JSONObject newDeviceJson;
						JSONArray newDeviceJsonArray = new JSONArray();
						for (int y = 0; y < backdeviceList.length(); y++) {
							newDeviceJson = new JSONObject();
							// Each dlist entry must carry dnm, dnb, dnet, type and permission. A
							// missing one throws, and the rest of the batch is lost. The entry is
							// renamed into the name/id/net/type/permission/state/piroed shape that
							// JYYSDKSQL_UpdateDevice reads.
							newDeviceJson.put("name",backdeviceList.getJSONObject(y).getString("dnm"));
							newDeviceJson.put("id",backdeviceList.getJSONObject(y).getString("dnb"));
							newDeviceJson.put("net",backdeviceList.getJSONObject(y).getString("dnet"));
							// State "0" is used for KEY and WHITEKEY entries, and "1" for
							// BLACKKEY. UpdateDevice compares this value with the stored status to
							// decide whether a row changed.
							newDeviceJson.put("state","0");
							// The period is packed as start+"-"+end, and UpdateDevice splits it on
							// "-". For example, "a" and "b" give "a-b", which becomes ["a","b"]. A
							// start of "x-y" with an end of "z" gives ["x","y","z"], so y is read
							// as the end.
							newDeviceJson.put("piroed",starttime+"-"+endtime);
							newDeviceJson.put("type",backdeviceList.getJSONObject(y).getString("type"));
							newDeviceJson.put("permission",backdeviceList.getJSONObject(y).getString("permission"));
							newDeviceJsonArray.put(newDeviceJson);
							// This builds the name list for the message text. Names A and B give
							// "[A],[B]", with no comma after the last one.
							if(y!=backdeviceList.length()-1){
								KeyNameFlag += "["+backdeviceList.getJSONObject(y).getString("dnm")+"]"+",";
							}else{
								KeyNameFlag += "["+backdeviceList.getJSONObject(y).getString("dnm")+"]";
							}
						}
						// An empty dlist writes nothing: no device rows and no user message.
						if(backdeviceList.length()>0){
							// is_rename is false, so names of devices already stored are kept.
							// isuploadCloud is true, so newly inserted rows get pushstate "1" and
							// are not listed by getupLoadDeviceList(false).
							JYYSDKSQL_UpdateDevice("insert", newDeviceJsonArray,false,true);
							JYYLUserMessage UserMessage = new JYYLUserMessage();
							UserMessage.setMsgId(msgId);
							UserMessage.setMsgContent("收到了管理员["+sender+"]分享的"+KeyNameFlag+"电子钥匙(设备)");
							UserMessage.setMsgTime(msgTime);
							UserMessage.setMsgUrl(url);
							UserMessage.setMsgSender("管理员["+sender+"]");
							// Type "0" groups all key messages, and JYYSDK_getSQLMessage and
							// JYYSDKSQL_GetunReadMessage filter on it. The sender is stored with
							// its "管理员[...]" wrapper, not as the raw id.
							UserMessage.setMsgType("0");
							JYYSDKSQL_UpdateMessage(UserMessage);
						}
					}
				}
			}else if(msgType.equals("BLACKKEY")){
				if(!outerJson.isNull("msg")){
					JSONObject blackKeyJson = new JSONObject(outerJson.getString("msg"));
					if(!blackKeyJson.isNull("dlist") && !blackKeyJson.isNull("stime") && !blackKeyJson.isNull("etime")){
						String deviceList = blackKeyJson.getString("dlist");
						String starttime = blackKeyJson.getString("stime");
						String endtime = blackKeyJson.getString("etime");

						LogDG.i(TAG, "deviceList:"+deviceList);
						LogDG.i(TAG, "starttime:"+starttime);
						LogDG.i(TAG, "endtime:"+endtime);
						JSONArray backdeviceList = new JSONArray(deviceList);
						JSONObject newDeviceJson;
						JSONArray newDeviceJsonArray = new JSONArray();
						for (int y = 0; y < backdeviceList.length(); y++) {
							newDeviceJson = new JSONObject();
							newDeviceJson.put("name",backdeviceList.getJSONObject(y).getString("dnm"));
							newDeviceJson.put("id",backdeviceList.getJSONObject(y).getString("dnb"));
							newDeviceJson.put("net",backdeviceList.getJSONObject(y).getString("dnet"));
							// State "1" differs from the "0" sent by KEY and WHITEKEY. An existing
							// row whose other fields match therefore still counts as changed and
							// is rewritten.
							newDeviceJson.put("state","1");
							newDeviceJson.put("piroed",starttime+"-"+endtime);
							newDeviceJson.put("type",backdeviceList.getJSONObject(y).getString("type"));
							newDeviceJson.put("permission",backdeviceList.getJSONObject(y).getString("permission"));
							newDeviceJsonArray.put(newDeviceJson);
							if(y!=backdeviceList.length()-1){
								KeyNameFlag += "["+backdeviceList.getJSONObject(y).getString("dnm")+"]"+",";
							}else{
								KeyNameFlag += "["+backdeviceList.getJSONObject(y).getString("dnm")+"]";
							}
						}
						if(backdeviceList.length()>0){
							// Same insert call as for KEY. Existing rows go through the
							// changed-row path, where status is updated and pushed to the device
							// instances.
							JYYSDKSQL_UpdateDevice("insert", newDeviceJsonArray,false,true);
							JYYLUserMessage UserMessage = new JYYLUserMessage();
							UserMessage.setMsgId(msgId);
							UserMessage.setMsgContent("管理员["+sender+"]禁止了"+KeyNameFlag+"电子钥匙(设备)的使用权限,如有疑问可以联系管理员!");
							UserMessage.setMsgTime(msgTime);
							UserMessage.setMsgUrl(url);
							UserMessage.setMsgSender("管理员["+sender+"]");
							UserMessage.setMsgType("0");
							JYYSDKSQL_UpdateMessage(UserMessage);
						}
					}
				}
			}else if(msgType.equals("WHITEKEY")){
				if(!outerJson.isNull("msg")){
					JSONObject whiteKeyJson = new JSONObject(outerJson.getString("msg"));
					if(!whiteKeyJson.isNull("dlist") && !whiteKeyJson.isNull("stime") && !whiteKeyJson.isNull("etime")){
						String deviceList = whiteKeyJson.getString("dlist");
						String starttime = whiteKeyJson.getString("stime");
						String endtime = whiteKeyJson.getString("etime");

						LogDG.i(TAG, "deviceList:"+deviceList);
						LogDG.i(TAG, "starttime:"+starttime);
						LogDG.i(TAG, "endtime:"+endtime);
						JSONArray backdeviceList = new JSONArray(deviceList);
						JSONObject newDeviceJson;
						JSONArray newDeviceJsonArray = new JSONArray();
						for (int y = 0; y < backdeviceList.length(); y++) {
							newDeviceJson = new JSONObject();
							newDeviceJson.put("name",backdeviceList.getJSONObject(y).getString("dnm"));
							newDeviceJson.put("id",backdeviceList.getJSONObject(y).getString("dnb"));
							newDeviceJson.put("net",backdeviceList.getJSONObject(y).getString("dnet"));
							newDeviceJson.put("state","0");
							newDeviceJson.put("piroed",starttime+"-"+endtime);
							newDeviceJson.put("type",backdeviceList.getJSONObject(y).getString("type"));
							newDeviceJson.put("permission",backdeviceList.getJSONObject(y).getString("permission"));
							newDeviceJsonArray.put(newDeviceJson);
							if(y!=backdeviceList.length()-1){
								KeyNameFlag += "["+backdeviceList.getJSONObject(y).getString("dnm")+"]"+",";
							}else{
								KeyNameFlag += "["+backdeviceList.getJSONObject(y).getString("dnm")+"]";
							}
						}
						if(backdeviceList.length()>0){
							JYYSDKSQL_UpdateDevice("insert", newDeviceJsonArray,false,true);
							JYYLUserMessage UserMessage = new JYYLUserMessage();
							UserMessage.setMsgId(msgId);
							UserMessage.setMsgContent("管理员["+sender+"]恢复了"+KeyNameFlag+"电子钥匙(设备)的使用权限!");
							UserMessage.setMsgTime(msgTime);
							UserMessage.setMsgUrl(url);
							UserMessage.setMsgSender("管理员["+sender+"]");
							UserMessage.setMsgType("0");
							JYYSDKSQL_UpdateMessage(UserMessage);
						}
					}
				}
			}else if(msgType.equals("HANDOVER")){ //管理转移消息
				if(!outerJson.isNull("msg")){
					JYYLUserMessage UserMessage = new JYYLUserMessage();
					UserMessage.setMsgId(msgId);
					UserMessage.setMsgContent(outerJson.getString("msg"));
					UserMessage.setMsgTime(msgTime);
					UserMessage.setMsgUrl(url);
					UserMessage.setMsgSender(sender);
					UserMessage.setMsgType("1");
					JYYSDKSQL_UpdateMessage(UserMessage);
				}
			}else if(msgType.equals("SYSTEMNOTIFY")){ //系统通知消息
				if(!outerJson.isNull("msg")){
					JYYLUserMessage UserMessage = new JYYLUserMessage();
					UserMessage.setMsgId(msgId);
					UserMessage.setMsgContent(outerJson.getString("msg"));
					UserMessage.setMsgTime(msgTime);
					UserMessage.setMsgUrl(url);
					UserMessage.setMsgSender(sender);
					UserMessage.setMsgType("1");
					JYYSDKSQL_UpdateMessage(UserMessage);
				}
			}else if(msgType.equals("SYSTEMBRODCASTER")){	//系统广播消息
				if(!outerJson.isNull("msg")){
					JYYLUserMessage UserMessage = new JYYLUserMessage();
					UserMessage.setMsgId(msgId);
					UserMessage.setMsgContent(outerJson.getString("msg"));
					UserMessage.setMsgTime(msgTime);
					UserMessage.setMsgUrl(url);
					UserMessage.setMsgSender(sender);
					UserMessage.setMsgType("2");
					JYYSDKSQL_UpdateMessage(UserMessage);
				}
			}else if(msgType.equals("URLPICTURE")){ //用户自定义Url消息
				if(!outerJson.isNull("msg")){
					JYYLUserMessage UserMessage = new JYYLUserMessage();
					UserMessage.setMsgId(msgId);
					UserMessage.setMsgContent(outerJson.getString("msg"));
					UserMessage.setMsgTime(msgTime);
					UserMessage.setMsgUrl(url);
					UserMessage.setMsgSender(sender);
					UserMessage.setMsgType("3");
					JYYSDKSQL_UpdateMessage(UserMessage);
				}
			}
		}
	}		
	
	/**
	 * 获取数据库中设备信息
	 * @return
	 */
	public synchronized List<JYYLALLDevice> JYYSDK_getSQLDevice(){
		// Reads every userdevice row, in the order the query returns them, and copies each one
		// into a JYYLALLDevice. An empty table gives an empty list, never null.
		SQLiteDatabase db_user = dbhelper.getReadableDatabase();
		// Passing null for the columns, selection, grouping and order selects all columns of all
		// rows without sorting.
		Cursor cursor = db_user.query("userdevice", null, null, null,null,null,null);
		List<JYYLALLDevice> allDeviceList = new ArrayList<JYYLALLDevice>();
		if(cursor.getCount()>0){
			while(cursor.moveToNext()){
				JYYLALLDevice AllDevice = new JYYLALLDevice();
				String devicename = cursor.getString(cursor.getColumnIndex("devicename"));
				String devicetype = cursor.getString(cursor.getColumnIndex("devicetype"));
				String devicenetType = cursor.getString(cursor.getColumnIndex("devicenettype"));
				String deviceId = cursor.getString(cursor.getColumnIndex("deviceid"));
				String status = cursor.getString(cursor.getColumnIndex("status"));
				String starttime = cursor.getString(cursor.getColumnIndex("starttime"));
				String endtime = cursor.getString(cursor.getColumnIndex("endtime"));
				String permission = cursor.getString(cursor.getColumnIndex("permission"));
				AllDevice.setdeviceId(deviceId);
				AllDevice.setpermission(permission);
				AllDevice.setdevicename(devicename);
				AllDevice.setnetType(devicenetType);
				AllDevice.setstatus(status);
				AllDevice.setstarttime(starttime);
				AllDevice.setdeviceType(devicetype);
				AllDevice.setendtime(endtime);
				allDeviceList.add(AllDevice);
			}
		}
		// The cursor is closed before the database, and the returned objects hold plain strings
		// that do not depend on either.
		cursor.close();
		db_user.close();
		return allDeviceList;
	}	

	/** 
	 * 操作数据库，更新设备
	 * action insert delet
	 * @param action
	 * @param deviceList
	 * @param is_rename
	 * @param isuploadCloud
	 * @throws JSONException
	 */
	public synchronized void JYYSDKSQL_UpdateDevice(String action, JSONArray deviceList,boolean is_rename,boolean isuploadCloud) throws JSONException{	
		// Handles each entry of deviceList by its "id". With "insert", a missing row is inserted.
		// A stored row whose period, status and permission all match is left alone, except for an
		// optional rename. Otherwise the row is rewritten. With "delet", the device is removed
		// from userdevice, keyshare and deviceuser. In every case that changes or removes a
		// device, the m2m client or LiteBlueTooth instance gets the same change. Any other action
		// stops at the first entry that passes the id check.
		SQLiteDatabase db_user = dbhelper.getReadableDatabase();
		ContentValues value ;
		Cursor cursor ;
		LogDG.d(TAG, "deviceList size"+deviceList.length());
		// The length is read once. Entries are read again with getJSONObject(i) wherever a field
		// is needed, and never copied.
		final int deviceListSize = deviceList.length();
		for (int i = 0; i < deviceListSize; i++) {
			/*如果没有deviceid 无法操作*/
			if(deviceList.getJSONObject(i).getString("id")==null || deviceList.getJSONObject(i).getString("id").equals(" ")){
				continue;
			}
			// The split gives the start and end. "a-b" becomes ["a","b"], while "a" and "a-" both
			// become ["a"], because split drops trailing empty strings. With length 1, the "错误"
			// placeholder is used wherever an end is needed below.
			String [] piroed = deviceList.getJSONObject(i).getString("piroed").split("-");
			
			// This is the eight-argument query: table, columns, selection, args, groupBy "id",
			// having, orderBy and limit. Only the first returned row is read, so a duplicate
			// deviceid row beyond it is ignored.
			cursor = db_user.query("userdevice", new String [] {"devicename","starttime", "endtime","status","permission"}, "deviceid=?", new String[]{deviceList.getJSONObject(i).getString("id")}, "id", null, null, null);
			int count = cursor.getCount();
			if(count>0){
				// Moves to the first matching row. count>0 guarantees that it exists.
				cursor.moveToNext();
				if(action.equals("insert")){
					String dbstime = cursor.getString(cursor.getColumnIndex("starttime"));
					LogDG.d(TAG, dbstime);
					String dbetime = cursor.getString(cursor.getColumnIndex("endtime"));
					LogDG.d(TAG, dbetime);
					String dbname = cursor.getString(cursor.getColumnIndex("devicename"));
					LogDG.d(TAG, dbname);
					String status = cursor.getString(cursor.getColumnIndex("status"));
					LogDG.d(TAG, status);
					String permission = cursor.getString(cursor.getColumnIndex("permission"));
					LogDG.d(TAG, "permission"+permission);
					
					// Unchanged test. Example: stored values "a", "b", "0", "1" against piroed
					// "a-b", state "0" and permission "1" match, so only a rename can happen. The
					// length check comes after piroed[0], which is safe because split always
					// returns at least one element.
					if(dbstime.equals(piroed[0]) && piroed.length>1 && dbetime.equals(piroed[1]) 
							&&status.equals(deviceList.getJSONObject(i).getString("state"))
							&&permission.equals(deviceList.getJSONObject(i).getString("permission"))
							){
						cursor.close();
						// A rename only happens if the caller sets is_rename. JYYSDK_setSQLMessage
						// passes false, so server key messages never rename a stored device here.
						if(!deviceList.getJSONObject(i).getString("name").equals(dbname) && is_rename){
							value = new ContentValues();
							value.put("devicename", deviceList.getJSONObject(i).getString("name"));
							// The name is written to both userdevice and every keyshare row of the
							// device, so share lists show the new name too.
							db_user.update("userdevice", value, "deviceid=?", new String[]{deviceList.getJSONObject(i).getString("id")});
							value = new ContentValues();
							value.put("devicename", deviceList.getJSONObject(i).getString("name"));
							db_user.update("keyshare", value, "deviceid=?", new String[]{deviceList.getJSONObject(i).getString("id")});
							// A net value other than "1" or "0" changes only the database, and no
							// device instance is told.
							if(deviceList.getJSONObject(i).getString("net").equals("1")){
								JYWifiDevice WifiDevice = new JYWifiDevice();
								WifiDevice.setDeviceId(deviceList.getJSONObject(i).getString("id"));
								WifiDevice.setDevicename(deviceList.getJSONObject(i).getString("name"));
								if(piroed.length>1){
									WifiDevice.setStarttime(piroed[0]);
									WifiDevice.setEndtime(piroed[1]);
								}else{
									// The "错误" text stands in for the period when the split gave
									// no end part.
									WifiDevice.setStarttime("错误");
									WifiDevice.setEndtime("错误");
								}
								// The pushed object is marked as not on the LAN, because it comes
								// from stored data, not from discovery.
								WifiDevice.setLan(false);
								WifiDevice.setUserpermisson(deviceList.getJSONObject(i).getString("permission"));
								WifiDevice.setStatus(deviceList.getJSONObject(i).getString("state"));
								WifiDevice.setDeviceType(deviceList.getJSONObject(i).getString("type"));
								// The m2m client is null-checked, so updates made before it exists
								// reach only the database.
								if(JalnoRixSDK.sharedInstance().getm2mclientInstants() != null){
									JalnoRixSDK.sharedInstance().getm2mclientInstants().updateUserWifiDevice(WifiDevice);
									LogDG.d(TAG, "updateUserWifiDevice"+WifiDevice.getDeviceId());
								}
							}else if(deviceList.getJSONObject(i).getString("net").equals("0")){
								JYBLEDevice BLEDevice = new JYBLEDevice();
								BLEDevice.setdeviceId(deviceList.getJSONObject(i).getString("id"));
								BLEDevice.setdevicename(deviceList.getJSONObject(i).getString("name"));
								if(piroed.length>1){
									BLEDevice.setstarttime(piroed[0]);
									BLEDevice.setendtime(piroed[1]);
								}else{
									BLEDevice.setstarttime("错误");
									BLEDevice.setendtime("错误");
								}
								// The pushed BLE object starts with rssi 0 and offline, so live
								// radio state must come from the Bluetooth side.
								BLEDevice.setRssi(0);
								BLEDevice.setonLine(false);
								BLEDevice.setuserpermisson(deviceList.getJSONObject(i).getString("permission"));
								BLEDevice.setstatus(deviceList.getJSONObject(i).getString("state"));
								BLEDevice.setdeviceType(deviceList.getJSONObject(i).getString("type"));
								if(JalnoRixSDK.sharedInstance().getLiteBlueToothInstants() != null){
									JalnoRixSDK.sharedInstance().getLiteBlueToothInstants().updateUserBLEDevice(BLEDevice);
								}
								LogDG.d(TAG, "updateUserBLEDevice"+BLEDevice.getdeviceId());
							}
						}
					}else{
						// Changed row. The new values are collected into value and written in one
						// update on userdevice.
						cursor.close();
						value = new ContentValues();
						// When is_rename is set and the name differs, userdevice and the keyshare
						// rows take the new name, as in the branch above.
						if(!deviceList.getJSONObject(i).getString("name").equals(dbname) && is_rename){
							value.put("devicename", deviceList.getJSONObject(i).getString("name"));
							
							ContentValues shareValue = new ContentValues();
							shareValue.put("devicename", deviceList.getJSONObject(i).getString("name"));
							db_user.update("keyshare", shareValue, "deviceid=?", new String[]{deviceList.getJSONObject(i).getString("id")});
						}
						if(deviceList.getJSONObject(i).getString("permission")!=null){
							// Permission "0" overrides the incoming period and state. The row
							// stores "0000/00/00" for both times and status "0". Any other
							// permission stores the split period and the given state.
							if(deviceList.getJSONObject(i).getString("permission").equals("0")){
								value.put("starttime", "0000/00/00");
								value.put("endtime", "0000/00/00");
								value.put("status","0");
							}else{
								if(piroed.length>1){
									value.put("starttime", piroed[0]);
									value.put("endtime", piroed[1]);
								}else{
									value.put("starttime", "错误");
									value.put("endtime", "错误");
								}
								value.put("status", deviceList.getJSONObject(i).getString("state"));
							}
						}else{
							if(piroed.length>1){
								value.put("starttime", piroed[0]);
								value.put("endtime", piroed[1]);
							}else{
								value.put("starttime", "错误");
								value.put("endtime", "错误");
							}
							value.put("status", deviceList.getJSONObject(i).getString("state"));
						}
						// Permission is always overwritten. devicetype, devicenettype and
						// pushstate keep their stored values on this path.
						value.put("permission",deviceList.getJSONObject(i).getString("permission"));
						db_user.update("userdevice", value, "deviceid=?", new String[]{deviceList.getJSONObject(i).getString("id")});						
						// The pushed object carries the incoming period and state, even when
						// permission "0" stored "0000/00/00" and status "0" above.
						if(deviceList.getJSONObject(i).getString("net").equals("1")){
							JYWifiDevice WifiDevice = new JYWifiDevice();
							WifiDevice.setDeviceId(deviceList.getJSONObject(i).getString("id"));
							WifiDevice.setDevicename(deviceList.getJSONObject(i).getString("name"));
							if(piroed.length>1){
								WifiDevice.setStarttime(piroed[0]);
								WifiDevice.setEndtime(piroed[1]);
							}else{
								WifiDevice.setStarttime("错误");
								WifiDevice.setEndtime("错误");
							}
							WifiDevice.setLan(false);
							WifiDevice.setUserpermisson(deviceList.getJSONObject(i).getString("permission"));
							WifiDevice.setStatus(deviceList.getJSONObject(i).getString("state"));
							WifiDevice.setDeviceType(deviceList.getJSONObject(i).getString("type"));
							if(JalnoRixSDK.sharedInstance().getm2mclientInstants() != null){
								JalnoRixSDK.sharedInstance().getm2mclientInstants().updateUserWifiDevice(WifiDevice);
								LogDG.d(TAG, "updateUserWifiDevice"+WifiDevice.getDeviceId());
							}
						}else if(deviceList.getJSONObject(i).getString("net").equals("0")){
							JYBLEDevice BLEDevice = new JYBLEDevice();
							BLEDevice.setdeviceId(deviceList.getJSONObject(i).getString("id"));
							BLEDevice.setdevicename(deviceList.getJSONObject(i).getString("name"));
							if(piroed.length>1){
								BLEDevice.setstarttime(piroed[0]);
								BLEDevice.setendtime(piroed[1]);
							}else{
								BLEDevice.setstarttime("错误");
								BLEDevice.setendtime("错误");
							}
							BLEDevice.setRssi(0);
							BLEDevice.setonLine(false);
							BLEDevice.setuserpermisson(deviceList.getJSONObject(i).getString("permission"));
							BLEDevice.setstatus(deviceList.getJSONObject(i).getString("state"));
							BLEDevice.setdeviceType(deviceList.getJSONObject(i).getString("type"));
							if(JalnoRixSDK.sharedInstance().getLiteBlueToothInstants() != null){
								JalnoRixSDK.sharedInstance().getLiteBlueToothInstants().updateUserBLEDevice(BLEDevice);
								LogDG.d(TAG, "update User ble Device"+BLEDevice.getdeviceId());
							}
						}						
					}					
				}else if(action.equals("delet")){
					// All three tables lose their rows for this device id, including its shares
					// and device users.
					db_user.delete("userdevice", "deviceid=?", new String[]{deviceList.getJSONObject(i).getString("id")});
					db_user.delete("keyshare", "deviceid=?", new String[]{deviceList.getJSONObject(i).getString("id")});
					db_user.delete("deviceuser", "deviceid=?", new String[]{deviceList.getJSONObject(i).getString("id")});
					
					// Removal is pushed by net type after the database rows are gone.
					if(deviceList.getJSONObject(i).getString("net").equals("1")){
						if(JalnoRixSDK.sharedInstance().getm2mclientInstants() != null){
							JalnoRixSDK.sharedInstance().getm2mclientInstants().removeWifiDevice(deviceList.getJSONObject(i).getString("id"));
						}
					}else if(deviceList.getJSONObject(i).getString("net").equals("0")){
						if(JalnoRixSDK.sharedInstance().getLiteBlueToothInstants() != null){
							JalnoRixSDK.sharedInstance().getLiteBlueToothInstants().removeBLEDevice(deviceList.getJSONObject(i).getString("id"));
						}
					}
				}else{
					// unknown action: stop processing the list
					cursor.close();
					// break only leaves the for loop, so the database is still closed after it.
					break;
				}
			}else{
				// No stored row for this id.
				if(action.equals("insert")){
					value = new ContentValues();
					value.put("devicename",deviceList.getJSONObject(i).getString("name"));
					value.put("deviceid", deviceList.getJSONObject(i).getString("id"));
					value.put("devicetype",deviceList.getJSONObject(i).getString("type"));
					value.put("permission", deviceList.getJSONObject(i).getString("permission"));
					// pushstate "0" marks a row not yet synced. getupLoadDeviceList(false) lists
					// such rows until updateUserDeviceUpdateState sets them to "1".
					if(isuploadCloud){
						value.put("pushstate", "1");
					}else{
						value.put("pushstate", "0");
					}
					value.put("status",deviceList.getJSONObject(i).getString("state"));
					// A missing or null "net" is stored as devicenettype "1".
					if(!deviceList.getJSONObject(i).isNull("net")){
						value.put("devicenettype", deviceList.getJSONObject(i).getString("net"));
					}else{
						value.put("devicenettype", "1");
					}
					// "错误" is stored when the start text is a single character or empty, or when
					// the period has no end part.
					if(piroed[0].length()>1 && piroed.length>1){
						value.put("starttime", piroed[0]);
						value.put("endtime", piroed[1]);
					}else{
						value.put("starttime","错误");
						value.put("endtime", "错误");
					}
					// The row is inserted before the device instance is told, so a failing push
					// still leaves it stored.
					db_user.insert("userdevice", null, value);	
					if(deviceList.getJSONObject(i).getString("net").equals("1")){
						JYWifiDevice WifiDevice = new JYWifiDevice();
						WifiDevice.setDeviceId(deviceList.getJSONObject(i).getString("id"));
						WifiDevice.setDevicename(deviceList.getJSONObject(i).getString("name"));
						if(piroed.length>1){
							WifiDevice.setStarttime(piroed[0]);
							WifiDevice.setEndtime(piroed[1]);
						}else{
							WifiDevice.setStarttime("错误");
							WifiDevice.setEndtime("错误");
						}
						WifiDevice.setLan(false);
						WifiDevice.setUserpermisson(deviceList.getJSONObject(i).getString("permission"));
						WifiDevice.setStatus(deviceList.getJSONObject(i).getString("state"));
						WifiDevice.setDeviceType(deviceList.getJSONObject(i).getString("type"));
						if(JalnoRixSDK.sharedInstance().getm2mclientInstants() != null){
							JalnoRixSDK.sharedInstance().getm2mclientInstants().updateUserWifiDevice(WifiDevice);
							LogDG.d(TAG, "updateUserWifiDevice"+WifiDevice.getDeviceId());
						}
					}else if(deviceList.getJSONObject(i).getString("net").equals("0")){
						JYBLEDevice BLEDevice = new JYBLEDevice();
						BLEDevice.setdeviceId(deviceList.getJSONObject(i).getString("id"));
						BLEDevice.setdevicename(deviceList.getJSONObject(i).getString("name"));
						if(piroed.length>1){
							BLEDevice.setstarttime(piroed[0]);
							BLEDevice.setendtime(piroed[1]);
						}else{
							BLEDevice.setstarttime("错误");
							BLEDevice.setendtime("错误");
						}
						BLEDevice.setRssi(0);
						BLEDevice.setonLine(false);
						BLEDevice.setuserpermisson(deviceList.getJSONObject(i).getString("permission"));
						BLEDevice.setstatus(deviceList.getJSONObject(i).getString("state"));
						BLEDevice.setdeviceType(deviceList.getJSONObject(i).getString("type"));
						if(JalnoRixSDK.sharedInstance().getLiteBlueToothInstants() != null){
							JalnoRixSDK.sharedInstance().getLiteBlueToothInstants().updateUserBLEDevice(BLEDevice);
						}
					}
					
				}else if(action.equals("delet")){
					if(deviceList.getJSONObject(i).getString("net").equals("1")){
						if(JalnoRixSDK.sharedInstance().getm2mclientInstants() != null){
							JalnoRixSDK.sharedInstance().getm2mclientInstants().removeWifiDevice(deviceList.getJSONObject(i).getString("id"));
							LogDG.d(TAG, "removeWifiDevice"+deviceList.getJSONObject(i).getString("id"));
						}
					}else if(deviceList.getJSONObject(i).getString("net").equals("0")){
						if(JalnoRixSDK.sharedInstance().getLiteBlueToothInstants() != null){
							JalnoRixSDK.sharedInstance().getLiteBlueToothInstants().removeBLEDevice(deviceList.getJSONObject(i).getString("id"));
						}
						LogDG.d(TAG, "removeBLEDevice"+deviceList.getJSONObject(i).getString("id"));
					}
				}else{
					// unknown action: stop processing the list
					cursor.close();
					break;
				}
			}
			// Closes the per-entry cursor. A new one is opened for the next entry.
			cursor.close();
		}
		// The database handle is opened and closed on every call, so the calls are synchronized:
		// one on a worker thread would otherwise close it under another on the main thread.
		// Callers should not keep a reference to it.
		db_user.close();
	}	

	/**
	 * 获取表格中数据库中信息
	 * @param msgType
	 *            查询事件类型 0电子钥匙消息 ，1 管理转移消息，2系统广播消息
	 * @return
	 */
	public synchronized List<JYYLUserMessage> JYYSDK_getSQLMessage(String msgType) {
		// Returns all messages whose type column equals msgType, such as "0" for key messages or
		// "3" for URL messages. With no matches it returns an empty list.
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		List<JYYLUserMessage> msgList = new ArrayList<JYYLUserMessage>();
		// Grouped by id with no order clause, so the list follows the order the query returns.
		Cursor cur = db.query("message", new String[] { "msgid", "messages", "uri", "time", "status", "type", "sender" },
				"type=?", new String[] { msgType }, "id", null, null, null);
		int y = cur.getCount();
		LogDG.d(TAG, "message count:" + y);
		if (y > 0) {
			while (cur.moveToNext()) {
				String msgid = cur.getString(cur.getColumnIndex("msgid"));
				String messages = cur.getString(cur.getColumnIndex("messages"));
				String type = cur.getString(cur.getColumnIndex("type"));
				String uri = cur.getString(cur.getColumnIndex("uri"));
				String time = cur.getString(cur.getColumnIndex("time"));
				String status = cur.getString(cur.getColumnIndex("status"));
				String sender = cur.getString(cur.getColumnIndex("sender"));
				LogDG.d(TAG, "message：" + msgid + type + time + status);
				JYYLUserMessage userMsg = new JYYLUserMessage();
				userMsg.setMsgContent(messages);
				// msgid is stored as String.valueOf(int) by JYYSDKSQL_UpdateMessage, so parsing it
				// back to an int succeeds for rows written there.
				userMsg.setMsgId(Integer.parseInt(msgid));
				userMsg.setMsgType(type);
				userMsg.setMsgUrl(uri);
				userMsg.setMsgTime(time);
				userMsg.setMsgstatus(status);
				userMsg.setMsgSender(sender);
				msgList.add(userMsg);
			}
		}
		cur.close();
		db.close();
		return msgList;
	}	
	
	/**
	 * 更新数据库操作信息
	 * @param UserMessage 存储消息结构体变量
	 */
	public synchronized void JYYSDKSQL_UpdateMessage(JYYLUserMessage UserMessage){
		// Inserts a message once, with status "0" (unread). A message id of 0 or below is ignored.
		// An id that is already stored is also ignored, which keeps its read status and avoids
		// duplicates when the server sends it again.
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		ContentValues value;
		Cursor cur;
		
		if(UserMessage.getMsgId()>0){
			cur = db.query("message", new String[]{"msgid"}, "msgid=?", new String[]{String.valueOf(UserMessage.getMsgId())}, "id", null, null, null);
			int y = cur.getCount();
			cur.close();
			if(y>0){
				// The database is closed on this early return as well.
				db.close();
				return;
			}
			
			value = new ContentValues();
			value.put("msgid", String.valueOf(UserMessage.getMsgId()));
			value.put("sender", UserMessage.getMsgSender());
			value.put("messages", UserMessage.getMsgContent());
			value.put("uri",UserMessage.getMsgUrl() );
			value.put("type", UserMessage.getMsgType());
			value.put("time",UserMessage.getMsgTime());
			// Status "0" is what JYYSDKSQL_GetunReadMessage counts as unread.
			// JYYSDKSQL_FlagMessage sets "1".
			value.put("status", "0");
			db.insert("message", null, value);
		}
		db.close();
	}	

	/**
	 * 根据消息id标记已读或者删除
	 * @param MessageidList : 删除界面出现多选框的时候 
	 * @param flag : 标记已读1，删除2
	 */
	public synchronized void JYYSDKSQL_FlagMessage(List<String> MessageidList,int flag){
		// For each non-null id that exists, flag 1 sets status "1" and flag 2 deletes the row.
		// Other flags and unknown ids change nothing. An empty list only opens and closes the
		// database.
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		ContentValues value;
		Cursor cur;
		for (int i = 0; i < MessageidList.size(); i++) {
			if(MessageidList.get(i)!=null){
				cur = db.query("message", new String[]{"msgid"}, "msgid=?", new String[]{MessageidList.get(i)}, "id", null, null, null);
				int y = cur.getCount();
				if(y>0){
					cur.moveToNext();
					cur.close();
					if(flag==1){
						value = new ContentValues(); 
						value.put("status",String.valueOf(flag));
						// The status is written as String.valueOf(flag), which here is always "1".
						db.update("message",value, "msgid=?",new String[]{MessageidList.get(i)});
						
					}else if(flag==2){
						db.delete("message", "msgid=?", new String[]{MessageidList.get(i)});
					}
				}else{
					cur.close();
				}
			}
		}
		db.close();
	}	


	/**
	 * 在删除界面 ，全部删除按钮，或者标记所有已读取按钮 使用
	 * @param type  0电子钥匙消息 ，1 管理转移消息，2系统广播消息
	 * @param flag 标记已读1，删除2
	 */
	public synchronized void JYYSDKSQL_FlagMessage(String type,int flag){
		// Applies to every message of the given type at once. Flag 1 marks them all read, and flag
		// 2 deletes them. Any other flag changes nothing. No existence check is needed, because an
		// update or delete with no matches does nothing.
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		ContentValues value;
		if(flag==1){
			value = new ContentValues();
			value.put("status",String.valueOf(1));
			db.update("message",value, "type=?",new String[]{type});
		}else if(flag==2){
			db.delete("message", "type=?", new String[]{type});
		}
		db.close();
	}	

	/**
	 * 查询未读数量
	 * @param type 0电子钥匙消息 ，1 管理转移消息，2系统广播消息 ,3：用户url消息，ALL_MESSAGE ：总计数量
	 * @return
	 */
	public synchronized int JYYSDKSQL_GetunReadMessage(String type){
		// Counts unread (status "0") rows. "ALL_MESSAGE" counts across all types, and any other
		// value is matched against the type column. The count is taken from the cursor row count.
		int y=0;
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor cur;
		if(type.equals("ALL_MESSAGE")){
			cur = db.query("message", new String[]{"msgid"}, "status=?", new String[]{"0"}, "id", null, null, null);
			y = cur.getCount();
			cur.close();
		}else{
			cur = db.query("message", new String[]{"msgid"}, "type=? and status=?", new String[]{type,"0"}, "id", null, null, null);
			y = cur.getCount();		
			cur.close();
		}
		db.close();
		return y;
	}

	/**
	 * 记录白名单用户信息
	 * whiteorblack 1白名单 2黑名单
	 * @param userListJsonString
	 * @param deviceListJsonString
	 * @param whiteorblack
	 * @return
	 */
	public synchronized boolean JYYLSDKSQL_WhiteblackUserShare(String userListJsonString,String  deviceListJsonString,int  whiteorblack){
		// A null or exactly "[]" argument returns true without touching the database. Otherwise
		// status and updatetime are set on the keyshare row of every user-by-device pair. For
		// example, 2 users and 3 devices give 6 updates. Pairs without a row are not created. A
		// JSON error returns false, and earlier updates stay applied.
		if(userListJsonString!=null && deviceListJsonString!=null && !userListJsonString.equals("[]") && !deviceListJsonString.equals("[]")){
			SQLiteDatabase db = dbhelper.getReadableDatabase();
			try {
				JSONArray	userLisJsonArray = new JSONArray(userListJsonString);	
				JSONArray deviceLisJsonArray = new JSONArray(deviceListJsonString);
				for (int i = 0; i < userLisJsonArray.length(); i++) {
					for (int x = 0; x < deviceLisJsonArray.length(); x++) {
						ContentValues value = new ContentValues();
						// replace removes every ".0" in the text returned by JYYLSDKTools.getDate,
						// not only a trailing one.
						value.put("updatetime",JYYLSDKTools.getDate().replace(".0", "") );
						value.put("status",String.valueOf(whiteorblack));
						db.update("keyshare", value, "userid=? and deviceid=?", new String[]{userLisJsonArray.getJSONObject(i).getString("unb"),deviceLisJsonArray.getJSONObject(x).getString("dnb")});
					}
				}
				db.close();
			} catch (JSONException e) {
				db.close();
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Key share 清除分享用户信息
	 * @param userListJsonString 
	 * @return
	 */
	public synchronized boolean JYYLSDKSQL_ClearUserShareDevice(String userListJsonString){
		// Deletes every keyshare row of each listed user, keyed by "unb". A null or "[]" argument
		// does nothing and returns true.
		if(userListJsonString!=null && !userListJsonString.equals("[]")){
			SQLiteDatabase db = dbhelper.getReadableDatabase();
			try {
				JSONArray userLisJsonArray = new JSONArray(userListJsonString);
				for (int i = 0; i < userLisJsonArray.length(); i++) {
					db.delete("keyshare", "userid=?", new String[]{userLisJsonArray.getJSONObject(i).getString("unb")});
				}
				db.close();
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Key share 更新分享用户信息
	 * @param userListJsonString ：分享给的用户列表，多个用户拼接成JSONArray
	 * @param deviceListJsonString：被分享者的设备列表，多个用户拼接成JSONArray
	 * @param startTime ：分享开始时间
	 * @param endTime：分享结束时间
	 * @return
	 */
	public synchronized boolean JYYLSDKSQL_updateUserShare(String userListJsonString,String  deviceListJsonString,String startTime,String endTime){
		// Upserts a keyshare row for every user-by-device pair, with permission "1" and the given
		// period. An existing row keeps its status. A new row gets status "0". A null argument or
		// a "[]" list skips the work and still returns true. A JSON error returns false after the
		// pairs already handled.
		if(userListJsonString!=null && deviceListJsonString!=null && startTime!=null  && endTime!=null && !userListJsonString.equals("[]") && !deviceListJsonString.equals("[]")){
			SQLiteDatabase db = dbhelper.getReadableDatabase();
			try {
				JSONArray	userLisJsonArray = new JSONArray(userListJsonString);	
				JSONArray deviceLisJsonArray = new JSONArray(deviceListJsonString);
				for (int i = 0; i < userLisJsonArray.length(); i++) {
					for (int x = 0; x < deviceLisJsonArray.length(); x++) {
						//读取旧的错误行，或者存在行。
						Cursor cur = db.query("keyshare", new String[]{"username","permission","devicename","starttime","endtime","updatetime","status"},
								"userid=? and deviceid=?", new String[]{userLisJsonArray.getJSONObject(i).getString("unb"),deviceLisJsonArray.getJSONObject(x).getString("dnb")}, "id", null, null, null);
						int y = cur.getCount();
						// The row exists, so its name, device details, period and updatetime are
						// refreshed. The userid and deviceid match the where clause and are not
						// written again.
						if(y>0){
							cur.close();
							ContentValues value = new ContentValues();
							value.put("username",userLisJsonArray.getJSONObject(i).getString("unm"));
							value.put("permission","1" );
							value.put("devicename",deviceLisJsonArray.getJSONObject(x).getString("dnm") );
							value.put("starttime",startTime);
							value.put("endtime",endTime );
							value.put("devicetype",deviceLisJsonArray.getJSONObject(x).getString("type") );
							value.put("ntype",deviceLisJsonArray.getJSONObject(x).getString("dnet"));
							value.put("updatetime",JYYLSDKTools.getDate().replace(".0", "") );
							db.update("keyshare", value, "userid=? and deviceid=?", new String[]{userLisJsonArray.getJSONObject(i).getString("unb"),deviceLisJsonArray.getJSONObject(x).getString("dnb")});
						}else{
							cur.close();
							// A new row sets the key columns userid and deviceid, which the update
							// branch leaves out.
							ContentValues value = new ContentValues();
							value.put("username",userLisJsonArray.getJSONObject(i).getString("unm"));
							value.put("userid", userLisJsonArray.getJSONObject(i).getString("unb"));
							value.put("deviceid", deviceLisJsonArray.getJSONObject(x).getString("dnb"));
							value.put("permission","1" );
							value.put("devicename",deviceLisJsonArray.getJSONObject(x).getString("dnm") );
							value.put("starttime",startTime);
							value.put("endtime",endTime );
							value.put("devicetype",deviceLisJsonArray.getJSONObject(x).getString("type") );
							value.put("ntype",deviceLisJsonArray.getJSONObject(x).getString("dnet"));
							value.put("updatetime",JYYLSDKTools.getDate().replace(".0", "") );
							value.put("status", "0");
							db.insert("keyshare", null, value);
							cur.close();
						}
					}
				}
				db.close();
			} catch (JSONException e) {
				db.close();
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}		
	/**
	 * Stores the cloud's whole share list in place of the stored one (an empty list empties it):
	 * every stored share is dropped, then the same insert-or-update as above, driven by
	 * JYYLUserShare objects. An update here also overwrites status, but it leaves name, type and
	 * ntype unchanged.
	 */
	public synchronized boolean JYYLSDKSQL_updateUserShare(List<JYYLUserShare> shareInstansList){
		if(shareInstansList!=null){
			SQLiteDatabase db = dbhelper.getReadableDatabase();
			// A null where clause deletes every keyshare row. The table is therefore empty when
			// the loop starts, and the update branch only runs for a list that repeats a userid
			// and deviceid pair. In that case the later item overwrites the period, status and
			// permission "1".
			db.delete("keyshare", null, null);
			for (JYYLUserShare shareItem : shareInstansList  ) {
				//读取旧的错误行，或者存在行。
				Cursor cur = db.query("keyshare", new String[]{"username","permission","devicename","starttime","endtime","updatetime","status"},
						"userid=? and deviceid=?", new String[]{shareItem.getTouserId(),shareItem.getShareDeviceId()}, "id", null, null, null);
				int y = cur.getCount();
				// Repeated pair: the row inserted for the earlier item is updated in place.
				if(y>0){
					cur.close();
					ContentValues value = new ContentValues();
					value.put("permission","1" );
					value.put("starttime",shareItem.getShareExpiryStart());
					value.put("endtime",shareItem.getShareExpiryEnd() );
					value.put("updatetime",JYYLSDKTools.getDate().replace(".0", "") );
					value.put("status",shareItem.getShareStatus() );
					db.update("keyshare", value, "userid=? and deviceid=?", new String[]{shareItem.getTouserId(),shareItem.getShareDeviceId()});
				}else{
					cur.close();
					LogDG.d(TAG, "keyshare："+shareItem.getShareStatus()+shareItem.getTouserName());
					ContentValues value = new ContentValues();
					value.put("username",shareItem.getTouserName());
					value.put("userid", shareItem.getTouserId());
					value.put("deviceid", shareItem.getShareDeviceId());
					value.put("permission",shareItem.getSharePermission() );
					value.put("devicename",shareItem.getSharedeviceName() );
					value.put("starttime",shareItem.getShareExpiryStart());
					value.put("endtime",shareItem.getShareExpiryEnd() );
					value.put("devicetype",shareItem.getshare_deivcetype() );
					value.put("ntype",shareItem.getshare_deivcentype());
					value.put("updatetime",JYYLSDKTools.getDate().replace(".0", "") );
					value.put("status", shareItem.getShareStatus());
					db.insert("keyshare", null, value);
					cur.close();
				}
			}
			db.close();
		}	
		return true;
	}		

	
	/**
	 * 查询用户电子钥匙分享列表 ：
	 * @param userId ： 接收方的用户id
	 * @return
	 */
	public synchronized List<JYYLUserShare> JYYSDK_getUserShareList(String userId){
		// Lists the keyshare rows whose userid matches. Each item's user id is set from the
		// argument, not read from the row. No match gives an empty list.
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		List<JYYLUserShare> shareList = new ArrayList<JYYLUserShare>();
		Cursor cur = db.query("keyshare", new String[]{"username","permission","devicename","starttime","endtime","updatetime","status","deviceid","ntype","devicetype"}, "userid=?", new String[]{userId}, "id", null, null, null);
		int y = cur.getCount();
		LogDG.d(TAG, "keyshare count:"+y);
		if(y>0){
			while(cur.moveToNext()){
				String username = cur.getString(cur.getColumnIndex("username"));
				String permission = cur.getString(cur.getColumnIndex("permission"));
				String devicename = cur.getString(cur.getColumnIndex("devicename"));
				String starttime = cur.getString(cur.getColumnIndex("starttime"));
				String endtime = cur.getString(cur.getColumnIndex("endtime"));
				String updatetime = cur.getString(cur.getColumnIndex("updatetime"));
				String status = cur.getString(cur.getColumnIndex("status"));
				String deviceid = cur.getString(cur.getColumnIndex("deviceid"));
				String ntype = cur.getString(cur.getColumnIndex("ntype"));
				String devicetype = cur.getString(cur.getColumnIndex("devicetype"));
				LogDG.d(TAG, "keyshare："+deviceid+username+devicename+status+";"+permission+";"+starttime+";"+endtime);
				JYYLUserShare userShareItem = new JYYLUserShare();
				userShareItem.setShareDeviceId(deviceid);
				userShareItem.setSharedeviceName(devicename);
				userShareItem.setShareExpiryStart(starttime);
				userShareItem.setShareExpiryEnd(endtime);
				userShareItem.setSharePermission(permission);
				userShareItem.setTouserName(username);
				userShareItem.setShareUpdateTime(updatetime);
				userShareItem.setTouserId(userId);
				userShareItem.setShareStatus(status);
				userShareItem.setshare_deivcentype(ntype);
				userShareItem.setshare_deivcetype(devicetype);
				shareList.add(userShareItem); 	
			}
		}
		cur.close();
		db.close();
		return  shareList ;
	}		
	/**
	 * key share
	 * 获取分享过的用户目录，不包含分享详情
	 * @return
	 */
	public synchronized  ArrayList<HashMap<String,String>> JYYSDK_getUserShareCatalog(){
		// Builds one name and id map per distinct userid, in the order the rows are read. A user's
		// first row sets the name. For example, rows (7,"A"), (7,"A2") and (9,"B") give [{name A,
		// id 7}, {name B, id 9}]. The share list is only used to spot repeats, by a linear scan
		// per row.
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		List<JYYLUserShare> allshareList = new ArrayList<JYYLUserShare>();
		ArrayList<HashMap<String,String>> ShareCatalog = new ArrayList<HashMap<String,String>>();
		Cursor cur = db.query("keyshare", new String[]{"username","userid"}, null, null, "id", null, null, null);
		int y = cur.getCount();
		LogDG.d(TAG, "keyshare count:"+y);
		if(y>0){
			while(cur.moveToNext()){
				boolean is_exist = false;
				String username = cur.getString(cur.getColumnIndex("username"));
				String userId = cur.getString(cur.getColumnIndex("userid"));
				for (JYYLUserShare shareItem : allshareList) {
					if(shareItem.getTouserId().equals(userId)){
						is_exist = true;
						break;
					}
				}
				if(!is_exist){
					JYYLUserShare userShareItem = new JYYLUserShare();
					userShareItem.setTouserName(username);
					userShareItem.setTouserId(userId);
					allshareList.add(userShareItem); 	
					HashMap<String,String> userShareMap = new HashMap<String, String>();
					userShareMap.put("name", username);
					userShareMap.put("id", userId);
					ShareCatalog.add(userShareMap);
				}
			}
		}
		cur.close();
		db.close();
		return ShareCatalog ;
	}	

	
	/**
	 * 管理员转让权限信息 根据 设备信息，清空 相关用户，设备的状态
	 * @param deviceIdList
	 * @throws JSONException
	 */
	public synchronized void JYYLSDK_hanOverPermission(JSONArray deviceIdList) throws JSONException{
		// For every entry, this removes the device's rows from userdevice, keyshare and
		// deviceuser, then removes it from the m2m client or LiteBlueTooth instance by net type.
		// Each entry needs "id" and "net", or a JSONException ends the loop with earlier entries
		// already removed. A null array does nothing.
		if(deviceIdList!=null){
			SQLiteDatabase db = dbhelper.getReadableDatabase();
			for (int i = 0; i < deviceIdList.length(); i++) {
				db.delete("userdevice", "deviceid=?", new String[]{deviceIdList.getJSONObject(i).getString("id")});
				db.delete("keyshare", "deviceid=?", new String[]{deviceIdList.getJSONObject(i).getString("id")});
				db.delete("deviceuser", "deviceid=?", new String[]{deviceIdList.getJSONObject(i).getString("id")});
				if(deviceIdList.getJSONObject(i).getString("net").equals("1")){
					if(JalnoRixSDK.sharedInstance().getm2mclientInstants() != null){
						JalnoRixSDK.sharedInstance().getm2mclientInstants().removeWifiDevice(deviceIdList.getJSONObject(i).getString("id"));
						LogDG.d(TAG, "removeWifiDevice"+deviceIdList.getJSONObject(i).getString("id"));
					}
				}else if(deviceIdList.getJSONObject(i).getString("net").equals("0")){
					if(JalnoRixSDK.sharedInstance().getLiteBlueToothInstants() != null){
						JalnoRixSDK.sharedInstance().getLiteBlueToothInstants().removeBLEDevice(deviceIdList.getJSONObject(i).getString("id"));
					}
					LogDG.d(TAG, "removeBLEDevice"+deviceIdList.getJSONObject(i).getString("id"));
				}
			}
			db.close();
		}
	}	
	
	/**
	 * 
	 * @param Action : 1 update 2,delet	, 3 delet all
	 * @param deviceUser
	 */
	public synchronized void JYYLSDK_ACCESSAppliction_UpdateDeviceUser(int Action,JYYLDeviceUser deviceUser){
		// Action 1 inserts a device user, or renames an existing one matched by deviceid and
		// dv_userid. Type and number are not updated. Action 2 deletes that one user, and action 3
		// deletes all users of the device. An action of 0 or less, or a null user, skips
		// everything. Values above 3 only open and close the database.
		if(Action >0 &&deviceUser != null){
			Cursor cur ;
			ContentValues value ;
			SQLiteDatabase db = dbhelper.getReadableDatabase();
			if(Action == 1){
				cur = db.query("deviceuser", new String[]{"deviceid","dv_username","dv_userid","dv_usertype","dv_usernumber"},
						"deviceid=? and dv_userid=?", new String[]{deviceUser.getdeviceId(),deviceUser.getdv_userid()}, "id", null, null, null);
				int y = cur.getCount();
				if(y>0){
					cur.moveToNext();
					String dv_username = cur.getString(cur.getColumnIndex("dv_username"));
					String deviceId = cur.getString(cur.getColumnIndex("deviceid"));
					String dv_userid = cur.getString(cur.getColumnIndex("dv_userid"));
					cur.close();
					// Only a changed name is written. A matching name leaves the row untouched.
					if(!deviceUser.getdv_username().equals(dv_username)){
						LogDG.d(TAG,"rename user name...................."+";"+deviceUser.getdv_username()+";"+deviceId+dv_userid);
						value = new ContentValues();
						value.put("dv_username",deviceUser.getdv_username());
						db.update("deviceuser", value, "dv_userid=? and deviceid=?", new String[]{dv_userid,deviceId});
					}
				}else{
					cur.close();
					value = new ContentValues();
					value.put("deviceid", deviceUser.getdeviceId());
					value.put("dv_username",deviceUser.getdv_username());
					value.put("dv_userid",deviceUser.getdv_userid());
					value.put("dv_usertype",deviceUser.getdv_usertype());
					value.put("dv_usernumber",deviceUser.getdv_usernumber());
					db.insert("deviceuser", null, value);		
				}
			}else if(Action == 2){
				db.delete("deviceuser", "dv_userid=? and deviceid=?", new String[] {deviceUser.getdv_userid(),deviceUser.getdeviceId()});
			}else if(Action == 3){//清空设备中所有用户
				db.delete("deviceuser", "deviceid=?", new String[] {deviceUser.getdeviceId()});
			}
			db.close();
		}
	}
	

	/**
	 * 获取同步设备信息到云端数据
	 * @param isAll true 全部 false 未同步
	 * @return
	 */
	public synchronized List<JYYLALLDevice> getupLoadDeviceList(boolean isAll){
		// With isAll, this returns every userdevice row. Otherwise it returns only rows with
		// pushstate "0", the ones inserted without a cloud upload. Both paths map the same columns
		// into JYYLALLDevice. No rows gives an empty list.
		List<JYYLALLDevice> userAllDeviceList = new ArrayList<JYYLALLDevice>();
		Cursor cur ;
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		if(isAll){
			cur = db.query("userdevice",null,null,null, null, null, null, null);

			JYYLALLDevice allDevice;
			if(cur.getCount()>0){
				while(cur.moveToNext()){
					allDevice = new JYYLALLDevice();
					allDevice.setdeviceId(cur.getString(cur.getColumnIndex("deviceid")));
					allDevice.setdevicename(cur.getString(cur.getColumnIndex("devicename")));
					allDevice.setdeviceType(cur.getString(cur.getColumnIndex("devicetype")));
					allDevice.setnetType(cur.getString(cur.getColumnIndex("devicenettype")));
					allDevice.setpermission(cur.getString(cur.getColumnIndex("permission")));
					allDevice.setstarttime(cur.getString(cur.getColumnIndex("starttime")));
					allDevice.setendtime(cur.getString(cur.getColumnIndex("endtime")));
					allDevice.setstatus(cur.getString(cur.getColumnIndex("status")));
					userAllDeviceList.add(allDevice);
				}
			}
			cur.close();
		}else{
			cur = db.query("userdevice",new String[]{"deviceid","devicename","permission","devicenettype","devicetype","starttime","endtime","status"}, "pushstate=?", new String[]{"0"}, "id", null, null, null);
			JYYLALLDevice allDevice;
			if(cur.getCount()>0){
				while(cur.moveToNext()){
					allDevice = new JYYLALLDevice();
					allDevice.setdeviceId(cur.getString(cur.getColumnIndex("deviceid")));
					allDevice.setdevicename(cur.getString(cur.getColumnIndex("devicename")));
					allDevice.setdeviceType(cur.getString(cur.getColumnIndex("devicetype")));
					allDevice.setnetType(cur.getString(cur.getColumnIndex("devicenettype")));
					allDevice.setpermission(cur.getString(cur.getColumnIndex("permission")));
					allDevice.setstarttime(cur.getString(cur.getColumnIndex("starttime")));
					allDevice.setendtime(cur.getString(cur.getColumnIndex("endtime")));
					allDevice.setstatus(cur.getString(cur.getColumnIndex("status")));
					userAllDeviceList.add(allDevice);
				}
			}
			cur.close();
		}
		
		db.close();
		return userAllDeviceList;
	}
	
	/**
	 * 更新设备同步状态
	 * @param isAll
	 * @param DeviceId
	 */
	public synchronized void updateUserDeviceUpdateState(boolean isAll,String DeviceId){
		// Marks rows as synced by setting pushstate "1". isAll updates every row still at "0".
		// Otherwise only the given device is updated, and a null id changes nothing. This is
		// normally called after the rows from getupLoadDeviceList have been sent.
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		ContentValues value;
		if(isAll == true){
			value = new ContentValues();
			value.put("pushstate","1");
			db.update("userdevice", value, "pushstate=?", new String[] {"0"});
		}else{
			if(DeviceId!=null){
				value = new ContentValues();
				value.put("pushstate","1");
				db.update("userdevice", value, "deviceid=?", new String[] {DeviceId});
			}
		}
		db.close();
	}
	/**
	 * @param deviceId  查询设备ID
	 * @param userType 要查询的用户类型(1管理,2授权,3被禁,4-任意)
	 * @return
	 */
	public synchronized List<JYYLDeviceUser> JYYLSDK_ACCESSAppliction_GetDeviceUser(String deviceId,String userType) {
		// A null deviceId returns null, not an empty list. Otherwise it returns the deviceuser
		// rows of that device, which may be empty. userType "4" drops the type filter, and any
		// other value must equal dv_usertype.
		List<JYYLDeviceUser> list = null;
		if(deviceId!=null){
			Cursor cur;
			if (!userType.equals("4")) {
				list =  new ArrayList<JYYLDeviceUser>();
				SQLiteDatabase db = dbhelper.getReadableDatabase();
				cur = db.query("deviceuser", new String[]{"deviceid","dv_username","dv_userid","dv_usertype","dv_usernumber"},
						"deviceid=? and dv_usertype=?", new String[]{deviceId,userType}, "id", null, null, null);
				int y = cur.getCount();
				if(y>0){
					while (cur.moveToNext()) {
						JYYLDeviceUser DeviceUser = new JYYLDeviceUser();
						String dv_username = cur.getString(cur.getColumnIndex("dv_username"));
						String dv_userid = cur.getString(cur.getColumnIndex("dv_userid"));
						String dv_usertype = cur.getString(cur.getColumnIndex("dv_usertype"));
						String dv_usernumber = cur.getString(cur.getColumnIndex("dv_usernumber"));
						DeviceUser.setdeviceId(deviceId);
						// The nested device user field is always left null on returned objects.
						DeviceUser.setdeviceuser(null);
						DeviceUser.setdv_userid(dv_userid);
						DeviceUser.setdv_username(dv_username);
						DeviceUser.setdv_usernumber(dv_usernumber);
						DeviceUser.setdv_usertype(dv_usertype);						
						list.add(DeviceUser);
					}
					cur.close();
				}
				db.close();
			} else {
				list =  new ArrayList<JYYLDeviceUser>();
				SQLiteDatabase db = dbhelper.getReadableDatabase();
				cur = db.query("deviceuser", new String[]{"deviceid","dv_username","dv_userid","dv_usertype","dv_usernumber"},
						"deviceid=?", new String[]{deviceId}, "id", null, null, null);
				int y = cur.getCount();
				if (y > 0) {
					while (cur.moveToNext()) {
						JYYLDeviceUser DeviceUser = new JYYLDeviceUser();
						String dv_username = cur.getString(cur
								.getColumnIndex("dv_username"));
						String dv_userid = cur.getString(cur
								.getColumnIndex("dv_userid"));
						String dv_usertype = cur.getString(cur
								.getColumnIndex("dv_usertype"));
						String dv_usernumber = cur.getString(cur
								.getColumnIndex("dv_usernumber"));
						DeviceUser.setdeviceId(deviceId);
						DeviceUser.setdeviceuser(null);
						DeviceUser.setdv_userid(dv_userid);
						DeviceUser.setdv_username(dv_username);
						DeviceUser.setdv_usernumber(dv_usernumber);
						DeviceUser.setdv_usertype(dv_usertype);
						list.add(DeviceUser);
					}
					cur.close();
				}
				db.close();
			}
		}
		return list;
	}	

}
