/*
 * Builds the preference screen from browser_preferences_v8 and keeps the default_zoom and
 * flash_controls summaries showing the label of their current value. initPreferences sets each
 * summary from the stored value and attaches the caller's listener; handlePreferenceChange
 * refreshes the matching summary when a value changes. Labels are found by position in paired
 * choice and value arrays.
 */
package com.mx.garralia.multiplesdk;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mx.garralia.free.mx200000008316.R;

public final class PreferencesHandlerV7 implements PreferencesHandler {
    @Override
    public final void initPreferences(final PreferenceActivity preferenceActivity, final Preference.OnPreferenceChangeListener onPreferenceChangeListener) {
        preferenceActivity.addPreferencesFromResource(R.xml.browser_preferences_v8);
        // The resource must define a preference with this key, because the lookup result is used
        // directly.
        Preference defaultZoomPreference = preferenceActivity.findPreference("default_zoom");
        // An unset value reads as null, which matches no entry and gives an empty summary.
        defaultZoomPreference.setSummary(getZoomSummary(preferenceActivity, preferenceActivity.getPreferenceScreen().getSharedPreferences().getString("default_zoom", null)));
        defaultZoomPreference.setOnPreferenceChangeListener(onPreferenceChangeListener);
        Preference flashControlsPreference = preferenceActivity.findPreference("flash_controls");
        flashControlsPreference.setSummary(getFlashControlsSummary(preferenceActivity, preferenceActivity.getPreferenceScreen().getSharedPreferences().getString("flash_controls", null)));
        flashControlsPreference.setOnPreferenceChangeListener(onPreferenceChangeListener);
    }

    @Override
    public final boolean handlePreferenceChange(final Activity activity, final Preference preference, final Object changeValue) {
        // Returns true only for the two keys it updates; any other key gets false.
        if (preference.getKey().equals("default_zoom")) {
            // The new value is cast straight to String.
            preference.setSummary(getZoomSummary(activity, (String) changeValue));
            return true;
        } else if (preference.getKey().equals("flash_controls")) {
            preference.setSummary(getFlashControlsSummary(activity, (String) changeValue));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the choice at the index where s appears among the values; for example, if s equals
     * the third value, the third choice is returned. The result is empty when the arrays differ in
     * length or nothing matches.
     */
    private static CharSequence getZoomSummary(final Activity activity, final String s) {
        final CharSequence[] textArray = activity.getResources().getTextArray(R.array.pref_default_zoom_choices);
        final CharSequence[] textArray2 = activity.getResources().getTextArray(R.array.pref_default_zoom_values);
        if (textArray.length == textArray2.length) {
            for (int i = 0; i < textArray2.length; ++i) {
                if (textArray2[i].equals(s)) {
                    return textArray[i];
                }
            }
        }
        return "";
    }

    private static CharSequence getFlashControlsSummary(final Activity activity, final String s) {
        final CharSequence[] textArray = activity.getResources().getTextArray(R.array.pref_flash_controls_choices);
        final CharSequence[] textArray2 = activity.getResources().getTextArray(R.array.pref_flash_controls_values);
        if (textArray.length == textArray2.length) {
            for (int i = 0; i < textArray2.length; ++i) {
                if (textArray2[i].equals(s)) {
                    return textArray[i];
                }
            }
        }
        return "";
    }
}
