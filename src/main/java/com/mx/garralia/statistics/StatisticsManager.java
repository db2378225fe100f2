/*
 * Singleton that counts browser usage in four SQLite tables of mxcommon.db and leaves export and
 * upload to SendStatisticsTask. init reads the server and user collection flags from preferences,
 * so setContext must be called first, and then starts the task on a new thread. recordUiButton
 * translates a (ui type, command) pair through the map the task fills and counts taps in
 * statisticsui. recordEvent stores each distinct event once, while recordWebCount and
 * recordWebSort keep per-content counters. Every write goes through execSql, which opens and
 * closes the database per statement, and sendFiles posts matching zip files and deletes those
 * whose upload succeeded.
 */
package com.mx.garralia.statistics;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.ColumnNames;
import com.mx.garralia.util.HttpClient2;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.calnovan.CodecUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public final class StatisticsManager {

	private StatisticsManager() {
	}

	private static StatisticsManager instance = null;

	public static StatisticsManager getInstance() {
		if (instance == null) {
			instance = new StatisticsManager();
		}
		return instance;
	}

	private Context context;

	public final void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Until init reads preferences, server collection defaults to on and user collection to off;
	 * sendPending is set by SendStatisticsTask and then by each upload in sendFiles.
	 */
	boolean serverCollectEnabled = true;
	private boolean userCollectEnabled = false;
	boolean sendPending = false;

	final boolean canSend() {
		// Both flags must be on; if either is off, the session header and ui and user-event
		// exports are skipped.
		return serverCollectEnabled && userCollectEnabled;
	}

	/**
	 * Raw maps: appIds holds package names to Integer ids, and buttonCommands holds "type_command"
	 * strings to Integer statistics ids.
	 */
	HashMap appIds = new HashMap(); 
	private HashMap buttonCommands = new HashMap();

	public final void init() {
		// Any stored string other than "true" turns server collection off; an unset preference
		// reads as "true".
		serverCollectEnabled = BrowserPreferences.getInstance().getString("server_collect_flag","true").equals("true");
    	// The default passed for the user flag is a string resource compared with "true", so a
    	// resource value such as "True" counts as false.
    	userCollectEnabled = BrowserPreferences.getInstance().getBoolean("experience_improved", context.getResources().getString(R.string.pref_experience_imporved_default_value).equals("true"));
        	
    	String flagInfo = "serverCollectFlag = " + serverCollectEnabled + "userCollectFlag = " + userCollectEnabled;
    	
		// Each init call starts a new thread running another SendStatisticsTask.
		new Thread(new SendStatisticsTask(this)).start();
	}

	void sendFiles(String pattern, String url, String formField) {
		// Scans tempDir only; listFiles returns null when the directory is missing or unreadable,
		// and then nothing is sent.
		File files[] = new File(AppConfig.tempDir)
				.listFiles(new NameMatchFilter(pattern));
		if (files == null)
			return;

		for (int i = 0; i < files.length; i++) {
			String path = files[i].getPath();
			// uploadFile returns true on failure, so sendPending ends up holding the result of the
			// last file tried; with two files where only the second fails, it ends as true.
			sendPending = uploadFile(path, url, formField);
			String flagInfo = "send file" + path + " to " + url + " flag="
					+ sendPending;
			// Only successfully posted files are deleted; failed ones stay in tempDir to match the
			// pattern on a later run.
			if (!sendPending) {
				// delete the file once it has been sent
				File f = new File(path);
				f.delete();
			}
		}
	}

	/**
	 * @return true if the upload failed
	 */
	private static boolean uploadFile(String filePath, String url, String field) {
		String sep = "\r\n";
		String dashes = "--";
		// The body is a single multipart part using this fixed boundary: opening boundary line,
		// disposition header, blank line, raw file bytes, CRLF, then the closing boundary with
		// trailing dashes.
		String boundary = "******";
		boolean flag = true;

		try {
			HttpURLConnection urlcon;
			URL realUrl = new URL(url.trim());
			HttpClient2 client = new HttpClient2();
			urlcon = client.openConnection(realUrl);
			
			// 发送POST请求必须设置如下两行
			urlcon.setDoInput(true);
			urlcon.setDoOutput(true);
			// 禁用网络缓存
			urlcon.setUseCaches(false);
			// 设置http请求方法
			urlcon.setRequestMethod("POST");
			urlcon.setRequestProperty("Connection", "Keep-Alive");
			urlcon.setRequestProperty("Charset", "UTF-8");
			
			urlcon.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			
			DataOutputStream dos = new DataOutputStream(urlcon
					.getOutputStream());
			dos.writeBytes(dashes + boundary + sep);
			// Takes the text after the last '/'; a path without one has lastIndexOf -1 and yields
			// the whole path.
			String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
			dos.writeBytes("Content-Disposition: form-data; name=\"" + field
					+ "\"; filename=\"" + filename + "\"" + sep);
			dos.writeBytes(sep);

			FileInputStream fs = new FileInputStream(filePath);
			int bufferSize = 8192;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			while ((length = fs.read(buffer)) != -1) {
				dos.write(buffer, 0, length);
			}
			fs.close();

			dos.writeBytes(sep);
			dos.writeBytes(dashes + boundary + dashes + sep);
			dos.flush();
			// The response body is read to the end, but the result depends only on the status
			// code: 200 gives false (success), and anything else gives true.
			InputStream is = urlcon.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			String result = br.readLine();
			String temp = "";
			while (result != null) {
				temp = temp + result;
				result = br.readLine();
			}
			flag = true;
			String resultPost = "Result code =" + temp;
			if (urlcon.getResponseCode() == 200)
				flag = false;
			
			dos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			flag = true;
		}
		return flag;
	}
	
	static String statsFilePath(String prefix) {
		// For example, prefix "ui" gives statisticsUiDir + "ui.txt".
		return AppConfig.statisticsUiDir + prefix + ".txt";
	}

	static void clearStatsFiles() {
		File d = new File(AppConfig.statisticsUiDir);
		File files[];

		// Deletes only regular files at the top level of the directory; subdirectories are left in
		// place.
		if (d.exists()) {
			files = d.listFiles();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isFile())
					f.delete(); // clear the history files.
			}
		}
	}

	static void writeFile(byte[] data, String path) throws IOException {
		FileOutputStream file = null;
		if (path != null) {
			// Opens in append mode, so repeated writes to one path accumulate until
			// clearStatsFiles removes the file; a null path writes nothing.
			file = new FileOutputStream(path, true);
			file.write(data);
			file.flush();
		}
	}

	void putButtonCommand(int buttonId, int commandId, int statsButtonId) {
		String info = "add ui_type=" + buttonId
				+ ",commandid=" + commandId + ",ui_button="
				+ statsButtonId;
		
		// The pair (4, 32772) becomes the key "4_32772"; a second put for the same pair replaces
		// the first.
		buttonCommands.put(buttonId + "_" + commandId, statsButtonId);
	}

	private int getButtonCommand(int buttonId, int commandId) {
		String key = buttonId + "_" + commandId;
		// Pairs that were never mapped give 0, which recordUiTap treats as nothing to record.
		int r = buttonCommands.containsKey(key) ? (Integer) buttonCommands.get(buttonId + "_" + commandId)
				: 0;
		return r;
	}
	
	static void execSql(String sql) {
		BrowserDatabase bd = BrowserDatabase.getInstance();
		SQLiteDatabase db = bd.openDatabase("mxcommon.db");
		try {
			db.execSQL(sql);
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			// The database is closed after every statement, so each record method reopens it for
			// its next write.
			db.close();
		}
	}
	
	public final void recordUiTap(int type, int name) {
		// Only the user flag is checked here, not serverCollectEnabled.
		if (!userCollectEnabled)
			return;
		
		int tap = 0;
		
		try {
			// Names of 0 or below are ignored, which covers unmapped commands coming from
			// recordUiButton.
			if (name > 0) {
				BrowserDatabase bd = BrowserDatabase.getInstance();
				SQLiteDatabase db = null;
				Cursor c = null;
				
				db = bd.openDatabase("mxcommon.db");
				c = db.query("statisticsui", ColumnNames.BUTTON_TAP_PROJECTION, "buttontype=? and buttonname=?",
						new String[] { Integer.toString(type), Integer.toString(name) }, null, null, null);
				if (c.moveToFirst()) {
					// tap keeps the stored count of the matching row; 0 means no row was found.
					tap = c.getInt(c.getColumnIndex("tapcount"));
				}
				c.close();
				
				String sql;
				// A stored tapcount of 4 leads to an update setting 5; with no row, an insert
				// stores 1.
				if (tap == 0) {
					sql = "insert into statisticsui (buttontype, buttonname,tapcount,timestamp) values(" +
							type + "," + "'" + name + "'," + (++tap) + "," + System.currentTimeMillis() + ");";
				} else {
					sql = "update statisticsui set tapcount=" +
							(++tap) + " where buttontype=" + type + " and buttonname=" + name;
				}
				execSql(sql);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void recordUiButton(int uiType, int command) {
		if (!userCollectEnabled)
			return;
		
		String str = "ui_type=" + uiType + ",commandid=" + command + ",ui_button="
				+ getButtonCommand(uiType, command);
		// The mapped statistics id, not the raw command, becomes the buttonname recorded by
		// recordUiTap.
		recordUiTap(uiType, getButtonCommand(uiType, command));
	}

	public final void recordEvent(int eventType, String eventContent) {
		if (!userCollectEnabled) {
			return;
		}
			
		try {
			// Content is passed through CodecUtil.convertBytes before both the lookup and the
			// insert, so stored and queried values use the same converted form.
			String eContent = new String(CodecUtil.convertBytes(eventContent.getBytes()));
			boolean found = false;
			
			SQLiteDatabase db = BrowserDatabase.getInstance().openDatabase("mxcommon.db");
			Cursor c = db.query("statisticsue", ColumnNames.EVENT_PROJECTION, "eventcontent=? and eventtype=?",
					new String[] { eContent, Integer.toString(eventType) }, null, null, null);
			// Events are deduplicated: a row with the same content and type means nothing is
			// written, and no count is kept.
			if (c.moveToFirst())
				found = true;
			c.close();
			
			if (!found) {
				String sql="insert into statisticsue (eventtype, eventcontent, timestamp) values('"+eventType
						+"', '"+eContent+"', "+System.currentTimeMillis()+");";
				execSql(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String encodeBytes(byte[] in) {
		return new String(CodecUtil.convertBytes(in));
	} 

	/**
	 * Static and not gated by either collection flag, unlike the instance record methods.
	 */
	public static void recordWebCount(int eventType, String eventContent) {
		try {
			String eContent = encodeBytes(eventContent.getBytes());
			int tap = 0;
			
			SQLiteDatabase db = BrowserDatabase.getInstance().openDatabase("mxcommon.db");
			Cursor c = db.query("statisticswebcount", ColumnNames.EVENT_COUNT_PROJECTION,
					"eventtype=? and eventcontent=?", new String[] {
							Integer.toString(eventType), eContent }, null,
					null, null);
			if (c.moveToFirst()) {
				// The stored eventcount is raised by one, so 2 becomes 3; with no row, an insert
				// stores 1.
				tap = c.getInt(c.getColumnIndex("eventcount"));
			}
			c.close();
			
			String sql;
			if (tap == 0) {
				sql = "insert into statisticswebcount (eventtype, eventcontent, eventcount, timestamp) " +
						"values('"+eventType+"', '" + eContent + "','" + (++tap) + "', "
						+ System.currentTimeMillis() + ");";
			} else {
				sql = "update statisticswebcount set eventcount=" +
						(++tap) + " where eventtype=" + eventType
						+ " and eventcontent='" + eContent + "'";
			}
			execSql(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts the same way as recordWebCount, but a row is identified by type, converted sort and
	 * converted content together.
	 */
	public static void recordWebSort(int eventType, String eventSort, String eventContent) {
		try {
			String eContent = encodeBytes(eventContent.getBytes());
			String eSort = encodeBytes(eventSort.getBytes());
			int tap = 0;
			
			SQLiteDatabase db = BrowserDatabase.getInstance().openDatabase("mxcommon.db");
			Cursor c = db.query("statisticswebsort", ColumnNames.SORTED_EVENT_COUNT_PROJECTION,
					"eventtype=? and eventcontent=? and eventsort=?",
					new String[] { Integer.toString(eventType), eContent, eSort },
					null, null, null);

			if (c.moveToFirst()) {
				tap = c.getInt(c.getColumnIndex("eventcount"));
			}
			c.close();
			
			String sql;
			if (tap == 0) {
				sql = "insert into statisticswebsort (eventtype, eventsort, eventcontent, eventcount, timestamp) " +
						"values('"+eventType+"', '" + eSort + "','" + eContent + "','" + (++tap) + "', "
						+ System.currentTimeMillis() + ");";
			} else {
				sql = "update statisticswebsort set eventcount=" +
						(++tap) + " where eventtype=" + eventType
						+ " and eventsort='"+eSort+"' and eventcontent='" + eContent + "'";
			}
			execSql(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
