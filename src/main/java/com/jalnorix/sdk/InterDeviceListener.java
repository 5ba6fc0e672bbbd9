/*
 * A concrete class whose only member is a no-argument constructor.
 */
package com.jalnorix.sdk;

public class InterDeviceListener {

	public InterDeviceListener() {
		super();
	}

}
