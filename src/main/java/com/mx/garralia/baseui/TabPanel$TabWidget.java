/*
 * Horizontal strip of tab views inside TabPanel's scrolling tabGroup, laid out so that each tab
 * overlaps the next by a width set by the skin. Tabs added through addView get the default tab
 * size and shared click and long-click listeners. selectTab moves the selected flag, notifies
 * panel.listener when the index changes and scrolls the tab into view. Measuring subtracts the
 * overlaps, layout places tabs left to right, and drawing runs right to left with the selected tab
 * painted last so it sits on top. tabWidth, tabHeight, tabGroup and listener are read straight
 * from the owning TabPanel.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.mx.braretro.SkinManager;

/**
 * TabPanel中承载各个tab的控件
 */
public class TabPanel$TabWidget extends LinearLayout {

	/**
	 * Set to -1 once the last tab is removed; otherwise an index into the children.
	 */
	int selectedIndex = 0;
	private boolean needsLayout;
	TabWidgetListener listener;
	final TabPanel panel;
	/**
	 * Overwritten from SkinManager in onMeasure and dispatchDraw, so 20 only holds until the first
	 * measure.
	 */
	private int tabOverlap = 20; // 相邻tab之间重叠的宽度
	/**
	 * The only gravity onLayout supports; it throws for any other.
	 */
	private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	private View.OnClickListener clickListener = new TabClickListener(this);

	private View.OnLongClickListener longClickListener = new TabLongClickListener(this);

	public TabPanel$TabWidget(TabPanel panel, Context context) {
		super(context);
		this.panel = panel;
		setOrientation(HORIZONTAL);
		setFocusable(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		needsLayout = true;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	final void setListener(TabWidgetListener listener) {
		this.listener = listener;
	}

	public final void selectTab(int index) {
		// Out-of-range indices are ignored and leave the selection unchanged.
		if (index >= 0 && index < getChildCount()) {
			// 取消选中
			if (getChildAt(selectedIndex) != null) {
				getChildAt(selectedIndex).setSelected(false);
			}
			// 通知panel被选中
			if (index != selectedIndex) {
				if (panel.listener != null) {
					panel.listener.onTabSelected(index);
				}
			}
			this.selectedIndex = index;
			final View tabView = getChildAt(selectedIndex);
			tabView.setSelected(true);
			needsLayout = true;
			// 滑动到当前tabView可视
			scrollToView(tabView);

		}
	}

	public final void activateTab(int index) {
		selectTab(index);
	}

	public final void removeTab(int index) {
		// The tab left of the removed one becomes active, clamped at 0: removing index 3 selects
		// 2, and removing 0 selects the new index 0.
		int nextActiveIndex = index - 1;
		if (nextActiveIndex < 0) {
			nextActiveIndex = 0;
		}
		String s_msgRest = "TabPanel removeTab is working" + "nextTab" + nextActiveIndex + "  tabIndex" + index;

		// 通知panel tab将被关闭
		if (panel.listener == null || panel.listener.onTabRemoving(index)) {
			removeViewAt(index);
			// 检查是否需要选择其他tab
			int count = getChildCount();
			if (count > 0) {
				if (nextActiveIndex >= count) {
					nextActiveIndex = count - 1;
				}
				String s_msgTempRemove = "removeTab(); next active index=" + nextActiveIndex;

				// selectedIndex still holds the old value here, so closing tab 3 while tab 2 is
				// selected activates 2 without calling onTabSelected.
				selectTab(nextActiveIndex);
			} else {
				// 没有tab了
				selectedIndex = -1;
			}
		}
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final View getSelectedView() {
		if (selectedIndex < 0 && selectedIndex >= getChildCount()) {
			throw new IllegalStateException("invalid selected index :" + selectedIndex);
		}
		return getChildAt(selectedIndex);
	}

	// 让tabGroup滑动到view可见
	public final void scrollToView(View view) {
		Rect localRect1 = new Rect();
		view.getGlobalVisibleRect(localRect1);
		Rect localRect2 = new Rect();
		panel.tabGroup.getGlobalVisibleRect(localRect2);
		// Both rects are in screen coordinates. The strip scrolls when the tab's right edge is
		// less than one tab width from the screen's left or from tabGroup's right edge.
		if ((localRect1.right < panel.tabWidth) || (localRect2.right - localRect1.right < panel.tabWidth)) {
			// 滑动
			int dstX = (selectedIndex * panel.tabWidth) - (panel.tabWidth / 2);
			int dstY = panel.tabGroup.getHeight() + panel.tabGroup.getPaddingTop();
			panel.tabGroup.setSmoothScrollingEnabled(true);
			panel.tabGroup.smoothScrollTo(dstX, dstY);
		}
	}

	@Override
	public void addView(View child, int index) {
		// Only children without layout params get tabWidth by tabHeight with weight 1; params the
		// caller set are kept.
		if (child.getLayoutParams() == null) {
			final LayoutParams lp = new LayoutParams(panel.tabWidth, panel.tabHeight, 1.0f);
			lp.setMargins(0, 0, 0, 0);
			child.setLayoutParams(lp);
		}

		// 使tab可以点击
		child.setClickable(true);
		super.addView(child, index);

		// Set after super.addView, replacing any listeners the child already had.
		child.setOnClickListener(clickListener);
		child.setOnLongClickListener(longClickListener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = getMeasuredWidth();
		int act_child_count = getChildCount();
		// Read from the skin again on each measure, so a skin change takes effect at the next
		// layout pass.
		tabOverlap = SkinManager.getInstance().getTabCoverWidth();
		// 扣除相邻tab重叠的宽度
		setMeasuredDimension(width - ((act_child_count - 1) * tabOverlap), getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Height left inside the vertical padding, used to centre each tab.
		final int childSpace = getHeight() - getPaddingTop() - getPaddingBottom();

		final int count = getChildCount();
		int childHeight = 0;
		int childWidth = 0;
		int childLeft = 0;
		int childTop = 0;
		int marginTop = 0;
		int marginBottom = 0;
		LayoutParams childParams = null;
		if (gravity != (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
			throw new RuntimeException("\u6682\u4e0d\u652f\u6301\u5176\u4ed6\u7684gravity");
		}
		// left to right
		childLeft = getPaddingLeft();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child == null) {
				childLeft += 0;
			} else if (child.getVisibility() != GONE) {
				childHeight = child.getMeasuredHeight();
				childWidth = child.getMeasuredWidth();
				childParams = (LayoutParams) child.getLayoutParams();
				// 垂直居中
				childTop = getPaddingTop() + ((childSpace - childHeight) / 2);
				marginTop = childParams.topMargin;
				marginBottom = childParams.bottomMargin;
				// A top margin pushes the tab down and a bottom margin pulls it up; with space 41,
				// child 37, paddingTop 0 and topMargin 2, the top is (41 - 37) / 2 + 2 = 4.
				childTop += marginTop - marginBottom;
				String s_msgVertical = "childSpace :" + childSpace + "  childHeight: " + childHeight + " marginTop: " + marginTop + "  marginBottom: " + marginBottom + "  paddingTop: " + getPaddingTop() + "  paddingLeft: " + getPaddingLeft();
				childLeft += childParams.leftMargin;
				child.layout(childLeft, childTop, childLeft + childWidth, childHeight + childTop);
				// 下一个tab与当前tab重叠tabOverlap
				childLeft += childWidth + childParams.rightMargin - tabOverlap;

			}
		}

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		tabOverlap = SkinManager.getInstance().getTabCoverWidth();
		if (tabOverlap > 0) {
			// 由于是layer的内容，要反向绘制，这样才能实现正常的覆盖关系
			for (int i = getChildCount() - 1; i >= 0; i--) {
				View v = getChildAt(i);
				if (v == null) {
					// A null child ends the whole pass at once, including the selected-tab pass
					// below.
					return;
				}
				final long drawingTime = getDrawingTime();
				drawChild(canvas, v, drawingTime);
			}
			// 选中的tab最后绘制，显示在最上层
			if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
				View v = getChildAt(selectedIndex);
				if (v != null) {
					final long drawingTime = getDrawingTime();
					drawChild(canvas, v, drawingTime);
				}
			}
		} else {
			// Without overlap, the normal left-to-right drawing is enough.
			super.dispatchDraw(canvas);
		}
	}
}
