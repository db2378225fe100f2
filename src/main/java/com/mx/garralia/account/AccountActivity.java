/*
 * Runs the account screen. It shows a login panel or a logged-in user panel, depending on whether
 * AccountManager reports an anonymous user, and routes taps on both panels through handleCommand
 * by numeric command ids. Login, cancel and user-info updates go to the AccountManager singleton,
 * which reports back through onStatus, onProgress and onFailure because this activity registers
 * itself as that singleton's listener. handleIntent sets three pieces of shared state from the
 * launch intent: whether to hand the user's credentials back as the activity result, which result
 * code to send after an update, and an SNS callback URL that onResume turns into a social login.
 * Avatar changes go from the chooser dialog to SkinImagePicker, come back through onImagePicked,
 * and then go to an AccountQueryTask.
 */
package com.mx.garralia.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.melberio.AccountManager;
import com.mx.melberio.DetailedProgressListener;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.UserGuideTipManager;
import com.mx.garralia.bookmark.FavoritesSync;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.preferences.SyncMode;
import com.mx.garralia.skincenter.ImagePickCallback;
import com.mx.garralia.skincenter.SkinImagePicker;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxMenuContainer;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.TaskExecutor;

import java.io.File;

/**
 * Serves as its own cancel listener for both progress dialogs, as AccountManager's progress
 * listener, as the image-pick callback and as the receiver for skin and sync-status broadcasts.
 */
public class AccountActivity extends MxActivity implements DialogInterface.OnCancelListener, DetailedProgressListener, ImagePickCallback, MxActionReceiver {
    private static final String TAG = AccountActivity.class.getSimpleName();

    /**
     * Holds the raw, untrimmed text of the username and password boxes as of the last login tap;
     * login itself receives trimmed copies.
     */
    private String username;
    private String password;
    /**
     * Set when the activity is started with the LOGIN action. Once a user is logged in, setupUI
     * and onStatus then pass the user's id, MAXAUTH and device back through returnUserResult and
     * close the activity.
     */
    private boolean fromLoginAction;

    /**
     * Both dialogs are created by onCreateDialog for ids 0 and 1, and onCancel compares against
     * them by identity to tell which one was cancelled.
     */
    private ProgressDialog loginProgressDialog;
    private ProgressDialog updateProgressDialog;

    /**
     * Each panel is built on first use and then reused by switchPanel on later switches.
     */
    private MxClientView loggedInView = null;
    private MxClientView loggedOutView = null;

    private FavoritesSync bookmarkSyncManager = null;

    private Uri avatarUri;
    SkinImagePicker avatarCropHelper;

    //用户信息更新成功后回传的结果码
    private int callbackCode = 0;
    /**
     * Holds the sns_callback extra from the latest intent until onResume consumes it. It is
     * cleared after one pass, so a later resume does not repeat the login.
     */
    private String snsCallback = null;

    /**
     * Offers a two-item chooser, take a picture or pick from the gallery, with no item preselected
     * (-1), and hands the choice to SdcardChoiceListener. The Theme_Light wrapper styles both the
     * dialog and its list rows.
     */
    static void showChangeAvatarDialog(AccountActivity activity) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Light);
        String[] items = {activity.getString(R.string.take_pic), activity.getString(R.string.get_pic_from_gallery)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(wrapper, android.R.layout.simple_list_item_1, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
        builder.setTitle(activity.getString(R.string.change_avatar));
        builder.setSingleChoiceItems(adapter, -1, new SdcardChoiceListener(activity));
        builder.create().show();
    }

    static void openSnsLoginPage(AccountActivity activity, String baseUrl, String query) {
        BackgroundPainter.openUrl(baseUrl + query + "&callback=mx://account/oauth.php&from=mxadoridphone", true, activity);
    }

    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {
        // Skin broadcasts are registered once per instance here, while sync-status broadcasts are
        // registered in each onStart.
        MxBroadcastManager.getInstance().registerListener("skin_broadcast", this);

        avatarCropHelper = new SkinImagePicker(this);
        avatarCropHelper.setListener(this);
        // The crop is set to a 1:1 aspect at the avatar view's pixel size, and its output goes to
        // AppConfig.tempDir.
        int avatarHeight = getResources().getDimensionPixelSize(R.dimen.account_avatar_height);
        int avatarWidth= getResources().getDimensionPixelSize(R.dimen.account_avatar_width);
        avatarCropHelper.setCropParams(AppConfig.tempDir, 1, 1, avatarWidth, avatarHeight);

        // Reads the launch intent's flags; onNewIntent repeats this for intents delivered to an
        // instance that is already running.
        handleIntent(getIntent());

        // Registering here routes AccountManager's status, progress and failure callbacks to this
        // activity.
        AccountManager.getInstance().setListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * Only sets state and never clears it. An intent without the LOGIN action leaves
     * fromLoginAction as it was, and an unrecognised callback leaves callbackCode unchanged.
     * snsCallback, in contrast, is overwritten every time, and becomes null when the extra is
     * missing.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("com.mx.garralia.LOGIN")) {//打开账号登录界面
                fromLoginAction = true;
                intent.toString();
            }
        }

        String callback = intent.getStringExtra("callback");
        if (callback != null) {
            if  (callback.equalsIgnoreCase("mx://tab")) {
                callbackCode = 19;
            } else if (callback.equalsIgnoreCase("mx://uploadtab")) {
                callbackCode = 18;
            }
        }
        
        snsCallback = intent.getStringExtra("sns_callback");
    }

    /**
     * Reads the current user from AccountManager, so it only makes sense after login; callers
     * reach it only once isAnonymousUser is false or onStatus has reported code 1.
     */
    private void returnUserResult() {
        Intent intent=new Intent();
        intent.putExtra("uid", AccountManager.getInstance().getCurrentUser().userId);
        intent.putExtra("MAXAUTH", AccountManager.getInstance().getMaxauth());
        intent.putExtra("device", AccountManager.getInstance().getCurrentUser().deviceId);
        setResult(RESULT_OK, intent);

        // finish only schedules the close, so callers keep running after this returns; that is why
        // switchPanel still runs after it in setupUI and onStatus.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In the Android lifecycle onResume follows onNewIntent, so a callback delivered to a
        // running instance is parsed here on the next resume.
        if (!TextUtils.isEmpty(snsCallback)) {
            if (snsCallback.startsWith("mx://account")) {//仅当协议为mx://account时，才进行解析处理
                String sns_id= getQueryParam(snsCallback,"sns_id");
                if (!TextUtils.isEmpty(sns_id)) {
                    String sns_type = getQueryParam(snsCallback, "sns_type");
                    String sns_key = getQueryParam(snsCallback, "sns_key");
                    String account = getQueryParam(snsCallback, "account");
                    String nickname = getQueryParam(snsCallback, "nickname");

                    // A callback that has an id but lacks a type or key shows an
                    // invalid-parameters toast instead of logging in. A callback with no id is
                    // ignored without any message.
                    if(!TextUtils.isEmpty(sns_type) && !TextUtils.isEmpty(sns_key)) {
                        AccountManager.getInstance().loginBySns(sns_id, sns_type, sns_key, account, nickname);
                    } else {
                        Toast.makeText(this, getString(R.string.account_sns_login_params_invaid), Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Cleared even when the prefix check failed, so every callback is examined at most
            // once.
            snsCallback = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop.
        MxBroadcastManager.getInstance().registerListener("com.mx.garralia.syncstatus", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MxBroadcastManager.getInstance().unregisterListener(this);
    }

    @Override
    protected void setupUI() {
        // Applies the skin before the panels are built; later skin broadcasts call it again.
        changeSkin();

        LayoutInflater mInflater = LayoutInflater.from(getBaseContext());
        LinearLayout topView = (LinearLayout) mInflater.inflate(R.layout.top_panel, null);

        TextView topViewTitle = (TextView) topView.findViewById(R.id.title);
        topViewTitle.setText(getText(R.string.account_top_panel_title).toString());
        setTopContentView(topView);

        // A user who is already logged in when the LOGIN action arrives needs no login step, so
        // the result is returned at once.
        if (!AccountManager.getInstance().isAnonymousUser()) {
            if (fromLoginAction) {
                returnUserResult();
            }
            if( null == loggedInView) {
                loggedInView = new AccountUserInfoView(this, this);
            }
        } else {
            if (loggedOutView == null) {
                loggedOutView = new AccountLoginView(this, this);
            }
        }
        
        MxToolBar toolbar = (MxToolBar) View.inflate(this, R.layout.mx_tool_bar, null);
        // The toolbar has a single return button bound to command 32769, which handleCommand
        // answers with finish.
        int btnWidth = getResources().getDimensionPixelSize(R.dimen.tools_bar_btn_width);
        // 返回按钮
        toolbar.addWeightedButton(32769, R.drawable.tb_btn_return, R.drawable.tb_btn_bg, this, 0.0f, btnWidth);
        setBottomContentView(toolbar);

        // The same anonymity test decides both which view is pre-built above and which panel is
        // shown.
        switchPanel(!AccountManager.getInstance().isAnonymousUser());
    }

    @Override
    protected void initMainMenu(MxMenuContainer mainMenu) {

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than 0 or 1 returns null. Id 0 is the login dialog, shown on progress step
        // 30, and id 1 is the update dialog, shown on step 32; both are cancelable and route
        // cancellation to onCancel.
        Dialog pd = null;
        switch (id) {
        case 0:
            loginProgressDialog = new ProgressDialog(this);
            loginProgressDialog.setMessage(getResources().getString(R.string.account_verify_account));
            loginProgressDialog.setIndeterminate(true);
            loginProgressDialog.setCancelable(true);
            loginProgressDialog.setOnCancelListener(this);
            pd = loginProgressDialog;
            break;
        case 1:
            updateProgressDialog = new ProgressDialog(this);
            updateProgressDialog.setMessage(getResources().getString(R.string.account_update_user_info));
            updateProgressDialog.setIndeterminate(true);
            updateProgressDialog.setCancelable(true);
            updateProgressDialog.setOnCancelListener(this);
            pd = updateProgressDialog;
            break;
        }
        return pd;
    }

    @Override
    public boolean handleCommand(int command, View ui) {
        // Command ids come from the bindings in switchPanel and the toolbar, and the method
        // returns false for every command.
        switch (command) {
        case 32769:
            finish();
            break;
        case 32770: {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setClass(this, MxBrowserActivity.class);
            // A country code containing CN gets the CN recover page; every other country gets the
            // default one.
            if (AppConfig.getInstance().getCountry().contains("CN")) {
                i.setData(Uri.parse("http://passport-cn.example/new/recover.html"));
            }
            else {
                i.setData(Uri.parse("http://passport.example/new/recover.html"));
            }
            i.putExtra("appid", "com.mx.garralia.local");
            startActivity(i);
            break;
        }
        case 32772: {

            EditText un = (EditText)findViewById(R.id.account_login_username_edit);
            EditText pw = (EditText)findViewById(R.id.account_login_password_edit);

            // The raw text is stored in the fields, but only trimmed copies go to login, so spaces
            // typed before or after either value are ignored.
            username = un.getText().toString();
            password = pw.getText().toString();

            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard with the password box's window token before the request starts.
            imm.hideSoftInputFromWindow(pw.getWindowToken(), 0);

            //去掉空格
            login(username.trim(), password.trim());
            StatisticsManager.getInstance().recordUiTap(19, 5);
        }
        break;
        case 32771: {
            Intent intent_register = new Intent();
            intent_register.setClass(this, AccountRegisterActivity.class);
            // onActivityResult checks request code 100 to fill in the new account and log in with
            // it.
            startActivityForResult(intent_register, 100);
        }
        break;
        case 32773: {
            LinearLayout checkbox_container = new LinearLayout(this);
            CheckBox checkbox = new CheckBox(this);
            checkbox_container.addView(checkbox);
            checkbox.setText(getResources().getString(R.string.account_clear_logined_info));
            checkbox.setChecked(false);
            checkbox_container.setPadding(10, 5, 0, 5);
            // The confirmation dialog carries an unchecked checkbox. The same CheckBox is passed
            // to AccountLogoutListener, so the listener sees the box's state when OK is pressed.
            new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(
                    getResources().getString(R.string.account_sure_logout)).setView(checkbox_container).setPositiveButton(
                    R.string.ok, new AccountLogoutListener(this, checkbox)).setNegativeButton(R.string.cancel,
                    new AccountDismissListener(this)).create().show();
        }
        break;
        case 32774:
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setClass(this, MxBrowserActivity.class);
            i.setData(Uri.parse("http://passport.example"));
            i.putExtra("appid", "com.mx.garralia.local");
            startActivity(i);
            break;
        case 32775:
            // A manual sync passes false to start, while the automatic sync after an update in
            // onFailure passes true.
            bookmarkSyncManager = FavoritesSync.getInstance();
            bookmarkSyncManager.start(this, false);
            break;
        }

        return false;
    }

    /**
     * Places the chosen panel, binds its buttons to command ids, then fills it through
     * populateLayout. true gives the user-info panel with logout 32773, modify 32774 and sync
     * 32775; false gives the login panel with login 32772, forgot-password 32770 and register
     * 32771.
     */
    public final void switchPanel(boolean info) {
        if (info) {
            if (loggedInView == null) {
                loggedInView = new AccountUserInfoView(this, this);
            }
            getViewManager().replaceView(loggedInView, true);

            bindClickEvent(R.id.account_logout_btn, findViewById(R.id.account_logout_btn), 32773, this);
            bindClickEvent(R.id.account_modify_btn, findViewById(R.id.account_modify_btn), 32774, this);
            bindClickEvent(R.id.account_sync_btn, findViewById(R.id.account_sync_btn), 32775, this);

            populateLayout(R.layout.account_user_info_view);
        } else {
            if (loggedOutView == null) {
                loggedOutView = new AccountLoginView(this, this);
            }
            getViewManager().replaceView(loggedOutView, true);

            bindClickEvent(R.id.account_login_btn, findViewById(R.id.account_login_btn), 32772, this);
            bindClickEvent(R.id.account_forget_pwd_btn, findViewById(R.id.account_forget_pwd_btn), 32770,
                    this);
            bindClickEvent(R.id.account_register_btn, findViewById(R.id.account_register_btn), 32771, this);

            populateLayout(R.layout.account_login_view);
        }
    }

    /**
     * Only the two panel layout ids do anything; any other id falls through to the empty default.
     */
    private void populateLayout(int resid) {
        switch (resid) {
        case R.layout.account_login_view:
            AutoCompleteTextView uname = (AutoCompleteTextView)findViewById(R.id.account_login_username_edit);
            if (null != uname) {
                // Offers the accounts AccountManager remembers as autocomplete suggestions for the
                // username box.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, AccountManager.getInstance().getAccounts());
                uname.setAdapter(adapter);
                uname.addTextChangedListener( new AccountUsernameWatcher(this) );
            }

            // Unlike the username box, the password box and the two social login buttons are used
            // without a null check, so these ids must exist in the login layout.
            EditText upasswd = (EditText)findViewById(R.id.account_login_password_edit);
            upasswd.setOnEditorActionListener(new AccountEditorActionListener(this));

            Button sinaLoginButton = (Button) findViewById(R.id.account_login_with_sina_or_fb);
            sinaLoginButton.setOnClickListener(new SinaFacebookLoginListener(this));

            Button qqLoginButton = (Button) findViewById(R.id.account_login_with_qq_or_twitter);
            qqLoginButton.setOnClickListener(new QqTwitterLoginListener(this));
            break;
        case R.layout.account_user_info_view:
            String nickname = AccountManager.getInstance().getCurrentUser().nickname;
            // A null or empty nickname is shown as the literal text unknown.
            if (nickname == null || nickname.equals("")) {
                nickname = "unknown";
            }
            // user name
            TextView name = (TextView)findViewById(R.id.account_user_name);
            if (name != null) {
                name.setText(nickname);
            }

            // head icon
            ImageView imageView = (ImageView)findViewById(R.id.account_head_icon);
            if (imageView != null) {
                String uid = "USER" + AccountManager.getInstance().getCurrentUser().userId;
                String picPath = "";
                if (uid != null && uid.length() > 0) {
                    picPath = AccountManager.getInstance().getCurrentUser().avatarUrl;
                }

                // The avatar is drawn only when the user has a non-empty avatarUrl, and the image
                // is read from the local file at getAvatarPath. If that file cannot be decoded,
                // the view keeps its current image and guide tip 256 is not shown.
                if (picPath != null && picPath.length() > 0) {
                    String filename = AccountManager.getInstance().getCurrentUser().getAvatarPath();
                    String pathMessage = "path : " + filename;

                    Bitmap bitmap = BitmapFactory.decodeFile(filename);
                    if (bitmap != null) {
                        setHeadIcon(bitmap);
                        UserGuideTipManager.getInstance().showTip(256);
                    }
                }

                // The click listener is attached whether or not an avatar was loaded.
                imageView.setOnClickListener(new AccountActionClickListener(this));
            }

            TextView points_tv = (TextView)findViewById(R.id.account_user_points);
            LinearLayout points_ll = (LinearLayout)findViewById(R.id.account_user_points_icon);
            // Icons are cleared on every fill, so repeated switchPanel calls do not stack them.
            points_ll.removeAllViews();
            if (points_tv != null) {
                String points = AccountManager.getInstance().getCurrentUser().point;
                String points_str = getResources().getString(R.string.account_points);
                // A missing points value shows the unknown string and no icons. Any other value
                // must parse as a decimal integer, because Integer.valueOf throws
                // NumberFormatException on other text.
                if (points == null || points.length() == 0) {
                    points = getResources().getString(R.string.unknown);
                } else {
                    showPointsStars(Integer.valueOf(points), points_ll);
                }
                points_str += points;
                points_tv.setText(points_str);
            }

            TextView credits_tv = (TextView)findViewById(R.id.account_user_credits);
            if (credits_tv != null) {
                String credits = AccountManager.getInstance().getCurrentUser().grade;
                String credits_str = getResources().getString(R.string.account_credits);
                if (credits == null || credits.length() == 0) {
                    credits = getResources().getString(R.string.unknown);
                } else {
                    // For example, a grade of 3 is shown as the credits label, then 3, then the
                    // credits-unit string.
                    credits += getResources().getString(R.string.account_credits_unit);
                }
                credits_str += credits;
                credits_tv.setText(credits_str);
            }

            // Sync status is kept in a per-user preferences file named version plus the user id,
            // under the key status. onReceiveAction reads the same key when a sync-status
            // broadcast arrives.
            SharedPreferences sp = getSharedPreferences("version" + AccountManager.getInstance().getCurrentUser().userId, MODE_PRIVATE );
            TextView syncStatusTv  = (TextView)findViewById(R.id.account_fav_sync_status);
            syncStatusTv.setText(sp.getString("status", ""));
            break;
        default:
            break;
        }
    }

    /**
     * Shows points as base-4 place values: a star is worth 1, a moon 4, a sun 16 and a crown 64,
     * with no limit on crowns. For example, 90 gives 1 crown, 1 sun, 2 moons and 2 stars
     * (64+16+8+2), and 300 gives 4 crowns, 2 suns and 3 moons. Zero shows a single empty-star
     * icon.
     */
    private void showPointsStars(int points, LinearLayout points_ll) {
        if (points == 0) {
            addStarIcon(points_ll, R.drawable.account_star_0);
            return;
        }

        // Starts at the crown place, worth 64, and divides max by 4 at each lower place; stars
        // holds one count per place, with index 3 for crowns.
        int max = 4 * 4 * 4;
        int[] stars = new int[4];
        int i = 3;
        while (true) {
            int iStar = points / max;
            stars[i] = iStar;
            if (0 == i) {
                break;
            }
            // A zero digit moves down one place without changing points.
            if (0 == iStar) {
                i--;
                max /= 4;
                continue;
            }
            points -= iStar * max;
            // Stopping once the remainder is zero leaves the lower places at their initial 0; for
            // 300 the loop stops at the moon place.
            if (0 == points) {
                break;
            }
            i--;
            max /= 4;
        }

        // Icons are added from the highest place down, so crowns come first in the row.
        for (i = 3; i >= 0; i--) {
            int count = stars[i];
            switch (i) {
            case 0:
                for (int j = 0; j < count; j++) {
                    addStarIcon(points_ll, R.drawable.account_star);
                }
                break;
            case 1:
                for (int j = 0; j < count; j++) {
                    addStarIcon(points_ll, R.drawable.account_moon);
                }
                break;
            case 2:
                for (int j = 0; j < count; j++) {
                    addStarIcon(points_ll, R.drawable.account_sun);
                }
                break;
            case 3:
                for (int j = 0; j < count; j++) {
                    addStarIcon(points_ll, R.drawable.account_crown);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Each icon is wrapped to its drawable's own size and appended to the end of the row.
     */
    private void addStarIcon(LinearLayout points_ll, int resId) {
        ImageView img = new ImageView(this);
        img.setImageResource(resId);
        img.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        points_ll.addView(img);
    }

    /**
     * Does nothing when the head-icon view is absent, as on the login panel, or when decoding
     * failed and bitmap is null.
     */
    private void setHeadIcon(Bitmap bitmap) {
        final ImageView imageView = (ImageView)findViewById(R.id.account_head_icon);
        if ((imageView != null) && (bitmap != null)) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Only dismisses a dialog that exists and is showing, because dismissDialog throws for an id
     * never shown through showDialog.
     */
    private void dismissProgressDialog(int id) {
        if ((id == 0 && loginProgressDialog != null && loginProgressDialog.isShowing())
                || (1 == id && updateProgressDialog != null && updateProgressDialog.isShowing())) {
            dismissDialog(id);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog == loginProgressDialog) {
            AccountManager.getInstance().cancelLogin();
        } else if (dialog == updateProgressDialog) {
            AccountManager.getInstance().cancelLogin();
        }
    }

    /**
     * With no network nothing is sent and only a toast appears; otherwise the outcome arrives
     * later through onStatus.
     */
    private void login(String name, String password) {
        if (BackgroundPainter.isNetworkAvailable(this)) {
            AccountManager.getInstance().login(name, password);
        } else {
            Toast.makeText(this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        if (intent.getAction().equals("com.mx.garralia.syncstatus")) {
            TextView syncStatusTv = (TextView)findViewById(R.id.account_fav_sync_status);
            String uId = AccountManager.getInstance().getCurrentUser().userId;
            SharedPreferences sp = getSharedPreferences("version" + uId, MODE_PRIVATE);
            syncStatusTv.setText(sp.getString("status", ""));
        } else if ("skin_broadcast".equals(intent.getAction())) {
            changeSkin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
        case 100:
            // Result 101 from the register screen carries the new account and password. They are
            // typed into the login boxes and used to log in straight away, but only when both
            // boxes and both extras are present.
            if (resultCode == 101 && data != null) {
                String acc = data.getStringExtra("account");
                String pwd = data.getStringExtra("pwd");
                EditText username = (EditText)findViewById(R.id.account_login_username_edit);
                EditText password = (EditText)findViewById(R.id.account_login_password_edit);
                if (username != null && password != null
                        && acc != null && pwd != null) {
                    username.setText(acc);
                    password.setText(pwd);
                    login(acc, pwd);
                }
            }
            break;
        default:
            // Every other request code is handed to SkinImagePicker, with its arguments in the
            // order data, result code, request code.
            avatarCropHelper.handleResult(data, resultCode, requestCode);
            break;
        }
    }

    @Override
    public final void onStatus(int code) {
        if (code == 1) {
            if (fromLoginAction) {
                returnUserResult();
            }
            switchPanel(true);
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putBoolean("login", true).commit();
        }

        switch (code) {
        case 1:
            Toast.makeText(this, R.string.account_login_succeed, Toast.LENGTH_LONG).show();
            break;
        case -1:
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
            break;
        case 6:
            Toast.makeText(this, R.string.account_login_failed_code_6, Toast.LENGTH_LONG).show();
            break;
        case 7:
            Toast.makeText(this, R.string.account_login_failed_code_7, Toast.LENGTH_SHORT).show();
            break;
        case 102:
            Toast.makeText(this, R.string.account_login_failed_code_102, Toast.LENGTH_SHORT).show();
            break;
        case 103:
            Toast.makeText(this, R.string.account_login_failed_code_103, Toast.LENGTH_SHORT).show();
            break;
        case 104:
            Toast.makeText(this, R.string.account_login_failed_code_104, Toast.LENGTH_SHORT).show();
            break;
        case 107:
            Toast.makeText(this, R.string.account_login_failed_code_107, Toast.LENGTH_SHORT).show();
            break;
        case 10:
            Toast.makeText(this, R.string.account_no_username, Toast.LENGTH_LONG).show();
            break;
        case 13:
            Toast.makeText(this, R.string.account_no_email_username, Toast.LENGTH_LONG).show();
            break;
        case 11:
            Toast.makeText(this, R.string.account_no_pwd, Toast.LENGTH_LONG).show();
            break;
        case 12:
            Toast.makeText(this, R.string.account_no_username_no_pwd, Toast.LENGTH_LONG).show();
            break;
        case 15:
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
            break;
        }
    }

    @Override
    public final void onProgress(int step) {
        switch (step) {
        case 30:
            if (!mActivityInPause) {
                showDialog(0);
            }
            return;

         case 31:
            if (!mActivityInPause) {
                dismissProgressDialog(0);
            }
            return;

        case 32:
            if (!mActivityInPause) {
                showDialog(1);
            }
            return;

        case 33:
            if (!mActivityInPause) {
                dismissProgressDialog(1);
            }
            return;

        }
    }

    @Override
    public final void onFailure(int step) {
        switch (step) {
        case -1:
            Toast.makeText(this, R.string.account_update_user_info_failed, Toast.LENGTH_SHORT).show();
            break;
        case 1:
            switchPanel(true);
            TextView syncStatusTv  = (TextView)findViewById(R.id.account_fav_sync_status);
            int networkType = BackgroundPainter.getNetworkType(this);
            if (callbackCode != 0) {
                setResult(callbackCode);
                finish();
            }
            // Automatic sync runs only when the sync mode is Auto_WIFI and the current network is
            // Wi-Fi. Any other mode or network leaves the status text as populateLayout set it.
            if (BrowserPreferences.getInstance().syncMode == SyncMode.Auto_WIFI
                    && networkType == BackgroundPainter.TYPE_WIFI) {
                bookmarkSyncManager = FavoritesSync.getInstance();
                bookmarkSyncManager.start(this, true);
                syncStatusTv.setText(R.string.sync_tips_after_login);
            }
            Toast.makeText(this, R.string.account_update_user_info_succeed, Toast.LENGTH_SHORT).show();
            break;
        case 22:
            AccountManager.getInstance();
            // If decoding fails, null is passed on and setHeadIcon ignores it.
            Bitmap bitmap = BitmapFactory.decodeFile(AccountManager.getInstance().getCurrentUser().getAvatarPath());
            setHeadIcon(bitmap);
            break;
        case 23:
            Toast.makeText(this, R.string.account_update_avatar_failed, Toast.LENGTH_SHORT).show();
            break;
        }
    }

    @Override
    public final void onImagePicked(String filename) {
        // A null filename, or a file that cannot be decoded, ends the method with nothing changed.
        if (filename != null) {
        Bitmap bitmap = BitmapFactory.decodeFile(filename);
            if (bitmap != null) {
                // The picked image is saved again at the user's avatar path. The view and
                // AccountQueryTask then read that saved file, not the picked one.
                BackgroundPainter.saveBitmap(bitmap, AccountManager.getInstance().getCurrentUser().getAvatarPath());
                avatarUri = null;

                String filepath = AccountManager.getInstance().getCurrentUser().getAvatarPath();
                String updateMessage = "updateHeadIcon  filename: " + filepath;
                if ((!TextUtils.isEmpty(filepath)) && (new File(filepath).exists())) {
                    setHeadIcon(BackgroundPainter.decodeFile(new File(filepath)));
                    // The task runs on TaskExecutor and receives this activity's notify handler
                    // together with the saved avatar path.
                    TaskExecutor.getInstance().execute(new AccountQueryTask(this, getNotifyHandler(), filepath));
                }
            }
        }
    }

    /**
     * Returns the text after the first name= up to the next & or the end of the string, and null
     * when url is empty or the name is absent. For example, with a?x=1&y=2, name y gives 2 and
     * name x gives 1, while with x=&y=2 the name x gives an empty string. Values are returned
     * exactly as written, with no URL decoding.
     */
    private static String getQueryParam(String url, String name) {
        String value = null;
        if (TextUtils.isEmpty(url)) {
            return value;
        }

        String p = name + "=";
        int i = url.indexOf(p, 0);
        if (-1 != i) {
            int len = p.length() + i;//加上name和"="的长度
            int j = url.indexOf('&', len);//值在之后，&之前
            if (-1 == j) {//最后一个查询参数
                value = url.substring(len);
            } else {
                value = url.substring(len, j);
            }
        }

        return value;
    }
}
