/*
 * Shows one full-screen web view that loads the "url" extra of the launching intent, with a thin
 * progress bar laid over its top edge. The "orientation" extra picks landscape or portrait. The
 * web view's settings stay bound to the shared browser preferences while the activity lives. Back
 * finishes the activity, and onDestroy unbinds the settings and destroys the web view. Progress
 * updates arrive through the static updateProgress method.
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.mx.garralia.MxWebView;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.widget.ProgressBar;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenuContainer;

public class MxFullscreenWebviewActivity extends MxActivity {
	MxWebView webView;
	ProgressBar progressBar = null;

	/**
	 * Values 0–99 move the bar; 100 or any out-of-range value such as -1 hides it. This needs
	 * onCreate to have created progressBar first.
	 */
	static void updateProgress(MxFullscreenWebviewActivity activity, int progress) {
		if (progress >= 0 && progress < 100) {
			activity.progressBar.setProgressValue(progress);
		} else {
			activity.progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onCreateMxActivity(Bundle savedInstanceState) {
		

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String url =intent.getStringExtra("url");
		// A missing extra defaults to 4, which selects landscape; any other value gives portrait.
		int orientation = intent.getIntExtra("orientation", 4);
		if(4 == orientation){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		webView = new MxWebView(this);
		webView.setWebChromeClient(new FullscreenChromeClient(this));
		webView.setWebViewClient(new FullscreenWebViewClient(this));
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		BrowserPreferences pref = BrowserPreferences.getInstance();
		// Binds this WebView's settings to the shared preferences; onDestroy unbinds them.
		pref.bindWebSettings(webView.getSettings()).update(pref, null);
		webView.loadUrl(url);
		webView.requestFocus();
		getMainFrame().addView(webView);
		// The bar is added after the web view so it draws on top, full width at a fixed height,
		// pinned to the top.
		progressBar = (ProgressBar)View.inflate(this, R.layout.mx_full_screen_progressbar, null);
		FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, (int) getResources().getDimension(R.dimen.full_screen_progress_height));
		params.gravity = Gravity.TOP;
		progressBar.setVisibility(View.VISIBLE);
		
		getMainFrame().addView(progressBar,params);

	}

	@Override
	protected void setupUI() {

	}

	@Override
	protected void initMainMenu(MxMenuContainer menu) {

	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
    	boolean isHandled = false;
    	
    	// Back always closes the activity instead of going back in the page history; onDestroy
    	// unbinds the settings.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		this.finish();
    		isHandled = true;
    	}
    	else
    		isHandled = super.onKeyDown(keyCode,event);
    	
    	return isHandled;
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// webView is only assigned in onCreate, so this depends on onCreate having run.
		BrowserPreferences.getInstance().unbindWebSettings(webView.getSettings());
		webView.destroy();
	}
}
