/*
 * Int command codes carried in the "type" extra of BLE service broadcasts, plus the two broadcast
 * actions they travel on.
 */
package com.jalnorix.sdk.service;

public class BLEServiceConstants {
	 public static final int SuspendScan=0;//暂停扫描
	 public static final int exitSuspendScan=1;//退出暂停扫描
	 public static final int removeBLEDevice=2;
	 public static final int startIbeancon=3;//开启IBEACON
	 public static final int stopIbeancon=4;//停止IBEACON
	 public static final int startScanBLEDevice=5;
	 public static final int stopService=6;
	 public static final int START_IBEACON_RESULT=1;
	 static String VERSION="v0";
	 /**
	  * VERSION is folded into both actions when the class loads, so sender and receiver must agree
	  * on it.
	  */
	 public static final String MESSAGE_BROADCAST_FILTER = "BLEClient.jyylblesocketbraodcaster."+VERSION;
	 public static final String SERVICE_BROADCAST_FILTER = "BLEClient.jyylbleservicesocketbraodcaster."+VERSION;
}
