/*
 * Popup main menu that lays its items out as swipeable pages of eight in four-column grids, with a
 * row of page indicators under them. The constructor inflates the layout, but the pages are built
 * lazily on the first show, so items must be filled by then; each page gets a MenuPageAdapter and
 * a MenuItemClickListener that carry its page index. SlidableScreen reports swipes back through
 * onPageChanged, which recolours the indicators, and tapping an indicator snaps the screen to that
 * page. Closing notifies the MenuDismissListener, and a skin broadcast repaints the background.
 */
package com.mx.garralia.baseui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.widget.PageChangeListener;
import com.mx.garralia.widget.SlidableScreen;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxMenuItemClickListener;
import com.mx.braretro.MxMenuItemImpl;
import com.mx.braretro.PopupMenuBase;
import com.mx.braretro.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 主功能的MainMenu 
 */
public final class MainMenuPanel extends PopupMenuBase implements PageChangeListener, MxActionReceiver {

	/**
	 * Package-visible so ScreenIndicatorClickListener can snap it to a page; null until buildItems
	 * runs.
	 */
	SlidableScreen screen;
	// 存放主按钮的容器
	private LinearLayout contentLayout = null;
	// 存放显示位置的容器
	private LinearLayout indicatorLayout;
	private MenuDismissListener dismissListener = null;
	private View rootView;
	/**
	 * Ids given to each indicator's label and icon so that onPageChanged can find them again
	 * inside an indicator, whose own id is its page index.
	 */
	private final int textViewId = 15;
	private final int iconViewId = 16;
	private int pageCount;
	/**
	 * One adapter per page; show treats an empty list as a sign that the pages are not built yet.
	 */
	private List pageAdapters = new ArrayList();

	public MainMenuPanel(ViewGroup parent, MxMenuItemClickListener listener, MenuDismissListener dismissListener) {
		super(parent, listener, -1);
		this.dismissListener = dismissListener;
		// context comes from PopupMenuBase. The view is inflated without a parent and attached
		// later through setContentView.
		rootView = View.inflate(context, R.layout.menu_main_view, null);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.menu_main_content);
		indicatorLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_position);
		applySkin();
		// Registered with the shared broadcast manager so that skin changes reach applySkin.
		MxBroadcastManager.getInstance().registerListener("skin_broadcast", this);

	}

	// 构建items, 每页8个
	@Override
	public final void buildItems() {
		screen = new SlidableScreen(context);
		// Rounds up so a partial last page still gets a grid: 10 items give ceil(10 / 8.0) = 2
		// pages, and 0 items give 0 pages.
		pageCount = (int) Math.ceil(items.size() / (float) 8);
		for (int i = 0; i < pageCount; i++) {
			GridView gridview = new GridView(context);
			gridview.setSelector(SkinManager.getInstance().getSkinDrawable(R.drawable.m_menu_item_bg));
			gridview.setColumnWidth((int) context.getResources().getDimension(R.dimen.menu_main_view_col_width));
			gridview.setGravity(Gravity.CENTER);
			gridview.setHorizontalSpacing((int) context.getResources().getDimension(R.dimen.menu_main_view_horizontal_Spacing));
			gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridview.setNumColumns(4);
			// The page index lets the click listener turn a grid position into an index in items,
			// as page * 8 + position.
			gridview.setOnItemClickListener(new MenuItemClickListener(this, i));
			MenuPageAdapter adapter = new MenuPageAdapter(this, i);
			gridview.setAdapter(adapter);
			pageAdapters.add(adapter);
			screen.addScreen(gridview);
			if (indicatorLayout != null) { // 创建页面位置指示
				LinearLayout indicator = new LinearLayout(context);
				indicator.setOrientation(LinearLayout.VERTICAL);
				indicator.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.main_menu_paddingtop), 0, 0);
				indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
				ImageView iv = new ImageView(context);
				iv.setId(iconViewId);
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				tv.setTextColor(context.getResources().getColor(R.color.black));
				tv.setId(textViewId);
				// This id is the page index that ScreenIndicatorClickListener passes to
				// snapToScreen.
				indicator.setId(i);
				// Only the first three pages get a title, so a fourth or later page's label stays
				// empty.
				switch (i) {
				case 0:
					tv.setText(R.string.menu_commonly_used);
					break;
				case 1:
					tv.setText(R.string.menu_tool);
					break;
				case 2:
					tv.setText(R.string.menu_other);
					break;

				}
				tv.setTextSize(17);
				indicator.setOnClickListener(new ScreenIndicatorClickListener(this));
				iv.setImageResource(R.drawable.screen_position_indicator);
				// 第一页默认选中
				if (i == 0) {
					// Level 1 of the indicator drawable marks the current page and level 0 the
					// others; onPageChanged swaps these levels as pages change.
					iv.setImageLevel(1);
					tv.setTextColor(context.getResources().getColor(R.color.white));
				} else {
					iv.setImageLevel(0);
				}
				indicator.addView(tv);
				indicator.addView(iv);
				indicatorLayout.addView(indicator);
			}
		}

		screen.setScreenChangeListener(this);
		contentLayout.addView(screen); // 给容器添加slidleScreen
		// buildItems must run once per instance; show calls it only while no page adapters
		// exist.
		setContentView(rootView);
	}

	@Override
	public final View inflateView(int resource) {
		// Returns null; this menu builds its views in buildItems instead.
		return null;
	}

	// 显示在底部
	@Override
	public final void showAtBottom() {
		if (!isShowing()) {
			int bottomContentViewHeight = ((Activity) context).findViewById(R.id.bottom_content).getHeight();
			int panelHeight = 0;
			// If the bottom bar reports 0 height, a fallback comes from the address panel
			// dimension minus one scaled pixel; for example, 48 px at scale 1.5 gives (int)(48 -
			// 1.5) = 46.
			if (bottomContentViewHeight == 0) {
				panelHeight = (int) context.getResources().getDimension(R.dimen.address_panel_height);
				float d = BackgroundPainter.getScale(context);
				bottomContentViewHeight = (int) (panelHeight - 1.0f * d);
			}
			// The menu is lifted above the bottom bar only when layoutMode is neither 1 nor 2 and
			// the activity is not in full-screen mode; otherwise it sits at offset 0.
			if (BrowserPreferences.getInstance().layoutMode != 1 && BrowserPreferences
					.getInstance().layoutMode != 2 && !((MxActivity) context).isFullScreenMode()) {
				show(Gravity.BOTTOM, 0, bottomContentViewHeight);
			} else {
				show(Gravity.BOTTOM, 0, 0);
			}

		}
	}

	// 关闭显示后回调dismisslistener
	@Override
	public final void close() {
		// super.close runs first, so the dismiss listener sees the popup already closed.
		super.close();
		if (dismissListener != null) {
			dismissListener.onMenuDismiss();
		}
	}

	@Override
	public final void show(int gravity, int x, int y) {
		// Builds the pages on the first show only; items added after that do not get a page.
		if (pageAdapters.isEmpty()) {
			buildItems();
		}
		// With no items no page exists, so the popup is not shown.
		if (!pageAdapters.isEmpty()) {
			if (!isShowing()) {
				screen.reset();
				if (pageCount <= 1) { // 只有一页时不显示位置指示
					indicatorLayout.setVisibility(View.INVISIBLE);
				}
				showAtLocation(gravity, x, y);
			}
		}
	}

	@Override
	public final MxMenuItem createItem() {
		// Each item uses the grid item layout, and MxMenuItemImpl is told the ids of its text and
		// icon views.
		return new MxMenuItemImpl(context, R.layout.menu_grid_item,
				R.id.menu_main_view_item_text, R.id.menu_main_view_item_icon);
	}

	// 换肤
	private void applySkin() {
		rootView.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.m_menu_bg));
	}

	@Override
	public final void onReceiveAction(Context context, Intent intent) {
		// Only the skin broadcast is acted on; other actions are ignored.
		if (intent.getAction().equals("skin_broadcast")) {
			applySkin();
		}
	}

	// 切换页面位置指示
	@Override
	public final void onPageChanged(int fromIndex, int toIndex) {
		// Only a move to the next page (toIndex == fromIndex + 1) is recorded in statistics;
		// moving back or jumping further is not.
		if (toIndex == fromIndex + 1) {
			StatisticsManager.getInstance().recordUiButton(4, 32794);
		}

		// Indicator children were added in page order, so the page indices select them directly.
		LinearLayout hideLayout = (LinearLayout) indicatorLayout.getChildAt(fromIndex);
		LinearLayout showLayout = (LinearLayout) indicatorLayout.getChildAt(toIndex);

		AppConfig.getInstance();

		TextView tvHide = (TextView) hideLayout.findViewById(textViewId);
		TextView tvShow = (TextView) showLayout.findViewById(textViewId);
		ImageView ivHide = (ImageView) hideLayout.findViewById(iconViewId);
		ImageView ivShow = (ImageView) showLayout.findViewById(iconViewId);
		// The old indicator goes back to black at level 0 and the new one turns white at level 1,
		// matching the initial state buildItems gives page 0.
		if (hideLayout != null) {
			tvHide.setTextColor(context.getResources().getColor(R.color.black));
			ivHide.setImageLevel(0);
		}
		if (showLayout != null) {
			tvShow.setTextColor(context.getResources().getColor(R.color.white));
			ivShow.setImageLevel(1);
		}

	}

}
