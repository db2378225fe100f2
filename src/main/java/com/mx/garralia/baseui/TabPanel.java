/*
 * Tab bar made of a TabGroup scroll container holding a TabPanel$TabWidget, followed by a new-tab
 * panel that fills the width the tabs leave. Tab views are inflated from a layout and inserted
 * into the widget; a new tab that must be selected is posted to a Handler, while selection,
 * removal and counting go straight to the widget. Taps on the new-tab area reach
 * listener.onNewTabRequested, context menu picks are passed to menuListener and recorded, and a
 * skin broadcast reapplies the backgrounds of the bar, the button and every tab.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.addons.AddonUtils;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxContextMenuListener;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxMenuItemClickListener;
import com.mx.braretro.SkinManager;

/**
 * 自定义的tab控件, 不使用系统的tabhost.
 * tabWidget是承载各个tab的控件, 与tabPanel共用变量
 */
public class TabPanel extends LinearLayout implements View.OnClickListener, MxActionReceiver, MxContextMenuListener {
	/**
	 * These defaults are replaced from dimension resources in the constructor; the widget reads
	 * both values to size and scroll the tabs.
	 */
	public int tabWidth = 110;
	public int tabHeight = 41;
	private int newTabWidth = 31; // 新建tab按钮的宽度
	TabGroup tabGroup; // tabGroup相当于自定义得tabHost，tabWidget相当于自定义得tabSpec
	TabPanel$TabWidget tabWidget;
	/**
	 * Package-visible so the widget can call onTabSelected and onTabRemoving on it; it may be
	 * null.
	 */
	TabPanelListener2 listener;
	private LinearLayout newTabPanel;
	private MxMenuItemClickListener menuListener;
	private Context context;
	/**
	 * addItem posts to it instead of selecting directly, so the selection is handled on a later
	 * turn of the message loop, after the new view is in place.
	 */
	private Handler handler = new TabSelectHandler(this);

	public TabPanel(Context context, MxMenuItemClickListener menuListener) {
		super(context);
		this.menuListener = menuListener;
		this.context = context;
		newTabWidth = (int) getContext().getResources().getDimension(R.dimen.tb_new_tab_width);

		tabWidth = (int) getContext().getResources().getDimension(R.dimen.tb_tab_width);
		tabHeight = (int) getContext().getResources().getDimension(R.dimen.tb_tab_height);

		// 引用布局文件
		tabGroup = (TabGroup) View.inflate(getContext(), R.layout.tp_custom_tab_group, null);
		tabWidget = new TabPanel$TabWidget(this, getContext());
		tabWidget.setListener(new PanelTabWidgetListener(this));
		// The widget sits inside tabGroup so that the strip can scroll while the new-tab panel
		// stays in place.
		tabGroup.addView(tabWidget);

		// 引用布局文件
		newTabPanel = (LinearLayout) View.inflate(getContext(), R.layout.tp_new_tbl_panel, null);
		// The panel and its button both route to onClick, so a tap anywhere on the panel requests
		// a new tab.
		newTabPanel.setClickable(true);
		newTabPanel.setOnClickListener(this);
		newTabPanel.findViewById(R.id.add_new_tab_btn).setOnClickListener(this);

		addView(tabGroup);
		addView(newTabPanel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));

		// applySkin touches newTabPanel and tabWidget, so it must run after both exist.
		applySkin();
		MxBroadcastManager.getInstance().registerListener("skin_broadcast", this);
	}

	public final void addItem(String title, boolean needSelected, int i_index) {
		String s_msgAdd = "addItem(); title=" + title + "; index=" + i_index;

		TabItem tabObj = new TabItem(this, title);
		View selfDefTabView = View.inflate(tabObj.panel.getContext(), R.layout.tp_tab_indicator, null);
		selfDefTabView.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.tp_tab_indicator));

		TextView tv = (TextView) selfDefTabView.findViewById(R.id.title);
		tv.setText(tabObj.title);

		// The title colour is fixed here, not taken from the skin, and applySkin leaves it
		// unchanged.
		tv.setTextColor(Color.parseColor("#1770b0"));
		tabWidget.addView(selfDefTabView, i_index);
		if (needSelected) {
			// 通过handler选中新加的tab
			handler.obtainMessage(256, i_index, -1).sendToTarget();
		} else {
			// Otherwise the current selection stays, and the strip scrolls to keep it in view.
			tabWidget.scrollToView(tabWidget.getSelectedView());
		}
	}

	public final void addItem(String title, boolean needSelected) {
		// Passes the current tab count as the index, so the tab is appended at the end.
		addItem(title, needSelected, tabWidget.getChildCount());// 默认末尾追加
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 简单的参考framelayout
		int widthSize = resolveSize(0, widthMeasureSpec);
		int heightSize = resolveSize(0, heightMeasureSpec);

		int excludeWidth = newTabWidth;

		excludeWidth += this.getPaddingLeft() + this.getPaddingRight();
		// tabGroup may take at most the width minus the new-tab width and the horizontal padding;
		// for example, 480 - 31 - 0 = 449.
		final int maxWidth = widthSize - excludeWidth;

		int maxHeight = heightSize - this.getPaddingTop();

		int childSpecW = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);

		int childSpecH = maxHeight;

		if (tabGroup != null) {
			tabGroup.measure(childSpecW, childSpecH);
		}
		if (newTabPanel != null) {
			// 新建tab按钮占用tabGroup剩下的宽度
			int restWidth = widthSize - tabGroup.getMeasuredWidth();
			childSpecW = MeasureSpec.makeMeasureSpec(restWidth - this.getPaddingLeft() - this.getPaddingRight(), MeasureSpec.EXACTLY);
			childSpecH = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
			newTabPanel.measure(childSpecW, childSpecH);
		}

		// Reports the resolved size whatever the children measured.
		this.setMeasuredDimension(widthSize, heightSize);
	}

	public final void selectTab(int tabIndex) {
		tabWidget.selectTab(tabIndex);
	}

	public final void setCurrentTab(int tabIndex) {
		tabWidget.selectTab(tabIndex);
	}

	public final void removeTab(int tabIndex) {
		tabWidget.removeTab(tabIndex);
	}

	public final int getSelectedIndex() {
		return tabWidget.getSelectedIndex();
	}

	public final void setListener(TabPanelListener2 listener) {
		this.listener = listener;
	}

	// 点击新建tab
	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onNewTabRequested();
		}
	}

	// 清空tab用
	public final void clearTabs() {
		// Removes the tab views directly, without calling onTabRemoving and without resetting the
		// widget's selectedIndex.
		tabWidget.removeAllViews();
	}

	public final int getTabCount() {
		return tabWidget.getChildCount();
	}

	public final void setTabTitle(String title, int tabIndex) {
		String s_msgTempSetTabTitle = "setTabTitle(\"" + title + "\", \"" + tabIndex + "\")";

		View selfDefTabView = tabWidget.getChildAt(tabIndex);
		// An index with no tab is ignored.
		if (selfDefTabView != null) {
			TextView tv = (TextView) selfDefTabView.findViewById(R.id.title);
			String s_msgTextView = "setTabTitle(); " + tv.getText() + " => " + title;
			tv.setText(title);
		}
	}

	// 换肤
	private void applySkin() {
		TabPanel.this.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.tp_bg));
		View v = newTabPanel.findViewById(R.id.add_new_tab_btn);
		v.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.tp_new_tbl_panel_bg));
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.tp_tab_indicator));
			tabWidget.getChildAt(i).findViewById(R.id.title);
		}
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals("skin_broadcast")) {
			applySkin();
		}
	}

	@Override
	public boolean onCreateMxContextMenu(ContextMenuView menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is filled only for this panel itself, but true is returned in every case.
		if(view instanceof TabPanel){
			new MxMenuInflater(context).inflate(R.xml.tab_contextmenu, menu);
			AddonUtils.addIconsToView(menu, "c_menu_tab");
		}
		return true;
	}

	@Override
	public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
		menuListener.onMxMenuItemClick(item, menuInfo);
		// The pick is recorded in statistics after it has been forwarded.
		StatisticsManager.getInstance().recordUiButton(7, item.getCommandId());
	}

}
