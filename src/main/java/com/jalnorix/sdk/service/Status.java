/*
 * Three result outcomes, visible only inside this package.
 */
package com.jalnorix.sdk.service;

enum Status {
	OK,
	ERROR,
	NO_RESULT;
}
