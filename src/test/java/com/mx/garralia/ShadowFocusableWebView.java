package com.mx.garralia;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Rect;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part of a touched page: the web view is laid out and takes focus like any view, and
 * requestFocusNodeHref answers with the href of the hit test result, as the engine does.
 */
@Implements(WebView.class)
public class ShadowFocusableWebView extends ShadowWebView {
	@RealObject
	private WebView webView;

	@Implementation
	protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		return reflector(ViewGroupReflector.class, webView).requestFocus(direction, previouslyFocusedRect);
	}

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		return reflector(ViewReflector.class, webView).setFrame(left, top, right, bottom);
	}

	@Implementation
	protected void requestFocusNodeHref(Message hrefMsg) {
		WebView.HitTestResult result = getHitTestResult();
		hrefMsg.getData().putString("url", result == null ? null : result.getExtra());
		hrefMsg.sendToTarget();
	}

	@ForType(ViewGroup.class)
	interface ViewGroupReflector {
		@Direct
		boolean requestFocus(int direction, Rect previouslyFocusedRect);
	}

	@ForType(View.class)
	interface ViewReflector {
		@Direct
		boolean setFrame(int left, int top, int right, int bottom);
	}
}
