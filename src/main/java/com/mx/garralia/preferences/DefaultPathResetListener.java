/*
 * Click handler for the download path dialog's reset button: it puts the default path string
 * resource into the edit field, which is saved only if the dialog is then confirmed.
 */
package com.mx.garralia.preferences;

import android.view.View;
import android.widget.EditText;

import com.mx.garralia.free.mx200000008316.R;

final class DefaultPathResetListener implements View.OnClickListener
{
	
	private DownloaderDefaultPathPreference preference = null;
	private EditText text = null;
	
	DefaultPathResetListener(DownloaderDefaultPathPreference preference, EditText text)
	{
		this.preference = preference;
		this.text = text;
	}

	@Override
	public final void onClick(View v)
	{
		this.text.setText(R.string.default_download_path);		
	}

}
