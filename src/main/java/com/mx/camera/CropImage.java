package com.mx.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture given as data to the largest centred part of aspect aspectX:aspectY, scales it
 * to outputX x outputY when both are set and "scale" is on, and writes it in outputFormat to the
 * file uri given as MediaStore.EXTRA_OUTPUT. The result carries that uri.
 */
public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		Uri output = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
		Bitmap source = null;
		try {
			InputStream in = getContentResolver().openInputStream(intent.getData());
			source = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An unreadable picture or a missing output uri cancels without writing anything.
		if (source == null || output == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		int aspectX = extras.getInt("aspectX");
		int aspectY = extras.getInt("aspectY");
		int width = source.getWidth();
		int height = source.getHeight();
		// For example, 800x600 at 1:1 gives 600x600 at x offset 100. 600x800 at 4:3 gives 600x450
		// at y offset 175. Integer division rounds down.
		if (aspectX > 0 && aspectY > 0) {
			if (width * aspectY > height * aspectX) {
				width = height * aspectX / aspectY;
			} else {
				height = width * aspectY / aspectX;
			}
		}
		Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
				(source.getHeight() - height) / 2, width, height);
		int outputX = extras.getInt("outputX");
		int outputY = extras.getInt("outputY");
		// Scaling ignores the aspect, so outputX:outputY should match it to avoid distortion.
		if (outputX > 0 && outputY > 0 && extras.getBoolean("scale")) {
			cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		}
		Bitmap.CompressFormat format = (Bitmap.CompressFormat) extras.getSerializable("outputFormat");
		try {
			// getPath is used as a file path, so the output uri is taken to be a file uri.
			FileOutputStream out = new FileOutputStream(output.getPath());
			// Quality 100 is the best JPEG setting; PNG ignores the value.
			cropped.compress(format, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().setData(output));
		finish();
	}
}
