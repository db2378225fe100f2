/*
 * Forwards a click on any view it is attached to to AccountActivity.showChangeAvatarDialog,
 * passing the activity given at construction.
 */
package com.mx.garralia.account;

import android.view.View;

final class AccountActionClickListener implements View.OnClickListener
{
    private AccountActivity activity;

    AccountActionClickListener(AccountActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
        AccountActivity.showChangeAvatarDialog(activity);
    }

}
