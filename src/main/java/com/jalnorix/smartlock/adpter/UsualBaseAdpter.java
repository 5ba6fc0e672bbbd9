/*
 * Empty public class with no fields or methods.
 */
package com.jalnorix.smartlock.adpter;

public class UsualBaseAdpter {

}
