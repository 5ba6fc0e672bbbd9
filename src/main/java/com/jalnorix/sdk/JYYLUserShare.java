/*
 * A plain mutable record describing one share entry: who received it, the shared device, the
 * validity window, the permission, the status and the update time. Each field has a paired setter
 * and getter that store and return the value unchanged, without validation. The fields are
 * declared at the end of the class, after all the accessors. Unlike the device and message
 * records, this type does not implement Parcelable.
 */
package com.jalnorix.sdk;

/***
 * @ClassName: JYYLUserShare
 * @Description: 此类JYYLUserShare
 */
public class JYYLUserShare {

    /**
     * Sets share_deivcentype. This field is separate from share_deivcetype, which
     * setshare_deivcetype sets.
     */
    public void setshare_deivcentype(String type) {
        this.share_deivcentype = type;
    }

    public String getshare_deivcentype() {

        return this.share_deivcentype;
    }
    /**
     * Sets share_deivcetype. This is a different field from share_deivcentype, so the two values
     * are stored independently.
     */
    public void setshare_deivcetype(String type) {
        this.share_deivcetype = type;
    }

    public String getshare_deivcetype() {

        return this.share_deivcetype;
    }



    public void setshareType(String ShareType) {
        this.shareType = ShareType;
    }

    public String getshareType() {

        return this.shareType;
    }

    /**
     * The share id is the only numeric field; every other field is a String.
     */
    public void setShareId(int ShareId) {

        this.shareId = ShareId;
    }

    public int getShareId() {

        return this.shareId;
    }

    public void setTouserId(String userId) {

        this.touserId = userId;
    }

    public String getTouserId() {

        return this.touserId;
    }

    /**
     * Start and end of the validity window are stored as given, with no parsing or ordering check
     * between them.
     */
    public void setShareExpiryStart(String Expirystart) {
        this.share_expirystart = Expirystart;
    }

    public String getShareExpiryStart() {

        return this.share_expirystart;
    }

    public void setShareExpiryEnd(String Expiryend) {
        this.share_expiryend =Expiryend;
    }

    public String getShareExpiryEnd() {

        return this.share_expiryend;
    }

    public void setTouserName(String userName) {

        this.touserName = userName;
    }

    public String getTouserName() {

        return this.touserName;
    }

    public void setSharePermission(String sharePermisson) {

        this.share_permisson = sharePermisson;
    }

    public String getSharePermission() {

        return this.share_permisson;
    }

    public void setShareDeviceId(String deviceId) {

        this.share_deivceId = deviceId;
    }

    public String getShareDeviceId() {

        return this.share_deivceId;
    }

    public void setShareUpdateTime(String updateTime) {

        this.share_updatetime = updateTime;
    }

    public String getShareUpdateTime() {

        return this.share_updatetime;
    }

    public void setShareStatus(String status) {

        this.share_status = status;
    }

    public String getShareStatus() {

        return this.share_status;
    }
    /**
     * Writes the deviceName field, which has no share_ prefix.
     */
    public void setSharedeviceName(String deviceName) {

        this.deviceName = deviceName;
    }

    public String getSharedeviceName() {

        return this.deviceName;
    }
    /**
     * An int field, so it defaults to 0 until set. All String fields default to null.
     */
    private int shareId;
    private String shareType;
    private String touserId;
    private String touserName;
    private String share_expirystart;
    private String share_expiryend;
    private String share_permisson;
    private String share_status;
    private String share_deivceId;
    private String share_deivcentype;
    private String share_deivcetype;
    private String share_updatetime;
    private String deviceName;
}
