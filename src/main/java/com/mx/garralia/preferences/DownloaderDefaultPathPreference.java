/*
 * Download path text preference whose dialog gets an extra button that refills the field with the
 * default path through DefaultPathResetListener. Saving is left wholly to EditTextPreference;
 * unlike the home page preference, no normalization is applied on close.
 */
package com.mx.garralia.preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mx.garralia.free.mx200000008316.R;

public class DownloaderDefaultPathPreference extends EditTextPreference
{

	public DownloaderDefaultPathPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public DownloaderDefaultPathPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DownloaderDefaultPathPreference(Context context)
	{
		super(context);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
	}

	@Override
	protected void onAddEditTextToDialogView(View dialogView, final EditText editText)
	{
		super.onAddEditTextToDialogView(dialogView, editText);
		// The button goes into the edit field's own parent, centered only if that parent is a
		// LinearLayout; the refilled value is stored only when the dialog is confirmed.
		ViewGroup viewGroup = (ViewGroup)editText.getParent();
        Context context = getContext();
        Button resetDefaultBtn = new Button(context);
        resetDefaultBtn.setText(R.string.pref_default_download_path_btn);
        resetDefaultBtn.setOnClickListener(new DefaultPathResetListener(this,editText));

        if ( viewGroup instanceof LinearLayout )
        {
        	((LinearLayout)viewGroup).setGravity(Gravity.CENTER);
        }
        viewGroup.addView(resetDefaultBtn, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

}
