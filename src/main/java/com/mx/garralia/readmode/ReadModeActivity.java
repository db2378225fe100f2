package com.mx.garralia.readmode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.mx.garralia.MxWebView;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenuContainer;
import com.mx.cyvonor.JsInterface;

/**
 * Reading mode: shows the page content (extras body, nextpage, title, url) in read.html and adds
 * the following pages one by one. Each next page is loaded in a hidden view whose "readnext"
 * script hands its content and the address of the page after it to onReadingMode.
 */
public class ReadModeActivity extends MxActivity implements RefreshListener, ReadingModeListener {

    PullToRefreshWebView mPullToRefreshWebView;

    MxWebView mDisplayWebView;

    /** Hidden view that loads the next page for its content. */
    private WebView mLoadWebView;

    private ReadModeHandler mHandler;

    String mTitle;

    /** The content read.html shows on its next addPage. */
    String mPageBody;

    /** Content of the loaded next page, waiting to be shown. */
    private String mNextPageBody;

    String mTempPageUrl;

    String mNextPageUrl;

    boolean mLoadingNext;

    boolean mLoadNextFail;

    /** No page follows the ones shown. */
    boolean mIsLastPage;

    /**
     * Number passed to addPage; the first added page gets 1.
     */
    int mPageNum = 1;

    boolean mNightMode;

    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mPageBody = intent.getStringExtra("body");
        mNextPageUrl = intent.getStringExtra("nextpage");
        mTitle = intent.getStringExtra("title");
        mTempPageUrl = intent.getStringExtra("url");
        // Starts from the browser's night-mode setting; changeColorMode then toggles it for this
        // activity only.
        mNightMode = BrowserPreferences.getInstance().nightModeEnabled;
        mHandler = new ReadModeHandler(this);
        // read.html's object; ReadModeClientView installs it on the display view.
        JsInterface.getInstance().registerJsObject(new ReadModeJsObj(this, mHandler));
    }

    @Override
    protected void setupUI() {
        findViewById(R.id.bottom_content).setVisibility(View.GONE);
        getViewManager().addView(new ReadModeClientView(this, this));
        applyBackground();
        loadNextPage();
    }

    @Override
    protected void initMainMenu(MxMenuContainer menu) {
    }

    /**
     * Loads mNextPageUrl in the hidden view; without one (or with a page linking to itself) the
     * pages shown are the last.
     */
    private void loadNextPage() {
        // A missing next address ends the pages, and so does one equal to the page just read.
        if (TextUtils.isEmpty(mNextPageUrl) || mNextPageUrl.equals(mTempPageUrl)) {
            mIsLastPage = true;
            return;
        }
        // The hidden view is created once and reused for every next page.
        if (mLoadWebView == null) {
            mLoadWebView = new WebView(this);
            mLoadWebView.getSettings().setJavaScriptEnabled(true);
            mLoadWebView.setWebViewClient(new ReadModePageClient(this));
            mLoadWebView.setWebChromeClient(new ReadModeChromeClient(this));
            JsInterface.getInstance().installJsObject(mLoadWebView, "readnext");
        }
        ((ReadModeNextJsObj) JsInterface.getInstance().getJsObject("readnext"))
                .setReadModeNextListener(this);
        // Set before loadUrl so a report arriving during the load is accepted.
        mLoadingNext = true;
        mLoadNextFail = false;
        mLoadWebView.loadUrl(mNextPageUrl);
    }

    /**
     * The hidden page's content and the address of the page after it. An empty content is a
     * failed load.
     */
    @Override
    public void onReadingMode(String body, String nextPageUrl) {
        // Only the first report of a load counts.
        if (!mLoadingNext) {
            return;
        }
        // Cleared first, so further reports from the same load are ignored.
        mLoadingNext = false;
        if (TextUtils.isEmpty(body)) {
            // The next pull calls loadNextPage again with the same address.
            mLoadNextFail = true;
            if (mPullToRefreshWebView.isRefreshing()) {
                mHandler.sendEmptyMessage(101);
            }
            return;
        }
        // The content is kept until showNextOrExit adds it.
        mNextPageBody = body;
        // The page read becomes the temp page only now, so a failed one is loaded again on a pull.
        mTempPageUrl = mNextPageUrl;
        mNextPageUrl = nextPageUrl;
        // A reader waiting at the bottom gets the page at once.
        if (mPullToRefreshWebView.isRefreshing()) {
            mHandler.sendEmptyMessage(100);
        }
    }

    @Override
    public void onRefresh() {
        // A failed page is loaded again on the pull.
        if (mLoadNextFail) {
            loadNextPage();
        } else if (!mLoadingNext) {
            mHandler.sendEmptyMessage(100);
        }
        // While the page loads the refresh view stays until onReadingMode hands it over.
    }

    /**
     * Adds the loaded next page below the shown ones and starts loading the one after; after the
     * last page it leaves reading mode.
     */
    void showNextOrExit() {
        // With no page left, a pull at the bottom closes reading mode.
        if (mIsLastPage) {
            finish();
            return;
        }
        if (mLoadingNext || mLoadNextFail) {
            // The refresh view waits for the page, or loads it again after a failure.
            if (!mPullToRefreshWebView.isRefreshing()) {
                // showRefreshHeader also calls the refresh listener, as a released pull does.
                mPullToRefreshWebView.showRefreshHeader();
            }
            return;
        }
        // Scrolls the refresh view out before the new content is added.
        mPullToRefreshWebView.onRefreshComplete();
        // Set before addPage, because read.html shows mPageBody on that call.
        mPageBody = mNextPageBody;
        mNextPageBody = null;
        // mPageNum is passed, then incremented.
        mDisplayWebView.loadUrl("javascript:addPage('" + (mPageNum++) + "')");
        // Starts fetching the page after the one just added, so it is often ready before the next
        // pull.
        loadNextPage();
    }

    void notifyUpdateProgress(int progress) {
        // Progress is shown only while the refresh view is in sight.
        if (mPullToRefreshWebView.isRefreshing()) {
            mPullToRefreshWebView.setRefreshProgress(progress);
        }
    }

    void changeColorMode() {
        // Both the native background and the page's colours follow the new mode.
        mNightMode = !mNightMode;
        applyBackground();
        mDisplayWebView.loadUrl("javascript:setNightMode(" + mNightMode + ")");
    }

    private void applyBackground() {
        mPullToRefreshWebView.setBackgroundResource(mNightMode ? R.color.readmode_bg_night
                : R.color.readmode_bg_day);
        mPullToRefreshWebView.setScrollBackground(mNightMode ? R.drawable.readmode_scroll_bg_night
                : R.drawable.readmode_scroll_bg_day);
    }

    void putFontSizeIntoPrefs(String size) {
        getMxSharedPreferences().edit().putString("readmode_font_size", size).commit();
    }

    /**
     * Gives read.html the font size the reader chose last time, if any.
     */
    void useCustomizedFontSize() {
        // null means the reader has not chosen a size yet, so read.html keeps its own.
        String size = getMxSharedPreferences().getString("readmode_font_size", null);
        if (size != null) {
            mDisplayWebView.loadUrl("javascript:setFontSize('" + size + "')");
        }
    }

    @Override
    protected void onMxDestroy() {
        super.onMxDestroy();
        if (mLoadWebView != null) {
            // The hidden view exists only if a next page was ever loaded.
            mLoadWebView.destroy();
        }
    }
}
