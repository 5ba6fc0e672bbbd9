/*
 * Reads the device id from the launching intent, shows it as a caption and renders it as a 600 by
 * 600 pixel QR bitmap in an image view, while a back button in the custom title bar closes the
 * screen. If encoding throws WriterException, the error is only logged, so the caption still shows
 * but the image stays empty.
 */
package com.QRCode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.R;

/**
 * Shows the id of a Wi-Fi access device ("deviceQrId", which carries its type) as a QR code and
 * as its caption, for the device's camera to read.
 */
public class DeviceQR_CodeActivityActivity extends Activity {
	private static final String TAG = "DeviceQR_CodeActivity";
	private static final int QR_SIZE = 600;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView; the title layout itself is applied after it through setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_qr_code);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_style1);
		TextView title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("开门二维码");
		Button Back_button = (Button) findViewById(R.id.back_button);
		Back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceQR_CodeActivityActivity.this.finish();
			}
		});

		// The key must match the extra the launching screen puts; the same string feeds both the
		// caption and the QR code.
		String deviceId = getIntent().getStringExtra("deviceQrId");
		TextView qr_textview = (TextView) findViewById(R.id.qr_textview);
		qr_textview.setText(deviceId);
		try {
			ImageView qr_imageview = (ImageView) findViewById(R.id.qr_imageview);
			qr_imageview.setImageBitmap(encode(deviceId));
		} catch (WriterException e) {
			LogDG.e(TAG, "encode qr code is error.");
		}
	}

	private static Bitmap encode(String content) throws WriterException {
		// QRCodeWriter scales the code's modules to fill the requested square, so the matrix is
		// already 600 by 600 and needs no scaling here.
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		int[] pixels = new int[QR_SIZE * QR_SIZE];
		for (int y = 0; y < QR_SIZE; y++) {
			for (int x = 0; x < QR_SIZE; x++) {
				// Row-major layout: the cell at x=10, y=2 lands at index 2*600+10 = 1210, matching
				// the row stride that createBitmap reads.
				pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		// Each int is a full ARGB colour, so ARGB_8888 keeps black and white exact.
		return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
	}
}
