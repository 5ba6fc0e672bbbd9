/*
 * Holds one Wi-Fi device record as strings plus a LAN flag, and passes writes and open-lock
 * requests to the SDK singleton. controlOpenLock either decides on its own from the start time or
 * sends the command, depending on the validity code from JYYLSDKTools. The record crosses process
 * boundaries through Parcelable, with the read order matching the write order.
 */
package com.jalnorix.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnorix.sdk.config.LogDG;

/***
 * @ClassName: JYWifiDevice
 * @Description: 此类为Wifi类型的设备实体
 */
public class JYWifiDevice implements Parcelable{

	private String deviceId;
	private String deviceType;
	private String deviceIp;
	private String devicename;
	private String status;
	private String userpermisson;
	private String starttime;
	private String endtime;
	/**
	 * Passed as the LAN flag on every write and open-lock call this object makes.
	 */
	private boolean islan;




	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getDeviceId() {
		return this.deviceId;
	}
	
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	public String getDeviceType() {
		return this.deviceType;
	}
	
	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}
	
	public String getDeviceIp() {
		return this.deviceIp;
	}
	
	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public String getDevicename() {
		return this.devicename;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return this.status;
	}

	public void setUserpermisson(String Permisson) {
		this.userpermisson = Permisson;
	}

	public String getUserpermisson() {
		return this.userpermisson;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getStarttime() {
		return this.starttime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getEndtime() {
		return this.endtime;
	}


	public void setLan(boolean islan) {
		this.islan = islan;
	}

	public boolean getLan() {
		return this.islan;
	}

	/**
	 * Requires JalnoRixSDK.init to have run first, because sharedInstance returns null until then.
	 */
	public void write(String msg,boolean isLongconect){
		JalnoRixSDK.sharedInstance().wifiwrite(deviceId, msg,isLongconect,islan);
	}

	/**
	 * Sends no command for device type "2". It returns 4 when starttime is null or empty, and 0
	 * otherwise. For example, starttime "" gives 4 and any non-empty value gives 0.
	 */
	public int controlOpenLock(){

		//房卡不受限
		if(deviceType.equals("2")) {

			if (starttime == null) {
				return 4;
			} else {
				if (starttime.isEmpty()) {
					return 4;
				}else{
					return 0;
				}
			}
		}else{

			// The open command is sent only when the validity code is 0 or 3, which is returned
			// unless the send fails (-1); any other code is returned unchanged. The send's MQTT
			// message id is not returned, since 1, 2 and 4 would read as refusals.
			int	is1ValidTime = JYYLSDKTools.judgeIsInvalid(status, userpermisson, starttime, endtime);
			if(is1ValidTime==0){
				LogDG.d("controlOpenLock", "开始控制");
				// When the send returns -1, the call reports -1 instead of the validity code.
				is1ValidTime = JalnoRixSDK.sharedInstance().writeOpenLockCmd(deviceId,islan) == -1 ? -1 : 0;
			}else if(is1ValidTime==3){
				is1ValidTime = JalnoRixSDK.sharedInstance().writeOpenLockCmd(deviceId,islan) == -1 ? -1 : 3;
			}
			return is1ValidTime;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceId);
		dest.writeString(deviceType);
		dest.writeString(deviceIp);
		dest.writeString(devicename);
		dest.writeString(status);
		dest.writeString(userpermisson);
		dest.writeString(starttime);
		dest.writeString(endtime);
		// The boolean goes through a one-element array because it is read back into an array of
		// that same length.
		dest.writeBooleanArray(new boolean[]{islan});
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them: id, type, ip, name, status,
	 * permission, start, end, then the LAN flag.
	 */
	public static final Creator<JYWifiDevice> CREATOR = new Creator<JYWifiDevice>() {
		public JYWifiDevice createFromParcel(Parcel source) {
			JYWifiDevice device= new JYWifiDevice();
			device.setDeviceId(source.readString());
			device.setDeviceType(source.readString());
			device.setDeviceIp(source.readString());
			device.setDevicename(source.readString());
			device.setStatus(source.readString());
			device.setUserpermisson(source.readString());
			device.setStarttime(source.readString());
			device.setEndtime(source.readString());
			boolean [] caters = new boolean[1];
			source.readBooleanArray(caters);
			device.setLan(caters[0]);
			return device;
		}

		public JYWifiDevice[] newArray(int size) {
			return new JYWifiDevice[size];
		}
	};


}
