/*
 * Dialog button listener holding an AccountActivity whose onClick body is empty, so a click runs
 * no code of its own.
 */
package com.mx.garralia.account;

import android.content.DialogInterface;

final class AccountDismissListener implements DialogInterface.OnClickListener
{
    private AccountActivity activity;

    AccountDismissListener(AccountActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
