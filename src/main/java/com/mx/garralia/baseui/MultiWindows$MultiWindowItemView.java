/*
 * Thumbnail of one tab for the multi-window gallery. setTab takes a snapshot from the ClientView.
 * On SDK 14 and later the snapshot is a Bitmap, cut, halved and set as the image. Below 14 it is
 * kept as a Picture and drawn at half scale in onDraw.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.ClientView;

public class MultiWindows$MultiWindowItemView extends ImageView {
    private ClientView tab;
    /**
     * Holds a Bitmap or a Picture depending on SDK level, which is why it is typed Object.
     */
    private Object snapshot;

    public MultiWindows$MultiWindowItemView(Context context) {
        this(context, null);
    }

    public MultiWindows$MultiWindowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiWindows$MultiWindowItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tab != null) {
            canvas.save();
            // Below SDK 14 the Picture is drawn here at half size, and save/restore keep that
            // scale off later drawing; from 14 on the superclass draws the bitmap set in setTab.
            if (AppConfig.sdkVersion < 14) {
                canvas.scale(0.5F, 0.5F);
                canvas.drawPicture((Picture) snapshot);
            }
            canvas.restore();
        }
    }
   
    public final void setTab(ClientView clientview) {
        tab = clientview;
        if (tab != null) {
            if (AppConfig.sdkVersion >= 14) {
                int width = getResources().getDimensionPixelSize(R.dimen.multiwindow_item_width);
                int heigth = getResources().getDimensionPixelSize(R.dimen.multiwindow_item_height);
                Matrix matrix = new Matrix();
                matrix.postScale(0.5F, 0.5F);
                Bitmap bitmap1 = null;
                try {
                    snapshot = tab.clientSnapshot(false);
                    // Cuts a region twice the item size and halves it, so the thumbnail matches
                    // the item size; a 100 by 150 item, for example, reads 200 by 300 pixels and
                    // yields 100 by 150. A snapshot smaller than that region throws, is caught and
                    // logged, and the previous image stays.
                    bitmap1 = Bitmap.createBitmap((Bitmap) snapshot, 0, 0, width * 2, heigth * 2, matrix, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap1 != null) {
                    setImageBitmap(bitmap1);
                }
            } else {
                snapshot = tab.clientSnapshot(false);
            }
        }
    }
}
