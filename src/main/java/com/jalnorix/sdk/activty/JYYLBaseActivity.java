/*
 * Base activity whose onCreate calls MessageCenter.getInstance with the application context after
 * the framework's onCreate, ignoring the result.
 */
package com.jalnorix.sdk.activty;

import android.app.Activity;
import android.os.Bundle;

import com.jalnorix.sdk.MessageCenter;

public class JYYLBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		MessageCenter.getInstance(getApplicationContext());
	}

	
}
