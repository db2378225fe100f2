/*
 * Handles a choice in the avatar source dialog: it closes the dialog and stops with a toast if
 * external storage isn't mounted; otherwise item 0 takes a photo and item 1 picks from the
 * gallery, both through the activity's avatarCropHelper.
 */
package com.mx.garralia.account;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import com.mx.garralia.free.mx200000008316.R;

final class SdcardChoiceListener implements DialogInterface.OnClickListener
{
    private AccountActivity activity;

    SdcardChoiceListener(AccountActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // The dialog is closed before the storage check, so it closes even when the choice is
        // refused.
        dialog.dismiss();
        String state = Environment.getExternalStorageState();
        // Any state other than MEDIA_MOUNTED, including a read-only mount, shows the write-error
        // toast and does nothing else.
        if (!Environment.MEDIA_MOUNTED.equals(state))
        {
            Toast.makeText(activity, activity.getString(R.string.sdcard_write_error),
                    Toast.LENGTH_LONG).show();
            return;
        }
        switch (which)
        {
            case 0:
                activity.avatarCropHelper.takePhoto();
                break;
            case 1:
                activity.avatarCropHelper.pickFromGallery();
                break;
            // Other item indexes are ignored.
            default:
                break;
        }
    }
}
