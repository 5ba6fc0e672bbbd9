/*
 * Tab-host counterpart of JYYLBaseActivity: onCreate makes the same MessageCenter.getInstance call
 * with the application context.
 */
package com.jalnorix.sdk.activty;

import android.app.TabActivity;
import android.os.Bundle;

import com.jalnorix.sdk.MessageCenter;

public class JYYLBaseTabActivity extends TabActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		MessageCenter.getInstance(getApplicationContext());
	}

}
