package com.example.widget.swipelist;

/**
 * One message-category row: icon, title, newest message, its time, the unread count, and the
 * category ("0", "1" or "2") kept both as msgType and type.
 */
public class HistoryListItemObject {
	/**
	 * A drawable resource id, passed to setImageResource.
	 */
	private int iconRes;
	private String title;
	private String msg;
	private String time;
	/**
	 * The unread count. The adapter shows it only when it is above 0.
	 */
	private int count;
	/**
	 * msgType and type carry the same category but are set separately. Nothing in this class keeps
	 * them equal.
	 */
	private String msgType;
	private String type;

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
