/*
 * When the dialog closes with yes, each clearing key is checked in turn, so privacy_clear_all runs
 * every clearing step while a single key runs only its own. The reset key removes each leaf key of
 * the current settings screen in one commit. Either answer then goes to the change listener, and
 * the answer is stored only if the listener accepts it. The instance state carries that same
 * boolean across recreation.
 */
package com.mx.garralia.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.task.TaskFactory;
import com.mx.braretro.TaskExecutor;

/**
 * Yes/no dialog preference that, on yes, clears the private data named by its key
 * (privacy_clear_*) or resets the settings (reset_default_preferences), then reports the answer
 * to its change listener.
 */
public class BrowserYesNoPreference extends DialogPreference
{
	/**
	 * Last answer the change listener accepted; it is kept here and in the instance state, apart
	 * from the persisted copy.
	 */
	private boolean value;

	public BrowserYesNoPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		if (positiveResult)
		{
			Context context = getContext();
			String key = getKey();
			// all passes every clearing check below but not the reset check, so clear_all leaves
			// settings alone.
			boolean all = key.equals("privacy_clear_all");
			if (all || key.equals("privacy_clear_cache"))
			{
				// Cache clearing is handed to TaskExecutor instead of running inline.
				TaskExecutor.getInstance().execute(new TaskFactory().createTask(context, null, 8388628));
			}
			if (all || key.equals("privacy_clear_cookies"))
			{
				CookieManager.getInstance().removeAllCookie();
			}
			if (all || key.equals("privacy_clear_history"))
			{
				// A null where clause deletes every history row.
				BrowserDatabase.getInstance().getCurrentDatabase().delete("history", null, null);
			}
			if (all || key.equals("privacy_clear_form_data"))
			{
				WebViewDatabase.getInstance(context).clearFormData();
			}
			if (all || key.equals("privacy_clear_passwords"))
			{
				// Both saved site logins and HTTP auth credentials are cleared.
				WebViewDatabase.getInstance(context).clearUsernamePassword();
				WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
			}
			if (key.equals("reset_default_preferences"))
			{
				// Only the values shown on this settings screen go back to their defaults
				SharedPreferences.Editor editor = getSharedPreferences().edit();
				// The cast needs the preference to be hosted in a PreferenceActivity; any other
				// context throws ClassCastException.
				removeKeys(((PreferenceActivity) context).getPreferenceScreen(), editor);
				editor.commit();
			}
		}
		// If the listener refuses, value and the stored boolean stay as they were, but any
		// clearing has already happened.
		if (callChangeListener(positiveResult))
		{
			value = positiveResult;
			persistBoolean(positiveResult);
		}
	}

	/**
	 * Recurses into groups such as categories and nested screens, so only leaf keys are removed
	 * and group keys are kept.
	 */
	private static void removeKeys(PreferenceGroup group, SharedPreferences.Editor editor)
	{
		for (int i = 0; i < group.getPreferenceCount(); i++)
		{
			Preference preference = group.getPreference(i);
			if (preference instanceof PreferenceGroup)
			{
				removeKeys((PreferenceGroup) preference, editor);
			}
			else if (preference.getKey() != null)
			{
				editor.remove(preference.getKey());
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.value = value;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Expects the state built by onSaveInstanceState; any other Parcelable fails the cast.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		value = savedState.value;
	}

	static class SavedState extends Preference.BaseSavedState
	{
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();

		boolean value;

		SavedState(Parcel source)
		{
			super(source);
			// The boolean is read as 1 or 0, after the super state, in the same order
			// writeToParcel writes it.
			value = source.readInt() == 1;
		}

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeInt(value ? 1 : 0);
		}
	}
}
