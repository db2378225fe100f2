package com.mx.garralia.readmode;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

/**
 * Holds the refreshable view with a refresh view just below the visible area. Dragging up while
 * the refreshable view is at its end scrolls the refresh view in; letting go once it is fully
 * shown starts a refresh and calls the RefreshListener, and onRefreshComplete scrolls it out.
 */
abstract class PullToRefreshBase extends LinearLayout {

    View refreshableView;

    private TextView refreshView;

    private int refreshViewHeight;

    private int scrollBackground;

    private RefreshListener refreshListener;

    private boolean refreshEnabled = true;

    private boolean refreshing;

    private boolean dragging;

    private float downY;

    private float dragStartY;

    private final int touchSlop;

    private final Handler handler = new Handler();

    private ScrollAnimator scrollAnimator;

    PullToRefreshBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context);
        // Height 0 with weight 1 gives this view all the height the refresh view's margin leaves
        // free.
        addView(refreshableView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 0, 1.0f));
    }

    protected abstract View createRefreshableView(Context context);

    /**
     * True when the refreshable view shows its end, so a further drag up pulls the refresh view.
     */
    protected abstract boolean isReadyForPull();

    public final void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public final void setScrollBackground(int resId) {
        // The resource id is kept for a refresh view created later by initRefreshView.
        scrollBackground = resId;
        if (refreshView != null) {
            refreshView.setBackgroundResource(resId);
        }
    }

    /**
     * Adds the refresh view below the refreshable view; its negative margin keeps the refreshable
     * view the full height, so the refresh view lies just outside the bottom edge.
     */
    public final void initRefreshView() {
        // initRefreshView must run before the refresh methods below, because they use refreshView.
        refreshViewHeight = getResources().getDimensionPixelSize(R.dimen.readmode_refresh_height);
        refreshView = new TextView(getContext());
        refreshView.setGravity(Gravity.CENTER);
        refreshView.setText(R.string.readmode_pull_to_load);
        if (scrollBackground != 0) {
            refreshView.setBackgroundResource(scrollBackground);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, refreshViewHeight);
        // Example: with a height of 120 px and a -120 margin, the view sits just below the visible
        // area. A scroll y of 120 shows all of it.
        params.bottomMargin = -refreshViewHeight;
        addView(refreshView, params);
    }

    public final void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Puts the refresh view out of sight at once, without the scroll animation.
     */
    public final void hideRefreshView() {
        // A running animation is cancelled first, so it cannot move the view back into sight.
        cancelScroll();
        refreshing = false;
        scrollTo(0, 0);
    }

    /**
     * Shows the refresh view in its refreshing state, as a pull that was let go does.
     */
    public final void showRefreshHeader() {
        startRefresh();
    }

    public final void onRefreshComplete() {
        refreshing = false;
        refreshView.setText(R.string.readmode_pull_to_load);
        smoothScrollTo(0);
    }

    public final void setRefreshProgress(int progress) {
        refreshView.setText(getResources().getString(R.string.readmode_loading_next, progress));
    }

    private void startRefresh() {
        refreshing = true;
        setRefreshProgress(0);
        // The refresh view scrolls fully in before the listener is called.
        smoothScrollTo(refreshViewHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void smoothScrollTo(int y) {
        cancelScroll();
        // When the view is already at y, no animation is started.
        if (getScrollY() != y) {
            scrollAnimator = new ScrollAnimator(this, handler, getScrollY(), y);
            handler.post(scrollAnimator);
        }
    }

    private void cancelScroll() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a refresh runs, no new pull can start, and the child keeps every event.
        if (!refreshEnabled || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts with dragging cleared.
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only an upward drag at the end of the content is taken from the child.
                if (!dragging && downY - event.getY() > touchSlop && isReadyForPull()) {
                    dragging = true;
                    // The pull is measured from where the drag was taken, so the slop does not
                    // count towards it.
                    dragStartY = event.getY();
                }
                break;
        }
        // Once true, the remaining events of the gesture go to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are not handled unless this view took the gesture over.
        if (!dragging) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger travel, held between 0 and the refresh view's height.
                int pull = Math.round((dragStartY - event.getY()) / 2);
                // Example: 300 px of finger travel with a 120 px refresh view gives 150, held at
                // 120.
                pull = Math.max(0, Math.min(pull, refreshViewHeight));
                scrollTo(0, pull);
                refreshView.setText(pull >= refreshViewHeight ? R.string.readmode_release_to_load
                        : R.string.readmode_pull_to_load);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only a fully shown refresh view starts a refresh. A shorter pull scrolls back
                // out.
                if (getScrollY() >= refreshViewHeight) {
                    startRefresh();
                } else {
                    smoothScrollTo(0);
                }
                break;
        }
        return true;
    }
}
