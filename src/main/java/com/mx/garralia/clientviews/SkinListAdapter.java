/*
 * Supplies the skin settings list rows straight from the settings view's skinList, reusing a
 * recycled row view when one is given. Each row shows the title, package size, version or an
 * update notice, a status image and a skin icon. Each row also carries its SkinItem as the view
 * tag, so click and context-menu listeners can find it. The status image compares each skin with
 * the default_skin_name preference, which falls back to the app's own package name.
 */
package com.mx.garralia.clientviews;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.skincenter.ClientViewListener;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.SkinManager;

final class SkinListAdapter extends BaseAdapter {
	private MxSkinSettingsClientView settingsView;
	
	SkinListAdapter(MxSkinSettingsClientView csv) {
		this.settingsView = csv;
	}
	
	public final int getCount() {
		return settingsView.skinList.size();
	}

	/**
	 * getItem and getItemId return null and 0; row data is reached through the tag set in getView.
	 */
	public final Object getItem(int pos) {
		return null;
	}

	public final long getItemId(int pos) {
		return 0;
	}

	public final View getView(int pos, View cv, ViewGroup parent) {
		View rootView = null;
		LayoutInflater inflater = settingsView.getActivity().getLayoutInflater();
		
		if (cv != null) {
			rootView = cv;
		}
		else {
			rootView = inflater.inflate(R.layout.skin_list_item, parent, false);
		}

		// Applied on every call, recycled rows included, so each row takes the background drawable
		// SkinManager currently supplies.
		rootView.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.bm_bookmark_bg));
		
		SkinItem si = (SkinItem) settingsView.skinList.get(pos);
		TextView tv = (TextView) rootView.findViewById(R.id.skin_name);
		tv.setText(si.title);

		tv = (TextView) rootView.findViewById(R.id.skin_pkgsize);
		// pkgSize is text parsed as a long, so "2048" becomes 2048 and is formatted by
		// BackgroundPainter.formatFileSize; unparsable text blanks the field.
		if (si.pkgSize != null) {
			try {
				tv.setText(BackgroundPainter.formatFileSize(rootView.getContext(), Long.valueOf(si.pkgSize)));
			}
			catch (NumberFormatException e) {
				tv.setText(null);
			}
		}
		else {
			tv.setText(null);
		}

		tv = (TextView) rootView.findViewById(R.id.skin_version);
		if (si.versionName != null) {
			// A versionName of 1.2 is shown as v1.2.
			tv.setText("v" + si.versionName);
		}
		else {
			tv.setText(null);
		}
		
		// A selected skin replaces the version text in the same view with the has_update string.
		if (si.selected) {
			tv.setText(settingsView.getActivity().getString(R.string.has_update));
		}
		
		ImageView iv = (ImageView) rootView.findViewById(R.id.skin_status);
		
		String defSkinName = ClientViewListener.getPreference(settingsView.getActivity(), "default_skin_name", settingsView.getActivity().getPackageName());
		// The default skin gets the checked radio image even if it is pinned; otherwise pinned
		// skins get the download image and the rest the unchecked radio.
		if (si.packageName.equals(defSkinName)) {
			iv.setImageResource(R.drawable.ctr_radio_bg_checked);
		}
		else {
			if (si.pinned) {
				iv.setImageResource(R.drawable.m_menu_download);
			}
			else {
				iv.setImageResource(R.drawable.ctr_radio_bg_unchecked);
			}
		}
		
		iv = (ImageView) rootView.findViewById(R.id.skin_icon);
		
		// The app's own package uses a bundled icon; other skins use the bitmap cache and fall
		// back to the default icon until a bitmap is cached.
		if (settingsView.getActivity().getPackageName().equals(si.packageName)) {
			iv.setImageResource(R.drawable.skin_icon_blue);
		}
		else {
			Bitmap bmp = settingsView.bitmapCache.getBitmap(si.packageName);
			if (bmp != null) {
				iv.setImageBitmap(bmp);
			}
			else {
				iv.setImageResource(R.drawable.skin_icon_default);
			}
		}
		
		// Read back by SkinContextMenuListener to find the skin for a long-pressed row.
		rootView.setTag(si);
		return rootView;
	}
}
