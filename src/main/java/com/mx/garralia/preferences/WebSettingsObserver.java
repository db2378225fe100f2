/*
 * Observer that copies BrowserPreferences fields onto one WebView's WebSettings each time the
 * observable notifies. The observable passed to update must be a BrowserPreferences. Some settings
 * are fixed rather than taken from the preferences, and the SDK configurator runs last so it can
 * override anything set before it.
 */
package com.mx.garralia.preferences;

import android.webkit.WebSettings;

import com.mx.garralia.multiplesdk.WebViewConfigurator;
import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;

import java.util.Observable;
import java.util.Observer;

public final class WebSettingsObserver implements Observer
{

	private WebSettings settings = null;
	
	WebSettingsObserver(WebSettings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public final void update(Observable observable, Object data)
	{
		BrowserPreferences preferences = (BrowserPreferences)observable;
		WebSettings webSettings = this.settings;
		
		webSettings.setLayoutAlgorithm(preferences.layoutAlgorithm);

		webSettings.setUserAgentString(preferences.userAgent);

		webSettings.setUseWideViewPort(preferences.useWideViewPort);

		webSettings.setLoadsImagesAutomatically(preferences.loadsImagesAutomatically);

		webSettings.setJavaScriptEnabled(preferences.javaScriptEnabled);

		// default to zoom controls
		webSettings.setBuiltInZoomControls(true);

		webSettings.setPluginsEnabled(preferences.pluginsEnabled);
		
		
		
		webSettings.setPluginsPath(preferences.pluginsPath);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(preferences.javaScriptCanOpenWindowsAutomatically);
		webSettings.setDefaultTextEncodingName(preferences.defaultTextEncoding);

		// Font sizes and text size are read from static fields, so they are the same for every
		// BrowserPreferences instance.
		webSettings.setMinimumFontSize(BrowserPreferences.minimumFontSize);
		webSettings.setMinimumLogicalFontSize(BrowserPreferences.minimumLogicalFontSize);
		webSettings.setDefaultFontSize(BrowserPreferences.defaultFontSize);
		webSettings.setDefaultFixedFontSize(BrowserPreferences.defaultFixedFontSize);
		webSettings.setNavDump(preferences.navDump);
		webSettings.setTextSize(BrowserPreferences.textSize);
		webSettings.setLightTouchEnabled(preferences.lightTouchEnabled);

		webSettings.setSaveFormData(preferences.saveFormData);
		webSettings.setSavePassword(preferences.savePassword);

		

		webSettings.setNeedInitialFocus(false);
		webSettings.setSupportMultipleWindows(true);
		
		// setEnableWML is not part of the public WebSettings API, so it is called by reflection;
		// if that fails the trace is printed and the remaining settings are still applied.
		try
		{
			com.mx.calnovan.ReflectionUtil.invokeMethod(WebSettings.class, webSettings, "setEnableWML", new Class[]{Boolean.TYPE}, new Object[]{new Boolean(true)});
		}
		catch (ReflectionWrapException e)
		{
			e.printStackTrace();
		}

		webSettings.setAllowFileAccess(true);
		
		// Let the configured SDK helper adjust the settings further
		WebViewConfigurator configurator = preferences.getMultiSdkSettings();		

		// Applied last so its changes take precedence; with no configurator the values above
		// stand.
		if ( configurator != null )
		{
			configurator.applyWebSettings(webSettings);
		}
	}

}
