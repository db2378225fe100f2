/*
 * Shows one browser tab whose page lives in a pooled WebView. The view comes lazily from a
 * WebViewManager shared by all instances, then gets the view and chrome clients, a text-selection
 * helper chosen by SDK level and some injected scripts; it is attached while the tab is active and
 * handed back to the pool on destroy. A URL load goes through a SafeUrlAddon check, a per-URL user
 * agent, optional gateway wrapping and an http prefix before the WebView sees it. The class also
 * builds context menus from hit-test results and runs menu and toolbar commands. It shows a
 * draggable side toolbar, rebuilds its auth, SSL and page-info dialogs on configuration change,
 * and produces snapshots and saved state.
 */
package com.mx.garralia.multiplesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CacheManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.GateRedirector;
import com.mx.garralia.MainViewController;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.MxWebView;
import com.mx.garralia.SearchEngineManager;
import com.mx.garralia.SpecialUaManager;
import com.mx.garralia.TabEventListener2;
import com.mx.garralia.UserGuideTipManager;
import com.mx.garralia.WebViewManager;
import com.mx.garralia.addons.AddonManager2;
import com.mx.garralia.addons.AddonUtils;
import com.mx.garralia.addons.ExtensionPoint;
import com.mx.garralia.addons.SafeUrlAddon;
import com.mx.garralia.baseui.FindInPageDialog;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.download.DownloadManager;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.preferences.UserAgentManager;
import com.mx.garralia.readmode.ReadModeActivity;
import com.mx.garralia.readmode.ReadingModeListener;
import com.mx.garralia.selection.ExtendedSelectionAction;
import com.mx.garralia.selection.ProviderSelectionAction;
import com.mx.garralia.selection.SelectModeTipAction;
import com.mx.garralia.selection.SelectionController;
import com.mx.garralia.selection.SelectionPopupBase;
import com.mx.garralia.selection.ShiftSelectionMode;
import com.mx.garralia.selection.TouchSelectionMode;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxContextMenuListener;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.SkinManager;
import com.mx.cyvonor.JsInterface;
import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds at most one WebView at a time in mWv, which is null until checkWebView runs and again
 * after destory. The same object is also the long-click, download, reading-mode, broadcast and
 * context-menu listener for that view.
 */
public class MxWebClientView extends MxBrowserClientView
				implements View.OnLongClickListener, DownloadListener, ReadingModeListener,
				MxActionReceiver, MxContextMenuListener {
	
	/**
	 * One fixed temp file that exprotImageElement overwrites on every export. viewImage,
	 * shareImage and add-on params read it right after the copy, so a second export replaces the
	 * first.
	 */
	private static final String WEBVIEW_CACHE_PIC = "/sdcard/MxBrowser/Temp/cachepic.jpg";
	public static final String 				LOGTAG			= "MxWebClientView";
	/**
	 * What codes posted to mHandler: FOCUS_NODE_HREF carries the menu command id in arg1 and a map
	 * holding the WebView in obj, CHANGE_SIDETOOLBAR is sent by changeSideToolbar and
	 * CHANGE_TOOLBAR_READ_MODE by onReadingMode.
	 */
	private static final int 				FOCUS_NODE_HREF = 102;
    private static final int 				CHANGE_SIDETOOLBAR = 103;    
    private static final int 				CHANGE_TOOLBAR_READ_MODE = 104;
    /**
     * Prefix that checkUrlPrefix adds to URLs that have no recognised scheme.
     */
    private static final String 			HTTP_PREFIX = "http://";
    /**
     * Bundle key under which saveState records the path of the saved page picture; restore reads
     * it back.
     */
    private static final String 			STORE_KEY_CUR_PC = "current_pic";

	/**
	 * First enabled "safe_url_check" extension point. It stays null while none is installed, and
	 * checkSafeUrlExtension fills it at most once.
	 */
	private SafeUrlAddon 		mSafeUrlApp;
	protected FrameLayout		mCustomLayout 		= null;
	protected MxWebView 			mWv 				= null;
    protected String 				nextPageUrl 		= null;
    protected MxWebView			mCacheWebView		= null; 
    /**
     * Created in checkWebView together with mWv. dispatchTouchEvent, selectText,
     * cancelSelectTextMode and the menu handlers call it directly, so they rely on checkWebView
     * having run first.
     */
    private  SelectionController	mCopyPaste;
    /**
     * Both clients are built once per instance in initClientViewListener and attached to every
     * WebView this tab later obtains.
     */
    WebViewClient					mWebViewClient		= null;
    WebChromeClient					mChromeClient		= null;
    boolean							mHashLoad			= false;
    /**
     * Inflated by setupSideToolbar; while it is non-null and moveMode is set, dispatchTouchEvent
     * turns touches into toolbar drags.
     */
    View							mSideToolbar		= null;
    protected boolean				mIsInSaveMode		= false;
    /**
     * Static, so the first instance creates it with its own activity and every later tab reuses
     * it. WebViews are obtained and freed per group id.
     */
    private static WebViewManager 	mWebViewManager 	= null; // shared by all client views
    /**
     * Set when the page_move button is seen pressed during a touch, and cleared on the ACTION_UP
     * that ends the drag.
     */
    private boolean 				moveMode 			= false;
    private ImageButton 			pageMove =null;
    /**
     * Top-left corner of the side toolbar computed on the last ACTION_MOVE. ACTION_UP writes it to
     * the preferences of the current orientation.
     */
    private int						saveX;
    int								saveY;
    /**
     * Receives the href replies of requestFocusNodeHref and the delayed toolbar messages, so that
     * work runs later on the handler's thread.
     */
    protected Handler 				mHandler			= new WebClientMessageHandler(this);
    /**
     * Gate settings are static: the "gate" preference is read once per process (while it stays
     * null it is read again on each construction). sGateId is the gate URL's host and is what
     * isGateUrl matches against.
     */
    private static String 			sGateUrl			= null;
    private static String			sGateFwdParamName	= null;
    private static String			sGateId				= null;
    /**
     * Read-mode state filled by onReadingMode: the flag switches toolbar slot 3 to the read-mode
     * command, and the body and next-page URL go to ReadModeActivity.
     */
    private boolean 				mInReadMode 		= false;
    private String 					mReadModeHtmlBody;
    private String 					mReadModeNextPageUrl;

    /**
     * The argument 26 is passed through to the superclass unchanged.
     */
    public MxWebClientView(MxActivity activity, TabEventListener2 listener){
    	super(activity, listener, 26);
    	// The shared manager is built only once, bound to the activity of the first tab
    	// constructed.
    	if(mWebViewManager == null ){
    		mWebViewManager = new WebViewManager ( activity );
    	}
    	if ( sGateUrl == null ){
    		sGateUrl = AppConfig.getInstance().getPreferences().getString("gate",null);
    		// The forward parameter name defaults to "src" when the preference is absent.
    		sGateFwdParamName = AppConfig.getInstance().getPreferences().getString("gate.src_param","src");
    		// A gate URL exists but "support_gate" is false: both the gate redirect and the
    		// gateway flags are switched off, although the URL and host are still kept.
    		if ( !TextUtils.isEmpty(sGateUrl) ){
    			if ( !AppConfig.getInstance().getPreferences().getBoolean("support_gate",false)) {
    				BrowserPreferences.getInstance().gateRedirect = false;
    				BrowserPreferences.getInstance().gatewayEnabled = false;    					
    			}
    			
    			URL gateIdUrl = null;
    			try {
    				gateIdUrl = new URL(sGateUrl);
    			} catch (MalformedURLException e) {
    				e.printStackTrace();
    			}
    			
    			//Use gate host name to identify gate url.          		
    			sGateId = gateIdUrl.getHost();
    			
    		}
    		else {
    			// No gate URL configured, so gateway mode cannot be used and both flags are forced
    			// off.
    			BrowserPreferences.getInstance().gateRedirect = false;
    			BrowserPreferences.getInstance().gatewayEnabled = false;
    		}
    		
    		String log = "gate url:"+sGateUrl+"gate id:"+sGateId +"source param name:"+sGateFwdParamName;
    		
    	}

    	mHashLoad = false;
		// Must run after the fields above are set, because it registers broadcasts and builds the
		// clients that checkWebView attaches later.
		initClientViewListener();
    }




	public String getNextPageUrl() {
        return nextPageUrl;
    }

	/**
	 * The offline state is pushed to the WebView only if one exists at this moment.
	 */
	@Override
	public void setoffline( boolean offline) {
		super.setoffline(offline);
		if(mWv != null){
			mWv.setNetworkAvailable( !offline );
		}
	}

    /**
     * Registers for the five broadcast actions handled in onReceiveAction (destory unregisters
     * them all), then builds the clients before any WebView exists so setupWebViewListener can
     * attach them.
     */
    private void initClientViewListener(){
    	MxBroadcastManager.getInstance()
		.registerListener("skin_broadcast", this);
    	MxBroadcastManager.getInstance()
		.registerListener( "com.mx.garralia.PAGE_UPDOWN_GOTOP", this);
		MxBroadcastManager.getInstance()
		.registerListener( "com.mx.garralia.PAGE_UPDOWN_NOTBOTTON", this);
		MxBroadcastManager.getInstance()
		.registerListener( "com.mx.garralia.PAGE_UPDOWN_GOBOTTON", this);
		MxBroadcastManager.getInstance()
		.registerListener( "com.mx.garralia.PAGE_UPDOWN_NOTTOP", this);
		MxBroadcastManager.getInstance()
		.registerListener("com.mx.garralia.addon.PACKAGE_ADDED", this);
    	createWebViewClientIml();
    	createWebChromeClientIml();
    	checkSafeUrlExtension();
    }
    
    /**
     * Protected so a subclass can supply its own clients; it has to run before checkWebView,
     * because setupWebViewListener attaches whatever the fields hold.
     */
    protected void createWebViewClientIml(){
    	this.mWebViewClient = new MxWebClientViewClient( this );
    }
    
    protected void createWebChromeClientIml(){
    	this.mChromeClient = new MxWebChromeClient( this );
    }

	/**
	 * Creates the WebView on demand, so callers never get null here.
	 */
	public WebView getWebView(){
		checkWebView();
		return this.mWv;
	}

	/**
	 * Runs once for each WebView obtained from the pool, so a recycled view gets this tab's
	 * clients, listeners and scripts.
	 */
	private void setupWebViewListener(WebView webView){
		String log = "clientview:"+toString()+ "webview:"+webView.toString();
	    webView.setWebViewClient( mWebViewClient );
	    	webView.setWebChromeClient( mChromeClient );

 	    webView.setOnFocusChangeListener(new SelectTextFocusListener(this) );
 	    // In night mode both the WebView and this container take the night background, so no light
 	    // area shows around the page.
 	    if ( BrowserPreferences.getInstance().nightModeEnabled ) {
 	    	webView.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
 	    	this.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
 	    }

 	    // onLongClick returns true, so the WebView's own long-press handling is consumed here;
 	    // context menus are built through onCreateMxContextMenu.
 	    webView.setOnLongClickListener(this);
 	    webView.setDownloadListener(this);
	    	//Inject js interface
		JsInterface.getInstance()
		.runJsCodeWithName( webView, "showsource" );

		if ( BrowserPreferences.getInstance().nextPageEnabled ){
			JsInterface.getInstance()
			.runJsCodeWithName( webView, "nextpage" );
		}



	}
    @Override
	public void cleanData() {
	}

	/**
	 * Selection is ended first while mWv is still valid; after the WebView goes back to the pool,
	 * mWv is cleared so a later checkWebView obtains a fresh view.
	 */
	@Override
	public void destory() {
		if (mCopyPaste != null && mCopyPaste.isSelecting()){
			mCopyPaste.endSelection();
		}
		super.destory();
		MxBroadcastManager.getInstance().unregisterListener(this);
		removeAllViews();
		String log = "============== destory webview in group"+getGroupId()+"==========";
		mWebViewManager.freeWebView( getGroupId(), this.mWv );
		this.mWv = null;

	}
	
	/**
	 * Returns null when no WebView exists yet.
	 */
	@Override
	public Bitmap getFavicon() {
		return mWv != null? mWv.getFavicon():null;
	}
	
	@Override
	public String getTitle() {
		String title = null;
		if (mWv != null){
			title = mWv.getTitle();
		}
		// A null or empty page title falls back to the default view title string.
		return TextUtils.isEmpty(title)? getContext().getResources().getString(R.string.view_title_default):title;
	}
	
	@Override
	public String getUrl() {
	    	// Prefers the WebView's URL, turned back from gate form by revertSourceUrl, and
	    	// otherwise the last URL passed to doLoadUrl.
	    	return mWv != null && !TextUtils.isEmpty(mWv.getUrl())?
	    				revertSourceUrl(mWv.getUrl()):mUrl;
	}

    /**
     * Lazily obtains the pooled WebView for this group, wires it up and picks the selection helper
     * by SDK level.
     */
    private  void checkWebView(){
    	if (mWv == null){
    		String log = "============== create new webview in group"+getGroupId()+"==========";
        	mWv = (MxWebView) mWebViewManager.obtainWebView( getGroupId() );
        	setupWebViewListener( mWv );
        	int sdkVersion = AppConfig.sdkVersion;
        	// Below 8 ExtendedSelectionAction, 8 TouchSelectionMode, 9–10 ShiftSelectionMode,
        	// 11–15 SelectModeTipAction, 16 ProviderSelectionAction, 17 and up SelectionPopupBase;
        	// for example sdkVersion 10 fails "< 9" and passes "< 11", giving ShiftSelectionMode.
        	mCopyPaste =  sdkVersion < 8 ? new ExtendedSelectionAction(this.getActivity(),
					(MxBrowserActivity)getActivity(), mWv)
				: sdkVersion < 9 ?
					new TouchSelectionMode(this.getActivity(), (MxBrowserActivity)getActivity(), mWv)
				: sdkVersion < 11 ?
					new ShiftSelectionMode(this.getActivity(), (MxBrowserActivity)getActivity(), mWv)
				: sdkVersion < 16 ?
					new SelectModeTipAction(this.getActivity(), (MxBrowserActivity)getActivity(), mWv)
				: sdkVersion < 17 ?
					new ProviderSelectionAction(this.getActivity(), (MxBrowserActivity)getActivity(), mWv)
				:
					new SelectionPopupBase(this.getActivity(),(MxBrowserActivity)getActivity(), mWv);
    	}
    }
    
    /**
     * Asks the main container to show its cover; each navigation path (load, back, forward,
     * reload) calls this before the WebView starts loading.
     */
    private void showHideLayer(){
    	((MainViewController) getActivity().getClientViewContainer()).showCover();
    }
    
    /**
     * Obtains the WebView if needed, clears every child so only it is attached, adds the side
     * toolbar on top when enabled, and only then lets the superclass finish activation.
     */
    @Override
	public void onActive() {
    	checkWebView();
    	View pageControl = this.findViewById(R.id.page_control);
    	removeAllViews();
        addView(mWv);
        if(BrowserPreferences.getInstance().sideToolbarEnabled){
        	setupSideToolbar();
        }
		super.onActive();
	}

    @Override
	public void onDeActive() {
    	// removeAllViews already detaches the WebView; mCopyPaste is non-null here because it is
    	// created together with mWv.
    	super.onDeActive();
    	removeAllViews();
		if(mWv != null ){
			if ( mCopyPaste.isSelecting() )
				mCopyPaste.endSelection();
			removeView(mWv);
		}
	}

    @Override
    public void onPause() {
    	// WebView.onPause is called by name through ReflectionUtil. pauseTimers then pauses
    	// layout, parsing and JavaScript timers, which in WebView affects every WebView in the
    	// process.
    	ReflectionUtil.invokeNoArgMethod(WebView.class, mWv, "onPause");
    	if ( mWv != null )
    		mWv.pauseTimers();
    }
    @Override
    public void onResume() {
    	// Mirror of onPause: the reflective onResume call, then resumeTimers for the process-wide
    	// timers.
    	ReflectionUtil.invokeNoArgMethod(WebView.class, mWv, "onResume");
    	if ( mWv != null )
    		mWv.resumeTimers();
    }
	@Override
	public void afterActive() {
		super.afterActive();
		// A read-mode page found while the tab was in the background gets its toolbar button once
		// the tab is active again.
		if(mInReadMode) changeToolbarReadmode();
	}

	@Override
	public boolean canGoBack() {
		// True if either the superclass's own history or the WebView's history can go back; mWv
		// must already exist.
		return super.canGoBack() || mWv.canGoBack();
	}

	@Override
	public boolean canForward() {
		return super.canForward() || mWv.canGoForward();
	}

	@Override
	public void goBack(){
 			// WebView history is used first. Only when it is exhausted is loading stopped and the
 			// step handed to the superclass history.
 			if(mWv.canGoBack())
 			{
 				showHideLayer();
 				mWv.goBack();
 			} else {
 				mWv.stopLoading();
 				super.goBack();
 			}
 			invalidate();
	}
	
	@Override
	public void goForward(){
 			// Same order as goBack: WebView history first, then the superclass.
 			if(mWv.canGoForward())
 			{
 				showHideLayer();
 				mWv.goForward();
 			} else {
 				mWv.stopLoading();
 				super.goForward();
 			}
 			invalidate();
	}
	
	@Override
	public void zoomIn(){
		mWv.zoomIn();
		invalidate();
    }
	@Override
	public void zoomOut(){
		mWv.zoomOut();
		invalidate();
    }

	@Override
	public boolean supportZoom() {
	    	// False when no WebView exists yet.
	    	return mWv != null ? mWv.getSettings().supportZoom() : false;
	}
	
	 @Override
	 protected void updateBottomToolbarStatus(){
	    	// The superclass sets the default buttons first; in read mode slot 3 is then replaced
	    	// by command 32851 with the read-mode icon.
	    	super.updateBottomToolbarStatus();
	    	if(mInReadMode){
	    		MxToolBar toolBar =
	    				(MxToolBar) getActivity().findViewById( R.id.mx_tool_bar);
	    		if(toolBar != null){
	    			toolBar.updateButton(
	    				3, 
	    				32851,
						R.drawable.m_menu_readmode,
						R.drawable.tb_btn_bg,
						this.getActivity());
	    		}
	    	}
	    }
	 
	 @Override
	 protected void updateFloatToolbar(){
	    	// The float toolbar gets the read-mode button only in full screen or when layoutMode
	    	// is 2, and slot 3 is made visible.
	    	super.updateFloatToolbar();
	    	if(mInReadMode){
	    		MxToolBar toolBar =
	    				(MxToolBar) getActivity().findViewById( R.id.float_tool_bar);
	    		if(toolBar != null && 
	    				(getActivity().isFullScreenMode() 
	    					|| BrowserPreferences.getInstance().layoutMode == 2) ){
	    			toolBar.updateButton(
	    				3, 
	    				32851,
						R.drawable.m_menu_readmode,
						R.drawable.tb_float_btn_bg,
						this.getActivity());
	    			toolBar.setButtonVisibility( 3, 1);
	    		}
	    	}
	    }


	@Override
	protected void doLoadUrl( String url ){
		UserGuideTipManager.getInstance().showTip( 131072 );
		// mUrl keeps the URL as requested, before any rewriting; the user-agent lookup, reload
		// fallback and getUrl fallback all use this raw form.
		this.mUrl = url;
		checkWebView();
		showHideLayer();
		// An enabled SafeUrlAddon can block the load: the add-on's fail page, or about:blank when
		// it gives none, is loaded instead, and the rest of the pipeline is skipped.
		if(mSafeUrlApp != null && mSafeUrlApp.getAddon().isEnabled()){
			boolean isSafe = mSafeUrlApp.checkSafeUrl(url);
			if(!isSafe){
				String safeFailUrl = mSafeUrlApp.getCheckSafeFailUrl();
				if(safeFailUrl != null) {
					mWv.loadUrl(safeFailUrl);
				} else {
					mWv.loadUrl("about:blank");
				}
				return;
			}
		}
		// The user agent is picked for the raw URL, may be overridden by a special agent for that
		// URL, and is set on the WebView before loading.
		String ua = UserAgentManager.getInstance().getUserAgent(mUrl);
		String specialUa = SpecialUaManager.getInstance().getUserAgent(mUrl, ua);	
		SpecialUaManager.getInstance().setWebViewUa(mWv, specialUa); 

		// Gate wrapping or unwrapping plus the scheme prefix come first; GateRedirector then
		// applies its own rewrite to that result.
		url = getLoadUrl(url);
	 
		url = GateRedirector.getInstance().rewriteUrl( url);
		
		String log = "doLoadUrl---------loadUrl: "+url + " /n url: "+mUrl;

		mWv.loadUrl(url);
	}
	
	/**
	 * Handles the "&_gate_=_mygate_" marker and the gateway preference. Gateway on: the URL
	 * replaces "%target%" in the gate template and the marker is stripped. Gateway off with the
	 * marker: it is wrapped the same way only if a gate URL is configured. Gateway off without the
	 * marker but already a gate URL: it is unwrapped to its source.
	 */
	private String getLoadUrl(String url){
		boolean hasGateParam = url.indexOf("&_gate_=_mygate_") > 0;
		
		String log = "load url: "+url;
		
		boolean cacheEnable = BrowserPreferences.getInstance().cacheEnabled;
		boolean wap = BrowserPreferences.getInstance().gatewayEnabled;
		if ( wap  ){
				url = !TextUtils.isEmpty(sGateUrl)?
					sGateUrl.replaceAll("%target%",url):url;
				if ( hasGateParam )
					url = url.replaceAll("&_gate_=_mygate_" ,"");
				UserGuideTipManager.getInstance().showTip(-2147483392);
		} else {

			if (hasGateParam){
				if ( !TextUtils.isEmpty(sGateUrl) ){
					url = sGateUrl.replaceAll("%target%", url).
						replaceAll("&_gate_=_mygate_" ,"");

					UserGuideTipManager.getInstance().showTip(-2147483392);
				}
			}else if (isGateUrl(url) ){
				url = revertSourceUrl(url);
			}
		}
		
		// With the cache disabled a guide tip is shown on every load.
		if ( !cacheEnable )
			UserGuideTipManager.getInstance().showTip(-2147483136);
		
		url = checkUrlPrefix(url);
		
		return url;
	}
	
	private String checkUrlPrefix(String url){
		
		if (!(url.startsWith("mx://"))&& !(url.startsWith("https://")) && url.indexOf(HTTP_PREFIX) < 0){
			url = HTTP_PREFIX+url;
		}
		
		return url;
	}

	/**
	 * For a gate URL, the value of the forward parameter (default "src") from getQueryData is
	 * returned with a scheme prefix. When that parameter is missing or empty, the gate URL comes
	 * back unchanged; URLs that are not gate URLs are never altered.
	 */
	String revertSourceUrl(String url){
		if ( isGateUrl(url) ){
			HashMap<String,String> params = new HashMap<String,String>(getQueryData( url));
			String sourceUrl = params.get(sGateFwdParamName);
			url = TextUtils.isEmpty(sourceUrl)?url:checkUrlPrefix(sourceUrl);

		}
		return url;
	}
	
	private boolean isGateUrl(String url){
		// Matches the gate host as a substring found after index 0; with no gate configured
		// nothing counts as a gate URL.
		if ( sGateId != null )
			return url.indexOf( sGateId ) > 0;
		else
			return false;
	}

	@Override
	public void reload(){
		if(mWv != null){
			showHideLayer();
			String url = mWv.getUrl();
			url = TextUtils.isEmpty(url) ? mWv.getOriginalUrl():url;
			Object tag = mWv.getTag();
			// The "&_gate_=_wml_" tag on the WebView is cleared before reloading.
			if ( tag != null && tag.equals("&_gate_=_wml_") )
				mWv.setTag(null);
			// The user agent is applied again for the raw mUrl. If the WebView has no URL at all
			// yet, mUrl is loaded; otherwise the WebView reloads its own current page.
			UserAgentManager.getInstance().applyUserAgent(mWv, mUrl);
			if ( TextUtils.isEmpty(url) )
				mWv.loadUrl( mUrl );
			else {
				mWv.reload();
			}
		}
	}
	/**
	 * Reopens the current URL as it stands through openNewUrl; nothing happens when there is no
	 * current URL.
	 */
	public void loadUrlWithSaveMode(){
		String url = getCurrentUrl();
		if(url != null && !"".equals(url)){
			String log = "切换到省流模式---------Url: "+url;
			openNewUrl(url,true);
		}
		
	}
	
	public void loadUrlWithNormalMode(){
		String url = getCurrentUrl();
		if(url != null && !"".equals(url)){
			// Normal mode first unwraps a gate URL to its source page before reopening it.
			if ( isGateUrl(url ) ){
				url = revertSourceUrl(url);
			}
			String log = "切换到正常模式---------url: "+url;
			this.openNewUrl(url,true);
		}
	}
	 
	/**
	 * Returns the WebView URL, else its original URL, else mUrl, or null with no WebView; like
	 * reload it also clears the "&_gate_=_wml_" tag.
	 */
	private String getCurrentUrl() {
		if (null == mWv)
			return null;
		String url = mWv.getUrl();
		url = TextUtils.isEmpty(url) ? mWv.getOriginalUrl():url;
		Object tag = mWv.getTag();
		if ( tag != null && tag.equals("&_gate_=_wml_") )
			mWv.setTag(null);
		if(TextUtils.isEmpty(url)){
			url = mUrl;
		}
		return url;
	}
	
	@Override
	public void stopLoading(){
		mWv.stopLoading();
	}
	
	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// Wraps the WebView's current hit-test result; it is null when no WebView exists, and
		// onMxMenuItemClick then has no extra.
		HitTestInfo info = null;
		if (mWv != null){
			info = new HitTestInfo();
			info.hitTestResult = mWv.getHitTestResult();
			if (info.hitTestResult != null) {
				String baseLog = "HitTestResult.Type="
						+ info.hitTestResult.getType()
					+ "\nHitTestResult.Extra="
					+ info.hitTestResult.getExtra();
			}
		}
		return info;
	}

	@Override
	public boolean onCreateMxContextMenu(ContextMenuView menu, View v,
												   ContextMenu.ContextMenuInfo menuInfo) {
		MxMenuInflater inflater = new MxMenuInflater(this.getActivity());
		// No menu is filled while text is being selected or the WebView lacks focus; the method
		// still returns true either way.
		if(!mCopyPaste.isSelecting()){
			v.toString();
						if(mWv.isFocused()){
							WebView.HitTestResult result = ((HitTestInfo) menuInfo).hitTestResult;
		
							if (result != null){
								// Images get the image menu, links the link menu, linked images
								// both menus with image icons, editable text nothing, and every
								// other hit the blank-page menu.
								switch (result.getType()) {
									case WebView.HitTestResult.IMAGE_TYPE:
										inflater.inflate(R.xml.browser_contextmenu_image, menu);
										AddonUtils.addIconsToView(menu, "c_menu_image");
										break;
									
									case WebView.HitTestResult.SRC_ANCHOR_TYPE:
										inflater.inflate(R.xml.browser_contextmenu_link, menu);
										AddonUtils.addIconsToView(menu, "c_menu_link");
										break;
									
									case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
										inflater.inflate(R.xml.browser_contextmenu_link, menu);
										inflater.inflate(R.xml.browser_contextmenu_image, menu);
										AddonUtils.addIconsToView(menu, "c_menu_image");
										
										break;
									case WebView.HitTestResult.EDIT_TEXT_TYPE:
										
										break;
									default:

										inflater.inflate(R.xml.browser_contextmenu_blank, menu);
										AddonUtils.addIconsToView(menu, "c_menu_blank");
										break;
								}
							}
						}
			
		}
		return true;
	}

	@Override
	public boolean handleCommand(int commandId, View actionView) {
		// Returns true for each command handled here and false for unknown ids, except
		// 32824/32825, which return the computed answer instead.
		switch (commandId) {
		case R.id.addr_function_page_add_bookmark:
		// Opens the bookmark editor prefilled with the gate-unwrapped URL and the title, then
		// records a statistics event.
		case 32773:
			Intent intent = new Intent();
			intent.setClass(getActivity(), BookmarkActivity.class);
			intent.putExtra("new", true);
			intent.putExtra("url", this.getUrl());
			intent.putExtra("title", this.getTitle());
			getActivity().startActivity(intent);
			StatisticsManager.getInstance().recordEvent(1,
			getUrl() + "," + getTitle());
			break;

		case R.id.page_gotop:
			// pageUp/pageDown with true jump to the top or bottom; with false they move one page.
			this.mWv.pageUp(true);
			break;

		case R.id.page_up:
			this.mWv.pageUp(false);
			break;

		case R.id.page_down:
			this.mWv.pageDown(false);
			break;

		case R.id.page_gobottom:
			this.mWv.pageDown(true);
			break;
		case R.id.menu_tab_page_select_mode:
			selectText();
			break;
			
		case 32824:
		case 32825:
			boolean isOpen = false;
			// Reports whether the page is wider than the view. The horizontal scroll range is read
			// reflectively, falling back to the view width on failure (which gives false); for
			// example width 480 and range 960 give true.
			if(mWv != null){
				int contentWidth =  mWv.getWidth();
				try{ 
					contentWidth = 
							(Integer) ReflectionUtil.invokeMethod(WebView.class, mWv, "computeHorizontalScrollRange", null, null);
				} catch (ReflectionWrapException e){
					e.printStackTrace();
				}
				if(contentWidth > mWv.getWidth()){
					isOpen = true;
				}
			}
			
			return isOpen;
		case 32851:
			// Opens ReadModeActivity with the body and next-page URL stored by onReadingMode and
			// the WebView's current title and URL.
			intent = new Intent(this.getActivity(), ReadModeActivity.class);
			intent.putExtra("body", mReadModeHtmlBody);
			intent.putExtra("nextpage", mReadModeNextPageUrl);
			intent.putExtra("title", mWv.getTitle());
			intent.putExtra("url", mWv.getUrl());
			getActivity().startActivity(intent);
			break;
		case 32833:
			// Toggles gateway mode, persists it as "use_gateway", shows a toast and updates float
			// toolbar slot 4 to the matching icon; the change affects the next getLoadUrl call.
			MxToolBar floatBar = (MxToolBar) this.getActivity().findViewById(R.id.float_tool_bar);
			if(BrowserPreferences.getInstance().gatewayEnabled){
				BrowserPreferences.getInstance().putBoolean("use_gateway", false);
				BrowserPreferences.getInstance().gatewayEnabled = false;
				showToastMessage(this.getActivity().getText(R.string.gate_mode_www).toString());
				if(floatBar != null){
					floatBar.updateButton(
						4, 
						32833, 
						R.drawable.tb_float_unuse_gate, 
						R.drawable.tb_float_btn_bg, 
						this);
					floatBar.setButtonVisibility(4, 1);
				}
			} else {
				BrowserPreferences.getInstance().putBoolean("use_gateway", true);
				BrowserPreferences.getInstance().gatewayEnabled = true;
				showToastMessage(this.getActivity().getText(R.string.gate_mode_wap).toString());
				
				if(floatBar != null){
					floatBar.updateButton(
						4, 
						32833, 
						R.drawable.tb_float_use_gate, 
						R.drawable.tb_float_btn_bg, 
						this);
					floatBar.setButtonVisibility(4, 1);
				}
			}			break;
			
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onMxMenuItemClick( MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo ) {
		HashMap<String,Object> params = new HashMap<String,Object>();
		WebView.HitTestResult result = null;
		// The hit test comes from the menu info built by getContextMenuInfo; extra stays null
		// without one, so handlers that need a URL skip the action.
		if (menuInfo != null)
			result =  ((HitTestInfo) menuInfo).hitTestResult;
		String extra	 = null;
		extra	 = result == null ? null : result.getExtra();

		switch (item.getCommandId()) {
		case R.id.addr_function_page_share:
		case R.id.menu_tab_page_share:			
			BackgroundPainter.sharePage(getContext(), this.mWv.getTitle(), this.mWv.getUrl());
			break;

		case R.id.menu_tab_page_search:
			mCopyPaste.endSelection();
			// Ends any selection, opens the find dialog on this WebView and, from SDK 8, flags
			// find as up through reflection.
			FindInPageDialog findDialog = new FindInPageDialog( getActivity());
			findDialog.setWebView( this.mWv );
			findDialog.show();
			if (AppConfig.sdkVersion >= 8)	{
				try{ 
					ReflectionUtil.invokeMethod(WebView.class, mWv, "setFindIsUp", 
						new Class[]{ boolean.class }, new Object[]{ true });
				} catch (ReflectionWrapException e){
					e.printStackTrace();
				}
			}
			break;
			
		case R.id.menu_tab_page_select_mode:
			// Passes the command up to the activity with the WebView as the action view.
			getActivity().handleCommand(R.id.menu_tab_page_select_mode, this.mWv );
			break;
		case R.id.menu_tab_page_properties:
			showPageInfo( false );
			break;

		case R.id.menu_tab_page_save:
			// Saves the page under its title plus ".html", or the current time in milliseconds
			// plus ".html" when there is no title; nothing is downloaded while the WebView has no
			// URL.
			String fileName = (this.mWv.getTitle() == null ? System.currentTimeMillis() : mWv.getTitle()) + ".html";
			if( mWv.getUrl() != null )
				DownloadManager.startDownload( getActivity(), this.mWv.getUrl(), fileName, 1, true, false);
			break;
		case R.id.download_context_menu_id:
			if( !TextUtils.isEmpty(extra) )
				downloadImage( extra );
			break;
		case R.id.view_image_context_menu_id:
			// On SDK 14+ or 7 and below the image URL simply opens in a new tab. On 8–13 the
			// cached copy is opened in a viewer first (viewImage runs only there because of
			// short-circuiting), and the new tab is used only if that fails.
			if ( !TextUtils.isEmpty(extra) && (AppConfig.sdkVersion >= 14
						|| AppConfig.sdkVersion <= 7 || !viewImage( extra )) )
				openNewUrl(extra, false );
			break;
		case R.id.share_image_context_menu_id:
			// Same split as viewing: SDK 8–13 try to share the cached file, while other levels, or
			// a failed export, send the image URL as text.
			if ( !TextUtils.isEmpty(extra) && (AppConfig.sdkVersion >= 14
						|| AppConfig.sdkVersion <= 7 || !shareImage( extra)) )
				Browser.sendString(getContext(), extra);
			break;
			
		case R.id.search_text_menu_id:
			// The selection is ended before the clipboard is read; the clipboard text then becomes
			// the search terms for a new URL.
			mCopyPaste.endSelection();
			String key = BackgroundPainter.getClipboardText(getContext());
			String searchUrl = SearchEngineManager.getInstance().buildSearchUrl(key);
			((MxBrowserActivity)getActivity()).onUrlChecked(searchUrl, true);
			break;
		case R.id.menu_tab_select_text_share:
			mCopyPaste.endSelection();
			String text = BackgroundPainter.getClipboardText(getContext());

			if ( text != null )
				Browser.sendString(getContext(), text );
			else
				showToastMessage("Clipboard is empty");
			break;
		case R.id.menu_tab_page_selected_search:
			// Like page search, but the dialog is prefilled with the clipboard text.
			mCopyPaste.endSelection();
			findDialog = new FindInPageDialog( getActivity());
			findDialog.setWebView( this.mWv );
			findDialog.setFindText( BackgroundPainter.getClipboardText(getContext()));
			findDialog.show();
			if (AppConfig.sdkVersion >= 8)		{			
				try{ 
					ReflectionUtil.invokeMethod(WebView.class, mWv, "setFindIsUp", 
						new Class[]{ boolean.class }, new Object[]{ true });
				} catch (ReflectionWrapException e){
					e.printStackTrace();
				}
			}
			break;
		default:
			// Any other id is an add-on command: it receives the hit URL, a share-from label, this
			// tab and its WebView, plus text, image or page details depending on context.
			params.put("url", extra );
			params.put("from", this.getContext().getString( R.string.share_from));
			// Add-on points read the tab (snapshot, current page) and its WebView (scripts).
			params.put("clientview", this);
			params.put("webview", mWv);
			HashMap<String,Object> messageMap = new HashMap<String,Object>();
			messageMap.put("webview", mWv);
			// During a selection the selected text reaches the add-on through the clipboard after
			// ending the selection.
			if(mCopyPaste.isSelecting()){
				
				mCopyPaste.endSelection(); 
				params.put("text", BackgroundPainter.getClipboardText(getContext()));
			}
			else
			{
				// With no hit or an unknown hit, the add-on gets the whole page's URL and title
				// instead.
				if(result == null || result.getType() == WebView.HitTestResult.UNKNOWN_TYPE){
					params.put("url", mWv.getUrl());
					params.put("title", mWv.getTitle());
				}else if(result.getType() == WebView.HitTestResult.IMAGE_TYPE
						|| result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
					// Above SDK 7 the cached image is copied to the temp file and its path passed
					// when the copy succeeds.
					if (AppConfig.sdkVersion > 7){
						if ( exprotImageElement( extra ))
							params.put("imagepath", WEBVIEW_CACHE_PIC);
					}
					if(result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
						// requestFocusNodeHref fills the message's data with the focused link and
						// sends it to mHandler later; runAddonByHash below runs at once, so the
						// add-on call itself does not see that reply.
						Message msg = mHandler.obtainMessage(FOCUS_NODE_HREF, item.getCommandId(), 0, messageMap);
						mWv.requestFocusNodeHref(msg);
					}
				}else{
					Message msg = mHandler.obtainMessage(FOCUS_NODE_HREF,item.getCommandId(), 0, messageMap);
					mWv.requestFocusNodeHref(msg);
				}
				
			}
			
			AddonUtils.runAddonByHash(getActivity(), item.getCommandId(), params);
			break;
		}
		// Every context-menu command, handled here or by an add-on, is recorded as a UI button
		// event.
		StatisticsManager.getInstance().recordUiButton(8,
					item.getCommandId());
	}    

	
	/**
	 * Looks up the URL in the legacy WebView CacheManager and copies that cached file to
	 * WEBVIEW_CACHE_PIC in 1 KB chunks. Returns false when there is no cache entry or the copy
	 * throws, true after a full copy.
	 */
	private boolean exprotImageElement( String url){
		CacheManager.CacheResult result = CacheManager.getCacheFile( url, null);
		if (result == null)
		    return false;
		
		String path = CacheManager.getCacheFileBaseDir() + "/"
		+ result.getLocalPath();
		
		try {
			InputStream is = new FileInputStream(new File(path));
			OutputStream os = new FileOutputStream(new File(WEBVIEW_CACHE_PIC));
			byte[] buffer = new byte[1024];
			int read = 0 ;
			while ((read = is.read(buffer)) != -1){
				os.write(buffer, 0, read);
			}
			is.close();
			os.close();
		} catch (FileNotFoundException e){
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Shares the exported temp file as an image/jpeg stream; returns false without exporting
	 * anything when the image is not in the cache.
	 */
	private boolean shareImage(String url){
		if ( exprotImageElement(url) ){
			File file = new File(WEBVIEW_CACHE_PIC);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(file));
			intent.putExtras(b);
			getContext().startActivity(intent);
			return true;
		}
		return false;
	}


   /**
    * Starts from the name guessed from the URL. With a non-empty title and a dot after position 0,
    * the part before the first dot is replaced by the title stripped of punctuation: title "My
    * Pic!" and guessed "a.b.jpg" give "My Pic.b.jpg".
    */
   private String getDownloadFileName(String pageTitle, String url) {
	   String fileName = DownloadManager.guessFileName(url,
	   						null,null);

	   		if( !TextUtils.isEmpty( pageTitle)) {
				int suffixIndex = fileName.indexOf('.');
				if( suffixIndex > 0 ){
					String suffix = fileName.substring(suffixIndex);
			   		fileName = pageTitle.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]", "") + suffix;					
				}
	   		}
	   		return fileName;
   }
   /**
    * Shows a dialog with an editable file name and the download folder; DownloadConfirmListener
    * gets the URL and the name field to start the download when OK is pressed.
    */
   private void downloadImage( String url ){
	   	String fileName =
	   				getDownloadFileName( mWv.getTitle(), url);
		
		LayoutInflater factory = LayoutInflater.from(getContext());
		final View textEntryView = factory.inflate( R.layout.webview_save_picture_dialog, null);		   				
		EditText saveNameEdit =
					(EditText) textEntryView.findViewById(R.id.webview_save_picture_name);
		TextView savePathTxt =
					(TextView) textEntryView.findViewById( R.id.webview_save_picture_path);
		
		saveNameEdit.setText(fileName);
		savePathTxt.setText(getContext().getResources().getString(R.string.downloader_file_path)
							 + AppConfig.downloadDir);
		
		new AlertDialog.Builder(getContext()).setIcon(R.drawable.icon).setTitle(
					getContext().getResources().getString(R.string.contextmenu_download_image))
				.setView(textEntryView)
				.setPositiveButton(
							getContext().getResources().getString(R.string.ok),
							new DownloadConfirmListener(this, url, saveNameEdit))
						.setNegativeButton(
								getContext().getResources().getString(R.string.cancel),
								new DismissDialogListener(this)).create().show();
    	
    }
    
    private boolean viewImage(String url){ 
    	
    	if(exprotImageElement(url)){
			File file = new File(WEBVIEW_CACHE_PIC);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setDataAndType(Uri.fromFile(file), "image/*");
			getContext().startActivity(intent);
			return true;
		}
    return false;
}	
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
    	String debug = "select mode: "+mCopyPaste.isSelecting();
		// In selection mode the selection helper sees each touch first; if it consumes one,
		// gestures are disabled and the event goes no further.
		if(mCopyPaste.isSelecting()){
			if(!mCopyPaste.onTouch(event,this.getContext())){
				return super.dispatchTouchEvent(event);
			}
			else
			{
				this.setCanPerformGesture(false);
				return true;
			}
		}
		// Pressing the page_move button switches into drag mode for the rest of this touch
		// sequence.
		if(this.pageMove != null){
			if(pageMove.isPressed()) {this.moveMode = true;}
		}
		if(mSideToolbar != null && moveMode){
		    setCanPerformGesture(false);
			int actionCode = event.getAction();    
			int x = (int)event.getX();
	        int y = (int)event.getY();
	        
			switch( actionCode )     
	        {      
	            case MotionEvent.ACTION_DOWN:
	            	// ACTION_DOWN is consumed so the drag's later events keep coming here.
	            	return true;      
	            case MotionEvent.ACTION_UP:  
		            // The toolbar height is saved the first time a drag ends while it is still -1
		            // (unset).
		            if(BrowserPreferences.getInstance().sideToolbarHeight == -1){
		            	BrowserPreferences.getInstance().putInt("page_updown_sidetoolbar_height", mSideToolbar.getHeight());
		            	BrowserPreferences.getInstance().sideToolbarHeight = mSideToolbar.getHeight();
		            }
	            	// The dropped position is stored both in memory and in preferences for the
	            	// current orientation only, so landscape and portrait keep separate spots.
	            	if (BackgroundPainter.getScreenOrientation( getContext()) 
	            				== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
	            		BrowserPreferences.getInstance().landscapeX = saveX;
	            		BrowserPreferences.getInstance().landscapeY = saveY;
	            		BrowserPreferences.getInstance().putInt("page_landscape_updown_x", saveX);
	            		BrowserPreferences.getInstance().putInt("page_landscape_updown_y", saveY);
	            	} else {
	            		BrowserPreferences.getInstance().portraitX = saveX;
	            		BrowserPreferences.getInstance().portraitY = saveY;
	            		BrowserPreferences.getInstance().putInt("page_updown_x",saveX);
	            		BrowserPreferences.getInstance().putInt("page_updown_y",saveY);
	
	            	}
	            	this.moveMode = false;              
		            break;      
	            case MotionEvent.ACTION_MOVE:
		            int toolbarHeight = mSideToolbar.getHeight();          
		            int toolbarWidth = mSideToolbar.getWidth();          
		            int screenWidth = mWv.getWidth();          
		            int screenHeight =  mWv.getHeight();
		            // keep the side toolbar inside the web view
		            if(x <= toolbarWidth/2){ x=toolbarWidth/2 ;}
		            if(x > (screenWidth - toolbarWidth/2)){ x= screenWidth - toolbarWidth/2;}
		            if(y < toolbarHeight/2){ y = toolbarHeight/2;}
		            if(y > (screenHeight - toolbarHeight /2 )){ y = screenHeight - toolbarHeight /2;}
		            this.saveX = x-toolbarWidth/2;
		            this.saveY = y-toolbarHeight/2;
		            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
		            		ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);   
		            layoutParams.gravity=Gravity.LEFT|Gravity.TOP;
	                layoutParams.leftMargin = x - toolbarWidth/2;      
	                layoutParams.topMargin = y - toolbarHeight/2;				    
	                this.updateViewLayout(mSideToolbar, layoutParams);        
		            break;      
		     }
		}

		// A touch down gives the WebView focus, which onCreateMxContextMenu checks and key
		// handling needs.
		if ((event.getAction() == MotionEvent.ACTION_DOWN )
				&& mWv != null && !mWv.hasFocus()){
				mWv.requestFocus();
		}

		// Every touch is also forwarded to the activity before the normal dispatch.
		getActivity().onTouchEvent( event );

		return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	boolean volumeKeyPaging = BrowserPreferences.getInstance().volumeKeyPaging;
    	boolean carry = false;
    	// With volume-key paging on, volume up and down page the WebView by one page and return
    	// true, so the key event is consumed; other keys go to the superclass.
    	if( volumeKeyPaging && keyCode == KeyEvent.KEYCODE_VOLUME_UP ){
    		mWv.pageUp(false);
    		carry = true;
    	} else if(volumeKeyPaging && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
    		mWv.pageDown(false);
    		carry = true;
    	} else {
    		carry = super.onKeyDown(keyCode, event );
    	}
        return carry;
    }

    @Override
    public int getMxScrollX(){
		return mWv.getScrollX();
	}

	@Override
	public int getMxScrollY(){
		return mWv.getScrollY();
	}


	@Override
	public boolean onLongClick(View v) {
        // Consumes every long click on the WebView.
        return true;
    }
	
	 /**
     * Hands apk downloads from the market host to the download manager;
     * video and audio are left to the caller.
     * @param url
     * @param mimetype
     * @return Return true only when the download was started here.
     */
    private boolean checkUrlForOtherActivity(String url, String mimetype) {
        // Video
        if (mimetype.startsWith("video"))
            return false;

        // Audio
        if (mimetype
                .startsWith("audio"))
            return false;

        // An apk from the market host (URL ending in ".apk" or "apk" in the mime type after
        // position 0) has its URL parameters replaced and is downloaded right away, with no user
        // agent, disposition or mime type.
        if (isMarketHostUrl(url) && (url.endsWith(".apk") || mimetype.indexOf("apk") > 0) ) {
            url = AppConfig.getInstance().replaceUrlParams(url);
            showToastMessage(getResources().getString(R.string.start_download_tip));
            downloadStart(url, null, null, null, 0 );
            return true;
        }
        return false;
    }

    private static boolean isMarketHostUrl(String url) {
        Uri uri = Uri.parse(url);
        // Only a plain "http" scheme with that exact host matches, case-insensitively; an https
        // URL does not.
        return "http".equalsIgnoreCase(uri.getScheme())
                && "mm.vendor.example".equalsIgnoreCase(uri.getHost());
    }
	
	/**
	 * Open dialogs and the inputs used to build them are kept so onConfigurationChanged can
	 * dismiss them and build them again.
	 */
	AlertDialog mHttpAuthDialog;
	AlertDialog mPageInfoDialog;
	AlertDialog mSSLCertificateDialog;
	AlertDialog mSSLCertificateOnErrorDialog;
	CharSequence mHttpAuthDialogTitle;
	HttpAuthHandler mHttpAuthHandler;
	WebView mSSLCertificateOnErrorView;
	SslErrorHandler mSSLCertificateOnErrorHandler;
	SslError mSSLCertificateOnErrorError;
	
    /**
     * Show a dialog so the user can specify a username/password.
     * @param handler The handler for the dialog.
     * @param host The host requesting the credentials. 
     * @param realm The realm for which these credentials apply.
     * @param realTitle If this is non-null, use this as the first line of the
     *          dialog instead of the default.
     * @param whichTextView The id of the view to focus, or 0 for the user name.
     */
    void showHttpAuthentication(final HttpAuthHandler handler,
            final String host, final String realm, final String realTitle,
            String username, String password, int whichTextView) {

        final Context context = getContext();

        View v = View.inflate(context, R.layout.http_authentication,
                null);
        final EditText etUserName = (EditText) v
                .findViewById(R.id.username_edit);
        final EditText etPassword = (EditText) v
                .findViewById(R.id.password_edit);
        if (username != null)
            etUserName.setText(username);
        if (password != null)
            etPassword.setText(password);
        
        // Without an explicit title the dialog shows host : "realm"; the composed title is stored
        // so a rebuild can pass it as realTitle.
        String title = realTitle == null ? host + " : \"" + realm + "\""
                : realTitle;
        mHttpAuthDialogTitle = title;
        mHttpAuthHandler = handler;
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert).setView(v)
                .setPositiveButton(
                        R.string.ok,
                        new HttpAuthPositiveListener(this, etUserName, etPassword,
                                host, realm, handler))
                .setNegativeButton(R.string.cancel,
                        new HttpAuthNegativeListener( this,  handler ))
                .setOnCancelListener( new HttpAuthCancelListener( this,  handler ))
                .create();
        // Opens the soft keyboard with the dialog, since the fields expect typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        // After a rebuild the previously focused field id is passed in, so focus returns to the
        // same field.
        if (whichTextView != 0) {
            dialog.findViewById(whichTextView).requestFocus();
        } else {
            etUserName.requestFocus();
        }
        mHttpAuthDialog = dialog;
    }
    
    void showSSLCertificateOnError(WebView view, SslErrorHandler handler,
            SslError error) {
        // Nothing is shown when the error carries no certificate, because inflateCertificateView
        // then returns null.
        View certificateView = inflateCertificateView(error.getCertificate());
        if (certificateView != null) {
            LayoutInflater factory = LayoutInflater.from(getContext());
            LinearLayout placeholder =
                (LinearLayout)certificateView.findViewById(R.id.placeholder);
            TextView tv = null;

            // Each error flag set adds its own warning row to the placeholder, so one error can
            // show several warnings.
            if (error.hasError(SslError.SSL_UNTRUSTED)) {
                LinearLayout l = (LinearLayout)factory
                        .inflate(R.layout.ssl_warning,
                                 placeholder);
                tv = (TextView)l.findViewById(R.id.warning);
                tv.setText(R.string.ssl_untrusted);
            }
            if (error.hasError(SslError.SSL_IDMISMATCH)) {
                LinearLayout l = (LinearLayout)factory
                        .inflate(R.layout.ssl_warning,
                                 placeholder);
                tv = (TextView)l.findViewById(R.id.warning);
                tv.setText(R.string.ssl_mismatch);
            }
            if (error.hasError(SslError.SSL_EXPIRED)) {
                LinearLayout l = (LinearLayout)factory
                        .inflate(R.layout.ssl_warning,
                                 placeholder);
                tv = (TextView)l.findViewById(R.id.warning);
                tv.setText(R.string.ssl_expired);
            }
            if (error.hasError(SslError.SSL_NOTYETVALID)) {
                LinearLayout l = (LinearLayout)factory
                        .inflate(R.layout.ssl_warning,
                                 placeholder);
                tv = (TextView)l.findViewById(R.id.warning);
                tv.setText(R.string.ssl_not_yet_valid);
            }
            // The handler, view and error are stored so the dialog can be rebuilt with the same
            // arguments after a configuration change.
            mSSLCertificateOnErrorHandler = handler;
            mSSLCertificateOnErrorView = view;
            mSSLCertificateOnErrorError = error;
            mSSLCertificateOnErrorDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.ssl_certificate)
                .setIcon(R.drawable.
                        ic_dialog_browser_certificate_partially_secure)
                .setView(certificateView)
                .setPositiveButton(R.string.ok,
                        new SslErrorProceedListener(this, view, handler, error))
                .setNeutralButton(R.string.page_info_view, new PageInfoDialogListener( this))
                .setOnCancelListener(new SslErrorCancelListener(this))
                .show();
        }
    }
    
    /**
     * Remembers which path opened the page-info dialog, so a rebuild keeps the same buttons and
     * listeners.
     */
    private boolean mPageInfoFromShowSSLCertificateOnError;
    final void showPageInfo(boolean fromShowSSLCertificateOnError) {
        LayoutInflater factory = LayoutInflater.from(getContext());

        final View pageInfoView = factory.inflate(R.layout.page_properties, null);

        String url = getUrl();
        String title = getTitle();

        // Null URL or title are shown as empty text.
        url = (url == null) ? "" : url;
        title = (title == null) ? "" : title;
        
        ((TextView) pageInfoView.findViewById(R.id.page_url)).setText(url);
        ((TextView) pageInfoView.findViewById(R.id.page_title)).setText(title);

        mPageInfoFromShowSSLCertificateOnError = fromShowSSLCertificateOnError;
        final AlertDialog.Builder alertDialogBuilder =
            new AlertDialog.Builder(getContext())
                .setTitle(R.string.page_info_dialog_title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(pageInfoView)
                .setPositiveButton( R.string.ok, 
						new PageInfoClickListener(this, fromShowSSLCertificateOnError))
                .setOnCancelListener(
						new PageInfoCancelListener(this, fromShowSSLCertificateOnError));
        // The view-certificate button appears when coming from an SSL error or when the current
        // page has a certificate.
        if (fromShowSSLCertificateOnError || (mWv != null && mWv.getCertificate() != null)) {
            alertDialogBuilder.setNeutralButton(R.string.view_certificate,
					new PageInfoSslListener(this, fromShowSSLCertificateOnError));
        }
        AlertDialog pageInfoDialog = alertDialogBuilder.create();
        final AlertDialog finalDialog;
        finalDialog = pageInfoDialog;
        View copyLink = 
				    	pageInfoView.findViewById( R.id.page_url_copy_btn);
				    final String in_url = url;
				    // The copy button copies the URL as shown and receives the dialog so its
				    // listener can act on it.
				    copyLink.setOnClickListener(new CopyLinkClickListener(this, in_url, finalDialog));

        pageInfoDialog.show();
        mPageInfoDialog = pageInfoDialog;
    }
    

    final void showSSLCertificate() {
        // Show the certificate dialog
        WebView w = mWv;
        // Returns without a dialog when there is no WebView or, below, no page certificate.
        if (null == w) return;
        View certificateView = inflateCertificateView(w.getCertificate());
        if (certificateView != null) {
            LayoutInflater factory = 
                LayoutInflater.from(getContext());
            LinearLayout placeholder =
                (LinearLayout)certificateView.findViewById(R.id.placeholder);

            LinearLayout l = (LinearLayout)factory
                    .inflate(R.layout.ssl_success,
                             placeholder);
            TextView tv = (TextView)l.findViewById(R.id.success);
            tv.setText(R.string.ssl_certificate_is_valid);
            mSSLCertificateDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.ssl_certificate)
                .setIcon(R.drawable.
                        ic_dialog_browser_certificate_secure)
                .setView(certificateView)
                .setPositiveButton(R.string.ok, new SslCertDismissListener(this))
                .setOnCancelListener(new SslCertDialogCancelListener(this))
                .show();
        }
    }
    
    /**
     * Returns null for a null certificate. Otherwise it fills the issued-to and issued-by name
     * fields, when present, and the validity dates.
     */
    private View inflateCertificateView(SslCertificate certificate) {
        if (certificate == null) {
            return null;
        }
        LayoutInflater factory = LayoutInflater.from(getContext());

        View certificateView =
            factory.inflate(R.layout.ssl_certificate, null);
            
        TextView tv;
        SslCertificate.DName dname;
        
        // issued to:
        dname = certificate.getIssuedTo();
        if (dname != null) {
            tv = (TextView) certificateView.findViewById(R.id.to_common);
            tv.setText(dname.getCName());
            tv = (TextView) certificateView.findViewById(R.id.to_org);
            tv.setText(dname.getOName());
            tv = (TextView) certificateView.findViewById(R.id.to_org_unit);
            tv.setText(dname.getUName());
        }
        
        // issued by:
        dname = certificate.getIssuedBy();
        if (dname != null) {
            tv = (TextView) certificateView.findViewById(R.id.by_common);
            tv.setText(dname.getCName());
            tv = (TextView) certificateView.findViewById(R.id.by_org);
            tv.setText(dname.getOName());
            tv = (TextView) certificateView.findViewById(R.id.by_org_unit);
            tv.setText(dname.getUName());
        }
        
        tv = (TextView) certificateView.findViewById(R.id.issued_on);
        String formattedDate = reformatCertificateDate(
                certificate.getValidNotBefore());
        tv.setText(formattedDate);
        
        tv = (TextView) certificateView.findViewById(R.id.expires_on);
        formattedDate = reformatCertificateDate(
                certificate.getValidNotAfter());
        tv.setText(formattedDate);
        
        return certificateView;
    }
    
    /**
     * Parses with the default DateFormat and re-formats in the device's date style. If parsing
     * fails the original string is kept, and null becomes "".
     */
    private String reformatCertificateDate(String certificateDate) {
        if (certificateDate != null) {
            java.text.DateFormat inFormat = DateFormat.getInstance();
            Date date = null;
            try {
                date = inFormat.parse(certificateDate);
            } catch (ParseException ex) {
            }
            if (date != null) {
                java.text.DateFormat outFormat =
                    android.text.format.DateFormat.getDateFormat(getContext());
                certificateDate = outFormat.format(date);
            }
        }
        if (certificateDate == null) {
            certificateDate = "";
        }
        return certificateDate;
    }

    
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
		// Every dialog whose field is non-null is dismissed and built again with its saved state,
		// so it matches the new configuration.
		if (mPageInfoDialog != null) {
            mPageInfoDialog.dismiss();
			showPageInfo(mPageInfoFromShowSSLCertificateOnError);
		}
		if (mSSLCertificateDialog != null) {
            mSSLCertificateDialog.dismiss();
			showSSLCertificate();
		}
		if (mSSLCertificateOnErrorDialog != null) {
            mSSLCertificateOnErrorDialog.dismiss();
			showSSLCertificateOnError(mSSLCertificateOnErrorView, 
									  mSSLCertificateOnErrorHandler, 
									  mSSLCertificateOnErrorError);
		}
		if (mHttpAuthDialog != null) {
            // The typed user name, password and focused field are read before dismissing, so the
            // rebuilt dialog keeps them; host and realm are null because the saved title already
            // holds them.
            String dialogTitle = mHttpAuthDialogTitle.toString();
			String username =
				((TextView)mHttpAuthDialog.findViewById(R.id.username_edit)).
				getText().toString();
			String password =
				((TextView)mHttpAuthDialog.findViewById(R.id.password_edit)).
				getText().toString();
			int focusId = mHttpAuthDialog.getCurrentFocus().getId();
            mHttpAuthDialog.dismiss();
			showHttpAuthentication(mHttpAuthHandler, null, null,
					dialogTitle, username, password, focusId);
		}
		
		View v = this.findViewById(R.id.page_control);
		
		// The side toolbar is removed and added again so setupSideToolbar places it at the
		// position saved for the new orientation.
		if(BrowserPreferences.getInstance().sideToolbarEnabled){
			if(v != null){
				removeView(v);
			}
			setupSideToolbar();
		}
		
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength ) {
    	// Market apks are started by checkUrlForOtherActivity. Audio and video get a choice dialog
    	// between downloading and playing online, and every other type downloads directly.
    	if ( !checkUrlForOtherActivity(url, mimetype) ){
    		if (mimetype.startsWith("audio")){
    			showDialog(url, userAgent, contentDisposition, mimetype, contentLength, R.string.download_file, R.string.download_online_play, "audio/*");
    		} else if (mimetype.startsWith("video")) {
    			showDialog(url, userAgent, contentDisposition, mimetype, contentLength, R.string.download_file, R.string.download_online_play, "video/*");
    		}else {
    			this.downloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
    		}
    	}
	}
    
    protected void downloadStart(String url, String userAgent,
	        String contentDisposition, String mimetype, long contentLength ){
    	// The download manager gets a GoBackRunnable bound to this tab along with the download
    	// details.
    	GoBackRunnable goBackRunnable = new GoBackRunnable( this);
    	DownloadManager.startDownload( getActivity(),
    				url, userAgent, contentDisposition, mimetype, contentLength, goBackRunnable );
    }

	// Snapshot
	@Override
	public Object clientSnapshot(boolean isFullPage)
	{
		// Full page uses the content size, read through reflective scroll-range calls; otherwise
		// the visible view size is used. Below SDK 14 a Picture is recorded, and from 14 an
		// RGB_565 bitmap on white is drawn.
		checkWebView();
		int contentWidth =  mWv.getWidth();
		int contentHeight = mWv.getHeight();
		if(isFullPage){
			try{ 
				contentWidth = 
						(Integer) ReflectionUtil.invokeMethod(WebView.class, mWv, "computeHorizontalScrollRange", null, null);
				contentHeight = 
						(Integer) ReflectionUtil.invokeMethod(WebView.class, mWv, "computeVerticalScrollRange", null, null);
			} catch (ReflectionWrapException e){
				e.printStackTrace();
			}
			if(AppConfig.sdkVersion < 14){
				Picture picture = new Picture();
				Canvas canvas = picture.beginRecording(
					contentWidth, contentHeight);           
				mWv.draw(canvas);
				picture.endRecording();
				return picture;
			}
			else
			{
				// A zero or negative size, such as before layout, falls back to 300×400 so
				// createBitmap gets valid dimensions.
				if ( contentWidth <= 0 || contentHeight <= 0){
					contentWidth = 300;
					contentHeight = 400;
				}
				Bitmap picture = Bitmap.createBitmap(contentWidth,contentHeight, Bitmap.Config.RGB_565);
				picture.eraseColor(Color.WHITE);
				Canvas canvas = new Canvas( picture);
				canvas.save();
				mWv.draw(canvas);
				canvas.restore();
				
				return picture;
				
			}
		}else {
			if(AppConfig.sdkVersion < 14){
				// Below SDK 14 the visible snapshot is the WebView's own captured picture.
				Picture screenshot = mWv.capturePicture();
				return screenshot;
			}
			else 
			{
				if ( contentWidth <= 0 || contentHeight <= 0){
					contentWidth = 300;
					contentHeight = 400;
				}
				Bitmap picture = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.RGB_565);
				picture.eraseColor(Color.WHITE);
				Canvas canvas = new Canvas( picture);
				canvas.save();
				mWv.draw(canvas);
				canvas.restore();
				return picture;
			}
		}
		
	}
	/**
	 * The two items come from the given resource ids; DownloadChoiceListener gets every download
	 * argument plus the media mime filter used for online playback.
	 */
	private void showDialog(final String url, final String userAgent,
	        final String contentDisposition, final String mimetype, final long contentLength, int ResourceId, int ResourceId2, final String mediaStyle) {
	        new AlertDialog.Builder(getContext())
	            .setIcon(R.drawable.icon)
	            .setTitle(R.string.download_confirm)
	            .setNegativeButton(R.string.cancel, new NoOpClickListener(this))
	            .setItems(new String[] {getResources().getString(ResourceId), getResources().getString(ResourceId2)}, 
	                new DownloadChoiceListener(this, url, userAgent, contentDisposition, mimetype, contentLength, mediaStyle))
	            .create().show();
	}
	
	@Override
	public void onReceiveAction( Context context, Intent intent ){
		// A skin change sets the night or day background on both views and runs the matching
		// "nightmode" or "daytimemode" script; mWv must exist.
		if (intent.getAction().equals( "skin_broadcast")){
			if (BrowserPreferences.getInstance().nightModeEnabled){
				mWv.setBackgroundColor( getResources().getColor(R.color.night_mode_bg));
				this.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
				JsInterface.getInstance()
				.runJsCodeWithName( mWv, "nightmode" );
			} else {
				mWv.setBackgroundColor( Color.WHITE);
				this.setBackgroundColor(Color.WHITE);
				JsInterface.getInstance()
				.runJsCodeWithName( mWv, "daytimemode" );
			}
		}

              ImageButton gotopBtn = (ImageButton) getActivity().findViewById(R.id.page_gotop);
              ImageButton pageDownBtn = (ImageButton) getActivity().findViewById(R.id.page_down);
              ImageButton pageUpBtn = (ImageButton) getActivity().findViewById(R.id.page_up);
              ImageButton gobottonBtn = (ImageButton) getActivity().findViewById(R.id.page_gobottom);
              // Scroll-position broadcasts swap the visible side buttons only while the side
              // toolbar is enabled; the buttons are looked up in the activity each time.
              if(intent.getAction().equals( "com.mx.garralia.PAGE_UPDOWN_GOTOP")&& BrowserPreferences.getInstance().sideToolbarEnabled){
              	gotopBtn.setVisibility(View.VISIBLE);
		pageDownBtn.setVisibility(View.INVISIBLE);
              	gotopBtn.setImageDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.page_top));               	
              }
              if(intent.getAction().equals( "com.mx.garralia.PAGE_UPDOWN_NOTBOTTON")&& BrowserPreferences.getInstance().sideToolbarEnabled){
              	gotopBtn.setVisibility(View.INVISIBLE);
			pageDownBtn.setVisibility(View.VISIBLE);
              	gotopBtn.setImageDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.page_up));               	
              }
              if(intent.getAction().equals( "com.mx.garralia.PAGE_UPDOWN_GOBOTTON")&& BrowserPreferences.getInstance().sideToolbarEnabled){
              	gobottonBtn.setVisibility(View.VISIBLE);
			pageUpBtn.setVisibility(View.INVISIBLE);
              	pageUpBtn.setImageDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.page_top));               	
              }
              if(intent.getAction().equals( "com.mx.garralia.PAGE_UPDOWN_NOTTOP")&& BrowserPreferences.getInstance().sideToolbarEnabled){
              	gobottonBtn.setVisibility(View.INVISIBLE);
			pageUpBtn.setVisibility(View.VISIBLE);
              	pageUpBtn.setImageDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.page_up));               	
              }
              // A newly added add-on package may provide a URL check, so the lookup runs again.
              if(intent.getAction().equals("com.mx.garralia.addon.PACKAGE_ADDED")){
              	checkSafeUrlExtension();
              }
	}
	
	protected void checkSafeUrlExtension(){
		// Takes only the first enabled extension point, and once one is found it is never looked
		// up again.
		if(mSafeUrlApp == null){
			ArrayList<ExtensionPoint> safeUrlList = 
				AddonManager2.getInstance().getEnabledExtendPoints("safe_url_check");
			mSafeUrlApp = safeUrlList != null && safeUrlList.size() > 0
				? (SafeUrlAddon)safeUrlList.get(0) : null;		
		}		
	}
	@Override
	public void saveState(Bundle outState) {
		if(mWv != null){
			// Only when WebView state was saved is the page picture written to a file in the
			// thumbnail directory, named by the WebView's hash; its path is recorded only if the
			// picture saved.
			Object objectForSave = mWv.saveState(outState);
			if(objectForSave != null){
				File file = new File((this.getActivity().getViewManager()).getThumbnailDir(), mWv.hashCode()+"_pic.save");
				if(mWv.savePicture(outState, file)){
					outState.putString(STORE_KEY_CUR_PC, file.getPath());
				}
			}
		}
	}

	@Override
	public boolean restore( Bundle inState ){
		// Returns false when the WebView restores no history. Below SDK 14 the saved picture is
		// restored too, and its file is deleted afterwards.
		checkWebView();
		WebBackForwardList backForwardList = mWv.restoreState(inState);
        
        if(backForwardList == null){
        	return false;
        } else {
        	if(inState.containsKey(STORE_KEY_CUR_PC) && 
        			(AppConfig.sdkVersion < 14)){
        		File picFile = new File(inState.getString(STORE_KEY_CUR_PC));
        		mWv.restorePicture(inState, picFile);
        		picFile.delete();
        	}
        	return true;
        }
	}
    public  void changeSideToolbar(){
    	// The side toolbar change is posted 500 ms later through mHandler rather than done at
    	// once.
    	this.mHandler.sendEmptyMessageDelayed( CHANGE_SIDETOOLBAR, 500);
    }
    
    /**
     * A negative saved x means no drag has been saved yet, so the toolbar sits centred on the
     * right edge; otherwise it is placed top-left at the saved margins for the current
     * orientation.
     */
    public void setupSideToolbar(){
		checkWebView();
		mSideToolbar = View.inflate(getContext(), R.layout.mx_side_toolbar, null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);   
		int x = BackgroundPainter.getScreenOrientation( getContext())
				== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
					  BrowserPreferences.getInstance().landscapeX 
					: BrowserPreferences.getInstance().portraitX;
		if(x  < 0) {
			layoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;	
		} else {
			layoutParams.gravity=Gravity.LEFT|Gravity.TOP;
			layoutParams.leftMargin = BackgroundPainter.getScreenOrientation( getContext())
						== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
								BrowserPreferences.getInstance().landscapeX 
							  : BrowserPreferences.getInstance().portraitX;          
			layoutParams.topMargin = BackgroundPainter.getScreenOrientation( getContext())
						== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
								BrowserPreferences.getInstance().landscapeY 
							  : BrowserPreferences.getInstance().portraitY;			

		}

		this.addView(mSideToolbar, layoutParams);

		
		
		// The drag handle is looked up once here; dispatchTouchEvent checks whether it is pressed.
		pageMove = (ImageButton) this.getActivity().findViewById(R.id.page_move);
		// At scroll position 0 the go-bottom button shows and page-up hides; anywhere else it is
		// the other way round. Go-top always starts hidden, and the broadcasts update these later.
		int y = mWv.getScrollY();
		
		//Bottom button shown only while the page is at the top
		ImageButton bottomBtn = (ImageButton) this.getActivity().findViewById(R.id.page_gobottom);
		if(bottomBtn != null){
			if(y == 0){
				bottomBtn.setVisibility(View.VISIBLE);
			} else {
				bottomBtn.setVisibility(View.INVISIBLE);
			}
			bottomBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.page_bottom));          
			bottomBtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tb_float_btn_pageupdown_bg));			
			bottomBtn.setOnClickListener(new PageBottomClickListener(this));    	  
		}
		
		//Up button hidden while the page is at the top
		ImageButton upBtn = (ImageButton) this.getActivity().findViewById(R.id.page_up);
		if(upBtn != null){
			if(y == 0){
				upBtn.setVisibility(View.INVISIBLE);
			} else {
				upBtn.setVisibility(View.VISIBLE);
			}
			upBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.page_up));          
			upBtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tb_float_btn_pageupdown_bg));			
			upBtn.setOnClickListener(new PageUpClickListener(this));    	  
		}
		
		ImageButton downBtn = (ImageButton) this.getActivity().findViewById(R.id.page_down);
		if(downBtn != null){
			downBtn.setVisibility(View.VISIBLE);
			downBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.page_down));          
			downBtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tb_float_btn_pageupdown_bg));			
			downBtn.setOnClickListener(new PageDownClickListener(this));    	 
		}
		ImageButton topBtn = (ImageButton) this.getActivity().findViewById(R.id.page_gotop);
		if(topBtn != null){
			topBtn.setVisibility(View.INVISIBLE);
			topBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.page_top));          
			topBtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tb_float_btn_pageupdown_bg));			
			topBtn.setOnClickListener(new GotoTopClickListener(this));    	  
		}
		View pageControl = this.getActivity().findViewById(R.id.page_control);
		if ( pageControl != null ){
			pageControl.setVisibility(View.VISIBLE);
		}
    	
    }

	@Override
	public boolean isSelectTextMode() {
		// False before any WebView and selection helper exist.
		return mCopyPaste != null ? mCopyPaste.isSelecting() : false;
	}



	@Override
	public void selectText() {
		mCopyPaste.startSelection();
		
	}



	@Override
	public void cancelSelectTextMode() {
		mCopyPaste.endSelection();
	}




	@Override
	public void onReadingMode(String htmlBody, String nextPageUrl) {
		// The extracted body and next-page URL are kept for command 32851. The toolbar message is
		// sent only while the tab is active, and afterActive applies it otherwise.
		this.mReadModeHtmlBody = htmlBody;
		this.mReadModeNextPageUrl = nextPageUrl;
		if( isActive()) mHandler.sendEmptyMessage(CHANGE_TOOLBAR_READ_MODE);
		mInReadMode = true;		
	}
	

	/**
	 * Shows the read-mode button in slot 3 of the main toolbar and, in full screen or layout mode
	 * 2, of the float toolbar, with the same rules as the two toolbar update methods.
	 */
	final void changeToolbarReadmode(){
		MxToolBar toolBar =
				(MxToolBar) getActivity().findViewById( R.id.mx_tool_bar);
		if(toolBar != null){
			toolBar.updateButton(
				3, 
				32851,
				R.drawable.m_menu_readmode,
				R.drawable.tb_btn_bg,
				this.getActivity());
		}
		
		toolBar =
				(MxToolBar) getActivity().findViewById( R.id.float_tool_bar);
		if(toolBar != null && 
				(getActivity().isFullScreenMode() 
					|| BrowserPreferences.getInstance().layoutMode == 2) ){
			toolBar.updateButton(
				3, 
				32851,
				R.drawable.m_menu_readmode,
				R.drawable.tb_float_btn_bg,
				this.getActivity());
			toolBar.setButtonVisibility(3, 1);	
		}
	
	}
}
