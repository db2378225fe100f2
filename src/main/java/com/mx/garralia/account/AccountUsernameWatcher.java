/*
 * Keeps the login password field in step with the username field: on each text change it looks up
 * a stored password for the typed username and fills it in, or clears the field when none is
 * stored.
 */
package com.mx.garralia.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.mx.melberio.AccountManager;
import com.mx.garralia.free.mx200000008316.R;

final class AccountUsernameWatcher implements TextWatcher
{
    private AccountActivity activity;

    AccountUsernameWatcher(AccountActivity activity)
    {
        this.activity = activity;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String username = s.toString();
        // The password field is looked up again from the activity on every change.
        final EditText v = (EditText) activity.findViewById(R.id.account_login_password_edit);
        String password = AccountManager.getInstance().getPassword(username);
        if (null != password)
        {
            v.setText(password);
        }
        else
        {
            // A password typed for one username is wiped as soon as the username text changes to
            // one with no stored password.
            v.setText("");
        }
    }

    public final void afterTextChanged(Editable s)
    {
    }
}
