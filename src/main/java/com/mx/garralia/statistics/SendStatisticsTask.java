/*
 * Background job that fills the manager's button-command and app-id maps, then uses a stored
 * yyyyMMdd date to decide whether today's statistics upload is due. When it is due, it clears the
 * stats directory and exports data into text files there. The session header and the ui and
 * user-event tables are exported only when both collection flags are on; the web count and sort
 * tables need only server collection. It then zips the directory into tempDir, empties all four
 * tables and uploads matching zips through sendFiles. Shared state lives in the StatisticsManager
 * passed in: its maps, its sendPending flag and the collection flags that init sets before
 * starting this task.
 */
package com.mx.garralia.statistics;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mx.melberio.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.ColumnNames;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.calnovan.ZipUtil;

import java.io.IOException;

final class SendStatisticsTask implements Runnable {
	private StatisticsManager manager;

	SendStatisticsTask(StatisticsManager manager) {
		this.manager = manager;
	}

	/**
	 * The maps are filled on every run, even when nothing is sent, because recordUiButton looks up
	 * these pairs for the rest of the session; an unmapped pair yields 0, which recordUiTap
	 * ignores.
	 */
	public final void run() {
		// add stats-buttons mapping
		manager.putButtonCommand(3, 32784, 5);
		// Each call maps a (ui type, command id) pair to a statistics button number under the key
		// "type_command".
		manager.putButtonCommand(3, 32785, 4);
		manager.putButtonCommand(3, 32788, 6);
		manager.putButtonCommand(3, 32773, 8);
		manager.putButtonCommand(3, 32816, 7);
		manager.putButtonCommand(3, 32774, 9);
		manager.putButtonCommand(3, 32836, 20);
		manager.putButtonCommand(3, 32837, 10);
		// A drawable resource id also serves as a command id for ui type 3.
		manager.putButtonCommand(3, R.drawable.tb_btn_clean, 11);
		manager.putButtonCommand(3, 32795, 12);

		// A repeated (type, command) pair would replace the earlier mapping, since the map key is
		// only type and command.
		manager.putButtonCommand(4, 32812, 12);
		manager.putButtonCommand(4, 32772, 13);
		manager.putButtonCommand(4, 32774, 14);
		manager.putButtonCommand(4, 32810, 16);
		manager.putButtonCommand(4, 32836, 17);
		manager.putButtonCommand(4, 32783, 19);
		manager.putButtonCommand(4, 32794, 18);
		manager.putButtonCommand(4, 32777, 20);
		manager.putButtonCommand(4, 32832, 21);
		manager.putButtonCommand(4, 32779, 23);
		manager.putButtonCommand(4, 32820, 24);
		manager.putButtonCommand(4, R.string.menu_about, 25);
		manager.putButtonCommand(4, 32844, 27);
		manager.putButtonCommand(4, 32839, 28);
		manager.putButtonCommand(4, 32840, 29);
		manager.putButtonCommand(4, 32841, 39);
		manager.putButtonCommand(4, 32842, 31);
		manager.putButtonCommand(4, 32843, 32);
		manager.putButtonCommand(4, 32845, 33);
		manager.putButtonCommand(4, 32818, 34);
		manager.putButtonCommand(4, 32847, 35);
		manager.putButtonCommand(4, 32846, 36);
		manager.putButtonCommand(4, 32778, 37);

		manager.putButtonCommand(5, R.id.gesture_close_tab, 27);
		manager.putButtonCommand(5, R.id.gesture_new_tab, 28);
		manager.putButtonCommand(5, R.id.gesture_prev_tab, 29);
		manager.putButtonCommand(5, R.id.gesture_next_tab, 30);
		manager.putButtonCommand(5, R.id.gesture_undo_close_tab, 31);

		manager.putButtonCommand(6, 32774, 33);
		manager.putButtonCommand(6, 32783, 34);
		manager.putButtonCommand(6, 32784, 35);
		manager.putButtonCommand(6, 32785, 36);
		manager.putButtonCommand(6, 32777, 37);
		manager.putButtonCommand(6, 32786, 38);
		manager.putButtonCommand(6, 32795, 39);
		manager.putButtonCommand(6, 32797, 41);
		manager.putButtonCommand(6, 32798, 42);
		manager.putButtonCommand(6, 32799, 43);
		manager.putButtonCommand(6, 32800, 44);
		manager.putButtonCommand(6, 32801, 45);

		manager.putButtonCommand(7, R.id.menu_tab_page_close_others, 1);
		manager.putButtonCommand(7, R.id.menu_tab_page_set_homepage, 2);
		manager.putButtonCommand(7, R.id.menu_tab_page_add_desktop, 3);
		manager.putButtonCommand(7, R.id.menu_tab_page_add_quick_dial, 4);
		manager.putButtonCommand(7, R.id.menu_tab_page_send_to_pc, 5);
		manager.putButtonCommand(7, R.id.menu_tab_page_download_from_pc, 6);
		// These command ids are hashCode values of package-name strings, so a caller must pass the
		// same string's hashCode to match them.
		manager.putButtonCommand(7, "com.mx.app.simplescreenshot".hashCode(), 7);
		manager.putButtonCommand(7, "com.mx.app.websnapshot".hashCode(), 8);
		manager.putButtonCommand(7, "com.mx.app.gesture".hashCode(), 9);
		
		manager.putButtonCommand(8, R.id.menu_tab_page_share, 1);
		manager.putButtonCommand(8, R.id.menu_tab_page_search, 2);
		manager.putButtonCommand(8, R.id.menu_tab_page_select_mode, 3);
		manager.putButtonCommand(8, R.id.menu_tab_page_properties, 4);
		manager.putButtonCommand(8, R.id.menu_tab_page_save, 5);
		
		// Context-menu ids share ui type 8 with the page-menu ids above, and their numbering
		// continues from 6.
		manager.putButtonCommand(8, R.id.download_context_menu_id, 6);
		manager.putButtonCommand(8, R.id.view_image_context_menu_id, 7);
		manager.putButtonCommand(8, R.id.share_image_context_menu_id, 8);
		manager.putButtonCommand(8, R.id.open_newtab_context_menu_id, 9);
		manager.putButtonCommand(8, R.id.open_newtab_background_context_menu_id, 10);
		manager.putButtonCommand(8, R.id.open_newtab_wap_open, 11);
		manager.putButtonCommand(8, R.id.copy_link_context_menu_id, 12);
		manager.putButtonCommand(8, "com.mx.app.sinaweibo".hashCode(), 13);
		
		manager.putButtonCommand(9, R.id.quick_dial_edit, 1);
		manager.putButtonCommand(9, R.id.quick_dial_delete, 2);
		manager.putButtonCommand(9, R.id.quick_dial_add_desktop, 3);
		manager.putButtonCommand(9, R.id.quick_dial_share, 4);
		
		manager.putButtonCommand(11, R.id.exists_app_open, 1);
		manager.putButtonCommand(11, R.id.exists_app_update, 3);
		
		manager.putButtonCommand(17, R.id.addr_function_page_share, 1);
		manager.putButtonCommand(17, R.id.addr_function_page_add_quick_dial, 2);
		manager.putButtonCommand(17, R.id.addr_function_page_add_bookmark, 3);
		manager.putButtonCommand(17, "com.mx.app.readlater".hashCode(), 4);
		
		
		// add appid mapping.
		manager.appIds.put("com.mx.app.mxhaha", 1);
		// Package-name strings map to numeric ids 1 to 13 in the manager's shared appIds map;
		// putting a name again would replace its id.
		manager.appIds.put("com.mx.app.blessingsms", 2);
		manager.appIds.put("com.mx.app.BookmarkIO", 3);
		manager.appIds.put("com.mx.app.taskmanager", 4);
		manager.appIds.put("com.mx.app.gmarks", 5);
		manager.appIds.put("com.mx.app.filemanager", 6);
		manager.appIds.put("com.mx.app.missedcalls", 7);
		manager.appIds.put("com.mx.app.websnapshot", 8);
		manager.appIds.put("com.mx.app.mxrss", 9);
		manager.appIds.put("com.mx.app.gesture", 10);
		manager.appIds.put("com.mx.app.simplescreenshot", 11);
		manager.appIds.put("com.mx.app.sinaweibo", 12);
		manager.appIds.put("com.mx.app.readlater", 13);

		// send at most once per day: only when the stored date differs from today.
		String d = BackgroundPainter.formatDate("yyyyMMdd");
		// The preference holds the last day a run stored, in the same yyyyMMdd form as d.
		String d1 = BrowserPreferences.getInstance().getString("send_statistics_date", "");
		boolean flag = d1.equals(d);
		
		String debugDatas = "d=" + d + ",d1=" + d1 + ",flag=" + flag;
		

		// Same day as the stored date: sendPending is cleared and the export below is skipped.
		if (d1.equals(d)) {
			manager.sendPending = false;
		} else {
			// A stored date from an earlier day marks a send as due. When the preference is unset,
			// sendPending is left as it is, which is false on a fresh manager. In both cases
			// today's string is stored, so later runs on the same day take the branch above.
			if (!d1.equals(""))
				manager.sendPending = true;
			BrowserPreferences.getInstance().putString("send_statistics_date", d);
		}

		if (manager.sendPending){
			String userId = AccountManager.getInstance().getUserId();
			
			// Fields are joined by double underscores (four after the version), so the name
			// matches the ".*[_]{2}.*.zip" pattern passed to sendFiles at the end.
			String zipName = AppConfig.tempDir + AppConfig.deviceId + "__" + AppConfig.getInstance().
					getAppVersionName() + "____"+ AppConfig.language + "__" + AppConfig.country + "__" + AppConfig.osVersion 
					+ "__" + userId + "__" +  BackgroundPainter.formatDate("yyyyMMdd") + ".zip"; 
			
			// writeFile appends, so without this clearing the text files would still hold content
			// from earlier runs when the directory is zipped.
			StatisticsManager.clearStatsFiles();

			// statsFilePath appends the prefix and ".txt" directly to statisticsUiDir, so these
			// files land inside the directory only if that string ends with a separator.
			String file_user = StatisticsManager.statsFilePath("user");
			String file_ui = StatisticsManager.statsFilePath("ui");
			String file_ue = StatisticsManager.statsFilePath("ue");

			String file_webcount = StatisticsManager.statsFilePath("webcount");
			String file_websort = StatisticsManager.statsFilePath("websort");

			String data;
			String str;

			// user info
			if (manager.canSend()) {
				// This section needs canSend, meaning both the server and the user flags are on.
				str = LogRecordFormatter.buildSessionHeader();
				if (!TextUtils.isEmpty(str))
					try {
						StatisticsManager.writeFile(str.getBytes(), file_user);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
			}

			// ui
			if (manager.canSend()) {
				// Reads every row of statisticsui with no filter or ordering.
				BrowserDatabase bd = BrowserDatabase.getInstance();
				SQLiteDatabase db = bd.openDatabase("mxcommon.db");
				Cursor cursor;
				cursor = db.query("statisticsui", ColumnNames.BUTTON_TAP_PROJECTION, null, null, null, null, null);
				data = LogRecordFormatter.formatButtonEvents(cursor);

				// Empty data skips the write, and the else branch closes the cursor; otherwise the
				// finally closes it after the write. The two sections below follow the same
				// pattern.
				if (!TextUtils.isEmpty(data))
					try {
						StatisticsManager.writeFile(data.getBytes(), file_ui);
					} catch (IOException ex) {
						ex.printStackTrace();
					} finally {
						cursor.close();
					}
				else
					if (cursor != null)
						cursor.close();
			}

			// user-events
			if (manager.canSend()) {
				BrowserDatabase bd = BrowserDatabase.getInstance();
				SQLiteDatabase db = bd.openDatabase("mxcommon.db");
				Cursor cursor;
				cursor = db.query("statisticsue", ColumnNames.EVENT_PROJECTION, null,
					null, null, null, null);
				
				data = LogRecordFormatter.formatUserEvents(cursor);
				if (!TextUtils.isEmpty(data))
					try {
						StatisticsManager.writeFile(data.getBytes(), file_ue);
					} catch (IOException ex) {
						ex.printStackTrace();
					} finally {
						cursor.close();
					}
				else
					if (cursor != null)
						cursor.close();
			}
			
			// The web count and web sort sections check only serverCollectEnabled, so they run
			// even when the user flag is off.
			if (manager.serverCollectEnabled) {
				// web-count
				BrowserDatabase bd = BrowserDatabase.getInstance();
				SQLiteDatabase db = bd.openDatabase("mxcommon.db");
				Cursor cursor;
				cursor = db.query("statisticswebcount", ColumnNames.EVENT_COUNT_PROJECTION, null, null,
					null, null, null);
				
				data = LogRecordFormatter.formatWebCountEvents(cursor);
				if (!TextUtils.isEmpty(data))
					try {
						StatisticsManager.writeFile(data.getBytes(), file_webcount);
					} catch (IOException ex) {
						ex.printStackTrace();
					} finally {
						cursor.close();
					}
				else
					if (cursor != null)
						cursor.close();
			}
			
			if (manager.serverCollectEnabled) {
				// web-sort
				BrowserDatabase bd = BrowserDatabase.getInstance();
				SQLiteDatabase db = bd.openDatabase("mxcommon.db");
				Cursor cursor;
				cursor = db.query("statisticswebsort", ColumnNames.SORTED_EVENT_COUNT_PROJECTION, null, null,
					null, null, null);
				data = LogRecordFormatter.formatWebSortEvents(cursor);
				
				if (!TextUtils.isEmpty(data))
					try {
						StatisticsManager.writeFile(data.getBytes(), file_websort);
					} catch (IOException ex) {
						ex.printStackTrace();
					} finally {
						cursor.close();
					}
				else
					if (cursor != null)
						cursor.close();
			}

			// Zips the whole stats directory into zipName; an exception is printed, and the run
			// continues to the table deletes below.
			String path = AppConfig.statisticsUiDir;	
			try {
				ZipUtil.zipDirectory(zipName, path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//清除统计信息

			StatisticsManager.execSql("delete  from statisticsui");
			// Each delete goes through execSql, which opens the database, prints any SQLException
			// and closes the database again.
			StatisticsManager.execSql("delete from statisticsue");
			StatisticsManager.execSql("delete  from statisticswebcount");
			StatisticsManager.execSql("delete  from statisticswebsort");
			
			// Uploads every matching zip in tempDir, including files left by earlier runs, because
			// sendFiles deletes a file only after a successful post.
			manager.sendFiles(".*[_]{2}.*.zip", "http://stats.browser.example/android/ueip", "file");
		}
	}
}
