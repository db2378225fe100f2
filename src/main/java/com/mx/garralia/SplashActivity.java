package com.mx.garralia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.mx.garralia.free.mx200000008316.R;

/**
 * The launcher: shows the app icon until the main looper idles, when SplashIdleHandler starts the
 * modules and the browser.
 */
public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.icon);
		logo.setScaleType(ImageView.ScaleType.CENTER);
		setContentView(logo);
		// Registered after setContentView, so the logo is laid out and drawn before the queue
		// first goes idle and the idle handler runs.
		Looper.myQueue().addIdleHandler(new SplashIdleHandler(this));
	}
}
