package com.mx.garralia;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.baseui.AddressPanel;
import com.mx.garralia.baseui.AddressPanelListener;
import com.mx.garralia.baseui.MultiWindows;
import com.mx.garralia.baseui.TabPanel;
import com.mx.garralia.baseui.TabPanelListener2;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.download.DownloadActivity;
import com.mx.garralia.download.DownloadService;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.multiplesdk.WebClientViewFactory;
import com.mx.garralia.navigation.QuickDialDbWrapper;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.preferences.BrowserPreferencesPage;
import com.mx.garralia.tabsync.TabSyncUtils;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.widget.MessageBar;
import com.mx.braretro.ClientView;
import com.mx.braretro.GestureDetectorImpl;
import com.mx.braretro.MenuSelectListener;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxContextMenuListener;
import com.mx.braretro.MxMenuContainer;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.ViewManager;
import com.mx.calnovan.TextUtil;

import java.io.ByteArrayOutputStream;
import java.util.Observer;

/**
 * The browser window: a tab strip and address bar on top, the tabs' client views in the middle
 * (inside the gesture container of MainViewController) and the bottom toolbar. Each tab is a group
 * of the view manager; tab strip index and group index are the same.
 */
public class MxBrowserActivity extends MxActivity implements TabEventListener2, AddressPanelListener,
		UrlCheckListener, TabPanelListener2, MxActionReceiver {

	private static final String HOME_VIEW = "com.mx.garralia.navigation.MxHomeView";

	/**
	 * The home page setting's default value; while it is unchanged, home is the quick-dial view.
	 */
	private static final String DEFAULT_HOME_PAGE = "http://www.homepage.example";

	/**
	 * Local views opened as mx://views/ followed by the class name.
	 */
	private static final String[] LOCAL_VIEWS = {
		"com.mx.garralia.clientviews.MxHistoryClientView",
		"com.mx.garralia.clientviews.DesktopAPPClientView",
		"com.mx.garralia.clientviews.MxActivityClientView",
		"com.mx.garralia.clientviews.MxLocalWebClientView",
		"com.mx.garralia.clientviews.MxSkinSettingsClientView",
		"com.mx.garralia.skincenter.MxSkinCenterClientView",
		HOME_VIEW
	};

	/**
	 * Created in createClientViewContainer; holds the page area and the floating toolbar that
	 * layout mode 2 and full screen use.
	 */
	public MainViewController container;
	/**
	 * Strip item i always stands for view manager group i; addTab, closeTabAndRefresh and
	 * onTabRemoving change both together.
	 */
	public TabPanel tabPanel;
	public AddressPanel addressPanel;
	public LinearLayout topPanel;
	public MxToolBar bottomToolBar;
	/**
	 * Filled again with the page area's screen bounds on each ACTION_DOWN.
	 */
	public Rect visibleRect = new Rect();
	public boolean ignoreFlag = false;
	/**
	 * Flipped by toggleFullScreen; applyLayoutMode and hidePanels read it so the bars stay hidden
	 * in full screen.
	 */
	public boolean mFullScreenMode = false;

	/**
	 * The tab overview built by showMultiWindows, hidden again by releaseMultiWindows.
	 */
	private MultiWindows multiWindows;
	/**
	 * URLs of the recently closed tabs, for the undo-close gesture.
	 */
	private BoundedStack closedUrls;
	/**
	 * Sees only touches that began inside the page area; see dispatchTouchEvent.
	 */
	private GestureDetectorImpl gestureDetector;
	/**
	 * Decided at ACTION_DOWN and kept for the remaining events of that gesture.
	 */
	private boolean pageTouch = false;
	/**
	 * Must exist before setupUI, which calls its update directly.
	 */
	private Observer preferenceObserver;
	private Observer toolbarObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Other apps reach this window directly with ACTION_VIEW, past the splash that normally
		// runs initModules; it does nothing when the modules are already up.
		((MxBrowser) getApplication()).initModules();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected MenuSelectListener createClientViewContainer() {
		// The container is also handed to createViewManager as the view manager's
		// MenuSelectListener.
		container = new MainViewController(this, new TouchGestureHandler(this));
		return container;
	}

	@Override
	protected ViewManager createViewManager(MenuSelectListener container) {
		// The returned factory is the ViewManager whose groups back the tabs.
		return new ReflectPluginFactory(this, this, container, this);
	}

	@Override
	protected void onCreateMxActivity(Bundle savedInstanceState) {
		// Filled by onTabRemoving and emptied one URL at a time by the undo-close gesture.
		closedUrls = new BoundedStack(this);
		gestureDetector = new GestureDetectorImpl(this, new BrowserGestureListener(this), (byte) 0);
		GestureStore.loadGestures(this);

		AddonViewManager viewMapping = AddonViewManager.getInstance();
		viewMapping.init(this);
		viewMapping.setDefaultUrl(WebClientViewFactory.getInstance().getClassName());
		viewMapping.addItem("com.mx.garralia.tabsync.MxSyncTabClientView", "mx://tab");
		viewMapping.addItem("com.mx.garralia.navigation.MxWebNavigationView", "mx://webnav");
		viewMapping.addItem("com.mx.garralia.clientviews.DesktopAPPClientView", "mx://apps");
		viewMapping.addItem("com.mx.garralia.addons.MxAddonsListClientView", "mx://addons/market");
		viewMapping.addItem("com.mx.garralia.addons.MxExistsAddonsClientView", "mx://addons/installed");
		viewMapping.addItem("com.mx.garralia.skincenter.MxSkinStoreClientView", "mx://skstore");
		for (int i = 0; i < LOCAL_VIEWS.length; i++) {
			viewMapping.addItem(LOCAL_VIEWS[i], "mx://views/" + LOCAL_VIEWS[i]);
		}
		// Titles are also matched as patterns: this one takes mx://views and mx://views/ only.
		viewMapping.addItem("com.mx.garralia.clientviews.BrowserClientViewIndex", "mx://views/?");

		// Address suggestions come from UrlSuggestionProvider under the default provider key.
		SearchProviderRegistry.getInstance().registerProvider("provider://default",
				new UrlSuggestionProvider(getApplicationContext()));

		// These three actions arrive in onReceiveAction; onMxDestroy unregisters this receiver.
		MxBroadcastManager.getInstance().registerListener("com.mx.garralia.OPEN_BG_IN_NEW", this);
		MxBroadcastManager.getInstance().registerListener("com.mx.garralia.VERSION_UPDATE", this);
		MxBroadcastManager.getInstance().registerListener("skin_broadcast", this);

		// Both observers are removed again in onMxDestroy.
		preferenceObserver = new BrowserPreferenceObserver(this);
		toolbarObserver = new ToolbarPrefObserver(this);
		BrowserPreferences.getInstance().addObserver(preferenceObserver);
		BrowserPreferences.getInstance().addObserver(toolbarObserver);

		// SetupIdleHandler runs when the main thread's message queue goes idle;
		// ActivityStartupTask is queued on the notify handler behind pending messages.
		Looper.myQueue().addIdleHandler(new SetupIdleHandler(this));
		getNotifyHandler().post(new ActivityStartupTask(this));
	}

	@Override
	protected void setupUI() {
		// The top panel stacks the tab strip at its own tabHeight, the address bar and a message
		// bar; the bottom toolbar comes from the layout resource.
		tabPanel = new TabPanel(this, this);
		tabPanel.setListener(this);
		addressPanel = new AddressPanel(this, this, this);
		topPanel = new LinearLayout(this);
		topPanel.setOrientation(LinearLayout.VERTICAL);
		topPanel.addView(tabPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				tabPanel.tabHeight));
		topPanel.addView(addressPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		topPanel.addView(new MessageBar(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setTopContentView(topPanel);
		bottomToolBar = (MxToolBar) findViewById(R.id.mx_tool_bar);
		// The skin is applied once the bars it paints exist.
		changeSkin();

		BrowserPreferences preferences = BrowserPreferences.getInstance();
		// Applies the current preferences now as if they had just changed; the observer needs the
		// panels built above.
		preferenceObserver.update(preferences, null);
		// Needs bottomToolBar and the container's toolbar, so it runs after both exist.
		applyLayoutMode(this, preferences.layoutMode);
		// Brightness is set on the window only when night mode is on.
		if (preferences.nightModeEnabled) {
			BackgroundPainter.applyBrightness(preferences.brightness, getWindow());
		}
	}

	/**
	 * Runs after the view manager restored the saved tabs: the tab strip gets one tab per group,
	 * then the launching intent is opened, and a window left without tabs opens the home page.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ViewManager viewManager = getViewManager();
		// Rebuilds the strip from the restored groups, marking the current group's item selected;
		// each label is the title of the group's current view.
		for (int i = 0; i < viewManager.getGroupCount(); i++) {
			tabPanel.addItem(getTabTitle(viewManager.getGroup(i).getCurrentTab()),
					i == viewManager.getCurrentIndex());
		}
		// A restore from saved state skips the launching intent.
		if (savedInstanceState == null) {
			handleIntent(getIntent());
		}
		// Checked after handleIntent, so an intent that opened a tab prevents the extra home tab.
		if (viewManager.getGroupCount() == 0) {
			openHome(true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent returns the newest intent from here on.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Opens the URL of an intent from another screen or app: in the data, or in the "url" extra.
	 */
	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		// The data URI wins; the url extra is read only when there is no data.
		String url = intent.getDataString();
		if (TextUtils.isEmpty(url)) {
			url = intent.getStringExtra("url");
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String action = intent.getAction();
		// The action picks the target: OPEN_CURRENT the current tab, OPEN_BG_IN_NEW a background
		// tab, OPEN_IN_NEW and VIEW a foreground tab; any other action with a URL is ignored.
		if ("com.mx.garralia.OPEN_CURRENT".equals(action)) {
			openUrl(url, false, true);
		} else if ("com.mx.garralia.OPEN_BG_IN_NEW".equals(action)) {
			openUrl(url, true, false);
		} else if ("com.mx.garralia.OPEN_IN_NEW".equals(action) || Intent.ACTION_VIEW.equals(action)) {
			openUrl(url, true, true);
		}
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mx.garralia.OPEN_BG_IN_NEW".equals(action)) {
			handleIntent(intent);
		} else if ("com.mx.garralia.VERSION_UPDATE".equals(action)) {
			// The dialog appears only when the broadcast reports a new version; a missing
			// changelog shows as an empty message.
			if (intent.getBooleanExtra("has_new_version", false)) {
				String changelog = intent.getStringExtra("changelog");
				// StartDownloadListener gets the new version's URL from the same broadcast.
				new AlertDialog.Builder(this).setTitle(R.string.has_update)
						.setMessage(changelog == null ? "" : changelog)
						.setPositiveButton(R.string.update,
								new StartDownloadListener(this, intent.getStringExtra("new_version_url")))
						.setNegativeButton(R.string.cancel, new DismissClickListener(this)).show();
			}
		} else if ("skin_broadcast".equals(action)) {
			changeSkin();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only touches that start on the page reach the long-press detector, so the tab strip and
		// the bars keep their own long press.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Raw coordinates and getGlobalVisibleRect are both screen-based; a down at y=30 over
			// the tab strip lies outside the page rect, so that whole gesture skips the detector.
			container.getView().getGlobalVisibleRect(visibleRect);
			pageTouch = visibleRect.contains((int) ev.getRawX(), (int) ev.getRawY());
		}
		if (pageTouch) {
			gestureDetector.onTouchEvent(ev);
		}
		// Every event still goes through normal dispatch; the detector's result is ignored.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMxDestroy() {
		super.onMxDestroy();
		// Hides the tab overview if shown, then drops the observers and listener added in
		// onCreateMxActivity, which the shared singletons would otherwise keep holding.
		releaseMultiWindows();
		BrowserPreferences.getInstance().deleteObserver(preferenceObserver);
		BrowserPreferences.getInstance().deleteObserver(toolbarObserver);
		MxBroadcastManager.getInstance().unregisterListener(this);
	}

	@Override
	protected void handleMessage(Message msg) {
		// 1001: the pre-read setting changed.
		if (msg.what == 1001) {
			BrowserPreferences.getInstance().load();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The account screen answers a sign-in asked for with callback mx://uploadtab (18) or
		// mx://tab (19) with that code as result.
		if (requestCode == 18) {
			// A result other than the request code, such as a cancelled sign-in, does nothing.
			if (resultCode == 18) {
				TabSyncUtils.uploadTabs(this);
			}
		} else if (requestCode == 19) {
			if (resultCode == 19) {
				TabSyncUtils.openTabSyncPage(this);
			}
		} else {
			// The file chooser (16) and the pickers of the views go back to the current view.
			ClientView view = getViewManager().getCurrentView();
			// With no current view the result is dropped.
			if (view != null) {
				view.onClientViewResult(data, requestCode, resultCode);
			}
		}
	}

	// ---- Layout and window modes

	/**
	 * Layout mode 0 shows the bottom toolbar, mode 1 hides it and mode 2 hides it for the floating
	 * toolbar; full screen hides it too.
	 */
	public static void applyLayoutMode(MxBrowserActivity activity, int layoutMode) {
		// Mode 0 outside full screen shows the bar; mode 0 in full screen, mode 1 and mode 2 all
		// hide it.
		if (layoutMode == 0 && !activity.mFullScreenMode) {
			activity.bottomToolBar.setVisibility(View.VISIBLE);
		} else {
			activity.bottomToolBar.setVisibility(View.GONE);
		}
		// Outside full screen, modes 0 and 1 make the floating toolbar INVISIBLE; in mode 2 or
		// full screen its visibility is left as it is.
		if (layoutMode != 2 && !activity.mFullScreenMode) {
			activity.container.toolbar.setVisibility(View.INVISIBLE);
		}
		// The current view is told that the room it gets has changed.
		ClientView view = activity.getViewManager().getCurrentView();
		if (view != null) {
			view.onScreenSizeChange();
		}
	}

	private void toggleFullScreen() {
		mFullScreenMode = !mFullScreenMode;
		if (mFullScreenMode) {
			// Entering: the window flag hides the status bar, hidePanels (which needs
			// mFullScreenMode already true) hides the bars, and the floating toolbar is shown
			// instead.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			hidePanels();
			container.toolbar.show(true);
			UserGuideTipManager.getInstance().showTip(4096);
		} else {
			// Leaving: both top panels come back, and applyLayoutMode decides the bottom and
			// floating toolbars now that mFullScreenMode is false.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			tabPanel.setVisibility(View.VISIBLE);
			addressPanel.setVisibility(View.VISIBLE);
			applyLayoutMode(this, BrowserPreferences.getInstance().layoutMode);
		}
		ClientView view = getViewManager().getCurrentView();
		if (view != null) {
			view.onScreenSizeChange();
		}
	}

	/**
	 * In full screen, hides the bars that were shown for a while (the address bar shows itself
	 * while a page loads).
	 */
	void hidePanels() {
		// Does nothing outside full screen, so any caller may use it.
		if (mFullScreenMode) {
			tabPanel.setVisibility(View.GONE);
			addressPanel.setVisibility(View.GONE);
			bottomToolBar.setVisibility(View.GONE);
		}
	}

	public final void setIgnoreFlag(boolean ignore) {
		ignoreFlag = ignore;
	}

	// ---- Tabs

	private String getTabTitle(ClientView view) {
		// Only BrowserTab views have their own title; any other view shows the default label.
		if (view instanceof BrowserTab) {
			return ((BrowserTab) view).getTitle();
		}
		return getString(R.string.view_title_default);
	}

	/**
	 * Appends a tab holding the view; a background tab is not shown.
	 */
	private void addTab(ClientView view, boolean foreground) {
		ViewManager viewManager = getViewManager();
		// Both branches append at the end of the groups and of the strip, keeping their indices
		// paired; only the foreground branch marks the new strip item selected.
		if (foreground) {
			viewManager.addGroup(view);
			tabPanel.addItem(getTabTitle(view), true);
		} else {
			viewManager.insertGroup(view, false, viewManager.getGroupCount());
			tabPanel.addItem(getTabTitle(view), false);
			showToastMessage(getText(R.string.open_url_in_background_tip));
		}
	}

	public final void openBlankTab() {
		openHome(true);
	}

	/**
	 * Home is the quick-dial view while the home page setting keeps its default, else that page.
	 */
	private void openHome(boolean newTab) {
		String homePage = BrowserPreferences.getInstance().homePage;
		// An empty setting counts as the default too.
		if (TextUtils.isEmpty(homePage) || homePage.equals(DEFAULT_HOME_PAGE)) {
			ClientView view = getViewManager().createClientView(HOME_VIEW);
			if (view != null) {
				// Without a current view there is no tab to reuse, so a tab is added even when
				// newTab is false.
				if (newTab || getViewManager().getCurrentView() == null) {
					addTab(view, true);
				} else {
					getViewManager().addView(view);
				}
				return;
			}
			// When the quick-dial view cannot be created, the default URL is opened as a page
			// instead.
			homePage = DEFAULT_HOME_PAGE;
		}
		openUrl(homePage, newTab, true);
	}

	/**
	 * Closes the tab at index and keeps the tab that was selected (its left neighbour when it is
	 * the one closed); a window left without tabs gets a new one.
	 */
	final void closeTabAndRefresh(int index) {
		ViewManager viewManager = getViewManager();
		// Read before removal, since removing a tab shifts every later index down by one.
		int selected = viewManager.getCurrentIndex();
		// The strip asks onTabRemoving, which closes the group.
		tabPanel.removeTab(index);
		UserGuideTipManager.getInstance().showTip(16384);
		// Closing the last tab would leave an empty window, so a fresh home tab is opened.
		if (viewManager.getGroupCount() == 0) {
			openBlankTab();
			return;
		}
		int target = selected;
		// With tabs 0 to 3 and tab 2 selected: closing 1 selects 1 (the old tab 2 moved down),
		// closing 3 keeps 2, closing 2 selects its left neighbour 1; closing 0 while 0 is selected
		// keeps index 0, now the old tab 1.
		if (index < selected || (index == selected && index > 0)) {
			target = selected - 1;
		}
		tabPanel.selectTab(target);
		// The group is activated only when the strip's selection has not already made it current.
		if (viewManager.getCurrentIndex() != target) {
			viewManager.activateGroup(target);
		}
	}

	public final void closeOtherTabs() {
		ViewManager viewManager = getViewManager();
		int current = viewManager.getCurrentIndex();
		// Closes right of the current tab first, from the end, so nothing left of it moves; then
		// left from current-1 down. Example: four tabs with tab 1 current closes 3, then 2, then
		// 0, leaving that tab alone at index 0.
		for (int i = viewManager.getGroupCount() - 1; i > current; i--) {
			closeTabAndRefresh(i);
		}
		for (int i = current - 1; i >= 0; i--) {
			closeTabAndRefresh(i);
		}
	}

	public final void releaseMultiWindows() {
		if (multiWindows != null) {
			multiWindows.hideWindows();
		}
	}

	private void showMultiWindows() {
		// An earlier overview is hidden before a new one is built.
		releaseMultiWindows();
		// The height given to MultiWindows is one item plus the address panel.
		int height = getResources().getDimensionPixelSize(R.dimen.multiwindow_item_height)
				+ getResources().getDimensionPixelSize(R.dimen.address_panel_height);
		multiWindows = new MultiWindows(getMainFrame(), height);
		multiWindows.setWindowListener(new TabEventListener(this));
		ViewManager viewManager = getViewManager();
		// One window per group, showing the group's current view, in strip order; the current
		// group's window is then selected.
		for (int i = 0; i < viewManager.getGroupCount(); i++) {
			ClientView view = viewManager.getGroup(i).getCurrentTab();
			multiWindows.addWindow(view, getTabTitle(view));
		}
		multiWindows.selectWindow(viewManager.getCurrentIndex());
		multiWindows.showWindows();
	}

	@Override
	public void onTabSelected(int tabIndex) {
		int current = getViewManager().getCurrentIndex();
		// Reselecting the current tab does nothing.
		if (tabIndex != current) {
			getViewManager().activateGroup(tabIndex);
			// Guide tips teach the gestures that do the same.
			UserGuideTipManager.getInstance().showTip(tabIndex > current ? 16 : 32);
		}
	}

	@Override
	public boolean onTabRemoving(int tabIndex) {
		// Called by the strip during removeTab; the URL is pushed before the group is removed,
		// while the view can still be reached.
		ClientView view = getViewManager().getGroup(tabIndex).getCurrentTab();
		// Views that are not BrowserTab, or have an empty URL, leave nothing to reopen.
		if (view instanceof BrowserTab && !TextUtils.isEmpty(((BrowserTab) view).getUrl())) {
			closedUrls.push(((BrowserTab) view).getUrl());
		}
		getViewManager().removeGroup(tabIndex);
		return true;
	}

	@Override
	public void onNewTabRequested() {
		openBlankTab();
		UserGuideTipManager.getInstance().showTip(8);
	}

	/**
	 * The view manager shows another view: the address bar follows it.
	 */
	@Override
	public void onClientViewChange(ClientView view) {
		super.onClientViewChange(view);
		showAddress(view);
	}

	/**
	 * The current view is active, or reports that it changed (an add-on's tab): its tab's label and
	 * the address bar follow it.
	 */
	@Override
	public void onClientViewActivised(ClientView view) {
		// Reports from views that are not current are ignored; the current one's label goes to the
		// current index.
		if (getViewManager().isCurrentView(view)) {
			tabPanel.setTabTitle(getTabTitle(view), getViewManager().getCurrentIndex());
			showAddress(view);
		}
	}

	private void showAddress(ClientView view) {
		if (!(view instanceof BrowserTab)) {
			return;
		}
		BrowserTab tab = (BrowserTab) view;
		// Address bar state follows the tab: empty URL gives mode 0, progress strictly between 0
		// and 100 shows the progress, and anything else, such as 0 or 100, gives mode 2.
		String url = tab.getUrl();
		addressPanel.setUrl(url);
		int progress = tab.getLoadingProgress();
		if (TextUtils.isEmpty(url)) {
			addressPanel.setMode(0);
		} else if (progress > 0 && progress < 100) {
			addressPanel.setProgress(progress);
		} else {
			addressPanel.setMode(2);
		}
	}

	// ---- Opening pages

	public final void openUrl(String url) {
		// Current tab, in the foreground.
		openUrl(url, false, true);
	}

	@Override
	public void openUrl(String url, boolean newTab) {
		openUrl(url, newTab, true);
	}

	/**
	 * A web page goes into the current web view; mx:// addresses and pages for a tab showing
	 * another view get the view that AddonViewManager maps them to.
	 */
	private void openUrl(String url, boolean newTab, boolean foreground) {
		ClientView current = getViewManager().getCurrentView();
		if (!newTab && current instanceof BrowserTab) {
			if (((BrowserTab) current).consumeUrl(url)) {
				return;
			}
			if (current instanceof MxWebClientView && !url.startsWith("mx://")) {
				((MxWebClientView) current).loadUrl(url);
				return;
			}
		}
		MxBrowserClientView view = AddonViewManager.getInstance().createClientView(url);
		if (view == null) {
			return;
		}
		// The foreground flag only matters for a new tab; addView puts the view into the current
		// group.
		if (newTab || current == null) {
			addTab(view, foreground);
		} else {
			getViewManager().addView(view);
		}
		// The view loads once it is in a group: its web view is taken from the group's pool.
		view.loadUrl(url);
	}

	@Override
	public void loadUrl(String input, boolean newTab) {
		// Taken as an address when "://" appears after the first character, or when the text has
		// no space and matches URL_PATTERN; a phrase with spaces and no "://" always goes to the
		// search engine.
		String text = input.trim();
		if (text.indexOf("://") > 0 || (text.indexOf(' ') < 0 && TextUtil.URL_PATTERN.matcher(text).matches())) {
			openUrl(text, newTab, true);
		} else {
			onSearch(text, newTab);
		}
	}

	@Override
	public void onSearch(String text, boolean newTab) {
		// The search page URL then opens like any typed address.
		openUrl(SearchEngineManager.getInstance().buildSearchUrl(text), newTab, true);
	}

	@Override
	public void onUrlChecked(String url, boolean newTab) {
		openUrl(url, newTab, true);
	}

	@Override
	public void onAddressTextChanged(Editable text) {
		// The address panel's editor fills its own suggestions; the window keeps its state.
	}

	/**
	 * Switches the gate (WAP) mode of the current tab and loads its page again through it.
	 */
	public final void loadGateModeUrl() {
		ClientView view = getViewManager().getCurrentView();
		if (view instanceof MxBrowserClientView) {
			MxBrowserClientView tab = (MxBrowserClientView) view;
			// The mode is switched first and the same URL reloaded after, so the page comes back
			// under the new mode; a tab without a URL is only switched.
			tab.handleCommand(32833, null);
			if (!TextUtils.isEmpty(tab.getUrl())) {
				tab.loadUrl(tab.getUrl());
			}
		}
	}

	// ---- Events of the tabs (TabEventListener2); inactive is true for a tab in the background

	@Override
	public void setTabState(int progress, boolean inactive) {
		// Progress of background tabs is dropped, so the address bar shows only the visible tab's.
		if (!inactive) {
			addressPanel.setProgress(progress);
		}
	}

	@Override
	public void onTabIcon(String url, Bitmap favicon, boolean inactive) {
		// A new icon for the visible tab resets the bar's URL and progress.
		if (!inactive) {
			addressPanel.setUrl(url);
			addressPanel.setProgress(0);
		}
	}

	@Override
	public void setBusy(boolean inactive) {
		if (!inactive) {
			// Mode 2 and the current tab's URL, as showAddress sets for a tab that is not loading.
			addressPanel.setMode(2);
			ClientView view = getViewManager().getCurrentView();
			if (view instanceof BrowserTab) {
				addressPanel.setUrl(((BrowserTab) view).getUrl());
			}
		}
		// A load raised the cover layer over the page; the finished load lowers it.
		container.hideCover(300L, 1.0f);
	}

	@Override
	public void onTabAdded(BrowserTab tab) {
		// Every added tab records a history visit with its URL and title at that moment.
		HistoryDb.recordVisit(tab.getUrl(), tab.getTitle());
	}

	@Override
	public boolean shouldOverrideUrlLoading(BrowserTab tab, String url) {
		if (url.startsWith("mx://")) {
			openUrl(url, false, true);
			return true;
		}
		// Schemes the web view loads itself return false.
		if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")
				|| url.startsWith("javascript:") || url.startsWith("data:")) {
			return false;
		}
		// Other schemes (tel:, mailto:, market:, ...) belong to the apps that handle them.
		try {
			// Other schemes go to an app through ACTION_VIEW; when no app takes them, false leaves
			// the link to the web view.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		} catch (android.content.ActivityNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onReceivedTitle(BrowserTab tab, String title) {
		// The tab's group index keeps label and tab paired; a tab in no group (negative index) or
		// a null title changes nothing.
		int index = getViewManager().findGroupIndex(tab);
		if (index >= 0 && title != null) {
			tabPanel.setTabTitle(title, index);
			// Every history row whose url equals the tab's URL gets the new title.
			ContentValues values = new ContentValues();
			values.put("title", title);
			updateHistory(tab.getUrl(), values);
		}
	}

	@Override
	public void onReceivedIcon(BrowserTab tab, Bitmap icon) {
		if (icon != null) {
			// Stored as PNG bytes in the favicon column; PNG is lossless, so the quality value 100
			// has no effect.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			icon.compress(Bitmap.CompressFormat.PNG, 100, out);
			ContentValues values = new ContentValues();
			values.put("favicon", out.toByteArray());
			updateHistory(tab.getUrl(), values);
		}
	}

	private static void updateHistory(String url, ContentValues values) {
		// Rows are matched by exact URL; an empty URL updates nothing.
		if (!TextUtils.isEmpty(url)) {
			BrowserDatabase.getInstance().getCurrentDatabase().update("history", values, "url=?",
					new String[] { url });
		}
	}

	/**
	 * A page opened a window: with the link-open setting "default" it becomes a new tab; otherwise
	 * the caller adds it to the current tab's history.
	 */
	@Override
	public void onWindowCreated(BrowserTab tab) {
		// The setting reads "default" when unset, so a new window becomes a foreground tab unless
		// another link-open type was chosen.
		if ("default".equals(BrowserPreferences.getInstance().getString("browser_open_link_type", "default"))) {
			addTab(tab, true);
		}
	}

	@Override
	public void onNextPageFound(String url, boolean isCurrent) {
		// Findings in background tabs show nothing here.
		if (isCurrent) {
			UserGuideTipManager.getInstance().showTip(262144);
		}
	}

	// ---- Commands

	/**
	 * The window's commands first, then the current view's own.
	 */
	@Override
	public boolean handleCommand(int commandId, View view) {
		// True means the command was used; false lets the caller try elsewhere, as
		// onMxMenuItemClick does.
		if (handleDefaultCommand(commandId, view)) {
			return true;
		}
		ClientView current = getViewManager().getCurrentView();
		return current != null && current.handleCommand(commandId, view);
	}

	@Override
	public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
		// Menu items carry no view, so null goes with the command id.
		if (!handleCommand(item.getCommandId(), null)) {
			// Page items of the menus (share, find, page info, ...) belong to the current view.
			ClientView current = getViewManager().getCurrentView();
			if (current instanceof MxContextMenuListener) {
				((MxContextMenuListener) current).onMxMenuItemClick(item, menuInfo);
			}
		}
	}

	@Override
	public boolean handleDefaultCommand(int commandId, View view) {
		ViewManager viewManager = getViewManager();
		ClientView current = viewManager.getCurrentView();
		BrowserPreferences preferences = BrowserPreferences.getInstance();
		// Numeric ids are the ones initMainMenu gives its items; R ids come from gestures and tab
		// menus. A matched case returns true even when it does nothing, such as back with no
		// history, so the current view never gets those ids.
		switch (commandId) {
		case 32784:
			if (current != null && current.canGoBack()) {
				current.goBack();
			}
			return true;
		case 32785:
			if (current != null && current.canForward()) {
				current.goForward();
			}
			return true;
		case 32788:
			// Home replaces the current tab's view instead of opening a tab.
			openHome(false);
			return true;
		case 32789:
			if (current instanceof BrowserTab) {
				((BrowserTab) current).zoomIn();
			}
			return true;
		case 32790:
			if (current instanceof BrowserTab) {
				((BrowserTab) current).zoomOut();
			}
			return true;
		case 32795:
			toggleFullScreen();
			return true;
		case 32797:
			// Closes the current tab; closeTabAndRefresh makes its left neighbour current.
			closeTabAndRefresh(viewManager.getCurrentIndex());
			return true;
		case 32816:
			showMainMenu();
			return true;
		case 32835:
			// The address bar's modes 1 and 3 mean loading: the button stops, otherwise reloads.
			if (current instanceof BrowserTab) {
				if (addressPanel.getMode() == 1 || addressPanel.getMode() == 3) {
					((BrowserTab) current).stopLoading();
				} else {
					((BrowserTab) current).reload();
				}
			}
			return true;
		case 32848:
			showMultiWindows();
			return true;
		case 32772:
			startActivity(new Intent(this, BookmarkActivity.class));
			return true;
		case 32774:
			openUrl("mx://views/com.mx.garralia.clientviews.MxHistoryClientView", true, true);
			return true;
		case 32777:
			startActivity(new Intent(this, DownloadActivity.class));
			return true;
		case 32778:
			exit();
			return true;
		case 32779:
			startActivity(new Intent(this, BrowserPreferencesPage.class));
			return true;
		case 32810:
			switchNightMode();
			return true;
		case 32812:
			showBrightnessDialog();
			return true;
		case 32818:
			showChoiceDialog(R.string.main_menu_orientation, R.array.pref_screen_orientation_choices,
					R.array.pref_screen_orientation_values, "browser_screen_orientation_type", "Auto", true);
			return true;
		case 32820:
			showPageControlDialog();
			return true;
		case 32832:
			// The tip dialog appears only while the gateway is off and the user has not opted out;
			// otherwise the gate mode switches at once. FlowModeTipClickListener receives the
			// checkbox to read the opt-out.
			if (!preferences.gatewayEnabled
					&& !getMxSharedPreferences().getBoolean("save_flow_mode_is_show_tipmsg", false)) {
				CheckBox checkBox = new CheckBox(this);
				checkBox.setText(R.string.dialog_not_prompt_again);
				new AlertDialog.Builder(this).setTitle(R.string.main_menu_save_flow)
						.setMessage(R.string.save_flow_mode_tipmsg).setView(checkBox)
						.setPositiveButton(R.string.ok, new FlowModeTipClickListener(this, checkBox))
						.setNegativeButton(R.string.cancel, new DismissClickListener2(this)).show();
			} else {
				loadGateModeUrl();
			}
			return true;
		case 32836:
			openUrl("mx://addons/installed", true, true);
			return true;
		case 32839:
			showChoiceDialog(R.string.main_menu_user_agent, R.array.pref_user_agent_choices,
					R.array.pref_user_agent_values, "ua_type", "android", false);
			return true;
		case 32840:
			// The dialog follows the current pre-read state: turning off when it is on, turning on
			// when it is off.
			if (preferences.getBoolean("preread_mode", false)) {
				new AlertDialog.Builder(this).setTitle(R.string.main_menu_preread)
						.setMessage(R.string.preread_disable_tip)
						.setPositiveButton(R.string.ok, new PreReadDisableClickListener(this))
						.setNegativeButton(R.string.cancel, new IgnoreClickListener(this)).show();
			} else {
				new AlertDialog.Builder(this).setTitle(R.string.main_menu_preread)
						.setMessage(R.string.preread_tip)
						.setPositiveButton(R.string.ok, new PrereadModeClickListener(this))
						.setNegativeButton(R.string.cancel, new IgnoreClickListener(this)).show();
			}
			return true;
		case 32841:
			openUrl("mx://views/com.mx.garralia.skincenter.MxSkinCenterClientView", true, true);
			return true;
		case 32842:
			startActivity(new Intent(this, AccountActivity.class));
			return true;
		case 32843:
			openUrl(AppConfig.getFeedbackUrl(), true, true);
			return true;
		// About uses its string resource id as command id, the same id initMainMenu gives its
		// item.
		case R.string.menu_about:
			new AlertDialog.Builder(this).setTitle(R.string.app_name)
					.setMessage(getString(R.string.about_version, AppConfig.getInstance().getAppVersionName()))
					.setPositiveButton(R.string.ok, new NoOpClickListener(this)).show();
			return true;
		case R.id.gesture_close_tab:
			closeTabAndRefresh(viewManager.getCurrentIndex());
			return true;
		case R.id.gesture_new_tab:
			openBlankTab();
			return true;
		case R.id.gesture_prev_tab:
			// At the first tab the gesture does nothing; the change goes through the strip rather
			// than the view manager.
			if (viewManager.getCurrentIndex() > 0) {
				tabPanel.selectTab(viewManager.getCurrentIndex() - 1);
			}
			return true;
		case R.id.gesture_next_tab:
			// At the last tab the gesture does nothing.
			if (viewManager.getCurrentIndex() < viewManager.getGroupCount() - 1) {
				tabPanel.selectTab(viewManager.getCurrentIndex() + 1);
			}
			return true;
		case R.id.gesture_undo_close_tab:
			// A null from pop opens nothing; a URL reopens in a new foreground tab.
			String closedUrl = (String) closedUrls.pop();
			if (closedUrl != null) {
				openUrl(closedUrl, true, true);
			}
			return true;
		case R.id.menu_tab_page_close_others:
			// ConfirmClickListener receives the checkbox to read the user's answer.
			CheckBox confirmBox = new CheckBox(this);
			confirmBox.setText(R.string.close_other_tabs_confirm);
			new AlertDialog.Builder(this).setTitle(R.string.close_other_tabs_title).setView(confirmBox)
					.setPositiveButton(R.string.ok, new ConfirmClickListener(this, confirmBox))
					.setNegativeButton(R.string.cancel, new NoOpClickListener2(this))
					.setOnCancelListener(new BrowserDialogCancelListener(this)).show();
			return true;
		case R.id.menu_tab_page_set_homepage:
			if (current instanceof BrowserTab && !TextUtils.isEmpty(((BrowserTab) current).getUrl())) {
				// putString followed by load, the same pair switchNightMode uses, so the homePage
				// field that openHome reads is set from storage again.
				preferences.putString("default_homepage_setting", ((BrowserTab) current).getUrl());
				preferences.load();
				showToastMessage(getText(R.string.homepage_set_tip));
			}
			return true;
		case R.id.menu_tab_page_add_desktop:
			// Only a BrowserTab with a URL can become a shortcut or quick-dial item.
			if (current instanceof BrowserTab && !TextUtils.isEmpty(((BrowserTab) current).getUrl())) {
				addShortcut((BrowserTab) current);
			}
			return true;
		case R.id.addr_function_page_add_quick_dial:
		case R.id.menu_tab_page_add_quick_dial:
			if (current instanceof BrowserTab && !TextUtils.isEmpty(((BrowserTab) current).getUrl())) {
				QuickDialDbWrapper.addQuickDial(this, ((BrowserTab) current).getTitle(),
						((BrowserTab) current).getUrl());
			}
			return true;
		case R.id.menu_tab_page_send_to_pc:
			TabSyncUtils.uploadTabs(this);
			return true;
		case R.id.menu_tab_page_download_from_pc:
			TabSyncUtils.openTabSyncPage(this);
			return true;
		// Unknown ids return false, so handleCommand passes them on to the current view.
		default:
			return false;
		}
	}

	/**
	 * A home-screen shortcut that opens the page in this window.
	 */
	private void addShortcut(BrowserTab tab) {
		// The shortcut's intent targets this activity with OPEN_IN_NEW and the page as data, which
		// handleIntent opens in a new foreground tab.
		Intent open = new Intent("com.mx.garralia.OPEN_IN_NEW", Uri.parse(tab.getUrl()));
		open.setClassName(this, MxBrowserActivity.class.getName());
		// Launchers that listen for this action create the icon; the broadcast reports no result
		// back.
		Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, tab.getTitle());
		install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
		sendBroadcast(install);
	}

	private void switchNightMode() {
		BrowserPreferences preferences = BrowserPreferences.getInstance();
		boolean enabled = !preferences.nightModeEnabled;
		preferences.putBoolean("night_mode", enabled);
		preferences.load();
		// Turning off passes -1 instead of the saved brightness.
		BackgroundPainter.applyBrightness(enabled ? preferences.brightness : -1, getWindow());
		// The views repaint for night or day on the skin broadcast.
		MxBroadcastManager.getInstance().sendBroadcast(new Intent("skin_broadcast"));
		// The brightness dialog follows turning night mode on, unless the user chose not to be
		// asked.
		if (enabled && !preferences.nightModeDialogNotPrompt) {
			showBrightnessDialog();
		}
	}

	private void showBrightnessDialog() {
		BrowserPreferences preferences = BrowserPreferences.getInstance();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		SeekBar seekBar = new SeekBar(this);
		// Range 0 to 100, starting at the saved brightness; BrightnessSeekListener gets each move.
		seekBar.setMax(100);
		seekBar.setProgress(preferences.brightness);
		seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
		CheckBox checkBox = new CheckBox(this);
		checkBox.setText(R.string.dialog_not_prompt_again);
		checkBox.setChecked(preferences.nightModeDialogNotPrompt);
		layout.addView(seekBar);
		layout.addView(checkBox);
		// BrightnessDialogListener receives the seek bar and checkbox to read their final values;
		// Cancel goes to BrightnessResetListener.
		new AlertDialog.Builder(this).setTitle(R.string.main_menu_brightness).setView(layout)
				.setPositiveButton(R.string.ok, new BrightnessDialogListener(this, seekBar, checkBox))
				.setNegativeButton(R.string.cancel, new BrightnessResetListener(this))
				.setOnCancelListener(new BrowserCancelListener(this)).show();
	}

	/**
	 * One choice of a preference list; orientation takes OrientationChoiceListener, the user agent
	 * UserAgentChoiceListener.
	 */
	private void showChoiceDialog(int title, int choices, int valuesId, String key, String defValue,
			boolean orientation) {
		String[] values = getResources().getStringArray(valuesId);
		// The stored choice, or defValue when the key is unset.
		String value = getMxSharedPreferences().getString(key, defValue);
		// Stays -1, so no item is marked, when the stored value is not among the values; with
		// duplicates the last match wins.
		int checked = -1;
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value)) {
				checked = i;
			}
		}
		new AlertDialog.Builder(this).setTitle(title)
				.setSingleChoiceItems(choices, checked, orientation
						? new OrientationChoiceListener(this, values)
						: new UserAgentChoiceListener(this, values))
				.setNegativeButton(R.string.cancel, new NoOpClickListener2(this)).show();
	}

	private void showPageControlDialog() {
		ClientView current = getViewManager().getCurrentView();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		CheckBox pageUpDownBox = new CheckBox(this);
		pageUpDownBox.setText(R.string.page_control_buttons);
		pageUpDownBox.setChecked(BrowserPreferences.getInstance().getBoolean("page_up_down", false));
		CheckBox volumeBox = new CheckBox(this);
		volumeBox.setText(R.string.page_control_volume);
		volumeBox.setChecked(BrowserPreferences.getInstance().getBoolean("page_up_down_volume", false));
		layout.addView(pageUpDownBox);
		layout.addView(volumeBox);
		// The current view is handed over only when it is a BrowserTab, otherwise null.
		new AlertDialog.Builder(this).setTitle(R.string.main_menu_page_control).setView(layout)
				.setPositiveButton(R.string.ok, new PageControlConfirmListener(this, pageUpDownBox, volumeBox,
						current instanceof BrowserTab ? (BrowserTab) current : null))
				.setNegativeButton(R.string.cancel, new NoOpClickListener3(this)).show();
	}

	/**
	 * Leaves the browser, asking first about clearing the history unless told not to ask.
	 */
	private void exit() {
		SharedPreferences preferences = getMxSharedPreferences();
		// With the prompt turned off, exit acts at once on the saved clear-history choice.
		if (preferences.getBoolean("exit_not_prompt", false)) {
			if (preferences.getBoolean("privacy_clear_history", false)) {
				// A null where clause deletes all rows of the history table.
				BrowserDatabase.getInstance().getCurrentDatabase().delete("history", null, null);
			}
			// The download service is stopped before the activity finishes.
			stopDownloadService();
			finishApp();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		CheckBox clearHistoryBox = new CheckBox(this);
		clearHistoryBox.setText(R.string.exit_clear_history);
		clearHistoryBox.setChecked(preferences.getBoolean("privacy_clear_history", false));
		CheckBox exitPromptBox = new CheckBox(this);
		exitPromptBox.setText(R.string.dialog_not_prompt_again);
		layout.addView(clearHistoryBox);
		layout.addView(exitPromptBox);
		// PrivacyConfirmListener receives the preferences and both checkboxes.
		new AlertDialog.Builder(this).setTitle(R.string.main_menu_exit).setView(layout)
				.setPositiveButton(R.string.ok,
						new PrivacyConfirmListener(this, preferences, clearHistoryBox, exitPromptBox))
				.setNegativeButton(R.string.cancel, new NoOpClickListener(this)).show();
	}

	public final void stopDownloadService() {
		stopService(new Intent(this, DownloadService.class));
	}

	public final void finishApp() {
		finish();
	}

	@Override
	protected void initMainMenu(MxMenuContainer menu) {
		// Eight items a page: commonly used, tools, other.
		addMenuItem(menu, R.string.main_menu_bookmarks, R.drawable.m_menu_bookmarks, 32772);
		addMenuItem(menu, R.string.menu_add_bookmark, R.drawable.m_menu_add_bookmark, 32773);
		addMenuItem(menu, R.string.main_menu_history, R.drawable.m_menu_history, 32774);
		addMenuItem(menu, R.string.main_menu_downloads, R.drawable.m_menu_download, 32777);
		addMenuItem(menu, R.string.menu_addons, R.drawable.m_menu_addons, 32836);
		addMenuItem(menu, R.string.main_menu_fullscreen, R.drawable.m_menu_fullscreen, 32795);
		addMenuItem(menu, R.string.main_menu_settings, R.drawable.m_menu_settings, 32779);
		addMenuItem(menu, R.string.main_menu_exit, R.drawable.m_menu_exit, 32778);

		addMenuItem(menu, R.string.main_menu_night_mode, R.drawable.m_menu_night_mode, 32810);
		addMenuItem(menu, R.string.main_menu_brightness, R.drawable.m_menu_brightness, 32812);
		// Share, find, page info and save, like 32773 and 32851, have no case in
		// handleDefaultCommand, so onMxMenuItemClick passes them to the current view.
		addMenuItem(menu, R.string.contextmenu_share_page, R.drawable.m_menu_share, R.id.menu_tab_page_share);
		addMenuItem(menu, R.string.contextmenu_find_on_page, R.drawable.m_menu_find, R.id.menu_tab_page_search);
		addMenuItem(menu, R.string.main_menu_readmode, R.drawable.m_menu_readmode, 32851);
		addMenuItem(menu, R.string.contextmenu_page_info, R.drawable.m_menu_page_info, R.id.menu_tab_page_properties);
		addMenuItem(menu, R.string.contextmenu_save_page, R.drawable.m_menu_save_page, R.id.menu_tab_page_save);
		addMenuItem(menu, R.string.main_menu_save_flow, R.drawable.m_menu_save_flow, 32832);

		addMenuItem(menu, R.string.main_menu_orientation, R.drawable.m_menu_orientation, 32818);
		addMenuItem(menu, R.string.main_menu_user_agent, R.drawable.m_menu_user_agent, 32839);
		addMenuItem(menu, R.string.main_menu_page_control, R.drawable.m_menu_page_control, 32820);
		addMenuItem(menu, R.string.main_menu_preread, R.drawable.m_menu_preread, 32840);
		addMenuItem(menu, R.string.main_menu_skins, R.drawable.m_menu_skins, 32841);
		addMenuItem(menu, R.string.main_menu_account, R.drawable.m_menu_account, 32842);
		addMenuItem(menu, R.string.main_menu_feedback, R.drawable.m_menu_feedback, 32843);
		// About's command id is its own string resource id.
		addMenuItem(menu, R.string.menu_about, R.drawable.m_menu_about, R.string.menu_about);
	}

	private void addMenuItem(MxMenuContainer menu, int title, int icon, int commandId) {
		// The title text and icon are resolved here; the container keeps the command id for the
		// click.
		menu.addItem(getText(title), getResources().getDrawable(icon), commandId);
	}
}
