/*
 * Handles confirmation of a logout dialog: if the checkbox is ticked it removes the current user,
 * then logs out, calls switchPanel(false) on the activity and saves login=false in the default
 * shared preferences.
 */
package com.mx.garralia.account;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.mx.melberio.AccountManager;

final class AccountLogoutListener implements DialogInterface.OnClickListener
{
    private AccountActivity activity;

    private CheckBox checkBox;

    AccountLogoutListener(AccountActivity activity, CheckBox checkBox)
    {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // The checkbox state is read when the button is pressed, not when the listener was built.
        if (checkBox.isChecked())
        {
            // 删除usermanager时删除所有数据。
            AccountManager.getInstance().removeCurrentUser();
        }

        // Logout runs whether or not the user was removed.
        AccountManager.getInstance().logout();
        activity.switchPanel(false);
        // 注销时将login置false
        PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).edit()
                .putBoolean("login", false).commit();
    }
}
