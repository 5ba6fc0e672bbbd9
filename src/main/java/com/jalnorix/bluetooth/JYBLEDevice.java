package com.jalnorix.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnorix.sdk.JYYLSDKTools;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.sdk.config.SDKConstants;

/***
 * @ClassName: JYBLEDevice
 * @Description: 此类为蓝牙类型的设备实体，所有命令都要用到设备MAC
 */
public class JYBLEDevice implements Parcelable{

	private String deviceId;
	private String deviceType;
	private String deviceMac;
	private String devicename;
	private String status;
	private String userpermisson;
	private String starttime;
	private String endtime;
	/**
	 * onLine and Rssi have no getters. They are only stored and parceled.
	 */
	private boolean onLine;
	private int Rssi;
	private int Searchcnt;

	public void setdeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getdeviceId() {
		return this.deviceId;
	}

	public void setdeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getdeviceType() {
		return this.deviceType;
	}

	public void setdeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public String getdeviceMac() {
		return this.deviceMac;
	}

	public void setdevicename(String devicename) {
		this.devicename = devicename;
	}

	public String getdevicename() {
		return this.devicename;
	}

	public void setstatus(String status) {
		this.status = status;
	}

	public String getstatus() {
		return this.status;
	}

	public void setuserpermisson(String Permisson) {
		this.userpermisson = Permisson;
	}

	public String getuserpermisson() {
		return this.userpermisson;
	}

	public void setstarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getstarttime() {
		return this.starttime;
	}

	public void setendtime(String endtime) {
		this.endtime = endtime;
	}

	public String getendtime() {
		return this.endtime;
	}

	public void setonLine(boolean onLine) {
		this.onLine = onLine;
	}

	public void setRssi(int Rssi) {
		this.Rssi = Rssi;
	}

	public void setSearchcnt(int Searchcnt) {
		this.Searchcnt = Searchcnt;
	}

	public int getSearchcnt() {
		return this.Searchcnt;
	}

	/**
	 * 开锁：0/3-命令已发送，结果由监听回调；1-没有权限；2-已过期；4-读头还没绑定账号。
	 * 读头（type "2"）的绑定账号存放在starttime中，用它开锁；管理员（3，永久权限）用管理开锁命令
	 */
	public int controlOpenLock(){

		// deviceType must not be null here. Only readers (type "2") take the first branch.
		if(deviceType.equals("2")) {

			// The "未绑定账号" placeholder is treated the same as an empty value: no account is bound.
			if (starttime == null || starttime.isEmpty() || starttime.equals("未绑定账号")) {
				return 4;
			}
			// The reader's bound account, not the current user, goes into the open command.
			JalnoRixSDK.sharedInstance().writeBLEDeivceReaderOpenLockCmd(deviceId, deviceMac, starttime);
			return 0;
		}else{

			int	is1ValidTime = JYYLSDKTools.judgeIsInvalid(status, userpermisson, starttime, endtime);
			if(is1ValidTime==0||is1ValidTime==3){
				LogDG.d("controlOpenLock", "开始控制");
				// True selects the manager open for result 3 (permanent manager permission).
				JalnoRixSDK.sharedInstance().writeBLEDeivceOpenLockCmd(is1ValidTime==3, deviceId, deviceMac);
			}
			// The check result is returned unchanged, so 1 or 2 means no command was sent.
			return is1ValidTime;
		}
	}

	/**
	 * 管理密码认证（长连接）：0/3-认证命令已发送，结果由didAuthSuccess/didAuthFail回调
	 */
	public int AuthenticationLinkDevice(String password){
		// Uses the same permission check as controlOpenLock. Authentication is only sent for
		// results 0 or 3.
		int	is1ValidTime = JYYLSDKTools.judgeIsInvalid(status, userpermisson, starttime, endtime);
		if(is1ValidTime==0||is1ValidTime==3){
			JalnoRixSDK.sharedInstance().AuthenticationLinkDevice(deviceId, deviceMac, password);
		}
		return is1ValidTime;
	}

	/**
	 * 绑定设备，结果由didBondDeivceSuccess/didBondDeivceFail回调
	 */
	public void bondBLEDevice(){
		JalnoRixSDK.sharedInstance().BLEDeviceBond(this);
	}

	/**
	 * 门禁管理命令，结果由监听回调
	 */
	public void AccessControllerAppliction_Managment(SDKConstants.AccessControllerApplictionConstants action, String msg){
		int cmd;
		switch(action){
			case ADDUSERCARD: cmd = SDKConstants.ADD_CARD; break;
			case DELETUSERBYUSERNUMBER: cmd = SDKConstants.DELET_BYUSERID; break;
			case DELETUSERCARD: cmd = SDKConstants.DELET_CARD; break;
			case ADDUSERPASSWORD: cmd = SDKConstants.ADD_PASSWORD; break;
			case DELETUSERPASSWORD: cmd = SDKConstants.DELET_PASSWORD; break;
			case EXIT_ANY_MODE: cmd = SDKConstants.EXIT_ANY_MODE; break;
			case GET_DEVICE_CONFIG: cmd = SDKConstants.GET_DEVICE_CONFIG; break;
			case SET_DEVICE_CONFIG_DELAY: cmd = SDKConstants.SET_DEVICE_CONFIG_DELAY; break;
			case SET_DEVICE_CONFIG_MG: cmd = SDKConstants.SET_DEVICE_CONFIG_MG; break;
			case SET_DEVICE_CONFIG_CLEAR: cmd = SDKConstants.SET_DEVICE_CONFIG_CLEAR; break;
			case TRANSMIT_COPY_DATA: cmd = SDKConstants.TRANSMIT_COPY_DATA; break;
			// COPY_DATA, and any action not listed above, sends SDKConstants.COPY_DATA.
			case COPY_DATA:
			default: cmd = SDKConstants.COPY_DATA; break;
		}
		// msg is passed through as-is. What it must contain depends on the command.
		JalnoRixSDK.sharedInstance().ControlSendCmd(deviceId, deviceMac, cmd, msg);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in CREATOR field for field.
		dest.writeString(deviceId);
		dest.writeString(deviceType);
		dest.writeString(deviceMac);
		dest.writeString(devicename);
		dest.writeString(status);
		dest.writeString(userpermisson);
		dest.writeString(starttime);
		dest.writeString(endtime);
		// The boolean goes out as a one-element array, so the reader must also use an array of
		// length 1.
		dest.writeBooleanArray(new boolean[]{onLine});
		dest.writeInt(Rssi);
		dest.writeInt(Searchcnt);
	}

	public static final Creator<JYBLEDevice> CREATOR = new Creator<JYBLEDevice>() {
		public JYBLEDevice createFromParcel(Parcel source) {
			JYBLEDevice device= new JYBLEDevice();
			device.setdeviceId(source.readString());
			device.setdeviceType(source.readString());
			device.setdeviceMac(source.readString());
			device.setdevicename(source.readString());
			device.setstatus(source.readString());
			device.setuserpermisson(source.readString());
			device.setstarttime(source.readString());
			device.setendtime(source.readString());
			// The length must match the written array, which holds one element.
			boolean [] caters = new boolean[1];
			source.readBooleanArray(caters);
			device.setonLine(caters[0]);
			device.setRssi(source.readInt());
			device.setSearchcnt(source.readInt());
			return device;
		}

		public JYBLEDevice[] newArray(int size) {
			return new JYBLEDevice[size];
		}
	};
}
