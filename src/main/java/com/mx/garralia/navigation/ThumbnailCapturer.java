package com.mx.garralia.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Handler;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * Renders a page off screen in a WebView and turns it into a small thumbnail. pendingHosts and the
 * WebView callbacks are not synchronized, so all calls are expected on the thread that created the
 * instance.
 */
public final class ThumbnailCapturer {

   // The thumbnail size

   int thumbWidth = 65;

   int thumbHeight = 65;

   // The crop size = 2 * target size

   int cropWidth;

   int cropHeight;

   // The max capture size

   int maxWidth;

   int maxHeight;

   // Dismiss listener

   NavDismissedListener listener;

   /**
    * URLs whose thumbnails are being captured now. A url is added to the list
    * before loading starts and removed from it when loading has finished.
    */
   ArrayList<String> pendingHosts = new ArrayList<String>();

   /**
    * A handler bound to the thread that created this capturer.
    */
   Handler handler = new Handler();

   /**
    * Draws the loaded page into a bitmap, crops and scales it to the thumbnail
    * size and hands the result to the icon holder.
    *
    * @param view the WebView that loaded the page
    * @param iconHolder the holder that receives the thumbnail
    */
   void drawImageView(WebView view, IconHolder iconHolder) {
      // A picture with zero width or height means nothing was rendered; the else branch then only
      // clears the pending entry and stops loading, and the holder keeps its old image.
      Picture picture = view.capturePicture();
      String msg = "drawImageView is working : url : " + view.getOriginalUrl();
      int width = picture.getWidth();
      int height = picture.getHeight();
      if (width != 0 && height != 0) {
         // Limit the capture to the max capture size
         if (width > this.maxWidth) {
            width = this.maxWidth;
         }
         if (height > this.maxHeight) {
            height = this.maxHeight;
         }
         // RGB_565 has no alpha channel, so the white fill below is the background wherever the
         // page draws nothing.
         Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
         Canvas canvas = new Canvas(bitmap);
         canvas.drawColor(Color.WHITE);
         picture.draw(canvas);

         // Crop the top left part and scale it down to the thumbnail size
         Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, width > this.cropWidth ? this.cropWidth : width,
               height > this.cropHeight ? this.cropHeight : height);
         Bitmap thumbnail = com.mx.garralia.util.BitmapUtils.scale(cropped, this.thumbWidth, this.thumbHeight);
         // Both intermediate bitmaps are recycled as soon as scale has produced the thumbnail;
         // only the thumbnail goes on to the holder.
         bitmap.recycle();
         cropped.recycle();
         view.stopLoading();
         String msg2 = "drawImageView: webview: " + view + " map2: " + thumbnail;
         String url = view.getOriginalUrl();
         // The url is removed from the list before the holder is notified, so a capture of the
         // same url requested from a callback is not rejected as a duplicate.
         pendingHosts.remove(url);
         iconHolder.setIcon(thumbnail);
         iconHolder.onReset();
         if (this.listener != null) {
            this.listener.onDismissed();
         }
      } else {
         pendingHosts.remove(view.getOriginalUrl());
         view.stopLoading();
      }
   }

   /**
    * maxWidth and maxHeight bound the bitmap that is allocated, whatever the page's full size.
    */
   public ThumbnailCapturer(int thumbWidth, int thumbHeight, int maxWidth, int maxHeight) {
      this.thumbWidth = thumbWidth;
      this.thumbHeight = thumbHeight;
      this.maxWidth = maxWidth;
      this.maxHeight = maxHeight;

      // Calculate crop width and height
      this.cropHeight = 2 * this.thumbHeight;
      // The crop is twice the thumbnail size on each side, e.g. 65 gives 130.
      this.cropWidth = 2 * this.thumbWidth;
   }

   /**
    * Checks if the thumbnail is already being captured.
    * If not, create a WebView in memory to load thumbnail links.
    *
    * @param context the context used to create the WebView
    * @param host the url to capture
    * @param iconHolder the holder that receives the thumbnail
    */
   public final void captureThumbnail(Context context, String host, IconHolder iconHolder) {
      // Callers may pass null or an empty string; both are ignored.
      if (("".equals(host)) || (host == null)) {
         // Return when no host is specified.
         return;
      }

      if (!com.mx.calnovan.TextUtil.URL_PATTERN.matcher(host).matches()) {
         // The host is not a URL. Return.
         return;
      }

      // Skips a url that is already pending. It stays pending until drawImageView removes it, so a
      // load that never calls back blocks later captures of the same url.
      if (pendingHosts.contains(host)) {
         // The host is already being captured. Return
         return;
      }

      // Now start thumbnail capture
      pendingHosts.add(host);

      // Create a WebView in memory to load the thumbnail link
      WebView wv = new WebView(context);
      int w = (int) com.mx.garralia.util.BackgroundPainter.getScreenWidth(context);
      // The height is 0 here; the picture size read later decides how much of the page is drawn.
      wv.layout(0, 0, w, 0);

      String msg = "captureThumail: wv: " + wv + " host: " + host;
      // The client is given this capturer, and the holder as its listener, so the finished load
      // can reach drawImageView.
      LoadingWebViewClient wvClient = new LoadingWebViewClient(this);
      wvClient.setListener(iconHolder);
      wv.setWebViewClient(wvClient);
      wv.loadUrl(host);
   }

   public final void setListener(NavDismissedListener l) {
      this.listener = l;
   }
}
