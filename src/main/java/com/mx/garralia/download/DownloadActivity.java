/*
 * Shows the downloads stored by DownloadProvider as a list, with a bottom toolbar for going back,
 * clearing all downloads, pausing or resuming all, and adding a new download by URL.
 * createContentView queries the provider into the shared cursor field, and most other methods walk
 * or reposition that one cursor, so its position is state they all share. refreshDownloads
 * requeries it, recomputes hasActiveDownload, sets toolbar visibility and fetches the
 * DownloadManagerHelper that removeAllDownloads needs. Skin broadcasts received through
 * MxBroadcastManager re-run changeSkin.
 */
package com.mx.garralia.download;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxMenuContainer;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.SkinManager;

import java.io.File;

public class DownloadActivity extends MxActivity implements MxActionReceiver{


/**
 * Each loop here moves this cursor, so openDownloadedFile and resetVisibility act on whichever row
 * a caller positioned it at last.
 */
public  Cursor cursor;

	private DownloadAdapter adapter;
	/**
	 * Assigned on every refreshDownloads; removeAllDownloads cancels notifications through it.
	 */
	DownloadManagerHelper downloadManager;
	/**
	 * Column indices are set only once createContentView has a non-null cursor; until then they
	 * stay 0.
	 */
	int idColumn;
	int statusColumn;
	private int titleColumn;
	private MxToolBar toolBar;
	/**
	 * Row that deleteFileAtPosition, and through it restartDownload, move the cursor to.
	 */
	int selectedPosition;
	private DownloadsListView downloadsList;
	/**
	 * True when the last refreshDownloads found a row with status 192 and control 0; it decides
	 * whether action 32771 pauses or resumes.
	 */
	private boolean hasActiveDownload = false;
	/**
	 * While true, refreshDownloads leaves slot 4 alone, because showNewTaskButtons controls it
	 * while the panel is open.
	 */
	private boolean newTaskPanelShown = false;
	
	

	@Override
	protected void onCreateMxActivity(Bundle savedInstanceState){
		// onReceiveAction filters on this same action string.
		MxBroadcastManager.getInstance().registerListener("skin_broadcast", this);
	}
	
	@Override
	protected void setupUI() {
		LinearLayout p = (LinearLayout) LayoutInflater.from(this.getBaseContext()).inflate(R.layout.top_panel, null);
		TextView t = (TextView)p.findViewById(R.id.title);
		t.setText(this.getText(R.string.downloader_top_panel_title).toString());
		this.setTopContentView(p);
		DownloadPanel downLoadPanel = new DownloadPanel(this,this);
		this.getViewManager().addView(downLoadPanel);
		toolBar = (MxToolBar)View.inflate(this, R.layout.mx_tool_bar, null);
		// Slot indexes follow the order of addition: 0 return, 1 to 2 clear, 3 start, 4 clear, 5
		// new task. All three 32770 buttons open the same clear-all dialog; refreshDownloads
		// toggles slot 4.
		toolBar.addButton(32769, R.drawable.tb_btn_return,R.drawable.tb_btn_bg, this);
		toolBar.addButton(32770, R.drawable.tb_btn_clean,R.drawable.tb_btn_bg, this);
		toolBar.addButton(32770, R.drawable.tb_btn_clean,R.drawable.tb_btn_bg, this);
		toolBar.addButton(32771, R.drawable.c_menu_download_start,R.drawable.tb_btn_bg, this);
		toolBar.addButton(32770, R.drawable.tb_btn_clean,R.drawable.tb_btn_bg, this);
		toolBar.addButton(32772, R.drawable.tb_btn_new_task,R.drawable.tb_btn_bg, this);
		// Slots 1 and 2 start hidden. Slots are addressed by the order in which the buttons were
		// added.
		toolBar.setButtonVisibility(1, 0);
		toolBar.setButtonVisibility(2, 0);
		// A value of 1 shows a slot and 0 hides it, as in refreshDownloads and showNewTaskButtons.
		toolBar.setButtonVisibility(3, 1);
		this.setBottomContentView(toolBar);
		// Must follow the toolbar setup, because refreshDownloads sets toolbar button visibility.
		refreshDownloads();
		changeSkin();

	}

	public final ViewGroup createContentView() {
		downloadsList = new DownloadsListView(DownloadActivity.this);
		LayoutInflater lif = LayoutInflater.from(DownloadActivity.this);
		LinearLayout v = (LinearLayout) lif.inflate(R.layout.browser_downloads_page,null);
		downloadsList = (DownloadsListView) v.findViewById(R.id.downloader_list);
		TextView empty = (TextView)v.findViewById(R.id.downloader_empty);
		downloadsList.setEmptyView(empty);
		downloadsList.setActivity(this);
		// Sorting by _id descending puts the newest download first; managedQuery ties the cursor
		// to the activity's lifecycle.
		cursor = managedQuery(
				DownloadProvider.contentUri,
				new String[] { "_id",
						"title",
						"status",
						"total_bytes",
						"current_bytes",
						"_data",
						"description",
						"mimetype",
						"lastmod",
						"visibility",
						"control",
						"supportrange",
						"last_second_total_bytes" }, null, null,
				"_id desc");
		// Without a cursor the page is returned with no adapter, so only the empty view can show.
		if (null == cursor) {
			return v;
		}

		statusColumn = cursor.getColumnIndexOrThrow("status");
		idColumn = cursor.getColumnIndexOrThrow("_id");
		titleColumn = cursor
				.getColumnIndexOrThrow("title");

		adapter = new DownloadAdapter(DownloadActivity.this, cursor);
		downloadsList.setAdapter(adapter);
		downloadsList.setOnCreateContextMenuListener(DownloadActivity.this);
		downloadsList.setOnItemClickListener(new ItemClickListener(
				DownloadActivity.this));

		// When launched with a URI ending in a download id, the list scrolls to that row;
		// locateDownload may also pop up an error dialog for it.
		Intent intent = getIntent();
		if (intent != null && intent.getData() != null) {
			int position = locateDownload(ContentUris
					.parseId(intent.getData()));
			if (position >= 0) {
				downloadsList.setSelection(position);
			}
		}
		return v;


	}
	/**
	 * Scans from the first row comparing _id, so with ids 7, 5, 3 a search for 5 returns 1. A
	 * missing id gives -1. For a found row whose status counts as failed, it also shows a dialog:
	 * status 492 gets the file-error dialog with a retry button, and any other failed status gets
	 * a generic message.
	 */
	final int locateDownload(long id) {
		int position = -1;

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (id == cursor.getLong(idColumn)) {
				position = cursor.getPosition();
				break;
			}
			cursor.moveToNext();
		}

		// Not found: the cursor is past the last row, so no row may be read.
		if (cursor.isAfterLast()) {
			return position;
		}

		int status = cursor.getInt(statusColumn);
		if (!DownloadProvider.isStatusFailed(status)) {
			return position;
		}

		// RetryListener receives the download id, not the list position.
		if (status == 492) {
			String title = cursor.getString(titleColumn);
			if (title == null || title.length() == 0) {
				title = getString(R.string.download_unknown_filename);
			}
			String message = getString(
					R.string.download_file_error_dlg_msg, title);

			new AlertDialog.Builder(this)
					.setTitle(R.string.download_file_error_dlg_title)
					.setIcon(android.R.drawable.ic_popup_disk_full)
					.setMessage(message)
					.setPositiveButton(R.string.ok, null)
					.setNegativeButton(R.string.retry, new RetryListener(this, id))
					.show();
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.download_failed_generic_dlg_title)
					.setIcon(R.drawable.ic_dialog_browser_security_bad)
					.setMessage(DownloadAdapter.getErrorMessage(status))
					.setPositiveButton(R.string.ok, null).show();
		}

		return position;
	}

	@Override
	public boolean handleCommand(int actionId, View commandBarItem) {
		switch (actionId) {
		case 32769: {

			goBackOrFinish();
		}
			break;

		case 32770: {

			// The clear dialog appears only when rows exist; ConfirmListener reads the checkbox to
			// decide whether files are deleted too.
			if (cursor.getCount() != 0) {
				final CheckBox deletefile = new CheckBox(this);
				deletefile
						.setText(R.string.download_delete_file);
				deletefile.setChecked(false);
				deletefile.setWidth(260);
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.downloader_btn_bottom_button)
						.setView(deletefile)
						.setPositiveButton(R.string.ok,
								new ConfirmListener(this, deletefile))
						.setNegativeButton(R.string.cancel,
								new CancelListener(this)).create().show();
			}

		}
			break;
		case 32811:
			// Opens the file of the cursor's current row, not a row chosen by this call.
			openDownloadedFile();
			break;
		case 32771:
			pauseOrResumeAll();
			break;
		case 32772:{
            NewTaskPanel newTaskPanel = new NewTaskPanel(this,this,this);
            
            this.getViewManager().addView(newTaskPanel);
           
            // These buttons belong to the panel just added, so they can only be looked up after
            // addView.
            bindClickEvent(R.id.downloader_new_task_cancel, findViewById(R.id.downloader_new_task_cancel), 32778, this);
            // Both panel buttons route back into handleCommand as 32778 (cancel) and 32779
            // (confirm).
            bindClickEvent(R.id.downloader_new_task_confirm, findViewById(R.id.downloader_new_task_confirm), 32779, this);
            newTaskPanelShown = true;
            showNewTaskButtons(true);
			
			break;
		}
		case 32778:
			newTaskPanelShown = false;
			goBackOrFinish();
			break;
		case 32779:
		{
			newTaskPanelShown = false;
			EditText inputEdit = (EditText)findViewById(R.id.downloader_url_edit);
			String url = inputEdit.getText().toString();
			if ((url.length() <= "http://".length()) || (!URLUtil.isNetworkUrl(url))){
				Toast.makeText(this, getResources().getString(R.string.downloader_bad_url), Toast.LENGTH_SHORT).show();
				return false;
			}

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the edit field's window token before goBackOrFinish
			// navigates away from the panel.
			imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.downloader_url_edit)).getWindowToken(), 0);

			goBackOrFinish();
		
			// The task starts after the panel closes; if it throws, the trace is printed and no
			// message reaches the user.
			try {
				
				DownloadTask task = new DownloadTask(this, url);
				task.start();
			} catch (Exception e) {
				String s = "url="+url;
				e.printStackTrace();
			}
		
			break;
		}
		default:
			break;
		}
		return false;

	}

	/**
	 * Goes back within the view manager when it can, otherwise finishes the activity; either way
	 * it clears the panel flag, shows the new-task button again and refreshes.
	 */
	private void goBackOrFinish(){
		if (((MxClientView)this.getViewManager().getCurrentView()).canGoBack()){
			((MxClientView)this.getViewManager().getCurrentView()).goBack();
		}
		else{
			this.finish();
		}	
		newTaskPanelShown = false;
		showNewTaskButtons(false);
		refreshDownloads();
	}
	/**
	 * Leaves the cursor on selectedPosition, which restartDownload relies on when it reads the id
	 * afterward. A null path or an absent file deletes nothing.
	 */
	final void deleteFileAtPosition() {
		cursor.moveToPosition(selectedPosition);
		int dataIndex = cursor
				.getColumnIndex("_data");
		String path = cursor.getString(dataIndex);
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	// Cancels and removes every listed download, optionally deleting the downloaded files too.
	static void removeAllDownloads(DownloadActivity activity, Boolean deleteFiles) {
		// An empty cursor means nothing is removed.
		if (activity.cursor.moveToFirst()) {
			while (!activity.cursor.isAfterLast()) {
				if (deleteFiles) {
					String path = activity.cursor.getString(activity.cursor.getColumnIndex("_data"));
					if (path != null) {
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}
				}
				int id = activity.cursor.getInt(activity.cursor.getColumnIndex("_id"));
				// The notification id is the row's _id, the same id used to delete the provider
				// row.
				activity.downloadManager.notificationManager.cancel(id);
				activity.getContentResolver().delete(
						ContentUris.withAppendedId(DownloadProvider.contentUri, activity.cursor.getInt(activity.idColumn)),
						null, null);
				activity.cursor.moveToNext();
			}
		}
	}

	public final void openDownloadedFile() {
		int dataIndex = cursor
				.getColumnIndexOrThrow("_data");
		String path = cursor.getString(dataIndex);

		File file = new File(path);
		if (!file.exists()) {
			Toast.makeText(this,
					R.string.download_open_file_not_exists,
					Toast.LENGTH_LONG).show();
			return;
		}

		// get mimetype
		int mimetypeColumn = cursor
				.getColumnIndexOrThrow("mimetype");
		String mimetype = cursor.getString(mimetypeColumn);

		// A stored value that already carries a URI scheme is used as is; a bare path is turned
		// into a file URI.
		Uri path1 = Uri.parse(path);
		if (path1.getScheme() == null) {
			path1 = Uri.fromFile(new File(path));
		}

		Intent activityIntent = new Intent(Intent.ACTION_VIEW);
		activityIntent.setDataAndType(path1, mimetype);
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
		// HTML files are opened in MxBrowserActivity directly rather than through whatever app
		// handles the type.
		if(mimetype != null && mimetype.equals("text/html"))
			activityIntent.setClass(this.getApplicationContext(), MxBrowserActivity.class);
		try {
			startActivity(activityIntent);
		} catch (ActivityNotFoundException ex) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.download_failed_generic_dlg_title)
					.setIcon(R.drawable.ic_dialog_browser_security_bad)
					.setMessage(R.string.download_no_application)
					.setPositiveButton(R.string.ok, null).show();
		}

	}
	/**
	 * Acts on the cursor's current row: a completed download whose visibility is 1 or 3 has it set
	 * to 0 in the provider.
	 */
	public final void resetVisibility() {
		int statusValue = cursor.getInt(statusColumn);
		int visibilityIndex = cursor
				.getColumnIndexOrThrow("visibility");
		int old = cursor.getInt(visibilityIndex);
		if (DownloadProvider
				.isStatusCompleted(statusValue)
				&& ((old == 1) || (old == 3))) {
			ContentValues values = new ContentValues();
			values
					.put(
							"visibility",
							Integer.valueOf(0));
			Uri uri = ContentUris.withAppendedId(
					DownloadProvider.contentUri, cursor.getLong(idColumn));
			getContentResolver().update(uri, values, null, null);
		}
	}
	/**
	 * Deletes the file first, then resets bytes, status (190) and control on the same row's
	 * provider record.
	 */
	final void restartDownload() {
		deleteFileAtPosition();
		ContentValues values = new ContentValues();
		values.put("current_bytes", Integer.valueOf(0));
		values.put("status", Integer.valueOf(190));
		values.put("control", Integer.valueOf(0));
		Uri uri = ContentUris.withAppendedId(DownloadProvider.contentUri,
				cursor.getInt(idColumn));
		getContentResolver().update(uri, values, null, null);
	}
	
	/**
	 * Finds the first row with status 192 and control 0 and stops there. If there is none, the
	 * cursor ends past the last row.
	 */
	private void refreshDownloads(){
		hasActiveDownload = false;		
		if (null != cursor) {
			cursor.requery();
			adapter.notifyDataSetChanged();
		}
		if (null != cursor && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				if (192 == cursor.getInt(cursor.getColumnIndex("status"))
						&& (cursor.getInt(cursor.getColumnIndex("control")) == 0)) {
					
					hasActiveDownload = true;
					break;
				} else {
					if (193 ==  cursor.getInt(cursor.getColumnIndex("status"))) {
						cursor.getInt(cursor.getColumnIndex("control"));						
					}
					cursor.moveToNext();
				}
			}

		}
		// Slot 4 (clear) is hidden when there are no downloads; while the panel is shown,
		// showNewTaskButtons owns it instead.
		if (!newTaskPanelShown){
			if (null != cursor && cursor.getCount() == 0) {
				toolBar.setButtonVisibility(4, 0);
				
			}
			else
				toolBar.setButtonVisibility(4, 1);
			
		}
		downloadManager = DownloadManagerHelper.getInstance(this);
		
	}
	/**
	 * Opening hides clear and new-task. Closing re-shows only slot 5; slot 4 comes back through
	 * refreshDownloads, which goBackOrFinish calls right after.
	 */
	private void showNewTaskButtons(boolean show){
		if (show){
			toolBar.setButtonVisibility(4, 0);
			toolBar.setButtonVisibility(5, 0);
		}
		else
			toolBar.setButtonVisibility(5, 1);

	}
	/**
	 * With an active download, every row at status 192 gets control 1; otherwise every row whose
	 * status is neither 200 nor 192 gets control 0. hasActiveDownload is not recomputed here, only
	 * by the next refreshDownloads.
	 */
	private void pauseOrResumeAll(){
		if (hasActiveDownload){
			if (null != cursor && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					if (192 == cursor.getInt(cursor.getColumnIndex("status")))
					{
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						DownloadController.setDownloadControl(this, id, 1);
					}
					cursor.moveToNext();
				}
			}
		}
		else{
			if (null != cursor && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					if ((200 != cursor.getInt(cursor.getColumnIndex("status"))) &&
							(192 != cursor.getInt(cursor.getColumnIndex("status"))))
					 {
						int id = cursor.getInt(idColumn);
						DownloadController.setDownloadControl(this, id, 0);
					}
					cursor.moveToNext();
				}
			}
			
		}
	}


	@Override
	protected void initMainMenu(MxMenuContainer mainMenu) {
		
	}
	public final void refreshIfNotPaused() {
		// mActivityInPause comes from the base activity; refreshes are skipped while paused.
		if(!mActivityInPause)
			refreshDownloads();
	}
	@Override
	protected void changeSkin(){
		super.changeSkin();
		if(BrowserPreferences.getInstance().nightModeEnabled)
			BackgroundPainter.setBackground(this.getResources(), R.drawable.list_bg_night, this.getMainFrame().findViewById(R.id.main_content));
		else
			BackgroundPainter.setBackground(SkinManager.getInstance().getSkinResources(),SkinManager.getInstance().getSkinResourceId(R.drawable.list_bg)  , this.getMainFrame().findViewById(R.id.main_content));
	}
	@Override
	public void onReceiveAction(Context context, Intent intent) {
		// Other actions are ignored.
		if("skin_broadcast".equals(intent.getAction())){
			changeSkin();
		}
		
	}
}
