package com.mx.weldarel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.mx.garralia.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Ad banner. Once on screen it asks parseUrl for a banner (JSON "banner": src, target, next,
 * closeable, bannerid, looptimeout, sessionid, type), shows the image, and after loopTimeout asks
 * for the next one while the server says there is one. A tap reports the banner to requestUrl and
 * opens its target; a "download" banner downloads the target and offers to install it. The host
 * sets parseUrl and requestUrl.
 */
public class BannerView extends View implements View.OnClickListener {

	static final int MESSAGE_INSTALL = 514;

	public static String parseUrl;
	public static String requestUrl;
	public static boolean disabled = false;
	static int loopTimeout = 30000;

	final Handler handler = new BannerHandler(this);
	ProgressDialog progressDialog;
	int progress;
	Drawable bannerDrawable;
	boolean hasNext;
	boolean stopped;
	boolean requesting;
	boolean closeable;
	String sessionId;
	String target;
	String bannerId;
	String type;

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept in the banner preferences across restarts; null when none has been stored.
		sessionId = context.getSharedPreferences("banner", Context.MODE_PRIVATE).getString("sessionid", null);
		setVisibility(View.GONE);
		setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Cleared on every attach, so a view added again resumes the rotation.
		stopped = false;
		if (!disabled) {
			new BannerParseThread(this).start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopped = true;
		// Removes only pending 513 messages; other queued messages still run.
		handler.removeMessages(513);
	}

	@Override
	public void onClick(View v) {
		handler.sendEmptyMessage(516);
	}

	/**
	 * Hides the banner shown so far and asks for the next one while there is one.
	 */
	static void hideBanner(BannerView banner) {
		banner.setVisibility(View.GONE);
		// Rotation goes on only while the server reported a next banner, the view is attached and
		// banners are enabled.
		if (banner.hasNext && !banner.stopped && !disabled) {
			new BannerParseThread(banner).start();
		}
	}

	static void onBannerClicked(BannerView banner) {
		// The tap is reported for both banner types, before either branch.
		new BannerRequestThread(banner).start();
		if ("download".equals(banner.type)) {
			BannerDownloader downloader = new BannerDownloader(banner, banner.getContext().getCacheDir().getPath());
			// progressDialog must be set before a download banner is tapped.
			banner.progressDialog.show();
			downloader.download(banner.target);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.target));
			// NEW_TASK lets the view's context start the viewer even when it is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			banner.getContext().startActivity(intent);
		}
	}

	/**
	 * A banner that could not be loaded ends the rotation.
	 */
	static void onLoadFailed(BannerView banner) {
		banner.hasNext = false;
	}

	/**
	 * The last path segment of the URL, without its query.
	 */
	static String getFileName(String url) {
		int query = url.indexOf('?');
		if (query >= 0) {
			url = url.substring(0, query);
		}
		return url.substring(url.lastIndexOf('/') + 1);
	}

	final boolean useProxy() {
		return !TextUtils.isEmpty(android.net.Proxy.getDefaultHost());
	}

	/**
	 * The body of a GET, or null when the request fails or is not answered with 200.
	 */
	final byte[] fetch(String url) {
		try {
			HttpURLConnection conn;
			if (useProxy()) {
				conn = (HttpURLConnection) new URL(url).openConnection(
						new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
			} else {
				conn = (HttpURLConnection) new URL(url).openConnection();
			}
			// Any status other than 200 gives null.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			return StreamUtil.readBytes(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The banner image, taken from the cache folder when it was fetched before.
	 */
	final Drawable loadBanner(String src, String cacheDir) {
		// The cache file is keyed only by file name, so two URLs ending in the same name share one
		// file.
		File file = new File(cacheDir, getFileName(src));
		if (!file.exists()) {
			byte[] data = fetch(src);
			if (data == null) {
				return null;
			}
			try {
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			} catch (Exception e) {
				// A failed cache write still returns the decoded image.
				e.printStackTrace();
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Bytes that are not an image give null.
			return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
	}
}
