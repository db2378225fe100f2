/*
 * A horizontal strip view that inflates one scrolling child from a layout and fills that child's
 * inner container with one view per adapter item. It can also scroll that child so a selected item
 * stays visible. setAdapter registers a data observer and rebuilds the item views through
 * rebindViews when the adapter has items. onMeasure sizes the strip to the available width and to
 * the height of the first adapter item, and onLayout places the scroller at the padding corner.
 * scrollToItem stores the scroll offset it ends at in lastScrollX, so each call moves relative to
 * where the previous call left the strip.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.mx.garralia.free.mx200000008316.R;

public class MxDefaultGallery extends ViewGroup {

	/**
	 * The inflated root is this view's only direct child; itemContainer sits inside it and holds
	 * the item views.
	 */
	private ViewGroup scroller;
	private ViewGroup itemContainer;
	private BaseAdapter adapter;
	private DataSetObserver dataObserver;
	private OnClickListener itemClickListener;
	private OnLongClickListener itemLongClickListener;
	
	/**
	 * The scroll offset recorded at the end of each scrollToItem call; the next call cancels any
	 * scrolling done since then by subtracting getScrollX from this value.
	 */
	private int lastScrollX = 0;

	public MxDefaultGallery(Context context) {
		super(context);
		initView();
	}

	public MxDefaultGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MxDefaultGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Every constructor calls this, so scroller and itemContainer exist before any adapter is set
	 * or any item is bound.
	 */
	private void initView() {
		scroller = (ViewGroup) View.inflate(getContext(),
				R.layout.nav_quick_dial_view, null);
		itemContainer = (ViewGroup) scroller.findViewById(R.id.container);
		addView(scroller);
	}

	public final void setItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	public final void setAdapter(BaseAdapter adapter) {
		// Detaches the observer from the previous adapter so changes to the old data no longer
		// reach this view.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(dataObserver);
		
		this.adapter = adapter;
		if (this.adapter != null) {
			// Each adapter gets a fresh observer. Item views are rebuilt immediately only when the
			// count is nonzero, so an empty adapter leaves the existing item views in place.
			dataObserver = new MxDefaultGalleryDataObserver(this);
			this.adapter.registerDataSetObserver(dataObserver);
			
			if (this.adapter.getCount() != 0) {
				rebindViews();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A desired size of 0 means the strip takes the spec size under EXACTLY or AT_MOST, and 0
		// under UNSPECIFIED.
		int w = View.resolveSize(0, widthMeasureSpec);
		int h = 0;
		final int sizeCount = adapter == null ? 0 : adapter.getCount();
		if (sizeCount > 0) {
			// Item 0 is created separately, only to be measured unconstrained; its height is used
			// as the strip height on the assumption that all items share it. With no adapter or no
			// items, the height stays 0.
			View v = adapter.getView(0, null, null);
			LayoutParams lp = v.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				v.setLayoutParams(lp);
			}
			int childHeightSpec = getChildMeasureSpec(
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
					lp.height);
			int childWidthSpec = getChildMeasureSpec(MeasureSpec
					.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width);
			v.measure(childWidthSpec, childHeightSpec);
			h = v.getMeasuredHeight();
		}
		if (scroller != null) {
			// The scroller is forced to exactly this view's width, so the content inside it can be
			// wider and scroll.
			int widthMeasureSpec1 = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
			scroller.measure(widthMeasureSpec1, h);
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The scroller is placed at the top-left padding corner at its measured size; the l, t, r
		// and b bounds are not consulted.
		int scrollerLeft = getPaddingLeft();
		int scrollerTop = getPaddingTop();
		if (scroller != null) {
			scroller.layout(scrollerLeft, scrollerTop, scrollerLeft
					+ scroller.getMeasuredWidth(), scrollerTop
					+ scroller.getMeasuredHeight());
		}
	}

	/**
	 * Drops all item views and creates new ones from the adapter. The click listener goes on every
	 * item, and the long-click listener on every item except the last; with a count of 3, only
	 * items 0 and 1 get it. The closing requestLayout makes onMeasure read item 0's height again.
	 */
	final void rebindViews() {
		itemContainer.removeAllViews();
		Adapter ad = adapter;
		final int count = ad.getCount();
		for (int i = 0; i < count; i++) {
			String message = "reBindView is working: " + i;
			View child = ad.getView(i, null, null);
			child.setOnClickListener(itemClickListener);
			if(i != count - 1){
				child.setOnLongClickListener(itemLongClickListener);
			}
			// Items without layout params get WRAP_CONTENT in both directions so the container can
			// size them.
			if (child.getLayoutParams() == null) {
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				child.setLayoutParams(lp);
			}
			itemContainer.addView(child);
		}
		requestLayout();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	// Scrolls the strip so that the newly selected item comes into view.
	public final void scrollToItem(int currentIndex, int selectedIndex){
		// When stepping one item right, the check compares the new item's right edge with the
		// scroller's width, without adding the scroll offset. Example: a width-100 item, with
		// lastScrollX and the current scroll both 0, scrolls by 100. If the item is not past that
		// edge, the strip only returns to lastScrollX.
		if(selectedIndex == currentIndex + 1){
			if(itemContainer.getChildAt(selectedIndex).getRight() > scroller.getWidth()){
				int delta = itemContainer.getChildAt(selectedIndex).getWidth() - scroller.getScrollX() + lastScrollX;
				scroller.scrollBy(delta, 0);
			}else{
				scroller.scrollBy(lastScrollX - scroller.getScrollX(), 0);
			}
		}else if(selectedIndex == currentIndex - 1){
			// When stepping one item left, the strip scrolls back by the width of the item being
			// left (currentIndex), measured from lastScrollX.
			int delta =  0 - itemContainer.getChildAt(currentIndex).getWidth() - scroller.getScrollX() + lastScrollX;
			scroller.scrollBy(delta, 0);
		}else{
			// For any other jump, the strip scrolls by one item width only if the target lies
			// beyond the right edge or before the left edge of the visible window; otherwise it
			// stays put.
			if(itemContainer.getChildAt(selectedIndex).getRight() > scroller.getWidth()+scroller.getScrollX())
				scroller.scrollBy(itemContainer.getChildAt(selectedIndex).getWidth(), 0);
			else if(itemContainer.getChildAt(selectedIndex).getLeft()<scroller.getScrollX())
				scroller.scrollBy(0 - itemContainer.getChildAt(selectedIndex).getWidth(), 0);
		}
		
		// Saved so the next call computes its delta from this position.
		lastScrollX = scroller.getScrollX();
	}
	
}
