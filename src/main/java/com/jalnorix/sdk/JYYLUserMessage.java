/*
 * A user message record made of an integer id and six strings, with accessors named Msg*. It is
 * carried between components through Parcelable. The parcel holds the int id first, followed by
 * the type, time, content, URL and sender strings. createFromParcel reads them back in that same
 * order, so each value lands in its original field. Adding a field requires matching changes in
 * both writeToParcel and the creator, at the same position in each.
 */
package com.jalnorix.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/***
 * @ClassName: JYYLUserMessage
 * @Description: 此类JYYLUserMessage
 */
public class JYYLUserMessage implements Parcelable {

    /**
     * Stored as an int and parceled with writeInt, unlike the other fields, which are strings.
     */
    private int messageId;
    private String messageType;
    private String messageTime;
    private String messageContent;
    private String messageUrl;
    private String messageSender;
    private String status;

    public void setMsgId(int messageid) {
        this.messageId = messageid;
    }

    public int getMsgId() {
        return this.messageId;
    }

    public void setMsgstatus(String status) {
        this.status = status;
    }

    public String getMsgstatus() {
        return this.status;
    }

    public void setMsgType(String messateType) {
        this.messageType = messateType;
    }

    public String getMsgType() {
        return this.messageType;
    }

    public void setMsgTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public String getMsgTime() {
        return this.messageTime;
    }

    public void setMsgContent(String messcontent) {
        this.messageContent = messcontent;
    }

    public String getMsgContent() {
        return this.messageContent;
    }

    public void setMsgUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }

    public String getMsgUrl() {
        return this.messageUrl;
    }

    public void setMsgSender(String messageSender) {
        this.messageSender = messageSender;
    }

    public String getMsgSender() {
        return this.messageSender;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageId);
        dest.writeString(messageType);
        dest.writeString(messageTime);
        dest.writeString(messageContent);
        dest.writeString(messageUrl);
        dest.writeString(messageSender);
    }

    public static final Creator<JYYLUserMessage> CREATOR = new Creator<JYYLUserMessage>() {
        // The read order mirrors writeToParcel exactly: id, type, time, content, URL, sender.
        public JYYLUserMessage createFromParcel(Parcel source) {
            JYYLUserMessage message = new JYYLUserMessage();
            message.setMsgId(source.readInt());
            message.setMsgType(source.readString());
            message.setMsgTime(source.readString());
            message.setMsgContent(source.readString());
            message.setMsgUrl(source.readString());
            message.setMsgSender(source.readString());
            return message;
        }

        public JYYLUserMessage[] newArray(int size) {
            return new JYYLUserMessage[size];
        }
    };

}
