/*
 * Runs on its own thread to fetch one quick-dial icon. It loads the bitmap from iconUrl, scales it
 * and stores the bytes on the quick-dial row matching url. If the broadcast manager has a context,
 * it then broadcasts RES_DOWNLOAD with resource "quickdial". Afterwards, both bitmaps are
 * recycled. When the bitmap cannot be loaded (null), nothing is stored or broadcast.
 */
package com.mx.garralia.navigation;

import android.content.Intent;
import android.graphics.Bitmap;

import com.mx.garralia.util.BackgroundPainter;
import com.mx.garralia.util.BitmapUtils;
import com.mx.braretro.MxBroadcastManager;

final class QuickDialIconDownloader implements Runnable {
    private String url;
    private String iconUrl;
    private JsResultHandler handler;

    QuickDialIconDownloader(JsResultHandler handler, String iconUrl, String url) {
        this.handler = handler;
        this.iconUrl = iconUrl;
        this.url = url;
    }

    @Override
    public final void run() {
        Bitmap origBitmap = BackgroundPainter.loadBitmap(iconUrl);
        if (origBitmap != null) {
            Bitmap icon = BitmapUtils.scaleBitmap(origBitmap);
            byte[] iconByte = BackgroundPainter.bitmapToBytes(icon);
            QuickDialDbWrapper.updateQuickDialIcon(url, iconByte);

            // Without a context the broadcast is skipped, but the database row has already been
            // updated.
            if (MxBroadcastManager.getInstance().getContext() != null) {
                Intent intent = new Intent("com.mx.garralia.RES_DOWNLOAD");
                intent.putExtra("resource", "quickdial");
                MxBroadcastManager.getInstance().sendBroadcast(intent);
            }

            // The bytes are written before recycling. If scaleBitmap returned the same object, the
            // second isRecycled check skips a double recycle.
            if (!origBitmap.isRecycled()) {
                origBitmap.recycle();
            }
            if (!icon.isRecycled()) {
                icon.recycle();
            }

            System.gc();
        } else {
            String msg = url + "====++icon图标下载失败！";
        }

    }

}
