/*
 * Binds MxSkinStoreClientView.skinItems to ReOfficalSKinItemView rows. Each row gets the SkinItem
 * as its tag, plus a title, action button state, selected marker, new flag, row click listener and
 * an icon above the title. The current skin is the package stored under "default_skin_name", or
 * the app's own package name if none is stored. getItem and getItemId return placeholders, so
 * callers read the SkinItem from the row tag.
 */
package com.mx.garralia.skincenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mx.garralia.free.mx200000008316.R;

final class SkinStoreAdapter extends BaseAdapter {

	final MxSkinStoreClientView storeView;
	
	SkinStoreAdapter(MxSkinStoreClientView ssv) {
		storeView = ssv;
	}

	@Override
	public final int getCount() {
		return storeView.skinItems.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		MxSkinStoreClientView.ReOfficalSKinItemView view = null;
		if (convertView == null) {
			// ReOfficalSKinItemView is an inner class, so it is created through the store view
			// instance.
			view = storeView.new ReOfficalSKinItemView(storeView.getContext());
		} else {
			view = (MxSkinStoreClientView.ReOfficalSKinItemView) convertView;
		}

		SkinItem skitem = (SkinItem) storeView.skinItems
				.get(position);
		View selected = view.itemRoot.findViewById(R.id.icon_selected);
		view.setTag(skitem);
		view.titleView.setText(skitem.name);

		// The preference is read for each row, so a change shows on the next refresh.
		String dp = ClientViewListener.getPreference(storeView.getActivity(),
				"default_skin_name", storeView.getActivity().getPackageName());
		// For the current skin, a new item gets a clickable download button, otherwise a
		// non-clickable use button; the row click is removed either way.
		if (skitem.packageName.equals(dp)) {
			if (skitem.isNew) {
				view.actionButton.setClickable(true);
				view.actionButton.setImageResource(R.drawable.skin_center_btn_download_bg);
			} else {
				view.actionButton.setClickable(false);
				view.actionButton.setImageResource(R.drawable.skin_center_btn_use_bg);
			}

			view.itemRoot.findViewById(R.id.icon_selected).setVisibility(
					View.VISIBLE);
			
			view.setOnClickListener(null);
		} else {
			if (skitem.needDownload) {
				view.actionButton.setClickable(true);
				view.actionButton.setImageResource(R.drawable.skin_center_btn_download_bg);
				view.itemRoot.findViewById(R.id.icon_selected).setVisibility(
						View.GONE);

				// For items that need a download: a linkUrl opens through SkinUrlClickListener,
				// otherwise new items get SkinApplyClickListener and old ones no row click.
				if (skitem.linkUrl != null) {
					view.setOnClickListener(new SkinUrlClickListener(this, skitem));
				}else {
					if (skitem.isNew) {
						view.setOnClickListener(new SkinApplyClickListener(
								this, selected, skitem));
					} else {
						view.setOnClickListener(null);
					}
				}
			} else {
				// For items that are not current and need no download, the row click goes to
				// SkinDownloadClickListener.
				view.actionButton.setImageResource(R.drawable.skin_center_btn_use_bg);
				view.itemRoot.findViewById(R.id.icon_selected).setVisibility(
						View.GONE);
				view.setOnClickListener(new SkinDownloadClickListener(
						this, selected, skitem));
			}
		}

		// new skin flag
		view.newFlag
				.setVisibility(skitem.isNew ? View.VISIBLE
						: View.GONE);

		// The app's own package uses the bundled skin_icon_blue drawable; other packages use the
		// cached icon, or skin_icon_default when none loads.
		if (storeView.getActivity().getPackageName().equals(
				skitem.packageName)) {
			Drawable d = storeView.getActivity().getResources().getDrawable(
					R.drawable.skin_icon_blue);
			d.setBounds(0, 0, storeView.iconWidth,
					storeView.iconHeight);
			view.titleView.setCompoundDrawablesWithIntrinsicBounds(
					null, d, null, null);
		} else {
			Bitmap logo = storeView.bitmapCache
					.getBitmap(skitem.packageName);
			if (logo != null) {
				BitmapDrawable drawable = new BitmapDrawable(logo);
				drawable.setBounds(0, 0, storeView.iconWidth,
						storeView.iconHeight);
				String message = "skinStore: " + "name: " + skitem.name
						+ "   width: " + logo.getWidth() + "\n  height: "
						+ logo.getHeight();
				// setCompoundDrawables keeps the bounds set above, so the cached logo is drawn at
				// iconWidth by iconHeight whatever its pixel size.
				view.titleView.setCompoundDrawables(null, drawable,
						null, null);
			} else {
				view.titleView.setCompoundDrawablesWithIntrinsicBounds(
						0, R.drawable.skin_icon_default, 0, 0);
			}
		}

		return view;
	}

}
