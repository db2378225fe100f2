/*
 * Drives getting a cropped PNG for a skin. takePhoto (request 200) or pickFromGallery (request
 * 400) starts an outside activity, and the host activity passes the result to handleResult.
 * handleResult starts a crop with request 300, and the crop result makes the listener receive the
 * saved file path. setCropParams has to run first, since the save folder and crop size come from
 * it. captureUri carries the output file from one step to the next.
 */
package com.mx.garralia.skincenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.camera.CropImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * utility class to pick photo
 */
public final class SkinImagePicker {

	private Activity activity;
	private String saveDir;
	private int aspectX;
	private int aspectY;
	private int outputWidth;
	private int outputHeight;
	private ImagePickCallback listener;
	/**
	 * Output file shared between steps: set when a photo is taken or a gallery image is chosen,
	 * and checked again when the crop returns.
	 */
	private Uri captureUri;

	public SkinImagePicker(Activity activity) {
		this.activity = activity;
	}

	public final void setCropParams(String dir, int x, int y, int width,
			int height) {
		// A null folder throws before any field changes.
		if (dir == null) {
			throw new RuntimeException("save dir can not be null");
		}

		saveDir = dir;
		aspectX = x;
		aspectY = y;
		outputWidth = width;
		outputHeight = height;
	}

	public final void takePhoto() {
		try {
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			captureUri = createOutputUri();
			i.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
			// Request code 200 routes the camera result to the first case of handleResult.
			activity.startActivityForResult(i, 200);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(
					activity,
					activity.getString(R.string.can_not_find_camera), Toast.LENGTH_LONG)
					.show();
		}
	}

	public final void pickFromGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			// Request code 400 routes the chosen image to the gallery case of handleResult.
			activity.startActivityForResult(intent, 400);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(
					activity,
					R.string.can_not_find_gallery, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Returns the file uri the cropped photo is saved to, or null if the
	 * save directory can not be created.
	 */
	private Uri createOutputUri() {

		File file = null;

		File dir = new File(saveDir);
		// If the folder is missing and cannot be created, the uri is null and the intents carry a
		// null output.
		if (!dir.exists() && !dir.mkdirs()) {
			file = null;
		} else {
			// Names follow IMG_yyyyMMdd_HHmmss.png, so two files created in the same second get
			// the same name.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");

			String strDate = format.format(new Date());
			file = new File(dir.getPath() + File.separator + "IMG_" + strDate
					+ ".png");
		}

		return file == null ? null : Uri.fromFile(file);
	}

	public final void handleResult(Intent data, int resultCode, int what) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (what) {
		case 200:
			// The camera image is cropped in place: source and destination are the same file.
			cropImage(captureUri, captureUri);
			break;
		case 400:
			if (data != null) {
				Uri imageUri = data.getData();
				if (imageUri != null) {
					// A gallery image gets a new output file, so the picked original is not the
					// crop target.
					captureUri = createOutputUri();
					Log.i("filename", "onClientViewResult: " + imageUri);
					cropImage(imageUri, captureUri);
				}
			}
			break;
		case 300:
			Log.i("filename", "doAfterPickPhotoAction: " + data);

			boolean isPictureAvaliable = false;
			// Needs returned data and a known output uri before the file is checked.
			if (resultCode == Activity.RESULT_OK && data != null
					&& captureUri != null) {
				Uri uri = captureUri;

				if (uri != null) {
					String tempPath = uri.getPath();
					boolean isValid = false;
					if (tempPath != null && !"".equals(tempPath)) {
						// Extension check: "/a/IMG_1.png" gives "png", which matches in any case,
						// while a path ending in "." fails the length test.
						int index = tempPath.lastIndexOf('.');
						if (index >= 0 && index < tempPath.length() - 1) {
							String ext = tempPath.substring(index + 1);
							if ("PNG".equalsIgnoreCase(ext)) {
								isValid = true;
							}
						}
					}
					if (isValid) {

						File file = new File(tempPath);
						Log.i("filename",
								"exist: " + file.exists() + " isFile: "
										+ file.isFile() + " path: " + tempPath);
						// The crop counts as done only if the file exists and is a regular file.
						if (file.exists() && file.isFile()) {
							isPictureAvaliable = true;
						}
					}
				}
			}

			if (isPictureAvaliable && listener != null) {
				// The listener gets a plain file system path rather than the uri.
				listener.onImagePicked(captureUri.getPath());
			}
			break;
		}
	}

	private void cropImage(Uri srcUri, Uri destUri) {
		Intent intent = new Intent();
		// An sdkVersion below 5 uses the system crop action; otherwise the intent targets the
		// app's CropImage activity.
		if (AppConfig.sdkVersion < 5)
			intent.setAction("com.android.camera.action.CROP");
		else
			intent.setClass(activity, CropImage.class);
		intent.setDataAndType(srcUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputWidth);
		intent.putExtra("outputY", outputHeight);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, destUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG);

		try {
			// Request code 300 routes the crop result back to handleResult; a failure to start is
			// only logged.
			activity.startActivityForResult(intent, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setListener(ImagePickCallback callback) {
		// Without a listener, a finished crop is not reported to anyone.
		listener = callback;
	}
}
