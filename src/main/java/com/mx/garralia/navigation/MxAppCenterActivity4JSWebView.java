package com.mx.garralia.navigation;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.widget.ProgressBar;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenuContainer;

/**
 * An app's page opened from the page-based app center (extra "currentUrl"). Every link loads in
 * place; a file the page offers is downloaded or opened as the user chooses.
 */
public class MxAppCenterActivity4JSWebView extends MxActivity implements DownloadListener {

	WebView webView;

	private ProgressBar progressBar;

	@Override
	protected void onCreateMxActivity(Bundle savedInstanceState) {
		// Every link loads in this view through AppCenterWebViewClient2.
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AppCenterWebViewClient2(this));
		webView.setWebChromeClient(new ProgressChromeClient(this));
		webView.setDownloadListener(this);
		getMainFrame().addView(webView);
		progressBar = ProgressBar.addFullScreenBar(this, getMainFrame());
		// The extra "currentUrl" must be present; it is the app page to open.
		webView.loadUrl(getIntent().getStringExtra("currentUrl"));
	}

	/**
	 * No extra views and no main-menu entries for app pages.
	 */
	@Override
	protected void setupUI() {
	}

	@Override
	protected void initMainMenu(MxMenuContainer menu) {
	}

	/**
	 * The bar shows while a page loads and hides once it has finished.
	 */
	final void reportProgress(int progress) {
		progressBar.showLoadProgress(progress);
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		// The dialog is titled with the file's URL. Its items come from
		// app_center_download_choices, and Cancel does nothing.
		new AlertDialog.Builder(this)
				.setTitle(url)
				.setItems(R.array.app_center_download_choices,
						new DownloadDialogClickListener(this, url, userAgent, contentDisposition, mimetype,
								contentLength, mimetype))
				.setNegativeButton(R.string.cancel, new NoOpClickListener(this))
				.show();
	}

	/**
	 * Back goes back in the page's history; on the first page it closes the app page.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			// The history step is posted, so it runs on the view's queue after this key event has
			// been handled.
			webView.post(new BackNavigationRunnable(this));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onMxDestroy() {
		super.onMxDestroy();
		// The WebView is destroyed here because this activity created it.
		webView.destroy();
	}
}
