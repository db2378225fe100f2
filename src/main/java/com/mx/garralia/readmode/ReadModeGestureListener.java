/*
 * Turns single taps on the reader web view into paging, reading scroll and loading state straight
 * from the activity's fields. Every other gesture callback returns false and does nothing, so only
 * taps are acted on.
 */
package com.mx.garralia.readmode;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ReadModeGestureListener implements GestureDetector.OnGestureListener {

    private ReadModeClientView host;

    ReadModeGestureListener(ReadModeClientView host) {
        this.host = host;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int mEventY = host.activity.mDisplayWebView.getScrollY();
        int height = host.activity.mDisplayWebView.getHeight();
        int contentHeight = host.activity.mDisplayWebView.getContentHeight();
        float scale = host.activity.mDisplayWebView.getScale();
        // Lower-half tap. getContentHeight is multiplied by getScale so it can be compared with
        // scrollY in screen pixels. Example with content 3000, scale 1 and height 800: a scrollY
        // of 1400 or less just pages down, and from 1401 to 2198 the next article is shown when
        // allowed. From 2199 up, the refresh header appears while a next-page load is pending or
        // has failed; otherwise showNextOrExit runs.
        if (e.getY() > height / 2) {
            // 往下翻页
            if (mEventY > contentHeight * scale - height * 2) {
                // 接近底部
                if (mEventY < contentHeight * scale - height - 1) {
                    // Near the bottom but not at it: advance only when no load is running, none
                    // has failed and this is not the last page; otherwise keep paging down.
                    if (!host.activity.mLoadingNext && !host.activity.mLoadNextFail
                            && !host.activity.mIsLastPage) {
                        // 显示下一页
                        host.activity.showNextOrExit();
                    } else {
                        host.activity.mDisplayWebView.pageDown(false);
                    }
                } else if (host.activity.mLoadingNext || host.activity.mLoadNextFail) {
                    // 显示下滑刷新面板
                    host.activity.mPullToRefreshWebView.showRefreshHeader();
                } else {
                    // 滑到底了，显示下一页或退出
                    host.activity.showNextOrExit();
                }
            } else {
                host.activity.mDisplayWebView.pageDown(false);
            }
        } else {
            host.activity.mDisplayWebView.pageUp(false);
        }
        return true;
    }

}
