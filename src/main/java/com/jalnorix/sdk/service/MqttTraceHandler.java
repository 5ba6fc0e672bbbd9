/*
 * Receiver for tagged debug, error and exception trace messages.
 */
package com.jalnorix.sdk.service;

public interface MqttTraceHandler {

	public void traceDebug(String tag, String message);
	public void traceError(String tag, String message);
	public void traceException(String tag, String message, Exception e);
}
