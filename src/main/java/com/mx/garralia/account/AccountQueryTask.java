/*
 * Background task that uploads an avatar named by the query string, passes the returned value to
 * modifyAvatar and stores that call's result with setResult.
 */
package com.mx.garralia.account;

import android.os.Handler;

import com.mx.melberio.AccountManager;
import com.mx.braretro.MxAsyncTask;

final class AccountQueryTask extends MxAsyncTask
{
    private AccountActivity activity;

    private String query;

    AccountQueryTask(AccountActivity activity, Handler impl, String query)
    {
        super(impl, 8388620);
        this.activity = activity;
        this.query = query;
    }

    @Override
    protected final void doInBackground()
    {

        String avatar = AccountManager.getInstance().uploadAvatar(query);

        // The upload's return value is passed on unchecked, so a null from uploadAvatar reaches
        // modifyAvatar as null.
        String result = AccountManager.getInstance().modifyAvatar(avatar);

        setResult(result);
    }
}
