package com.mx.garralia.clientviews;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.ColumnNames;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.TabEventListener2;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxListView;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.SkinManager;

/**
 * The visited pages from the history table, newest first. Rows whose status has bit 2 set come
 * first as the "last opened" group. A tap opens the page in a new tab; the toolbar's clean button
 * clears the whole history.
 */
public class MxHistoryClientView extends MxBrowserClientView {
	HistoryCursorAdapter adapter;
	/**
	 * Number of leading rows in the last-opened group; set by the adapter from each new cursor.
	 */
	int lastOpenedCount = 0;
	Drawable itemBackground;
	Drawable groupBackground;
	private MxListView listView;

	public MxHistoryClientView(MxActivity activity, TabEventListener2 listener) {
		super(activity, listener);
		// The address is built from the class name, so renaming the class changes it.
		mUrl = "mx://views/" + MxHistoryClientView.class.getName();
		itemBackground = SkinManager.getInstance().getSkinDrawable(R.drawable.bm_bookmark_bg);
		groupBackground = SkinManager.getInstance().getSkinDrawable(R.drawable.history_folder_bg);

		listView = new MxListView(getContext());
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new HistoryItemClickListener(this));
		listView.setContextMenuListener(new HistoryContextMenuListener(this));
		adapter = new HistoryCursorAdapter(this);
		listView.setAdapter(adapter);
		setContentView(listView);

		BackgroundPainter.setListBackground(this);
		// Fills the list at once rather than waiting for the first activation.
		reload();
	}

	@Override
	protected void doLoadUrl(String url) {
		reload();
	}

	/**
	 * Reads the history again; the previous cursor is closed.
	 */
	@Override
	public void reload() {
		// The old cursor is taken before the swap, because swapCursor returns it without closing
		// it.
		Cursor old = adapter.getCursor();
		// Bit 2 rows come first, then newest visits; lastOpenedCount depends on this order.
		adapter.swapCursor(BrowserDatabase.getInstance().getCurrentDatabase().query("history",
				ColumnNames.HISTORY_PROJECTION, null, null, null, null,
				"(status & 2) DESC, last_visit DESC"));
		// Null only on the first load, before the adapter has a cursor.
		if (old != null) {
			old.close();
		}
	}

	@Override
	public String getTitle() {
		return getActivity().getString(R.string.history_view_title);
	}

	@Override
	public void afterActive() {
		super.afterActive();
		// Reloads on every activation, so visits made in other tabs show up.
		reload();
	}

	@Override
	protected void updateBottomToolbarStatus() {
		super.updateBottomToolbarStatus();
		// Runs after the base update, so the clean button replaces whatever the base put in slot
		// 3.
		updateToolbar();
	}

	/**
	 * Button 3 becomes the clean button, whose command is its icon id.
	 */
	private void updateToolbar() {
		MxToolBar toolbar = (MxToolBar) getActivity().findViewById(R.id.mx_tool_bar);
		if (toolbar != null) {
			toolbar.updateButton(3, R.drawable.tb_btn_clean, R.drawable.tb_btn_clean,
					R.drawable.tb_btn_bg, this);
			toolbar.setButtonVisibility(3, 3);
		}
	}

	@Override
	public boolean handleCommand(int commandId, View view) {
		// Matches the icon id passed to updateButton, which serves as the command.
		if (commandId == R.drawable.tb_btn_clean) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.pref_privacy_clear_history_title)
					.setMessage(R.string.pref_privacy_clear_history_message)
					.setPositiveButton(R.string.ok, new HistoryClearListener(this))
					.setNegativeButton(R.string.cancel, null).show();
			return true;
		}
		// Any other command gets the activity's default handling.
		return getActivity().handleDefaultCommand(commandId, this);
	}
}
