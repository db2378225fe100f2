/*
 * Tests the JsInterface singleton after init. An object registered as a JsObject is added to a
 * WebView under its own name and can be looked up again. A name registered as a string runs the
 * asset script of that name. HostWebView records the last script the WebView ran, so the test can
 * compare it with the file.
 */
package com.mx.cyvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.mx.garralia.host.HostWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The plain Application: this piece works without the app's modules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsInterfaceTest {
	@Test
	public void installsRegisteredObjectsAndRunsScriptsFromAssets() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		JsInterface js = JsInterface.getInstance();
		js.init(context);
		JsInterface.JsObject object = new JsInterface.JsObject() {
			@Override
			public String getObjectName() {
				return "testobject";
			}
		};
		js.registerJsObject(object);
		// Registering by name alone ties "nightmode" to the asset js/nightmode.js.
		js.registerJsObject("nightmode");
		WebView webView = new WebView(context);

		js.installJsObject(webView, "testobject");
		// The shadow returns the exact instance that was added, so the installed object is the
		// registered one.
		assertSame(object, shadowOf(webView).getJavascriptInterface("testobject"));
		assertSame(object, js.getJsObject("testobject"));

		js.runJsCodeWithName(webView, "nightmode");
		String script = new String(context.getAssets().open("js/nightmode.js").readAllBytes(), "UTF-8");
		assertTrue(script.length() > 0);
		// The script runs as a "javascript:" URL made of the whole text of js/nightmode.js.
		assertEquals("javascript:" + script, HostWebView.of(webView).getLastScript());
	}
}
