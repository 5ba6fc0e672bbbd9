/*
 * A checked exception that carries no message or cause and has only a no-argument constructor.
 */
package com.jalnorix.client.mqttv3.internal.websocket;

public class HandshakeFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public HandshakeFailedException() {
		super();
	}
}
