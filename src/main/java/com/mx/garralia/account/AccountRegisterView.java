/*
 * Client view that inflates the account registration layout, which has a ScrollView root, paints
 * the list background onto it and adds it as a child.
 */
package com.mx.garralia.account;

import android.view.LayoutInflater;
import android.widget.ScrollView;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;

final class AccountRegisterView extends MxClientView
{

    private AccountRegisterActivity activity;

    public AccountRegisterView(AccountRegisterActivity activity, MxActivity context)
    {
        super(context);
        this.activity = activity;

        // With a null parent, the layout_ attributes on the XML root are ignored, and addView
        // below supplies the container's default layout params.
        ScrollView sv = (ScrollView) LayoutInflater.from(activity.getBaseContext()).inflate(
                R.layout.account_register_view, null);
        BackgroundPainter.setBackground(getResources(), R.drawable.list_bg, sv);
        addView(sv);
    }

}
