/*
 * A plain record of eight device strings, including name, id, type, network type, validity times,
 * status and permission. It is carried between components through Parcelable. The fields are
 * written to the parcel in an order that differs from their declaration order. createFromParcel
 * reads them back in that same written order, so the two methods must change together.
 */
package com.jalnorix.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class JYYLALLDevice implements Parcelable{

	private String devicename;
	private String deviceId;
	private String deviceType;
	private String netType;
	private String starttime;
	private String endtime;
	private String status;
	private String permission;

	public void setpermission(String permission) {
		this.permission = permission;
	}

	public String getpermission() {
		return this.permission;
	}

	public void setnetType(String netType) {
		this.netType = netType;
	}

	public String getnetType() {
		return this.netType;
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

	public void setstatus(String status) {
		this.status = status;
	}

	public String getstatus() {
		return this.status;
	}

	public void setdevicename(String devicename) {
		this.devicename = devicename;
	}

	public String getdevicename() {
		return this.devicename;
	}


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



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceId);
		dest.writeString(deviceType);
		dest.writeString(devicename);
		dest.writeString(netType);
		dest.writeString(status);
		dest.writeString(starttime);
		dest.writeString(endtime);
		dest.writeString(permission);
	}

	public static final Creator<JYYLALLDevice> CREATOR = new Creator<JYYLALLDevice>() {
		// Every value is read in the same order that writeToParcel used. Reordering one side
		// without the other would shift values into the wrong fields, for example putting netType
		// into devicename.
		public JYYLALLDevice createFromParcel(Parcel source) {
			JYYLALLDevice device= new JYYLALLDevice();
			device.setdeviceId(source.readString());
			device.setdeviceType(source.readString());
			device.setdevicename(source.readString());
			device.setnetType(source.readString());
			device.setstatus(source.readString());
			device.setstarttime(source.readString());
			device.setendtime(source.readString());
			device.setpermission(source.readString());
			return device;
		}

		// Used by the framework to size arrays; every slot starts out null.
		public JYYLALLDevice[] newArray(int size) {
			return new JYYLALLDevice[size];
		}
	};

}
