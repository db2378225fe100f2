/*
 * Supplies the cells of the official skin grid from the wrapper's skins list, with a trailing add
 * cell after the last skin. Cells are recycled through convertView and rewritten on each call,
 * because a reused view may come from either kind of cell.
 */
package com.mx.garralia.skincenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mx.garralia.free.mx200000008316.R;

final class OfficialSkinViewWrapper$OfficialSkinAdapter extends BaseAdapter {

	private OfficialSkinViewWrapper wrapper;

	OfficialSkinViewWrapper$OfficialSkinAdapter(OfficialSkinViewWrapper wrapper) {
		super();
		this.wrapper = wrapper;
	}

	// One extra cell for the "add" item at the end.
	@Override
	public final int getCount() {
		return wrapper.skins.size() + 1;
	}

	@Override
	public final Object getItem(int position) {
		// Items are attached through each view's tag instead, so this always returns null.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		OfficialSkinViewWrapper$OfficialSkinAdapter$OfficalSKinItemView itemView = null;
		if (convertView == null) {
			itemView = new OfficialSkinViewWrapper$OfficialSkinAdapter$OfficalSKinItemView(this, wrapper.activity);
		} else {
			itemView = (OfficialSkinViewWrapper$OfficialSkinAdapter$OfficalSKinItemView) convertView;
		}
		// Positions below skins.size() are skins, and the position equal to it is the add cell.
		// For example, with two skins, positions 0 and 1 show skins and position 2 shows add.
		if (position < wrapper.skins.size()) {
			SkinItem skinItem = (SkinItem) wrapper.skins.get(position);
			itemView.setTag(skinItem);
			Log.i("sc", (new StringBuilder("name: ")).append(skinItem.name).toString());
			itemView.title.setText(skinItem.name);
			itemView.updateIcon.setVisibility(skinItem.hasUpdate ? View.VISIBLE : View.GONE);
			String skinPkgName = ClientViewListener.getPreference(wrapper.activity, "default_skin_name", wrapper.activity.getPackageName());
			// While skins are locked, no cell shows the selected mark.
			if (!ClientViewListener.isLocked(wrapper.activity))
				itemView.selectedIcon.setVisibility(skinItem.packageName.equals(skinPkgName) ? View.VISIBLE : View.GONE);
			else
				itemView.selectedIcon.setVisibility(View.GONE);
			// The host app's own skin uses a bundled icon. Other packages use the cached icon, or
			// the default icon when the cache returns null.
			if (wrapper.activity.getPackageName().equals(skinItem.packageName)) {
				itemView.title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.skin_icon_blue, 0, 0);
			} else {
				Bitmap bitmap = wrapper.iconLoader.getBitmap(skinItem.packageName);
				if (bitmap != null) {
					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
					itemView.title.setCompoundDrawables(null, drawable, null, null);
				} else {
					itemView.title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.skin_icon_default, 0, 0);
				}
			}
		} else {
			// Every field set for a skin cell is reset here, because a recycled skin cell may come
			// back as the add cell.
			itemView.updateIcon.setVisibility(View.GONE);
			itemView.selectedIcon.setVisibility(View.GONE);
			itemView.title.setText(R.string.bp_add_item);
			itemView.title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.plugins_ic_add, 0, 0);
		}
		return itemView;
	}
}
