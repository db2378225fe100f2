/*
 * Horizontal pager: children are measured to this view's width and laid side by side, and the view
 * scrolls its own content so that page i sits at scrollX = i * width. Touch handling either drags
 * the content directly or snaps it with a Scroller animation, which computeScroll advances frame
 * by frame. currentScreen is the page the view is on or animating to, and every change goes
 * through setCurrentScreen, so the listener hears the from and to indices.
 */
package com.mx.garralia.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages laid side by side, each as wide as this view; a horizontal swipe or snapToScreen moves to
 * another page and tells the listener.
 */
public class SlidableScreen extends ViewGroup {
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private PageChangeListener listener;
	private int currentScreen = 0;
	private boolean dragging;
	private float downX;
	private float downY;
	private float lastX;
	private int touchSlop;
	private int minFlingVelocity;

	public SlidableScreen(Context context) {
		super(context);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		// Doubled, so a fling must be twice the system minimum speed before it turns the page.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 2;
	}

	public final void addScreen(View screen) {
		addView(screen);
	}

	public final void setScreenChangeListener(PageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Goes back to the first page at once.
	 */
	public final void reset() {
		scroller.forceFinished(true);
		scrollTo(0, 0);
		setCurrentScreen(0);
	}

	/**
	 * Scrolls to the page; duration is the distance in pixels times msPerPixel.
	 */
	public final void snapToScreen(int whichScreen, double msPerPixel) {
		if (getChildCount() == 0) {
			return;
		}
		// Clamped to existing pages: with 3 pages, 5 becomes 2 and -1 becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		scroller.forceFinished(true);
		// With width 480, scrollX 0 and target page 2, delta is 960, so at 0.5 ms per pixel the
		// animation runs 480 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, (int) (Math.abs(delta) * msPerPixel));
		// The page and the listener are updated at once, before the animation ends.
		setCurrentScreen(whichScreen);
		invalidate();
	}

	public final int getCurrentPage() {
		return currentScreen;
	}

	public final void setCurrentPage(int page) {
		snapToScreen(page, 0.5);
	}

	private void setCurrentScreen(int whichScreen) {
		int from = currentScreen;
		currentScreen = whichScreen;
		// The listener is told only on a real change, so snapping back to the same page is silent.
		if (from != whichScreen && listener != null) {
			listener.onPageChanged(from, whichScreen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// After a size change, the scroll is realigned to the current page at the new width; this
		// is skipped while an animation runs.
		if (changed && scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = event.getY();
			// A touch that lands during an animation is intercepted at once, so children never
			// receive it.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			checkDragging(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		return dragging;
	}

	private void checkDragging(MotionEvent event) {
		float dx = Math.abs(event.getX() - downX);
		// A drag starts only when horizontal travel passes the slop and exceeds vertical travel,
		// leaving vertical gestures to children; lastX is reset so the content does not jump.
		if (!dragging && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
			dragging = true;
			lastX = event.getX();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downX = lastX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			checkDragging(event);
			if (dragging) {
				int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
				int x = getScrollX() + (int) (lastX - event.getX());
				// Clamped so the content never scrolls before the first page or past the last one.
				scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
				lastX = event.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			int width = Math.max(1, getWidth());
			// Without a fling, the nearest page wins: width 480 and scrollX 250 give (250 + 240) /
			// 480 = 1.
			int target = (getScrollX() + width / 2) / width;
			// A positive velocity is a rightward swipe and goes back one page; flings count from
			// currentScreen, not from the nearest page.
			if (dragging && velocity > minFlingVelocity && currentScreen > 0) {
				target = currentScreen - 1;
			} else if (dragging && velocity < -minFlingVelocity && currentScreen < getChildCount() - 1) {
				target = currentScreen + 1;
			}
			snapToScreen(target, 0.5);
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		default:
			break;
		}
		// Always consumes the event, so the rest of the gesture comes here.
		return true;
	}
}
