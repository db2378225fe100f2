/*
 * The home tab, which shows the quick-dial entries from the database in a draggable grid. All
 * quick dials are read into a cursor wrapped in a QuickDialCursorAdapter, and the grid is built
 * with click, drag and delete listeners. Refreshes are requested by sending message 103 to the
 * handler from the constructor, onResume, afterActive and several broadcasts. The static helpers
 * take the view as an argument and read or change the adapter row at a grid position. The
 * constructor registers listeners for user switch, resource download, add-on install and removal,
 * and skin changes.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mx.garralia.BrowserConstants;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabEventListener2;
import com.mx.garralia.addons.AddonUtils;
import com.mx.garralia.addons.ExtensionPoint;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.SkinManager;
import com.mx.calnovan.DbStringUtils;

import java.util.ArrayList;

public class MxHomeView extends MxBrowserClientView implements
		NavFinishedListener, MxActionReceiver {
	/**
	 * Created at field initialisation, so it already exists when the constructor sends its first
	 * message.
	 */
	private Handler handler = new HomeViewHandler(this);
	public Cursor cursor;
	QuickDialCursorAdapter adapter;
	DragGridView gridView;
	/**
	 * Filled on first use by shouldLockItem.
	 */
	ArrayList lockedUrls;
	ThumbnailCapturer thumbnailLoader;

	static int getItemSource(MxHomeView view, int position) {
		// The adapter's item at this position is cast to a Cursor and read in place.
		Cursor item = (Cursor) view.adapter.getItem(position);
		return item.getInt(item.getColumnIndex("source"));
	}

	/**
	 * Returns true only for a non-empty URL whose trimmed text equals one of two fixed entries;
	 * the list is built on the first non-empty call. A URL with surrounding spaces still matches
	 * after trim, while null or "" returns false without building the list.
	 */
	static boolean shouldLockItem(MxHomeView view, String url) {
		String message = "shouldLockItem url=" + url;
		boolean locked = false;
		if (!TextUtils.isEmpty(url)) {
			if (view.lockedUrls == null) {
				view.lockedUrls = new ArrayList<String>();
				view.lockedUrls.add("mx://webnav");
				view.lockedUrls.add("http://apps.example/webapp/");
			}
			locked = view.lockedUrls.contains(url.trim());
		}
		String result = "shouldlock = " + locked;
		return locked;
	}

	/**
	 * Title, source and _id are read before the delete because refreshCursor then replaces the
	 * cursor. The toast text starts as the failure message and switches to success only when the
	 * delete reports a nonzero count; only then are the cursor re-queried and the cached bitmap
	 * for that id dropped. Editing stops and the tap is recorded in either case, and source 1 also
	 * records the title.
	 */
	static void deleteItem(MxHomeView view, int position) {
		Cursor item = (Cursor) view.adapter.getItem(position);
		String title = item.getString(item.getColumnIndex("title"));
		int source = item.getInt(item.getColumnIndex("source"));
		int id = item.getInt(item.getColumnIndex("_id"));
		int deleted = QuickDialDbWrapper.deleteQuickDial(id);
		String message = view.getResources().getString(
				R.string.quick_dial_delete_faliure);
		if (deleted != 0) {
			message = view.getResources().getString(
					R.string.quick_dial_delete_success);
			view.refreshCursor();
			view.adapter.bitmapCache.remove(Integer.valueOf(id));
		}
		Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
		view.gridView.stopEditing();
		StatisticsManager.getInstance().recordUiTap(15, 2);
		if (source == 1) {
			StatisticsManager.getInstance();
			StatisticsManager.recordWebCount(10, title);
		}
	}

	static String getItemUrl(MxHomeView view, int position) {
		Cursor item = (Cursor) view.adapter.getItem(position);
		return item.getString(item.getColumnIndex("url"));
	}

	/**
	 * Closes the previous cursor only if it is still open, then replaces both the cursor and the
	 * adapter; the grid is not handed the new adapter here.
	 */
	static void reloadQuickDials(MxHomeView view) {
		view.getActivity();
		// Invalid entries are purged before the query so they never reach the adapter.
		QuickDialDbWrapper.removeInvalidQuickDials();
		if (view.cursor != null && !view.cursor.isClosed()) {
			view.cursor.close();
		}
		view.cursor = QuickDialDbWrapper.getAllQuickDials();
		view.adapter = new QuickDialCursorAdapter(view, view.getContext(),
				view.cursor);
	}

	static void initQuickDialView(MxHomeView view) {
		view.getActivity();
		view.applySkin();
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
				view.getContext()).inflate(R.layout.quickdial, null);
		view.gridView = (DragGridView) layout.findViewById(R.id.quick_dial);
		view.gridView.setOnItemClickListener(new QuickDialItemClickListener(view));
		view.gridView.setDragListener(new QuickDialDragListener(view));
		view.gridView.setDeleteListener(new QuickDialDeleteListener(view));
		view.gridView.initDragging();
		// The grid receives whatever view.adapter holds at this moment.
		view.gridView.setAdapter(view.adapter);
		view.setContentView(layout);
	}

	public MxHomeView(MxActivity activity, TabEventListener2 listener) {
		super(activity, listener);
		MxBroadcastManager.getInstance().registerListener(
				BrowserConstants.USER_SWITCH_ACTION, this);
		MxBroadcastManager.getInstance().registerListener(
				"com.mx.garralia.RES_DOWNLOAD", this);
		MxBroadcastManager.getInstance().registerListener(
				"com.mx.garralia.addon.PACKAGE_ADDED", this);
		MxBroadcastManager.getInstance().registerListener(
				"com.mx.garralia.addon.PACKAGE_REMOVED", this);
		MxBroadcastManager.getInstance().registerListener(
				"skin_broadcast", this);

		int w = getResources().getDimensionPixelSize(
				R.dimen.quick_dial_thumail_width);
		int h = getResources().getDimensionPixelSize(
				R.dimen.quick_dial_thumail_height);
		// Thumbnail width and height come from dimension resources; the screen scale is truncated
		// to an int for both scale arguments.
		thumbnailLoader = new ThumbnailCapturer(w, h,
				(int) BackgroundPainter.getScreenScale(activity),
				(int) BackgroundPainter.getScreenScale(activity));
		thumbnailLoader.setListener(new HomeViewRefreshListener(this));
		// The first load goes through the handler, just like every later refresh.
		handler.sendEmptyMessage(103);
	}

	@Override
	protected void doLoadUrl(String url) {

	}

	@Override
	public String getTitle() {
		String title = "id: " + this;
		return getActivity().getResources().getString(
				R.string.view_title_home);
	}

	@Override
	public void onResume() {
		if (handler != null)
			handler.sendEmptyMessage(103);
	}

	@Override
	public void onDeActive() {
		super.onDeActive();
		exitEditMode();
	}

	/**
	 * Called on pause and on deactivation, so the grid never comes back to the screen still in
	 * edit mode.
	 */
	private void exitEditMode() {
		if (gridView != null && gridView.isEditing()) {
			gridView.stopEditing();
		}
	}

	@Override
	public void afterActive() {
		super.afterActive();
		if (handler != null)
			handler.sendEmptyMessage(103);
		updateToolBar();
		DbStringUtils.log("MxHomeView--end");
	}

	@Override
	public void destory() {
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		exitEditMode();
	}

	@Override
	protected void updateBottomToolbarStatus() {
		super.updateBottomToolbarStatus();
		updateToolBar();
	}

	/**
	 * Slot 0 shows back when the view can go back, otherwise bookmarks; slot 1 shows forward or
	 * history; slot 2 shows add-ons. This view is passed to every button.
	 */
	private void updateToolBar() {
		MxToolBar toolbar = (MxToolBar) getActivity().findViewById(
				R.id.mx_tool_bar);
		if (toolbar != null) {
			// If the bar has a sixth child, the first child is removed before the buttons are
			// updated.
			View view = toolbar.getChildAt(5);
			if (view != null)
				toolbar.removeViewAt(0);
			if (canGoBack()) {
				toolbar.updateButton(0, 32784,
						R.drawable.tb_float_btn_backward, R.drawable.tb_btn_bg,
						this);
			} else {
				toolbar.updateButton(0, 32772,
						R.drawable.m_menu_bookmarks, R.drawable.tb_btn_bg, this);
			}
			toolbar.setButtonVisibility(0, 3);

			if (canForward()) {
				toolbar.updateButton(1, 32785,
						R.drawable.tb_float_btn_forward, R.drawable.tb_btn_bg,
						this);
			} else {
				toolbar.updateButton(1, 32774,
						R.drawable.m_menu_history, R.drawable.tb_btn_bg, this);
			}
			
			toolbar.updateButton(2, 32836,
					R.drawable.m_menu_addons, R.drawable.tb_btn_bg, this);
			toolbar.setButtonVisibility(2, 3);
		}
	}

	final void refreshCursor() {

		// Nothing happens until an adapter exists; changeCursor swaps the new query result into
		// it.
		if (adapter != null) {
			cursor = QuickDialDbWrapper.getAllQuickDials();
			adapter.changeCursor(cursor);
		}
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.mx.garralia.RES_DOWNLOAD")) {
			String filter = intent
					.getStringExtra("resource");
			// Only a download whose "resource" extra trims to "quickdial" registers this view with
			// QuickDialManager as a listener, keyed by its class name.
			if (filter != null && filter.length() > 0
					&& filter.trim().equals("quickdial")) {
				QuickDialManager.getInstance().addListener(context,
						this.getClass().getName(), this);
			}
		} else if (action.equals(BrowserConstants.USER_SWITCH_ACTION)) {
			// On a user switch, the open cursor is closed and a reload is requested through the
			// handler.
			if (!cursor.isClosed()) {
				cursor.close();
			}
			handler.sendEmptyMessage(103);
		} else if (action.equals("com.mx.garralia.addon.PACKAGE_ADDED")) {
			String url = intent
					.getStringExtra("package");
			String m = "homeview receives add action:" + url;
			// Only packages that have a main-view extension point get a quick dial. An existing
			// entry with the same URL is marked instead of added a second time.
			ExtensionPoint ep = AddonUtils.findMainViewAddon(url);
			if (ep != null) {
				if (QuickDialDbWrapper.hasQuickDialUrl(url)) {
					QuickDialDbWrapper.markQuickDialByUrl(url);
				} else {
					QuickDialDbWrapper.addQuickDialWithIcon(ep.getAddon().getName(),
							ep.getAddon().getPackageId(), ep.getAddon().getIcon());
				}
			}

			if (handler != null)
				handler.sendEmptyMessage(103);
		} else if (action.equals("com.mx.garralia.addon.PACKAGE_REMOVED")) {
			if (handler != null)
				handler.sendEmptyMessage(103);
		} else if ("skin_broadcast".equals(intent.getAction())) {
			applySkin();
		}
	}

	final void applySkin() {
		// Night mode uses the app's own night background; otherwise the background comes from the
		// current skin.
		if (BrowserPreferences.getInstance().nightModeEnabled)
			BackgroundPainter.setBackground(getResources(),
					R.drawable.list_bg_night, this);
		else {
			BackgroundPainter.setBackground(SkinManager.getInstance()
					.getSkinResources(), SkinManager.getInstance()
					.getSkinResourceId(R.drawable.list_bg), this);
		}
	}

	@Override
	public boolean handleCommand(int id, View view) {
		return getActivity().handleDefaultCommand(id, this);
	}

	@Override
	public final void onFinished() {
		// onFinished is called from QuickDialIconUpdater's doInBackground, off the UI thread, so
		// the refresh is posted with runOnUiThread; while the tab is inactive, it is skipped.
		if(isActive())
			getActivity().runOnUiThread(new HomeViewRefreshRunnable(this));
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
    	boolean isHandled = false;
    	
    	// Back while editing only ends editing; every other key, and Back outside editing, falls
    	// through to the default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK && gridView != null && gridView.isEditing()){
    		gridView.stopEditing();
    		isHandled = true;
    	}
    	else
    		isHandled = super.onKeyDown(keyCode,event);
    	
    	return isHandled;
    }
}
