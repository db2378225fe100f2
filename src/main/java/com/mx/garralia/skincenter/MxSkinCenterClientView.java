/*
 * The constructor builds the labels, both pages and the pager, then hands the pages to
 * SkinViewManager, refreshes them and activates page 0. After that it registers for package,
 * refresh and skin broadcasts. Labels and pager screens are in the same order, so an index means
 * the same page everywhere: 0 official, 1 DIY. Broadcasts go to viewManager and activity results
 * go to the DIY page; destory unregisters before the pages are destroyed.
 */
package com.mx.garralia.skincenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabEventListener2;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.widget.SlidableScreen;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;

/**
 * The skin center: a row of labels over a pager with the official skins page and the DIY
 * wallpaper page. A label tap or a swipe changes the page; package changes and the refresh
 * broadcast go to the pages.
 */
public class MxSkinCenterClientView extends MxBrowserClientView implements MxActionReceiver,
		View.OnClickListener {

	SlidableScreen pager;
	SkinViewManager viewManager;
	private SkinLabelView[] labels;
	private OfficialSkinViewWrapper officialView;
	private DiySkinView diyView;

	/**
	 * Marks the label of the target page as selected.
	 */
	static void selectLabel(MxSkinCenterClientView view, int targetPage) {
		// Exactly one label ends up selected when targetPage is 0 or 1; an index outside that
		// range clears them all.
		for (int i = 0; i < view.labels.length; i++) {
			view.labels[i].setSelected(i == targetPage);
		}
	}

	public MxSkinCenterClientView(MxActivity activity, TabEventListener2 listener) {
		super(activity, listener);
		mUrl = "mx://views/com.mx.garralia.skincenter.MxSkinCenterClientView";

		LinearLayout labelBar = new LinearLayout(activity);
		labelBar.setOrientation(LinearLayout.HORIZONTAL);
		// Index 0 is the official label and 1 the DIY label, matching the order of the pager
		// screens added below.
		labels = new SkinLabelView[] { new SkinLabelView(this, activity), new SkinLabelView(this, activity) };
		labels[0].setLabel(activity.getString(R.string.sc_official_skin),
				activity.getResources().getDrawable(R.drawable.skin_icon_blue));
		labels[1].setLabel(activity.getString(R.string.sc_diy_skin),
				activity.getResources().getDrawable(R.drawable.skin_icon_default));
		for (int i = 0; i < labels.length; i++) {
			labels[i].setOnClickListener(this);
			labelBar.addView(labels[i]);
		}

		officialView = new OfficialSkinViewWrapper(activity);
		diyView = new DiySkinView(activity);
		pager = new SlidableScreen(activity);
		pager.addScreen(officialView.getGridView());
		pager.addScreen(diyView.getGridView());
		// Swipes report through PicSelectListener, which holds this view.
		pager.setScreenChangeListener(new PicSelectListener(this));

		viewManager = new SkinViewManager(this);
		viewManager.addView(officialView, false);
		viewManager.addView(diyView, false);
		// Pages are refreshed before page 0 is activated; label 0 is marked to match the active
		// page.
		viewManager.refreshAll();
		viewManager.activatePage(0);
		selectLabel(this, 0);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(labelBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Weight 1 with zero height gives the pager all the height left below the label bar.
		root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
		setContentView(root);
		applySkinBackground();

		// Package added and removed broadcasts reach this view through the shared filter,
		// alongside the two named broadcasts below.
		MxSkinStoreClientView.registerPackageFilter(this);
		MxBroadcastManager.getInstance().registerListener("skin_center_refresh_data_broadcast", this);
		MxBroadcastManager.getInstance().registerListener("skin_broadcast", this);
	}

	private void applySkinBackground() {
		BackgroundPainter.setListBackground(this);
	}

	/**
	 * Called before the pages handle a broadcast: repaints the center with the current skin.
	 */
	final void onBroadcastReceived() {
		applySkinBackground();
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		viewManager.dispatchIntent(intent);
		// The official adapter is told to redraw after every dispatched broadcast, whatever its
		// action.
		officialView.adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < labels.length; i++) {
			if (labels[i] == v) {
				// The page index is the label's position in the array.
				viewManager.selectPage(i);
			}
		}
	}

	@Override
	public void onClientViewResult(Intent data, int requestCode, int resultCode) {
		// Every result, whatever its request code, goes to the DIY page.
		diyView.handleActivityResult(data, requestCode, resultCode);
	}

	/**
	 * There is no URL content to load; the view is built in the constructor.
	 */
	@Override
	protected void doLoadUrl(String url) {
	}

	@Override
	public String getTitle() {
		return getActivity().getString(R.string.main_menu_skins);
	}

	@Override
	public void destory() {
		// Unregistering first stops broadcasts from reaching pages that are being destroyed.
		MxBroadcastManager.getInstance().unregisterListener(this);
		viewManager.destroyAll();
		super.destory();
	}
}
