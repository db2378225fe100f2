/*
 * Dialog button handler that applies the brightness chosen on a seek bar. It stores the progress
 * in the in-memory preferences, persists it as a string under browser_brightness, and applies it
 * to the activity window. When the checkbox is ticked it also sets and persists the flag that
 * stops the night-mode dialog from prompting.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.util.BackgroundPainter;

final class BrightnessDialogListener implements DialogInterface.OnClickListener {

    private MxBrowserActivity activity;

    private SeekBar seekBar;

    private CheckBox checkBox;

    BrightnessDialogListener(MxBrowserActivity mxBrowserActivity, SeekBar seekBar, CheckBox checkBox) {
        this.activity = mxBrowserActivity;
        this.seekBar = seekBar;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MxBrowserActivity mxBrowserActivity = this.activity;
        int progress = this.seekBar.getProgress();
        BrowserPreferences.getInstance().brightness = progress;
        BrowserPreferences.getInstance().putString("browser_brightness", String.valueOf(progress));
        BackgroundPainter.applyBrightness(progress, mxBrowserActivity.getWindow());
        // An unticked box leaves the flag as it was; it is not cleared here.
        if (this.checkBox.isChecked()) {
            BrowserPreferences.getInstance().nightModeDialogNotPrompt = true;
            BrowserPreferences.getInstance().putBoolean("night_mode_dialog_not_prompt", BrowserPreferences.getInstance().nightModeDialogNotPrompt);
        }
    }
}
