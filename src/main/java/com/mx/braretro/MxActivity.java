package com.mx.braretro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mx.garralia.baseui.MainMenuPanel;
import com.mx.garralia.free.mx200000008316.R;

/**
 * Base of the app's screens. onCreate builds the main frame: top content, main content (holding
 * the client view container) and bottom content (holding the bottom MxToolBar), then calls
 * onCreateMxActivity and setupUI. Client views are shown through the ViewManager; the one shown
 * is activated here and gets afterActive once the message queue reaches message 1002.
 */
public abstract class MxActivity extends Activity implements MxCommandHandler,
        MxClientViewListener, MxMenuItemClickListener {

    /**
     * Set true in onPause and false in onResume, each after the super call, so subclasses can tell
     * whether the activity is currently paused.
     */
    protected boolean mActivityInPause = false;

    private MxMainFrameLayout mainFrame;
    private FrameLayout topContent;
    private FrameLayout bottomContent;
    private MenuSelectListener clientViewContainer;
    private ViewManager viewManager;
    private MainHandler notifyHandler;
    private ClientView activeView;
    private MxMenuContainer mainMenu;

    protected abstract void onCreateMxActivity(Bundle savedInstanceState);

    protected abstract void setupUI();

    protected abstract void initMainMenu(MxMenuContainer menu);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Root view of the screen: changeSkin sets its background, and the main menu panel is
        // created on it.
        mainFrame = new MxMainFrameLayout(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        topContent = new FrameLayout(this);
        FrameLayout mainContent = new FrameLayout(this);
        mainContent.setId(R.id.main_content);
        bottomContent = new FrameLayout(this);
        bottomContent.setId(R.id.bottom_content);
        MxToolBar toolBar = new MxToolBar(this);
        toolBar.setId(R.id.mx_tool_bar);
        // The tool bar has the fixed height address_panel_height, so the wrap-content bottom
        // content takes that height while the tool bar is its only child.
        bottomContent.addView(toolBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                getResources().getDimensionPixelSize(R.dimen.address_panel_height)));
        layout.addView(topContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The main content takes whatever height the top and bottom content leave.
        layout.addView(mainContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 0, 1.0F));
        layout.addView(bottomContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainFrame.addView(layout, FillLayoutParams.FILL_PARAMS);
        setContentView(mainFrame);

        // Created before the view manager, because onClientViewChange posts to this handler and
        // would fail on null if a view were shown before it existed.
        notifyHandler = new MainHandler(this);
        clientViewContainer = createClientViewContainer();
        mainContent.addView(clientViewContainer.getView(), FillLayoutParams.FILL_PARAMS);
        viewManager = createViewManager(clientViewContainer);

        // Subclass setup runs only after the frame, container and view manager exist, so
        // getViewManager and getMainFrame are usable in both hooks. Saved views are restored after
        // setupUI.
        onCreateMxActivity(savedInstanceState);
        setupUI();
        // Without a saved state this fails, and the view manager drops the stale thumbnails.
        viewManager.restoreState(savedInstanceState);
    }

    /**
     * The container that puts the selected client view on screen; its view is placed in the main
     * content.
     */
    protected MenuSelectListener createClientViewContainer() {
        // Default container; subclasses override this to place client views differently.
        return new ClientViewContainer(new FrameLayout(this));
    }

    protected ViewManager createViewManager(MenuSelectListener container) {
        return new ViewManager(this, container, this);
    }

    public final FrameLayout getMainFrame() {
        return mainFrame;
    }

    public final ViewManager getViewManager() {
        return viewManager;
    }

    public final MenuSelectListener getClientViewContainer() {
        return clientViewContainer;
    }

    public final Handler getNotifyHandler() {
        return notifyHandler;
    }

    /**
     * This is the app's default preferences file, so it is shared with any other code that uses
     * the default preferences.
     */
    public final SharedPreferences getMxSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Replaces any earlier top view and makes the top area visible, in case it was hidden.
     */
    public void setTopContentView(View view) {
        topContent.removeAllViews();
        topContent.addView(view);
        showTopContent();
    }

    public void showTopContent() {
        topContent.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces everything in the bottom area, including the tool bar added in onCreate. Visibility
     * is left as it was.
     */
    public void setBottomContentView(View view) {
        bottomContent.removeAllViews();
        bottomContent.addView(view);
    }

    public boolean isFullScreenMode() {
        // True only while the window carries FLAG_FULLSCREEN.
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public void showToastMessage(CharSequence message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clicks on the view send command; a command of 0 sends the view id instead.
     */
    public final void bindClickEvent(int id, View view, int command, MxCommandHandler handler) {
        view.setOnClickListener(new CommandClickListener(command, handler, view, id));
    }

    /**
     * Client views hand the commands they do not handle themselves to the activity.
     */
    public boolean handleDefaultCommand(int commandId, View view) {
        // Falls back to handleCommand, which handles nothing unless a subclass overrides it.
        return handleCommand(commandId, view);
    }

    @Override
    public boolean handleCommand(int commandId, View view) {
        return false;
    }

    @Override
    public void onMxMenuItemClick(MxMenuItem item, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        // Menu clicks carry no view, and the handled result is not used.
        handleCommand(item.getCommandId(), null);
    }

    /**
     * The view manager shows a new client view: the previous one is deactivated, the new one
     * activated, and afterActive follows from the message queue.
     */
    @Override
    public void onClientViewChange(ClientView view) {
        // Only a different MxClientView is deactivated. Showing the same view again skips
        // onDeActive but still calls onActive and posts message 1002 again.
        if (activeView != null && activeView != view && activeView instanceof MxClientView) {
            ((MxClientView) activeView).onDeActive();
        }
        activeView = view;
        view.onActive();
        // afterActive does not run inside this call; it waits until message 1002 is handled from
        // the queue.
        notifyHandler.sendEmptyMessage(1002);
    }

    /**
     * Called after the current client view ran afterActive, and when a view reports that it
     * changed while active.
     */
    public void onClientViewActivised(ClientView view) {
    }

    /**
     * Messages from tasks (ids with bit 0x800000): what is the task id, arg1 the state or
     * progress, obj the result.
     */
    protected void handTaskExcuteEvent(int what, int arg1, int arg2, Object obj) {
    }

    protected void handleMessage(Message msg) {
    }

    protected void changeSkin() {
        SkinManager skinManager = SkinManager.getInstance();
        Drawable background;
        // A DIY skin takes precedence over the skin's main_frame_bg drawable.
        if (skinManager.isDiySkin()) {
            background = skinManager.getDiySkinDrawable();
        } else {
            background = skinManager.getSkinDrawable(R.drawable.main_frame_bg);
        }
        mainFrame.setBackgroundDrawable(background);
    }

    /**
     * Opens the main menu, filled by initMainMenu the first time, or closes it when it is showing.
     */
    protected void showMainMenu() {
        // The panel is built and filled once, on first use; later calls only toggle it.
        if (mainMenu == null) {
            mainMenu = new MainMenuPanel(mainFrame, this, null);
            initMainMenu(mainMenu);
        }
        if (mainMenu.isShowing()) {
            mainMenu.close();
        } else {
            mainMenu.showAtBottom();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the current client view's history. Only when that view cannot
        // go back does the activity's default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ClientView view = viewManager.getCurrentView();
            if (view != null && view.canGoBack()) {
                view.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key acts on key up and is always consumed, so the platform options menu is
        // never opened from here.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMainMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityInPause = false;
        ClientView view = viewManager.getCurrentView();
        if (view instanceof MxClientView) {
            ((MxClientView) view).onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityInPause = true;
        ClientView view = viewManager.getCurrentView();
        if (view instanceof MxClientView) {
            ((MxClientView) view).onPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ClientView view = viewManager.getCurrentView();
        // Only the current client view is told about the configuration change.
        if (view != null) {
            view.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written into the same bundle that onCreate hands to viewManager.restoreState.
        viewManager.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subclasses overriding onMxDestroy must call it through super, or the view manager is
        // never destroyed.
        onMxDestroy();
    }

    protected void onMxDestroy() {
        viewManager.destroy();
    }
}
