/*
 * Stores a fetched icon for one home-view quick dial. onReset scales the inherited icon bitmap and
 * writes its bytes into the quick-dial row whose id equals position. It then puts the scaled
 * bitmap into the shared cache under that same position.
 */
package com.mx.garralia.navigation;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.util.BitmapUtils;

import java.util.HashMap;

final class IconSaveTask extends IconHolder {
    private int position;
    private MxHomeView view;
    private HashMap bitmapCache;

    public IconSaveTask(MxHomeView host, int position, HashMap cache){
        this.view=host;
        this.position=position;
        this.bitmapCache=cache;
    }

    @Override
    public final void onReset() {
        Bitmap bitmap = BitmapUtils.scaleBitmap(icon);
        byte[] data = BackgroundPainter.bitmapToBytes(bitmap);
        ContentValues values = new ContentValues();
        values.put("icon", data);
        QuickDialDbWrapper.updateQuickDialById(values, this.position);

        // The key is an autoboxed Integer, so lookups in this cache must also use an Integer key.
        bitmapCache.put(position,bitmap);
    }
}
