/*
 * Wraps another scale-gesture listener, passing begin and scale events straight through and
 * adjusting hidden WebView zoom state when a pinch ends. The constructor looks up the private
 * fields for the running SDK once. On SDK 8-10 or 14-15, onScaleEnd then sets the text-wrap scale
 * to 20 and turns wide viewport off before the wrapped onScaleEnd runs. On 14-15 it turns wide
 * viewport back on afterwards.
 */
package com.mx.garralia;

import android.view.ScaleGestureDetector;
import android.webkit.WebView;

import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;

import java.lang.reflect.Field;

final class PinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener {
	private ScaleGestureDetector.OnScaleGestureListener delegate;
	private MxWebViewV8 webView;
	private boolean zoomApplied;
	private Field previewZoomOnlyField;
	private Field textWrapScaleField;
	private Field pinchAnimatingField;

	public PinchZoomListener(MxWebViewV8 webView, ScaleGestureDetector.OnScaleGestureListener listener) {
		this.webView = webView;
		this.zoomApplied = false;
		delegate = listener;
		init();
	}

	// The hidden zoom fields live in WebView on API 8-10 and in the zoom manager on API 14-15
	private void init() {
		switch (AppConfig.sdkVersion) {
			case 8:
			case 9:
			case 10:
				textWrapScaleField  = ReflectionUtil.findDeclaredField(WebView.class, "mTextWrapScale");
				previewZoomOnlyField = ReflectionUtil.findDeclaredField(WebView.class, "mPreviewZoomOnly");
				break;
			case 14:
			case 15:
				pinchAnimatingField = ReflectionUtil.findDeclaredField(webView.zoomManagerClass, "mPinchToZoomAnimating");
				textWrapScaleField = ReflectionUtil.findDeclaredField(webView.zoomManagerClass, "mTextWrapScale");
				break;
			default:
				break;
		}
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		return delegate.onScale(detector);
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		return delegate.onScaleBegin(detector);
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
		// zoomApplied records whether this pinch changed the settings, and it later decides
		// whether wide viewport is restored.
		zoomApplied = false;
		try {
			switch (AppConfig.sdkVersion) {
				case 8:
				case 9:
				case 10:
					// Nothing changes unless both fields were found and the preview or
					// pinch-animating flag currently reads true; the 14-15 branch below follows
					// the same rule on the zoom manager.
					if (previewZoomOnlyField != null && textWrapScaleField != null) {
						if ((Boolean)ReflectionUtil.getFieldValue(previewZoomOnlyField, webView)) {
							ReflectionUtil.setFieldValue(previewZoomOnlyField, webView, true);
							ReflectionUtil.setFieldValue(textWrapScaleField, webView, 20);
							if (webView.getSettings().getUseWideViewPort()) {
								webView.getSettings().setUseWideViewPort(false);
							}
							zoomApplied = true;
						}
					}
					break;
				case 14:
				case 15:
					if (pinchAnimatingField != null && textWrapScaleField != null) {
						if ((Boolean)ReflectionUtil.getFieldValue(pinchAnimatingField, webView.zoomManager)) {
							ReflectionUtil.setFieldValue(pinchAnimatingField, webView.zoomManager, true);
							ReflectionUtil.setFieldValue(textWrapScaleField, webView.zoomManager, 20);
							if (webView.getSettings().getUseWideViewPort()) {
								webView.getSettings().setUseWideViewPort(false);
							}
							zoomApplied = true;
						}
					}
					break;
				default:
					zoomApplied = false;
					break;
			}
		} catch (ReflectionWrapException e) {
			// If reflection fails, wide viewport is switched back on at once, so the wrapped
			// listener runs with it on.
			zoomApplied = false;
			webView.getSettings().setUseWideViewPort(true);
			e.printStackTrace();
		}

		// The wrapped listener runs after the changes above, whether or not they were applied.
		delegate.onScaleEnd(detector);

		if (zoomApplied) {
			// Only SDK 14 and 15 restore wide viewport here; on 8-10 it stays off after an applied
			// zoom.
			switch (AppConfig.sdkVersion) {
				case 14:
				case 15:
					webView.getSettings().setUseWideViewPort(true);
					break;
				default:
					break;
			}
		}
	}
}
