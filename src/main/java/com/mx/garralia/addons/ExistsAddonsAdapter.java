/*
 * Turns the owning view's add-on list into list rows, and makes the final position an "add" row
 * that opens a MarketClickListener. Each add-on row reuses an inflated item when a recycled view
 * carries a tag. The row is reset, then filled from the Addon. Its version code is compared with
 * the matching entry in view.installedEntries to decide whether the update badge shows. Fresh
 * enable, disable, remove, update and menu listeners are attached to the row on every bind.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

final class ExistsAddonsAdapter extends BaseAdapter {
	public ExistsAddonsAdapter(
			MxExistsAddonsClientView view) {
		this.view = view;
	}

	@Override
	public final int getCount() {
		return view.addons.size();
	}

	@Override
	public final Object getItem(int position) {
		return view.addons.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public final View getView(int position, View ori, ViewGroup parent) {

		RelativeLayout layoutItem;
		// Whatever addons holds at the last index, that row is drawn as the add row. With four
		// entries, positions 0 to 2 are add-ons and position 3 is the add row.
		if ((position >= getCount() - 1)) {
			//add plugins
			
			TextView ele = new TextView(view.getActivity());
			ele.setText(R.string.bp_add_item);
			ele.setTextColor(view.getResources().getColor(R.color.addon_title));
			ele.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			layoutItem = createItemView();
			// The inflated item is only reused as a sized container, so its children are cleared.
			// It never gets a tag, so the tag check below rebuilds a proper item instead of
			// casting it.
			layoutItem.removeAllViews();
			final Resources resource =  view.getResources();
			int addIconHeight = (resource.getDimensionPixelSize(R.dimen.add_on_item_height_add));
			// Replaces the height set by createItemView with the taller add-row height; -1 means
			// full width.
			layoutItem.setLayoutParams(new AbsListView.LayoutParams(-1, addIconHeight));
			layoutItem.addView(ele);
			layoutItem.setOnClickListener(new MarketClickListener(this));
			return layoutItem;
		} else {
			//list of app
			if ((ori != null) && (ori.getTag() != null)) {
				layoutItem = (RelativeLayout) ori;
			} else {
				layoutItem = createItemView();
				AddonListViews listViews = new AddonListViews(this);
				layoutItem.setTag(listViews);
				listViews.statusIcon = (ImageView) layoutItem.findViewById(R.id.app_icon);
				listViews.summaryView = (TextView) layoutItem.findViewById(R.id.app_name);
				listViews.titleView = (TextView) layoutItem.findViewById(R.id.app_vname);
				listViews.iconView = (ImageView) layoutItem.findViewById(R.id.icon_update);
				listViews.container = (LinearLayout) layoutItem.findViewById(R.id.app_info);
				listViews.iconLayout = (RelativeLayout) layoutItem.findViewById(R.id.app_panel);
				listViews.menuButton = (ImageButton) layoutItem.findViewById(R.id.app_enable);
				listViews.backButton = (ImageButton) layoutItem.findViewById(R.id.app_disable);
				listViews.forwardButton = (ImageButton) layoutItem.findViewById(R.id.app_uninstall);
			}
			final AddonListViews listViews = (AddonListViews) layoutItem.getTag();
			// A recycled row may still hold a previous add-on's badge, visibility or listeners, so
			// everything is reset before binding.
			listViews.statusIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			listViews.iconView.setVisibility(View.GONE);
			listViews.iconLayout.setVisibility(View.VISIBLE);
			listViews.backButton.setVisibility(View.VISIBLE);
			listViews.menuButton.setVisibility(View.VISIBLE);
			listViews.forwardButton.setVisibility(View.VISIBLE);
			listViews.titleView.setVisibility(View.VISIBLE);
			listViews.statusIcon.setVisibility(View.VISIBLE);
			layoutItem.setOnClickListener(null);
			listViews.statusIcon.setOnClickListener(null);
			listViews.menuButton.setOnClickListener(null);
			listViews.forwardButton.setOnClickListener(null);

			final Addon addon = (Addon) view.addons.get(position);
			listViews.statusIcon.setImageDrawable(addon.getIcon());
			final String title = addon.getName();
			listViews.summaryView.setText(title);
			listViews.titleView.setText("v" + addon.getVersionName());
			// Enabled add-ons show only the button wired to DisableClickListener, disabled ones
			// only the button wired to EnableClickListener.
			if (addon.isEnabled()) {
				listViews.backButton.setVisibility(View.VISIBLE);
				listViews.menuButton.setVisibility(View.GONE);
			} else {
				listViews.backButton.setVisibility(View.GONE);
				listViews.menuButton.setVisibility(View.VISIBLE);
			}

			int installedAddonVersionCode = addon.getVersionCode();
			int installedEntriesSize = view.installedEntries.size();
			String pid = addon.getPackageId();
			// Only the first entry whose packageName matches case-insensitively is checked. If
			// that entry has versionCode 5 and the add-on has 3, the badge shows; at 3 against 3
			// it stays hidden from the reset.
			for (int i = 0; i < installedEntriesSize; i++) {
				if (pid.equalsIgnoreCase(view.installedEntries
						.get(i).packageName)) {
					int innerInstalledVersionCode = view.installedEntries
							.get(i).versionCode;
					if (innerInstalledVersionCode > installedAddonVersionCode) {
						listViews.iconView.setVisibility(View.VISIBLE);
					}
					break;
				}
			}

			// Listeners are rebuilt on each bind so they hold this row's current addon rather than
			// one from a recycled row.
			listViews.statusIcon.setOnClickListener(new UpdateClickListener(this, addon));
			listViews.backButton.setOnClickListener(new DisableClickListener(this, addon));
			listViews.menuButton.setOnClickListener(new EnableClickListener(this, addon));
			listViews.forwardButton.setOnClickListener(new RemoveClickListener(this, addon));
			listViews.container.setOnClickListener(new ShowMenuClickListener(this, addon));
		
		}
		
		
		return layoutItem;
	}

	private RelativeLayout createItemView() {
		LayoutInflater inflater = (LayoutInflater) view.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the list layout params are set explicitly below.
		final RelativeLayout layoutItem = (RelativeLayout) inflater.inflate(
				R.layout.mx_exists_apps_item, null);
		int buttonHeight = view.getResources().getDimensionPixelSize(R.dimen.add_on_item_height);
		layoutItem.setLayoutParams(new AbsListView.LayoutParams(-1, buttonHeight));
		return layoutItem;
	}

	/**
	 * Supplies addons, installedEntries, the activity and resources read by every method here.
	 */
	final MxExistsAddonsClientView view;
}
