/*
 * Deletes the given files on a background thread and returns nothing.
 */
package com.mx.braretro;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask<File, Void, Void> {
	@Override
	public final Void doInBackground(File[] files) {
		// A null array, as listFiles returns for a missing directory, is skipped, and failed
		// deletions are ignored.
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		return null;
	}
}
