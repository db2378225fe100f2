/*
 * Builds the browser settings screen and keeps each preference's summary text in step with its
 * stored value. onCreate applies the orientation held in the BrowserPreferences singleton, loads
 * the preference tree from the SDK-specific PreferencesHandler or from the bundled XML, then fills
 * the summaries and registers this activity as change listener. onPreferenceChange updates the
 * summaries for the keys it knows and passes the rest to the handler when one exists. onPause
 * copies the shared preferences back into the singleton so the rest of the browser sees the edits.
 */
package com.mx.garralia.preferences;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.multiplesdk.PreferencesHandler;
import com.mx.garralia.multiplesdk.WebClientViewFactory;

public class BrowserPreferencesPage extends PreferenceActivity implements Preference.OnPreferenceChangeListener , Preference.OnPreferenceClickListener
{
	/**
	 * Set in onCreate from the web client factory; null means the XML fallback was loaded, and
	 * change events not settled locally then return false.
	 */
	private PreferencesHandler pageHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		OrientationMode orientationMode = BrowserPreferences.getInstance().orientation;
		// Auto leaves the choice to the user's system setting; any value other than Auto or
		// Landscape, null included, falls through to portrait.
		if (orientationMode == OrientationMode.Auto)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
		else if (orientationMode == OrientationMode.Landscape)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		pageHelper = WebClientViewFactory.getInstance().getPreferencesHandler();		
		// The handler, when present, inflates its own tree and gets this activity as listener.
		// Each key looked up below must exist in whichever tree is loaded, because findPreference
		// returns null otherwise and the calls made on it would throw.
		if (pageHelper != null)
		{
			pageHelper.initPreferences(this, this);
		}
		else
		{
			addPreferencesFromResource(R.xml.browser_preferences);
		}

		findPreference("reset_default_preferences").setOnPreferenceChangeListener(this);					
		
		// Default text encoding summary setup
		Preference encodePref = findPreference("default_text_encoding");
		String encodeSelected = getPreferenceScreen().getSharedPreferences().getString(
						"default_text_encoding", null);
		CharSequence[] encodingChoices = getResources().getTextArray(
				R.array.pref_default_text_encoding_choices);
		CharSequence[] encodingValues = getResources().getTextArray(
				R.array.pref_default_text_encoding_values);

		CharSequence encodeSummary = "";
		// The label is found by position: the stored value is matched in the values array and the
		// choice at the same index is shown, so a match at index 2 shows choice 2. With no stored
		// value, no match or arrays of different length, the summary stays empty.
		if (encodingChoices.length == encodingValues.length)
		{
			for (int i = 0; i < encodingValues.length; i++)
			{
				if (encodingValues[i].equals(encodeSelected))
				{
					encodeSummary = encodingChoices[i];
					break;
				}
			}
		}
		encodePref.setSummary(encodeSummary);
		encodePref.setOnPreferenceChangeListener(this);

		// Set default browser setup
		CheckBoxPreference setDefaultBrowserChk = (CheckBoxPreference) findPreference("set_default_browser");
		// The box is forced on only when this app is the default browser with state 0 or 1, and
		// forced off when it is not the default; as default with any other state, the persisted
		// checked value is kept.
		if (BackgroundPainter.isDefaultBrowser(this)
				&& (BackgroundPainter.getDefaultBrowserState(this) == 1 || BackgroundPainter.getDefaultBrowserState(this) == 0))
		{
			setDefaultBrowserChk.setChecked(true);
		}
		if (!BackgroundPainter.isDefaultBrowser(this))
		{
			setDefaultBrowserChk.setChecked(false);
		}

		// Text size summary setup
		Preference textSizePref = findPreference("text_size");
		String textSized = getPreferenceScreen().getSharedPreferences().getString(
				"text_size", null);
		textSizePref.setSummary(getTextSizeLabel(textSized));
		textSizePref.setOnPreferenceChangeListener(this);

		// Hide underline summary setup
		Preference hideUnderlinePref = findPreference("hide_underline");
		String underlined = getPreferenceScreen().getSharedPreferences().getString(
				"hide_underline", null);
		hideUnderlinePref.setSummary(getHideUnderlineLabel(underlined));
		hideUnderlinePref.setOnPreferenceChangeListener(this);

		// Clear privacy setup
		Preference privacyClearPref = findPreference("privacy_clear_all");
		privacyClearPref.setOnPreferenceChangeListener(this);
		
		// Sync type summary setup
		Preference syncTypePref = findPreference("sync_type");
		String selectedSyncType = getPreferenceScreen().getSharedPreferences().getString(
				"sync_type", null);
		syncTypePref.setSummary(getSyncTypeLabel(selectedSyncType));
		syncTypePref.setOnPreferenceChangeListener(this);

		// Default download path setup
		Preference defaultDownloadPathPref = findPreference("default_download_path");
		String defaultDownloadPath = getPreferenceScreen().getSharedPreferences().getString(
				"default_download_path", "/sdcard/SampleBrowser/Downloads/");
		// The fallback path is used only when nothing is stored; the summary text itself comes
		// from BackgroundPainter, given the same shared preferences.
		defaultDownloadPathPref.setSummary(BackgroundPainter.getDownloadPathSummary(getPreferenceScreen().getSharedPreferences(),
				defaultDownloadPath));
		defaultDownloadPathPref.setOnPreferenceChangeListener(this);

		// Default homepage setting
		Preference defaultHomePageSettingPref = findPreference("default_homepage_setting");
		String target = BrowserPreferences.getInstance().homePage;
		if (target.length() == 0)
		{
			target = "http://www.homepage.example";				
		}
		else if (!target.startsWith("http://") && !target.startsWith("https://") && !target.startsWith("mx://") && !target.startsWith("ftp://") && !target.startsWith("mms://") && !target.startsWith("stp://"))
		{
			target = "http://" + target;
		}
		defaultHomePageSettingPref.setSummary(target);
		defaultHomePageSettingPref.setOnPreferenceChangeListener(this);
		
		defaultHomePageSettingPref.setOnPreferenceChangeListener(this);
 		
		findPreference("browser_open_link_type").setOnPreferenceChangeListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Runs each time the page leaves the foreground, which is how edits made here reach the
		// BrowserPreferences singleton.
		BrowserPreferences.getInstance().updateFromPreferences(getPreferenceScreen().getSharedPreferences());
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		if (preference.getKey().equals("reset_default_preferences"))
		{
			// The value must be a Boolean; true closes the page.
			boolean result = (Boolean) newValue;
			if (result)
			{
				finish();
			}
		}
		else if (preference.getKey().equals("hide_underline"))
		{
			String newUnderlineMode = (String) newValue;
			preference.setSummary(getHideUnderlineLabel(newUnderlineMode));
			return true;
		}
		else if (preference.getKey().equals("text_size"))
		{
			String newUnderlineMode = (String) newValue;
			preference.setSummary(getTextSizeLabel(newUnderlineMode));
			return true;
		}
		else if (preference.getKey().equals("default_text_encoding"))
		{
			String newEncodingMode = (String) newValue;
			preference.setSummary(newEncodingMode);
			return true;
		}
		else if (preference.getKey().equals("sync_type"))
		{
			String newSyncMode = (String) newValue;
			preference.setSummary(getSyncTypeLabel(newSyncMode));
			return true;
		}
		else if (preference.getKey().equals("default_download_path"))
		{
			String newDownloadPath = (String) newValue;
			preference.setSummary(newDownloadPath);
			return true;
		}
		else if (preference.getKey().equals("ua_type"))
		{
			String userAgentType = (String) newValue;
			preference.setSummary(BackgroundPainter.getUserAgentLabel(this.getBaseContext(), userAgentType));
			return true;
		}
		else if (preference.getKey().equals("default_homepage_setting"))
		{
			String target = (String)newValue;
			if ( target.length() == 0 )
			{
				target = "http://www.homepage.example";
			}
			else if (!target.startsWith("http://") && !target.startsWith("mx://") && !target.startsWith("https://") && !target.startsWith("ftp://") && !target.startsWith("mms://") && !target.startsWith("stp://"))
			{
				target = "http://" + target;
			}
			
			preference.setSummary(target);
			return true;
		}
		else if (preference.getKey().equals("privacy_clear_all"))
		{
			// All five separate clear items are disabled whatever the new value is, so they must
			// exist in the loaded tree.
			this.findPreference("privacy_clear_cache").setEnabled(false);
			this.findPreference("privacy_clear_cookies").setEnabled(false);
			this.findPreference("privacy_clear_history").setEnabled(false);
			this.findPreference("privacy_clear_form_data").setEnabled(false);
			this.findPreference("privacy_clear_passwords").setEnabled(false);
		}
		else if(preference.getKey().equals("browser_open_link_type")){
			final String id = (String)newValue;
			// Choosing "default" on SDK 8 or later turns webview_load_mode off in both the
			// singleton and the visible checkbox, the same pairing
			// DialogCheckBoxPreference.toggleWebViewLoadMode keeps: load mode off with "default",
			// on with "current".
			if(id.equals("default")&&AppConfig.sdkVersion>=8){
				BrowserPreferences.getInstance().putBoolean("webview_load_mode", false);
				CheckBoxPreference chkbox = (CheckBoxPreference) findPreference("webview_load_mode");
				chkbox.setChecked(false);
			}
			
			return true;
		}
		
		if ( pageHelper != null )
		{
			return pageHelper.handlePreferenceChange(this, preference, newValue);
		}
		
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		Toast.makeText(this, "PreferenceClick" + preference.getKey(), Toast.LENGTH_SHORT)
				.show();
		return true;
	}

	private CharSequence getHideUnderlineLabel(String value)
	{
		CharSequence summary = "";
		CharSequence[] hideUnderlineChoices = getResources().getTextArray(
				R.array.pref_default_hide_underline_choices);
		CharSequence[] hideUnderlineValues = getResources().getTextArray(
				R.array.pref_default_hide_underline_values);

		if (hideUnderlineChoices.length == hideUnderlineValues.length)
		{
			for (int i = 0; i < hideUnderlineValues.length; i++)
			{
				if (hideUnderlineValues[i].equals(value))
				{
					summary = hideUnderlineChoices[i];
					break;
				}
			}
		}
		return summary;
	}
	
	private CharSequence getSyncTypeLabel(String value)
	{
		CharSequence summary = "";
		CharSequence[] syncTypeChoices = getResources().getTextArray(
				R.array.pref_sync_choices);
		CharSequence[] syncTypeValues = getResources().getTextArray(
				R.array.pref_sync_values);

		if (syncTypeChoices.length == syncTypeValues.length)
		{
			for (int i = 0; i < syncTypeValues.length; i++)
			{
				if (syncTypeValues[i].equals(value))
				{
					summary = syncTypeChoices[i];
					break;
				}
			}
		}
		return summary;
	}

	/**
	 * Looks value up in pref_text_size_values and returns the entry at the same index of
	 * pref_text_size_choices; empty on null, no match or arrays of unequal length.
	 */
	private CharSequence getTextSizeLabel(String value)
	{
		CharSequence summary = "";
		CharSequence[] textSizeValues = getResources()
				.getTextArray(R.array.pref_text_size_choices);
		CharSequence[] textSizeChoices = getResources().getTextArray(R.array.pref_text_size_values);

		if (textSizeValues.length == textSizeChoices.length)
		{
			for (int i = 0; i < textSizeChoices.length; i++)
			{
				if (textSizeChoices[i].equals(value))
				{
					summary = textSizeValues[i];
					break;
				}
			}
		}
		return summary;
	}

}
