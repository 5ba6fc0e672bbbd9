/*
 * Groups the app's shared constants: broadcast action strings, names for locally stored files and
 * the database, keys for stored login and time values, update message codes, and two navigation
 * modes. AuthActivity reads BACK_MODE and FORWARD_MODE in onPause to pick its slide animation.
 */
package com.jalnorix.smartlock.config;

/**
 * 存储系统常量信息。
 */
public class Constants {
    public static final String LOADKEYONECE="LOADKEYONECE";
    public static final String LOADSHAREONECE="LOADSHAREONECE";
    /**
     * AuthActivity compares its FINISH_VIEW_MODE with these two values, so they must differ from
     * each other and from 0, the mode it starts in, which plays no custom transition.
     */
    public static int BACK_MODE = 1;
    public static int FORWARD_MODE = 2;
    //更新APK的URL地址
    public static final String APKUPDATE_URL = "https://www.lockvendor.example:8080/api/app/update_new.xml";
    public static final String USER_LOCATION = "USER_LOCATION";//更新请求位置广播
    public static final String PUSHRETURN_BROADCAST_FILTER = "android.intent.action.jyyl.blewifi.pushreturn";
    public static final String DEVICE_BROADCAST_BACKFILTER = "android.intent.action.jyyl.blewifireturn";
    public static final String DEVICE_BROADCAST_FILTER = "android.intent.action.jyyl.blewifiservice.command";
    public static final String UPDATELOCAT_BROADCAST_FILTER = " android.intent.action.jyyl.uptate.blewifi.location";   //更新BLE地址
    public static final String FRASHUI_BROADCAST_FILTER = "android.intent.action.jyyl.blewifi.frashui";

    //本地固化常量信息
    public static final String INTER_PREFERENCENAME = "wifible_jyyl_access_prefernce";
    /**
     * Each file name is the matching base name plus ".xml", so "wifible_jyyl_access_prefernce"
     * becomes "wifible_jyyl_access_prefernce.xml"; changing a base name also changes its file
     * name.
     */
    public static final String SHARED_MAIN_XML2 = INTER_PREFERENCENAME + ".xml";
    public static final String DEVICE_PREFERENCENAME = "wifible_jyyl_device_prefernce";//本地化管理设备信息的文件
    public static final String SHARED_DEVICE_XML1 = DEVICE_PREFERENCENAME + ".xml";
    public static final String SHARED_PREFERENCE_NAME = "wifible_jyyl_client_preferences";
    public static final String SHARED_MAIN_XML1 = SHARED_PREFERENCE_NAME + ".xml";
    public static final String SQLLITE_NAME = "wifible_jyylapkdb";//本地化数据库信息
    //密钥信息读取
    public static final String USERLOGINONCE = "USERLOGINONCE";
    public static final String USERID = "USERID";
    public static final String ACCESSTOKEN = "ACCESSTOKEN";
    public static final String ACCESSSCRIT = "ACCESSSCRIT";
    public static final String USERLOGINED = "USERLOGINED";
    public static final String  ISCONTACTS="ISCONTACTS";
    public static  final String SET_STARTTIME="SET_STARTTIME";
    public static final String SET_ENDTIME="SET_ENDTIME";

    /**
     * The three update message codes are distinct ints in one range, so a handler can tell them
     * apart in a single switch.
     */
    public static final int UPDATE_MESSAGE_SUCCESS = 60001;
    public static final int UPDATE_MESSAGE_FAIL = 60002;
    public static final int UPDATE_MESSAGE_STATR = 60003;
    public static final String PUSH_COMMAND_KEY = "value";//推送数据命令
}
