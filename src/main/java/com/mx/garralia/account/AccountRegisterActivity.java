/*
 * Account registration screen: setupUI builds a titled top bar, the register form and a bottom bar
 * with a return button, and both buttons are routed through handleCommand. The register command
 * trims the form fields, hides the keyboard and calls RegisterManager.register, and
 * onCreateMxActivity makes this activity the manager's callback. onStep shows or dismisses
 * progress dialog 0, onError shows toasts for known codes, and onRegistered returns the new
 * credentials to the caller with result code 101 and then finishes.
 */
package com.mx.garralia.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.melberio.RegisterCallback;
import com.mx.melberio.RegisterManager;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenuContainer;
import com.mx.braretro.MxToolBar;

public class AccountRegisterActivity extends MxActivity implements DialogInterface.OnCancelListener, RegisterCallback
{
    private ProgressDialog progressDialog;

    @Override
    protected void setupUI()
    {
        LinearLayout linearlayout = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.top_panel, null);
        TextView tv = (TextView) linearlayout.findViewById(R.id.title);
        tv.setText(getText(R.string.account_register_title).toString());
        setTopContentView(linearlayout);

        // The register view is added before findViewById runs, so a button defined in that view's
        // layout can already be found.
        AccountRegisterView registerView = new AccountRegisterView(this, this);
        super.getViewManager().addView(registerView);
        View v = findViewById(R.id.account_register_btn);
        // The register button sends command 32770 to handleCommand.
        bindClickEvent(R.id.account_register_btn, v, 32770, this);

        MxToolBar bottomButtonPanel = (MxToolBar) View.inflate(this, R.layout.mx_tool_bar, null);
        // The return button sends command 32769, which handleCommand maps to finish().
        bottomButtonPanel.addWeightedButton(32769, R.drawable.tb_btn_return,
                R.drawable.tb_btn_bg, this, 0f, getResources().getDimensionPixelSize(
                        R.dimen.tools_bar_btn_width));
        setBottomContentView(bottomButtonPanel);
    }

    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState)
    {
        // Sets this activity as the receiver of RegisterManager's callbacks (onError, onStep,
        // onRegistered).
        RegisterManager.getInstance().setCallback(this);
    }

    @Override
    protected void initMainMenu(MxMenuContainer mainMenu)
    {

    }

    @Override
    public boolean handleCommand(final int command, final View view)
    {
        switch (command)
        {
            case 32769:
                finish();
                break;

            case 32770:
                EditText usernameEdit = (EditText) findViewById(R.id.account_register_username_edit);
                EditText passwordEdit = (EditText) findViewById(R.id.account_register_password_edit);
                // Trimming turns input made only of spaces into an empty string and drops leading
                // or trailing spaces from the password before it is sent.
                String username = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                // 单击注册后下面的输入法应该隐藏
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The username field's window token is used; hiding works for the whole window,
                // whichever field had focus.
                imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
                // No checks are made here; empty fields are passed on as empty strings.
                RegisterManager.getInstance().register(username, password);
                break;
        }
        // Returns false for every command, matched or not.
        return false;
    }

    @Override
    protected Dialog onCreateDialog(final int id)
    {
        // Any id other than 0 makes onCreateDialog return null.
        Dialog dialog = null;
        switch (id)
        {
            case 0:
                // Kept in a field so onStep can check that the dialog exists and is showing before
                // dismissing it.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.registering));
                progressDialog.setIndeterminate(true);
                // Back can cancel the dialog; onCancel below is empty, so cancelling only closes
                // the dialog on this side.
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(this);
                dialog = progressDialog;
                break;
        }
        return dialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog)
    {

    }

    @Override
    public final void onError(final int error)
    {
        // Maps callback codes to toasts; codes not listed, such as 14, show nothing. Codes 16 and
        // 17 show the same message, and 40 reports success through this same path.
        switch (error)
        {
            case 10:
                Toast.makeText(this, R.string.account_no_username, Toast.LENGTH_LONG).show();
                break;

            case 11:
                Toast.makeText(this, R.string.account_no_pwd, Toast.LENGTH_LONG).show();
                break;

            case 12:
                Toast.makeText(this, R.string.account_no_username_no_pwd, Toast.LENGTH_LONG).show();
                break;

            case 13:
                Toast.makeText(this, R.string.account_no_email_username, Toast.LENGTH_LONG).show();
                break;

            case 15:
                Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
                break;

            case 16:

                Toast.makeText(this, R.string.pwd_len_more_than_8, Toast.LENGTH_LONG).show();
                break;

            case 17:
                Toast.makeText(this, R.string.pwd_len_more_than_8, Toast.LENGTH_LONG).show();
                break;
            case 40:
                Toast.makeText(this, R.string.register_success, Toast.LENGTH_LONG).show();
                break;
            case 41:
                Toast.makeText(this, R.string.register_failed, Toast.LENGTH_LONG).show();
                break;
            case 42:
                Toast.makeText(this, R.string.email_exists, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public final void onStep(final int step)
    {
        // Step 43 opens progress dialog 0 and step 44 closes it; other steps are ignored.
        switch (step)
        {
            case 43:
                showDialog(0);
                break;
            case 44:
                // dismissDialog throws IllegalArgumentException for an id never shown with
                // showDialog, so the null and isShowing checks keep it from running then.
                if (null != progressDialog && progressDialog.isShowing())
                {
                    dismissDialog(0);
                }
                break;
        }
    }

    @Override
    public final void onRegistered(final String username, final String password)
    {
        Intent intent = new Intent();
        intent.putExtra("account", username);
        intent.putExtra("pwd", password);
        // Result code 101 carries the new username and password under the extras account and pwd
        // to the activity that started this one.
        setResult(101, intent);
        finish();
    }

}
