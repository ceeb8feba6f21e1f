/*
 * Shows a full-screen image loaded from a file path passed in the intent. Tapping the image opens
 * the download link with the device id appended and closes the window; the close button just
 * closes it. Opening the window records the time, which GumpPreference uses to hold the window
 * back for a day. When the window goes away, any activity left in receiveAct is passed to
 * GumpSDK.start so the login flow continues.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

public class ExchangeWindow extends Activity {

	/**
	 * Set by the code that opens this window; onDestroy consumes it and clears it.
	 */
	public static Activity receiveAct = null;

	private ImageView img;

	private ImageView close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 识别横竖屏
		if (GumpSDK.getSettings().isScreenLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(ResUtil.getLayoutId(getApplicationContext(), "ex_win"));
		img=(ImageView)findViewById(ResUtil.getId(getApplicationContext(), "web"));
		close = (ImageView)findViewById(ResUtil.getId(getApplicationContext(), "close"));

		Intent intent = getIntent();
		String bitmapPath = intent.getStringExtra("bitmap");
		final String downUrl = intent.getStringExtra("downUrl");

		Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
		img.setImageBitmap(bitmap);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The device id is joined with "&", so downUrl is expected to already contain a
				// query string.
				Uri uri = Uri.parse(downUrl + "&deviceId=" + Utils.getDeviceId(ExchangeWindow.this));
				intent.setData(uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Written on every open, so isShowExchange reports false for the next 24 hours.
		GumpPreference.getPreference(this).setShowExchangeTime(System.currentTimeMillis());


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after use so that a later destroy does not start the login a second time.
		if (receiveAct != null) {
			GumpSDK.start(receiveAct);
			receiveAct = null;
		}
	}
}
