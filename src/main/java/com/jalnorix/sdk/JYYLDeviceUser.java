/*
 * Holds the user entries of one device as six strings and moves them through Parcelable.
 * writeToParcel and createFromParcel use the same sequence: deviceId, dv_userid, dv_usertype,
 * dv_usernumber, dv_username, deviceuser. Keeping that sequence identical on both sides is what
 * makes each string come back in its own field.
 */
package com.jalnorix.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/***
 * @ClassName: JYYLDeviceUser
 * @Description: 此类为设备用户
 */
public class JYYLDeviceUser implements Parcelable{

	/**
	 * Written first to the parcel, even though its setter appears later in the class.
	 */
	private String deviceId;
	private String dv_userid;
	private String dv_usertype;
	private String dv_usernumber;
	private String dv_username;
	private String deviceuser;
	public void setdv_userid(String userId) {
		this.dv_userid = userId;
	}
	
	public String getdv_userid() {
		return this.dv_userid;
	}
	
	public void setdv_usertype(String userType) {
		this.dv_usertype = userType;
	}
	
	public String getdv_usertype() {
		return this.dv_usertype;
	}
	public void setdv_usernumber(String usernumber) {
		this.dv_usernumber = usernumber;
	}

	public String getdv_usernumber() {
		return this.dv_usernumber;
	}
	public void setdv_username(String userName) {
		this.dv_username = userName;
	}

	public String getdv_username() {
		return this.dv_username;
	}
	public void setdeviceuser(String deviceuser) {
		this.deviceuser = deviceuser;
	}

	public String getdeviceuser() {
		return this.deviceuser;
	}

	public void setdeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getdeviceId() {
		return this.deviceId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceId);
		dest.writeString(dv_userid);
		dest.writeString(dv_usertype);
		dest.writeString(dv_usernumber);
		dest.writeString(dv_username);
		dest.writeString(deviceuser);


	}

	public static final Creator<JYYLDeviceUser> CREATOR = new Creator<JYYLDeviceUser>() {
		// Reads strings back in the written order. A parcel written by an older layout with fewer
		// strings would leave the trailing fields mismatched.
		public JYYLDeviceUser createFromParcel(Parcel source) {
			JYYLDeviceUser device= new JYYLDeviceUser();
			device.setdeviceId(source.readString());
			device.setdv_userid(source.readString());
			device.setdv_usertype(source.readString());
			device.setdv_usernumber(source.readString());
			device.setdv_username(source.readString());
			device.setdeviceuser(source.readString());
			return device;
		}

		public JYYLDeviceUser[] newArray(int size) {
			return new JYYLDeviceUser[size];
		}
	};

}
