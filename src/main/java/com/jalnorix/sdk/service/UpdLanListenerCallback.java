/*
 * Callback handed a received datagram packet along with a byte array.
 */
package com.jalnorix.sdk.service;

import java.net.DatagramPacket;

public interface UpdLanListenerCallback {
	public abstract void recivecallback(DatagramPacket packet ,byte []info);
}
