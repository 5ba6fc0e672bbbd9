/*
 * Shows a web page in a WebView under a custom title bar, and the title text follows the loaded
 * page's title. The launching intent's "Action" extra picks the address. For a direct URL it is
 * taken from the "URL" extra. For device management it is built from the product id, the SDK's
 * login user id and the parceled device's id. Any other action, or none, leaves url null: nothing
 * is loaded, and the back button still closes the screen.
 */
package com.jalnorix.smartlock.mainactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jalnorix.sdk.JYYLALLDevice;
import com.jalnorix.sdk.JYYLSDKDevelop;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.sdk.config.SDKConstants;
import com.jalnorix.smartlock.R;

/**
 * The in-app web page. "Action" = "DerictUrl" opens the "URL" extra as it is;
 * "wifideviceMangment" opens the vendor's management page of the Wi-Fi device in "ALLDevice",
 * addressed like the visitor page (productId and the login id) plus the device id.
 */
public class BrowserActivity extends Activity {
	private static final String TAG = "BrowserActivity";
	private static final String WIFI_DEVICE_MG_URL = "http://www.lockvendor.example/device/wifidevice_mangment.html?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before the content is set, or Android rejects the
		// feature. setFeatureInt is then called after setContentView to fill the title area with
		// title_style1.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_style1);
		final TextView title_textview = (TextView) findViewById(R.id.title_textview);
		Button Back_button = (Button) findViewById(R.id.back_button);
		Back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrowserActivity.this.finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.browser_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links open inside this WebView instead of another app. After
		// each page finishes, the page's title is copied into the custom title bar.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				title_textview.setText(view.getTitle());
			}
		});

		String action = getIntent().getStringExtra("Action");
		String url = null;
		if (SDKConstants.DerictUrl.equals(action)) {
			url = getIntent().getStringExtra("URL");
		} else if (SDKConstants.WiFiDeviceMG.equals(action)) {
			// This action needs the "ALLDevice" extra; if it is absent, device is null and
			// getdeviceId throws a NullPointerException.
			JYYLALLDevice device = getIntent().getParcelableExtra("ALLDevice");
			// The result has the form base + "productId=<id>&userId=<login id>&deviceId=<device
			// id>", with each value appended as plain text.
			url = WIFI_DEVICE_MG_URL + "productId=" + SDKConstants.productId + "&userId="
					+ new JYYLSDKDevelop(getApplicationContext()).getuserId() + "&deviceId=" + device.getdeviceId();
		}
		LogDG.d(TAG, "url:" + url);
		// url stays null for an unknown action, and nothing is loaded.
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
