/*
 * Shared constants for the SDK: preference keys, a database name, network, message and access type
 * codes, command codes, broadcast actions, app credential fields and cloud API endpoints. Callers
 * compare against these values, so string codes must be matched with equals and int codes by
 * value. Changing any value breaks agreement with whatever already stores or sends the old one.
 */
package com.jalnorix.sdk.config;

public class SDKConstants {
	//sdk share perfs
	public static final String JYYLSDKUSERID="userId"; 
		/**
		 * Keys into the shared-preferences file named by JYYLSDKSHAREPERFS; renaming a key loses
		 * the values already saved under the old name.
		 */
		public static final String JYYLSDKUSERLOGINED="userlogined";
	public static final String JYYLSDKAPPID="appid";
	public static final String JYYLSDKSECRITE="appsecrite";
	public static final String JYYLSDKACCESSTOKEN="login_accessToken";
	public static final String JYYLSDKWIFIDEVICE="jyylsdkcommeshareperfswifidevicetemp";
	public static final String JYYLSDKBLEDEVICE="jyylsdkcommeshareperfsbledevicetemp";
	public static final String JYYLSDKSHAREPERFS="jyylsdkcommeshareperfs256432";
	public static final String JYYLSDKINDUCTION="Induction";
	public static final String JYYLSDKBLEDISTANCE="distancevlaue";
//sqllite db
	public static final String SQLLITE_NAME="jyylsdksql20171118";
	/**
	 * Value 8 is also used by DELETUSERBYUSERID below, so one switch cannot hold both as case
	 * labels.
	 */
	public static final int GET_DEVICE_CONFIG = 8;
	//net type
	public static final String WIFI_NET = "1";
	//wifi device 
	public static final String WiFiDeviceMG = "wifideviceMangment";
	//ble net
	public static final String BLE_NET = "0";
	//ble device 
	public static final String BLEDeviceRecode = "BLEDeviceRecode";
	public static final String DerictUrl = "DerictUrl";
	//access bluetooth control mess
	public enum AccessControllerApplictionConstants{
		/**
		 * Enum ordinals differ from the int codes of the same names: GET_DEVICE_CONFIG has ordinal
		 * 6 here but int value 8, so ordinal() cannot replace the int code.
		 */
		ADDUSERCARD,DELETUSERCARD,ADDUSERPASSWORD,DELETUSERPASSWORD,DELETUSERBYUSERNUMBER,EXIT_ANY_MODE,GET_DEVICE_CONFIG,SET_DEVICE_CONFIG_DELAY,SET_DEVICE_CONFIG_MG,SET_DEVICE_CONFIG_CLEAR,TRANSMIT_COPY_DATA,COPY_DATA
	}
	//alarm cmd explian message access type
	public static final String MG_MESSAGE="0";        //重要信息别名
	/**
	 * Message-type aliases are the strings "0" to "3" and must be compared with equals, not ==.
	 */
	public static final String MG_NOCTION="1";        //通知信息别名
	public static final String MG_BRODCASTER_SYSTEM="2";//系统广播别名    
	public static final String MG_BRODCASTER_URL_PICTURE="3";//图文广播信息别名
	/**
	 * Int command codes; the config and copy commands continue with 9 to 13 further down.
	 */
	public static final int EXIT_LOGIN=0;
	public static final int DELET_BYUSERID=2;//通过usernumber删除用户命令
	public static final int DELETUSERBYUSERID=8;//通过userid删除用户命令
	public static final int ADD_CARD=1;//添加卡片命令
	public static final int DELET_CARD=3;//删除卡片命令
	public static final int ADD_PASSWORD=5;//添加密码命令
	public static final int DELET_PASSWORD=6;//删除密码命令
	public static final int EXIT_ANY_MODE=7;//退出所有模式且不关闭防动臂命令
	//USER UI BACK FRESH BROCASTER
	public static final String BACK_FRESHMSG_BROADCAST_FILTER = "android.intent.action.jalnorix.smartlock.backfreshmsg";
	/**
	 * Custom broadcast actions; senders and receivers must use exactly the same string.
	 */
	public static final String PUSHRETURN_BROADCAST_FILTER = "android.intent.action.jalnorix.smartlock.pushreturn";
	public static final String ALL_MESSAGE = "ALL_MESSAGE";
	
	//config delay time
	public static final int SET_DEVICE_CONFIG_DELAY = 9;
	public static final int SET_DEVICE_CONFIG_MG = 10;
	public static final int SET_DEVICE_CONFIG_CLEAR = 11;
	public static final int TRANSMIT_COPY_DATA = 12;
	public static final int COPY_DATA = 13;
	//api token
	public static final String APPID = "YOUR_APP_ID";
	/**
	 * As compile-time constants, these strings are inlined into every class that reads them, so a
	 * change only takes effect once those classes are rebuilt.
	 */
	public static final String APPSECRITE = "YOUR_APP_SECRET";
	public static final String productId = "YOUR_PRODUCT_ID";
	
	/**
	 * Connection notifications: network lost, cloud lost, cloud connected, and FORCOFFLINE.
	 */
	public enum NOTIFY_CONSTANTS{
		
		NETWORKDISCONNECT,CLOUDDISCONNECT,CLOUDCONNECTED,FORCOFFLINE
	}
	//api
	public static final String  userapiRegister_url = "https://www.lockcloud.example:8080/jyapi/apiauth.do?action=userRegisterapi";
	public static final String  apiRegisterToken_url = "https://www.lockcloud.example:8080/jyapi/apiauth.do?action=apiRegister";
	public static final String  getsmscode_url = "https://www.lockcloud.example:8080/jyapi/user.do?action=ApigetRegisterMsmcode";
	public static final String  userRigster_url = "https://www.lockcloud.example:8080/jyapi/user.do?action=ApiregisterUser";
	public static final String  userLogin_url = "https://www.lockcloud.example:8080/jyapi/user.do?action=ApiuserLogin";
	public static final String  getudevice_url = "https://www.lockcloud.example:8080/jyapi/user.do?action=ApigetDeiveList";
	public static final String  getushare_url = "https://www.lockcloud.example:8080/jyapi/user.do?action=ApigetShareList";
	public static final String  getpushmsg_url = "https://www.lockcloud.example:8080/jyapi/push.do?action=ApigetMessage";
	public static final String  modifyuserpass_url = "https://www.lockcloud.example:8080/jyapi/user.do?action=modifyuserPassword";
	public static final String  getback_user_url = "https://www.lockcloud.example:8080/jyapi/user.do?action=ApiresetAccount";
	public static final String  getfeedsmscode_url = "https://www.lockcloud.example:8080/jyapi/user.do?action=ApigetresetaccountMsmcode";
	public static final String  pushmsg_url = "https://www.lockcloud.example:8080/jyapi/push.do?action=ApipushMessage";
	/**
	 * Unlike the others, this endpoint uses the default HTTPS port and a path outside /jyapi.
	 */
	public static final String  remotopenlock_url = "https://www.lockcloud.example/ajax.do?action=phone_openlock";
	public static final String  getcontacts_url = "https://www.lockcloud.example:8080/jyapi/user.do?action=apiSavecontacts";
	public static final String  checkuserId_url = "https://www.lockcloud.example:8080/jyapi/user.do?action=checkContacts";
	/**
	 * Points at a static XML file rather than an action query.
	 */
	public static final String  getupdatexml_url = "https://www.lockcloud.example:8080/jyapi/app/update.xml";
	public static final String  updateudevice_url = "https://www.lockcloud.example:8080/jyapi/user.do?action=ApiupdateDeiveList";
	public static final String  banovermg_url = "https://www.lockcloud.example:8080/jyapi/user.do?action=ApiHandOverMgPermisson";
	
	public static final String  matchContacts_url = "https://www.lockcloud.example:8080/jyapi/user.do?action=ApimatchContacts";


	
		/**
		 * Access type codes are the strings "1" and "2"; compare them with equals.
		 */
		public static final String  ACCESS_IDEVICE = "1";
	
	
		public static final String  ACCESS_RDEVICE = "2";

	
}
