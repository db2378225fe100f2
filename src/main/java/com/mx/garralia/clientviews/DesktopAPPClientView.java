package com.mx.garralia.clientviews;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.GridView;

import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabEventListener2;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.braretro.MxActivity;

import java.util.List;

/**
 * Grid of the apps installed on the device that have a launcher entry; labels and icons are
 * loaded in the background, and a tap starts the app.
 */
public class DesktopAPPClientView extends MxBrowserClientView {
	final Context context;
	final LayoutInflater inflater;
	/**
	 * ResolveInfo of every launcher activity, in the order the package manager returns them.
	 */
	List apps;
	DesktopAppGridAdapter listAdapter;

	public DesktopAPPClientView(MxActivity activity, TabEventListener2 listener) {
		super(activity, listener);
		mUrl = "mx://apps";
		context = activity;
		inflater = LayoutInflater.from(activity);

		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// One entry per launcher activity, so an app with two launcher entries appears twice.
		apps = activity.getPackageManager().queryIntentActivities(launcher, 0);

		GridView grid = new GridView(activity);
		// Four apps per row.
		grid.setNumColumns(4);
		// Hint 0 keeps the list background visible while scrolling instead of a solid fill.
		grid.setCacheColorHint(0);
		listAdapter = new DesktopAppGridAdapter(this);
		grid.setAdapter(listAdapter);
		grid.setOnItemClickListener(new DesktopAppClickListener(this));
		setContentView(grid);

		BackgroundPainter.setListBackground(this);
	}

	/**
	 * The grid is built once in the constructor, so loading an address does nothing.
	 */
	@Override
	protected void doLoadUrl(String url) {
	}

	@Override
	public String getTitle() {
		return getActivity().getString(R.string.desktop_view_title);
	}
}
