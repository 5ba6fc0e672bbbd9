package com.example.widget.swipelist;

/**
 * One message of a conversation: sender name, time, text, whether it came in (true) or was sent,
 * and the message's category, link and read status as the SDK keeps them.
 */
public class ChatMsgEntity {
	private String name;
	private String date;
	private String message;
	/**
	 * True for an incoming message. It is read and written through getMsgType/setMsgType(boolean),
	 * and is kept apart from the String msgType set by setmsgType.
	 */
	private boolean isComMeg;
	private String msgType;
	private String msgUri;
	private String msgstatus;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the incoming flag, not msgType. msgType, msgUri and msgstatus have no getters in
	 * this class.
	 */
	public boolean getMsgType() {
		return isComMeg;
	}

	public void setMsgType(boolean isComMsg) {
		isComMeg = isComMsg;
	}

	public void setmsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setMsgUri(String msgUri) {
		this.msgUri = msgUri;
	}

	public void setMsgstatus(String msgstatus) {
		this.msgstatus = msgstatus;
	}
}
