/*
 * Addon backed by a directory of files. Name, package id, icon file and base directory come from
 * fields set elsewhere in the package, and the version is fixed at 1.0 with code 0. uninstall
 * walks up from baseDir and deletes a whole directory tree.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import com.mx.calnovan.FileUtil;

import java.io.File;

public class WebAddon extends Addon {
	String packageName = null;
	String iconFileName = null;
	String title = null;
	String baseDir = null;

	public WebAddon(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return title;
	}

	@Override
	public Drawable getIcon() {
		Drawable drawable = null;
		if (iconFileName != null) {
			File iconFile = new File(baseDir + "/" + iconFileName);
			// A missing icon file gives a null icon rather than an error.
			if (iconFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The file is decoded as 120 dpi and scaled to 160 dpi, a factor of 160/120. For
				// example, a 36x36 image becomes 48x48.
				options.inScaled = true;
				options.inDensity = 120;
				options.inTargetDensity = 160;
				Bitmap bitmap = BitmapFactory.decodeFile(baseDir + "/"
						+ iconFileName, options);
				drawable = new BitmapDrawable(bitmap);
			}

		}
		return drawable;
	}

	@Override
	public String getPackageId() {
		return packageName;
	}

	@Override
	public String getVersionName() {
		return "1.0";
	}

	@Override
	public int getVersionCode() {
		return 0;
	}

	@Override
	public void uninstall() {
		Toast.makeText(context, "going to uninstall addon", Toast.LENGTH_LONG)
				.show();
		File dir = new File(baseDir);

		// The first step up happens before the test, so baseDir itself is never deleted. For
		// example, /sdcard/webapp/a/b/c ends at /sdcard/webapp/a, the child of /sdcard/webapp that
		// contains baseDir.
		do {
			dir = dir.getParentFile();
		} while (!dir.getParentFile().getPath().equals("/sdcard/webapp"));
		Log.i("test", "delete dir>>>>>>>" + dir.getPath());
		FileUtil.deleteRecursively(dir);
	}

}
