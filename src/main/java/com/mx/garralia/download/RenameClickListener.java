/*
 * Renames the selected download's file to the name typed in the dialog and then updates its
 * provider row. The target path is built by joining `directory` and the name by plain
 * concatenation, so `directory` must end with a separator, e.g. "/sdcard/download/" plus "a.mp3".
 * An empty name only shows a toast. If `renameTo` fails, nothing is written to the provider. On
 * success, "title", "hint" and "_data" in the row are set to the new name and path.
 */
package com.mx.garralia.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.mx.garralia.free.mx200000008316.R;

import java.io.File;

final class RenameClickListener implements  DialogInterface.OnClickListener{
	private DownloadActivity activity;
	private EditText nameEdit;
	private String directory ;
	private String sourcePath ;

	RenameClickListener(DownloadActivity activity, EditText nameEdit, String directory, String filePath) {
		this.activity = activity;
		this.nameEdit = nameEdit;
		this.directory =  directory;
		this.sourcePath =  filePath;
	}
	
	@Override
	public final void onClick (DialogInterface dialog, int whichButton) {
		// The cursor is positioned first so that the row id read after the rename belongs to
		// `activity.selectedPosition`.
		activity.cursor.moveToPosition(activity.selectedPosition);
		String filename = nameEdit.getText().toString();
		if (TextUtils.isEmpty(filename)) {
			Toast.makeText(activity,
					activity.getResources().getString(R.string.download_file_name_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			String targetPath =  directory + filename;
			
			File sourceFile = new File(sourcePath);
			File targetFile = new File(targetPath);
			// The row below is updated to the new path only when renameTo succeeds.
			if (!sourceFile.renameTo(targetFile)) {
				return;
			}
			
			ContentValues values = new ContentValues();
			values.put("title", filename);
			values.put("hint", filename);
			values.put("_data", targetPath);
			
			Cursor cursor = activity.cursor;
			int rowId = cursor.getInt(activity.idColumn);
            // The row id is appended to the provider URI so the update touches only that one
            // download.
            Uri uri = ContentUris.withAppendedId(DownloadProvider.contentUri, rowId);
			
			ContentResolver cr = activity.getContentResolver();
			int count = cr.update(uri, values, null, null);
			
			String title = cursor.getString(cursor.getColumnIndex("title"));
		}
	}
}
