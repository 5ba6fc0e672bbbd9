/*
 * An empty class: no fields and no methods beyond the defaults.
 */
package com.jalnorix.sdk.service;

public class NetWorkStatusReceiver  {

}
