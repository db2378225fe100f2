/*
 * Version-specific preference logic: building the screen with a change listener, and handling a
 * changed value while returning whether it was handled.
 */
package com.mx.garralia.multiplesdk;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public interface PreferencesHandler {
    void initPreferences(PreferenceActivity activity, Preference.OnPreferenceChangeListener listener);

    boolean handlePreferenceChange(Activity activity, Preference preference, Object changeValue);
}
