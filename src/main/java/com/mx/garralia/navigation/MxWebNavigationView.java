/*
 * A tab that shows a web navigation page from a local file in a JavaScript-enabled web view,
 * wrapped in a NavCategoryItemView whose title is hidden. loadNavigationPage decides what gets
 * written to the cached page path and then loads that path. The theme colours and a day or night
 * script are applied at construction and on every skin broadcast. A toolbar button opens the
 * bookmarks screen.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabEventListener2;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.SkinManager;
import com.mx.cyvonor.JsInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class MxWebNavigationView extends MxBrowserClientView implements
		MxActionReceiver {
	
	private WebView webView;
	private MxActivity activity;
	private String tag = "MxWebNavigationView";

	private final int categoryType = 1;


	public MxWebNavigationView(MxActivity activity, TabEventListener2 listener) {
		super(activity, listener);
		this.activity = activity;

		MxBroadcastManager.getInstance().registerListener(
				"skin_broadcast", this);

		ViewGroup newNavigation = (ViewGroup) View.inflate(this.activity,
				R.layout.new_navigation, null);
		NavCategoryItemView webNavigation = new NavCategoryItemView(
				this.activity);
		webNavigation.hideTitle();

		// JavaScript is turned on because applyTheme runs a named script inside the page.
		webView = new NavigationWebView(this, this.activity);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webView.setWebViewClient(new NavigationWebViewClient(this));
		loadNavigationPage(webView);
		webNavigation.setContentView(webView);
		webNavigation
				.setTitle(getResources().getString(
						R.string.nav_category_web_title));
		newNavigation.addView(webNavigation);
		this.addView(newNavigation);
		applyTheme();
	}
	
	private void loadNavigationPage(WebView view) {
		// A stored version that is missing (-1) or below 4 is raised to 4, and the cached page is
		// deleted so it gets rebuilt below. Example: a stored 3 deletes the file, while a stored 4
		// keeps it. The value is read through getMxSharedPreferences and written through
		// BrowserPreferences.
		int versionCode = getActivity().getMxSharedPreferences().getInt(
				"nav_version_code", -1);
		if (versionCode < 4) {
			BrowserPreferences.getInstance()
					.putInt("nav_version_code", 4);
			File loadNavFile = new File(AppConfig.getInstance().getLoadNavPath());
			if (loadNavFile.isFile() && loadNavFile.exists()) {
				loadNavFile.delete();
			}
		}
			
		// Built again after the possible delete so that exists reflects the current state.
		File loadNavFile = new File(AppConfig.getInstance().getLoadNavPath());
		File newNavFile = new File(AppConfig.getInstance().getNewNavPath());
		// The cached page is rebuilt only when it is missing. A newer page at getNewNavPath is
		// preferred; otherwise the bundled raw resource is streamed to saveNavigationPage.
		if (!loadNavFile.exists() || !loadNavFile.isFile()) {
			if (newNavFile.exists() && newNavFile.isFile()) {
				try {
					BackgroundPainter.saveNavigationPage(new FileInputStream(
							newNavFile), this.activity);
                    
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {

					InputStream is = this.activity.getResources().openRawResource(R.raw.web_navigation);
					BackgroundPainter.saveNavigationPage(is, this.activity);
			}
		}
		// The URL always points at the cached path, whichever branch ran above.
		view.loadUrl("file://" + loadNavFile.getAbsolutePath());
	}

	@Override
	protected void doLoadUrl(String url) {
	}

	@Override
	public void onActive() {
		super.onActive();
	}

	@Override
	public void onDeActive() {
		super.onDeActive();
	}

	@Override
	public void destory() {
	}

	@Override
	public void afterActive() {
		super.afterActive();
		MxToolBar toolbar = (MxToolBar) getActivity().findViewById(
				R.id.mx_tool_bar);
		if (toolbar != null) {
			// Slot 3 gets command 32838, the id handleCommand below responds to.
			toolbar.updateButton(3, 32838,
					R.drawable.m_menu_bookmarks, R.drawable.tb_btn_bg, this);
			toolbar.setButtonVisibility(3, 3);
		}
	}


	@Override
	public String getTitle() {
		String titleString = getActivity().getResources().getString(
				R.string.nav_category_web_title);
		return titleString;
	}

	@Override
	public boolean handleCommand(int id, View view) {

		boolean ret = false;
		// Only 32838 is handled: it opens BookmarkActivity and returns true. Every other id
		// returns false.
		switch (id) {
		case 32838:
			Intent intent = new Intent(this.getActivity(),
					BookmarkActivity.class);
			getActivity().startActivity(intent);
			ret = true;
			break;
		}
		return ret;
	}

	private void applyTheme() {
		// The web view and this container get the same colour, and the page's "nightmode" or
		// "daytimemode" script is run. The background drawable is then painted over the colour.
		if (BrowserPreferences.getInstance().nightModeEnabled) {
			webView.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
			setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
			JsInterface.getInstance().runJsCodeWithName(webView, "nightmode");
		} else {
			webView.setBackgroundColor(Color.WHITE);
			setBackgroundColor(Color.WHITE);
			JsInterface.getInstance().runJsCodeWithName(webView, "daytimemode");
		}

		if (BrowserPreferences.getInstance().nightModeEnabled)
			BackgroundPainter.setBackground(getResources(),
					R.drawable.list_bg_night, this);
		else {
			BackgroundPainter.setBackground(SkinManager.getInstance()
					.getSkinResources(), SkinManager.getInstance()
					.getSkinResourceId(R.drawable.list_bg), this);
		}
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if ("skin_broadcast".equals(intent.getAction())) {
			applyTheme();
		}
	}
}
