/*
 * Backs the list of add-ons that can be downloaded, reading rows straight from the owning view's
 * productList. Each row is an AddonListItemView, reused when Android passes one back. Icons come
 * from iconCache, which cacheIcon fills after loading; until then a default image shows. The
 * action button label comes from comparing the installed version code from AddonManager2 with the
 * entry's versionCode.
 */
package com.mx.garralia.addons;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mx.garralia.free.mx200000008316.R;

import java.util.HashMap;

final class AddonListAdapter extends BaseAdapter
{
	final MxAddonsListClientView listView;
	
	/**
	 * Maps icon URL to Drawable. AddonListParser checks its keys to skip loading again. A key
	 * mapped to null still counts as missing in getView.
	 */
	HashMap iconCache = new HashMap();
	/**
	 * A single listener instance is shared by every row and attached again on each bind.
	 */
	private android.view.View.OnClickListener clickListener = new AddonTagClickListener(AddonListAdapter.this);

	public final int getCount()
	{
		return listView.productList.size();
	}

	public final Object getItem(int pos)
	{
		return listView.productList.get(pos);
	}

	public final long getItemId(int pos)
	{
		return pos;
	}

	public final View getView(int pos, View convert, ViewGroup group)
	{
		AddonListItemView view = null;
		
		if (convert == null)
			view = new AddonListItemView(listView, listView.getContext());
		else
			view = (AddonListItemView) convert;
		
		// A recycled row may have been disabled as installed earlier, so it is enabled again
		// before its state is worked out.
		view.actionButton.setEnabled(true);

		AddonEntry entry = (AddonEntry) getItem(pos);
		
		view.setTag(entry);
		view.actionButton.setTag(entry);
		
		view.nameView.setText(entry.addonName);
		view.versionView.setText(entry.versionName);
		
		if (iconCache.containsKey(entry.iconUrl) && iconCache.get(entry.iconUrl) != null )
			view.iconView.setImageDrawable((Drawable) iconCache.get(entry.iconUrl));
		else
			view.iconView.setImageResource(R.drawable.plugins_ic_default);
		
		view.descriptionView.setText(entry.shortDescription);
		view.sizeView.setText(entry.appSize);
		
		int textId = 0;
		
		// -1 means not installed. Example: installed 3 and catalog 5 gives update; installed 5 and
		// catalog 5 gives installed, with the button disabled.
		int codeVersion = -1;
		Addon addon = AddonManager2.getInstance().findAddon(entry.packageName);
		
		if (addon != null)
			codeVersion = addon.getVersionCode();

		// Set before the branch so the installed case can take it off again.
		view.actionButton.setOnClickListener(clickListener);
		
		if (codeVersion < 0)
		{
			textId = R.string.skin_download;
		} 
		else if (codeVersion < entry.versionCode)
		{
			textId = R.string.update;
		} 
		else
		{
			textId = R.string.installed;
			view.actionButton.setEnabled(false);
			view.actionButton.setOnClickListener(null);
		}
		
		view.actionButton.setText(textId);
		
		return view;
	}

	AddonListAdapter(MxAddonsListClientView lv)
	{
		super();
		listView = lv;
	}
	
	public void cacheIcon(String url, Drawable icon)
	{
		iconCache.put(url, icon);
	}
}
