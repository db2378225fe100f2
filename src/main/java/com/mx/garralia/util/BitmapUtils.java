package com.mx.garralia.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap conversions and scaling.
 */
public final class BitmapUtils {
    /**
     * Side of a quick dial icon: 48dp.
     */
    private static final int ICON_SIZE = (int) (48 * Resources.getSystem().getDisplayMetrics().density);

    /**
     * Scales the bitmap to exactly width x height.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // Filtering smooths the result; the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales an icon to the quick dial icon size.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        // ICON_SIZE is read once, from the system density; at density 2.0 it is 96x96.
        return scale(bitmap, ICON_SIZE, ICON_SIZE);
    }

    /**
     * Draws the drawable at its intrinsic size into a new bitmap; a BitmapDrawable gives its own
     * bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The returned bitmap is shared with the drawable, so recycling it also spoils the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables such as colors report -1; clamping to 1 keeps createBitmap from throwing on a
        // zero or negative size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A separate ARGB copy of the bitmap, so the source may be recycled.
     */
    public static Bitmap createThumbnail(Bitmap bitmap) {
        // The copy is immutable.
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
