/*
 * Home page text preference that normalizes the saved address and adds a button restoring the
 * default address. onDialogClosed corrects the text after the superclass has stored it, and
 * onAddEditTextToDialogView places the button beside the edit field.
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

public class DefaultHomePagePreference extends EditTextPreference
{

	public DefaultHomePagePreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public DefaultHomePagePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DefaultHomePagePreference(Context context)
	{
		super(context);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		if (positiveResult)
		{
			String target = this.getText();
			if ( target.length() == 0 )
			{
				this.setText("http://www.homepage.example");
			}
			else if (!target.startsWith("http://") && !target.startsWith("mx://") && !target.startsWith("https://") && !target.startsWith("ftp://") && !target.startsWith("mms://") && !target.startsWith("stp://"))
			{
				this.setText( "http://" + target );
			}
		}
	}

	@Override
	protected void onAddEditTextToDialogView(View dialogView, final EditText editText)
	{
		super.onAddEditTextToDialogView(dialogView, editText);
		ViewGroup viewGroup = (ViewGroup)editText.getParent();
        Context context = getContext();
        Button resetDefaultBtn = new Button(context);
        resetDefaultBtn.setText(R.string.pref_restore_default_homepage);
        // The button only fills the field; nothing is saved until the dialog is confirmed.
        resetDefaultBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				editText.setText("http://www.homepage.example");
			}
		});

        // The parent is centered only when it is a LinearLayout; the button is added either way.
        if ( viewGroup instanceof LinearLayout )
        {
        	((LinearLayout)viewGroup).setGravity(Gravity.CENTER);
        }
        viewGroup.addView(resetDefaultBtn, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

}
