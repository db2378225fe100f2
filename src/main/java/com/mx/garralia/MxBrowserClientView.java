/*
 * Base for browser tab views. It keeps the tab's URL, loading progress, app id and gesture
 * permission, and turns navigation requests into intents sent to MxBrowserActivity. Subclasses
 * implement doLoadUrl, and loadUrl records the URL first so that getUrl and saveState see it. Load
 * events update mLoadingProgress and reach the TabEventListener2 either directly or through tasks
 * posted to the UI thread. Both toolbars are built with buttons at fixed indices, and the update
 * methods address those indices, rebuilding a toolbar first when it reports ready. afterActive and
 * screen size changes drive these updates.
 */
package com.mx.garralia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;

import com.mx.garralia.util.FileCopier;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxContextMenuListener;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxToolBar;

import java.util.Hashtable;

/**
 * This class is the extension of {@link MxClientView}, extends it by a set of public methods that can be used
 * by {@link MxBrowserActivity}
 * 
 */
public abstract class MxBrowserClientView extends MxClientView implements BrowserTab, MxContextMenuListener{
    private static final String LOGTAG = "MxBrowserClientView";
    
    /**
     * Octal literals, so the four flags are the single bits 2, 4, 8 and 16 and can be combined
     * with | and tested with &.
     */
    public static final int FLAG_SUPPORT_GATE           = 002;
    public static final int FLAG_SUPPORT_COPY           = 004;
    public static final int FLAG_SUPPORT_AS_BOOKMARK    = 010;
    public static final int FLAG_SUPPORT_REFERSH        = 020;
    
    
    boolean mOffline = false;
    protected String mUrl = null;
    public int mLoadingProgress = 0;
    /**
     * Static, so it is shared by every instance in the process: only the first view ever
     * constructed builds the bottom toolbar from its constructor, and later views rely on
     * updateBottomToolbarStatus.
     */
    private static boolean mToolbarInit = false;

    /**
     * Receives tab events. stopLoading and notifyLoadStart call it without a null check, so it
     * must be non-null for them.
     */
    TabEventListener2 mListener = null;
    String mAppId = null;
    /**
     * Defaults to true and is read through canPerformGesture.
     */
    private boolean mCanPerformGesture = true;
    
    /**
     * Takes everything after the first '?' (or an empty string when there is none) and lets
     * FileCopier.parseQuery fill a new table from it. For example, "page?a=1&b=2" passes
     * "a=1&b=2". uri must not be null.
     */
    public Hashtable getQueryData(String uri) {
    	String param = "";
    	int offset = uri.indexOf('?');
    	if(offset >= 0 ){
    		param = uri.substring(offset+1);
    	}
    	Hashtable data = new Hashtable();
    	FileCopier.parseQuery(param, data);
        return data;
    }
    
    public TabEventListener2 getClientViewListener(){
        return mListener;
    }

    public MxBrowserClientView(MxActivity activity, TabEventListener2 listener) {
        this(activity, listener, 0);
    }

    public MxBrowserClientView(MxActivity activity, TabEventListener2 listener, int flags) {
        super(activity);
        mListener = listener;
        // Checked and set only here, so later constructions skip the build. The flag is set even
        // when no toolbar exists yet, because setupBottomToolbar just returns in that case.
        if (!mToolbarInit) {
            setupBottomToolbar();
            mToolbarInit = true;
        }
        mFlags = flags;
    }
    
    public void setAppId (String id) {
        mAppId = id;
    }
    
    public String getAppId () {
        return mAppId;
    }
    
    public void openNewUrl(String url, boolean newTab, boolean foreground){
        Intent i = null;
        if(newTab){
        	i = new Intent("com.mx.garralia.OPEN_IN_NEW");
        }else{
        	i = new Intent("com.mx.garralia.OPEN_CURRENT");
        }
        
        // Background takes priority: with foreground false, the intent always carries
        // OPEN_BG_IN_NEW whatever newTab is, so (url, false, false) uses that action too.
        if(!foreground){
        	i = new Intent("com.mx.garralia.OPEN_BG_IN_NEW");
        }
        i.setData(Uri.parse(url));
        i.putExtra("appid", "com.mx.garralia.local");
        // An explicit component, so the intent is delivered to MxBrowserActivity rather than
        // resolved by its action.
        i.setClassName(getActivity(), MxBrowserActivity.class.getName());
        getActivity().startActivity(i);
    }
  
    
    public void openNewUrl(String url, boolean newTab){
    	// Defaults to a foreground open.
    	openNewUrl(url, newTab, true);
    }
    
    public void openNewUrl(String url){
    	openNewUrl(url, false);  //open in curr
    }

    /**
     * Default with no icon; notifyLoadStart passes this null on to the listener.
     */
    public Bitmap getFavicon() {
        return null;
    }

    public String getTitle() {
        return getActivity().getResources().getString(R.string.view_title_default);
    }

  
    protected abstract void doLoadUrl (String url);
    public void loadUrl(String url){
        // Stored before delegating, so getUrl, toString and saveState report the requested URL
        // even while the subclass is still loading it.
        mUrl = url;
        doLoadUrl(url);
    }

    public void stopLoading(){
        // Does not stop anything itself; it only reports !isActive() to the listener's setBusy.
        getClientViewListener().setBusy(!isActive());
    }

    public String getUrl(){
        // Null before any load or after restoring a bundle without "url". It is mapped to an empty
        // string so callers need no null check.
        if(mUrl == null)
            return "";
        return mUrl;
    }

    public void reload(){
    }
    
    public String toString(){
    	return super.toString()+"@"+mUrl;
    }
     
    public boolean isSelectTextMode(){
    	return false;
    }
    
    public void cancelSelectTextMode(){
    }
    
    public void selectText(){
    }
    
    public void zoomIn(){
    }
 
    public void zoomOut(){
    }

    public boolean supportZoom(){
    	return false;
    }
    
    public void notifyUpdateProgress(int progress) {
        // Stored on the calling thread so getLoadingProgress is current at once, while the UI work
        // runs later through ProgressTask on the UI thread.
        mLoadingProgress = progress;
        getActivity().runOnUiThread(new ProgressTask(this, progress));
    }
    
    /**
     * Called when a page starts loading.
     */
    protected void notifyLoadStart(){
        mLoadingProgress = 0;
        // Unlike the other load notifications, this calls the listener directly on the calling
        // thread.
        getClientViewListener().onTabIcon(getUrl(), getFavicon(), !isActive());
    }
    
    /**
     * Called when a page stops loading.
     */
    public void notifyLoadFinish(){
        // Forced to 100 before the finish task is posted, so a progress read between the two
        // already sees completion.
        mLoadingProgress = 100;
        getActivity().runOnUiThread(new LoadFinishTask(this));
    }
    
    /**
     * Called after a page has finished loading.
     * 
     */
    protected void onLoadFinish() {
        
    }
    
    /**
     * When the screen size changes, run this method to update the toolbars again.
     */
    public void onScreenSizeChange(){
        updateToolbarStatus();
    }
    
    /**
     * Float toolbar first, then bottom. Each looks up its own view and returns quietly when it is
     * absent.
     */
    protected void updateToolbarStatus(){
        updateFloatToolbar();
        updateBottomToolbarStatus();
    }
    
    /**
     * update bottom toolbar status
     * 
     */
    protected void updateBottomToolbarStatus(){
        MxToolBar toolBar = (MxToolBar)getActivity().getMainFrame().findViewById(R.id.mx_tool_bar);
        if(toolBar == null) return;
        
        // A ready toolbar is rebuilt so its slots match the indices used below: 0 back, 1 forward,
        // 5 fullscreen.
        if(toolBar.isReady()){
            setupBottomToolbar();
        }
        // Visibility state 3 when navigation is possible and 2 otherwise, for back (slot 0) and
        // forward (slot 1).
        if(canGoBack()){
            toolBar.setButtonVisibility(0, 3);
        }else{
            toolBar.setButtonVisibility(0, 2);
        }
        if(canForward()){
            toolBar.setButtonVisibility(1, 3);
        }else{
            toolBar.setButtonVisibility(1, 2);
        }
        
        // Slot 5 keeps command 32795 and only swaps its icon between the close-fullscreen and
        // fullscreen drawables.
        if(getActivity().isFullScreenMode()){
            toolBar.updateButton(5, 32795, 
                    R.drawable.tb_float_close_fullscreen, R.drawable.tb_btn_bg, getActivity());
        }else{
            toolBar.updateButton(5, 32795, 
                    R.drawable.tb_float_btn_fullscreen, R.drawable.tb_btn_bg, getActivity());
        }
        
    }
    
    /**
     * Resets the buttons of the float toolbar.<br/>
     * Override this method to customize the buttons that will be shown in the float toolbar.
     */
    protected void setupFloatToolbar(){
        // Not null-checked. Within this class it is reached only from updateFloatToolbar, after
        // that method's own null check.
        MxToolBar tb = (MxToolBar)getActivity().findViewById(R.id.float_tool_bar);
        // Marked ready for the rebuild and not ready at the end; updateFloatToolbar rebuilds only
        // while isReady is true.
        tb.markReady();
        tb.clearButtons();
        // Add order fixes the slot indices used by updateFloatToolbar: 0 back, 1 forward, 2 zoom
        // in, 3 zoom out, 4 home or multi-window, 5 fullscreen.
        tb.addButton(32784, R.drawable.tb_float_btn_backward, 
                R.drawable.tb_float_btn_bg, getActivity());
        tb.addButton(32785, R.drawable.tb_float_btn_forward, 
                R.drawable.tb_float_btn_bg, getActivity());
        tb.addButton(32789, R.drawable.tb_float_zoom_in, 
                R.drawable.tb_float_btn_bg, getActivity());
        tb.addButton(32790, R.drawable.tb_float_zoom_out, 
                R.drawable.tb_float_btn_bg, getActivity());
        
        // With layoutMode 2, slot 4 holds home instead of multi-window. Either way it stays at
        // index 4.
        if(BrowserPreferences.getInstance().layoutMode == 2){
            tb.addButton(32788, R.drawable.tb_btn_home, 
                R.drawable.tb_float_btn_bg, getActivity());
        }else{
            tb.addButton(32848, R.drawable.tb_float_btn_multiwindow, 
                    R.drawable.tb_float_btn_bg, getActivity());
        }
        
        tb.addButton(32795, R.drawable.tb_float_btn_fullscreen, 
                R.drawable.tb_float_btn_bg, getActivity());
        
        tb.markNotReady();
    }
    
    /**
     * Update the bottom tool bar.
     */
    protected void setupBottomToolbar(){
    	MxToolBar toolBar = (MxToolBar)getActivity().getMainFrame().findViewById(R.id.mx_tool_bar);
        if(toolBar == null)return;

        // Slots are 0 back, 1 forward, 2 home, 3 refresh, 4 main menu and 5 fullscreen;
        // updateBottomToolbarStatus relies on 0, 1 and 5.
        toolBar.clearButtons();
        toolBar.addButton(32784, R.drawable.tb_float_btn_backward, R.drawable.tb_btn_bg, getActivity());
        toolBar.addButton(32785, R.drawable.tb_float_btn_forward, R.drawable.tb_btn_bg, getActivity());
        
        toolBar.addButton(32788, R.drawable.tb_btn_home, R.drawable.tb_btn_bg, getActivity());
        toolBar.addButton(32835, R.drawable.btn_bottom_refresh, R.drawable.tb_btn_bg,  getActivity());
       
        toolBar.addButton(32816, R.drawable.tb_btn_main_menu, R.drawable.tb_btn_bg, getActivity());
        toolBar.addButton(32795, R.drawable.tb_float_btn_fullscreen, R.drawable.tb_btn_bg, getActivity());

        // Clears the ready state, so updateBottomToolbarStatus calls this again only once the
        // toolbar reports ready.
        toolBar.markNotReady();
    }
    
    /**
     * update float toolbars status
     * 
     */
    protected void updateFloatToolbar(){
        MxToolBar toolBar = (MxToolBar)getActivity().findViewById(R.id.float_tool_bar);
        if(toolBar == null){
            return;
        }

        // The float toolbar is shown while in full screen or when layoutMode is 2. Otherwise
        // only the zoom buttons can be visible.
        if(getActivity().isFullScreenMode() || BrowserPreferences.getInstance().layoutMode == 2){
            if(toolBar.isReady()){
                setupFloatToolbar();
            }
            // The zoom buttons (slots 2 and 3) need both supportZoom, which is false in this base
            // class, and the preference. Both branches apply the same rule.
            if(supportZoom() && BrowserPreferences.getInstance().zoomButtonsEnabled){
            	toolBar.setButtonVisibility(2, 1);
            	toolBar.setButtonVisibility(3, 1);
            }else{
            	toolBar.setButtonVisibility(2, 0);
            	toolBar.setButtonVisibility(3, 0);
            }

            // In this toolbar, 1 marks a visible slot and 0 a hidden one.
            if(canGoBack()){
                toolBar.setButtonVisibility(0, 1);
            }else{
                toolBar.setButtonVisibility(0, 0);
            }
            
            if(canForward()){
                toolBar.setButtonVisibility(1, 1);
            }else{
                toolBar.setButtonVisibility(1, 0);
            }
           
                // Slot 4, home or multi-window depending on layoutMode, is always visible in this
                // mode.
                toolBar.setButtonVisibility(4, 1);
            
            // Slot 5 is shown either way; only its icon follows the full-screen state.
            if(getActivity().isFullScreenMode()){
                toolBar.updateButton(5, 32795, 
                        R.drawable.tb_float_close_fullscreen, R.drawable.tb_float_btn_bg, getActivity());
                toolBar.setButtonVisibility(5, 1);
            }else{
                toolBar.updateButton(5, 32795, 
                        R.drawable.tb_float_btn_fullscreen, R.drawable.tb_float_btn_bg, getActivity());
                toolBar.setButtonVisibility(5, 1);
            }
        }else{
            if(toolBar.isReady()){
                setupFloatToolbar();
            }
            if(supportZoom() && BrowserPreferences.getInstance().zoomButtonsEnabled){
            	toolBar.setButtonVisibility(2, 1);
            	toolBar.setButtonVisibility(3, 1);
            }else{
            	toolBar.setButtonVisibility(2, 0);
            	toolBar.setButtonVisibility(3, 0);
            }
            // Outside full screen and layoutMode 2, navigation, slot 4 and fullscreen are all
            // hidden.
            toolBar.setButtonVisibility(0, 0);
            toolBar.setButtonVisibility(1, 0);
            toolBar.setButtonVisibility(4, 0);
            toolBar.setButtonVisibility(5, 0);
        }
    }

    public boolean onCreateMxContextMenu(ContextMenuView contextMenu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        return false;
    }

    public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
        // Menu items carry command ids that the activity dispatches, with a null argument.
        int command = item.getCommandId();
        getActivity().handleCommand(command, null);
    }
    
    @Override
    public void afterActive(){
        String n = getClass().getName();
        String msg = "afterActive(); ClientView: " + n;
        
        // The base activation runs before the toolbars are refreshed, so they reflect this view's
        // back, forward and zoom state.
        super.afterActive();
        
        updateToolbarStatus();
    }
    public void setoffline(boolean offline){
        mOffline = offline;
    }
    public boolean offline(){
        return false;
    }

    /**
     * 获取页面加载进度
     */
    public int getLoadingProgress(){
        return mLoadingProgress;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onActive() {
    	super.onActive();
    	// Each activation resets the current search provider to the default, so a provider set
    	// elsewhere does not stay current after switching to this view.
    	SearchProviderRegistry.getInstance().setCurrentProvider("provider://default");
    }

    public boolean consumeUrl(CharSequence url){
    	return false;
    }

    public void saveState(Bundle data){
        // Written before super.saveState; restore reads the same "url" key.
        data.putString("url", mUrl);
        super.saveState(data);
    }

    public boolean restore(Bundle data){
        // Always returns true. A bundle without "url" leaves mUrl null, which getUrl shows as "".
        mUrl = data.getString("url");
        return true;
    }
    
    // Replaces this view with the given one in the view manager.
    public void redirect(BrowserTab tab){
    	// Detaches before attaching, so this view and the replacement are never both in the view
    	// manager. getGroupOf must find this view.
    	getActivity().getViewManager().getGroupOf(this).removeTab(this);
    	getActivity().getViewManager().addView(tab);
    }
    
    public int getMxScrollX(){
    	// Plain pass-throughs to the View scroll offsets.
    	return getScrollX();
    }
    
    public int getMxScrollY(){
    	return getScrollY();
    }
    
    public void setCanPerformGesture(boolean can) {
        mCanPerformGesture = can;
    }
    
    public boolean canPerformGesture() {
        return mCanPerformGesture;
    }
}
