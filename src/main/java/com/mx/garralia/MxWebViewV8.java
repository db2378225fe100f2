/*
 * Subclasses MxWebView so that page zoom is re-applied after pinch gestures on SDK versions 8 to
 * 10 and 14 to 15, and turns plugins on for Flash URLs. reset() reads the auto reflow preference
 * and, when it is on, uses reflection to swap the WebView's internal scale-gesture listener for a
 * PinchZoomListener. dispatchTouchEvent() is the fallback: when that swap failed, it forces a zoom
 * refresh each time a secondary finger lifts. The two flags are the state they share, and
 * hookEnabled starts false, so the fallback does nothing until reset() has run with auto reflow
 * on.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mx.garralia.multiplesdk.MultiSdkSettings;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;

public class MxWebViewV8 extends MxWebView {
    private boolean initialized = true;
    /**
     * True only after reset() has installed PinchZoomListener; while false (and hookEnabled true),
     * dispatchTouchEvent handles pinches itself.
     */
    private boolean scaleListenerHooked = false;
    private boolean hookEnabled = false;
    private boolean multiTouch;
    /**
     * Assigned only on the version 14/15 path of reset(); dispatchTouchEvent reads the field again
     * rather than using this.
     */
    Object zoomManager;
    Class zoomManagerClass;

    public MxWebViewV8(Context context) {
        super(context);
    }

    @Override
    public void reset() {
        // With auto reflow off, both flags are cleared so dispatchTouchEvent skips its
        // fallback entirely.
        if (!((MultiSdkSettings)BrowserPreferences.getInstance().getMultiSdkSettings()).autoReflowEnabled) {
            hookEnabled = false;
            scaleListenerHooked = false;
            return;
        }
        hookEnabled = true;

        PackageManager pm = getContext().getPackageManager();
        WebSettings s = getSettings();
        // The result depends only on whether the package manager reports the multitouch
        // touchscreen feature.
        multiTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
            || (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH) && s.supportZoom() && s.getBuiltInZoomControls());

        // Cleared before trying, so a skipped or failed hook leaves the touch fallback active.
        scaleListenerHooked = false;
        
        if (multiTouch) {
            // Wrap the WebView's internal pinch-zoom listener via reflection
            try {
                switch (AppConfig.sdkVersion) {
                    case 8:
                    case 9:
                    case 10: {
                        // A missing or wrongly typed detector or listener returns early with the
                        // flag still false.
                        Object scaleDetector = ReflectionUtil.getFieldValue(WebView.class, this, "mScaleDetector");
                        if (scaleDetector == null || !(scaleDetector instanceof ScaleGestureDetector)) {
                            scaleListenerHooked = false;
                            return;
                        }
                        Object listener = ReflectionUtil.getFieldValue(ScaleGestureDetector.class, scaleDetector, "mListener");
                        if (listener == null || !(listener instanceof ScaleGestureDetector.OnScaleGestureListener)) {
                            scaleListenerHooked = false;
                            return;
                        }
                        // The replacement is built from this view and the listener it displaces.
                        ReflectionUtil.setFieldValue(ScaleGestureDetector.class, scaleDetector, "mListener", new PinchZoomListener(this, (ScaleGestureDetector.OnScaleGestureListener) listener));
                        scaleListenerHooked = true;
                        break;
                    }
                    case 14:
                    case 15: {
                        // On these versions the detector sits inside the zoom manager, read
                        // through its runtime class; a null manager falls to break unhooked.
                        zoomManager = ReflectionUtil.getFieldValue(WebView.class, this, "mZoomManager");
                        if (zoomManager != null) {
                            zoomManagerClass = zoomManager.getClass();
                            Object scaleDetector = ReflectionUtil.getFieldValue(zoomManagerClass, zoomManager, "mScaleDetector");
                            if (scaleDetector == null || !(scaleDetector instanceof ScaleGestureDetector)) {
                                scaleListenerHooked = false;
                                return;
                            }
                            Object listener = ReflectionUtil.getFieldValue(ScaleGestureDetector.class, scaleDetector, "mListener");
                            if (listener == null || !(listener instanceof ScaleGestureDetector.OnScaleGestureListener)) {
                                scaleListenerHooked = false;
                                return;
                            }
                            ReflectionUtil.setFieldValue(ScaleGestureDetector.class, scaleDetector, "mListener", new PinchZoomListener(this, (ScaleGestureDetector.OnScaleGestureListener) listener));
                            scaleListenerHooked = true;
                        }
                        break;
                    }
                    // Other versions get no hook, and the fallback's switch also does nothing for
                    // them.
                    default:
                        scaleListenerHooked = false;
                        break;
                }
            } catch (Exception e) {
                // Any reflection failure, including a field name that isn't there, keeps the
                // fallback in charge.
                scaleListenerHooked = false;
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void loadUrl(String url) {
        // The check ignores case, so a URL ending in ".SWF" also turns plugins on; this method
        // never turns them off again.
        if (url != null && !"".equals(url) && url.toLowerCase().endsWith(".swf")) {
            getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        super.loadUrl(url);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The WebView handles the event first, and its result is returned unchanged whatever the
        // fallback does.
        boolean ret = super.dispatchTouchEvent(event);
        
        // ACTION_MASK strips the pointer index bits, so a second finger lifting still matches
        // ACTION_POINTER_UP.
        if (hookEnabled && !scaleListenerHooked && (event.getPointerCount() > 1) && ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP)) {
            try {
                switch (AppConfig.sdkVersion) {
                    case 8:
                    case 9:
                    case 10: {
                        // Re-applies the current scale through WebView's internal setNewZoomScale,
                        // with both boolean flags true.
                        ReflectionUtil.invokeMethod(WebView.class, this, "setNewZoomScale", new Class[] {Float.TYPE, Boolean.TYPE, Boolean.TYPE}, 
                            new Object[] {Float.valueOf(getScale()), Boolean.valueOf(true), Boolean.valueOf(true)});
                        break;
                    }
                    case 14:
                    case 15: {
                        // The wide viewport is turned off only for the refreshZoomScale call and
                        // then restored.
                        getSettings().setUseWideViewPort(false);
                        Object zm = ReflectionUtil.getFieldValue(WebView.class, this, "mZoomManager");
                        ReflectionUtil.invokeMethod(zm, "refreshZoomScale", new Class[] {Boolean.TYPE}, new Object[] {Boolean.valueOf(true)});
                        getSettings().setUseWideViewPort(true);
                        
                        break;
                    }
                    default:
                        break;
                }
            } catch (ReflectionWrapException e) {
                // Restores the wide viewport if reflection threw between the two
                // setUseWideViewPort calls; other exception types are not caught here.
                getSettings().setUseWideViewPort(true);
                e.printStackTrace();
            }
        }
        
        return ret;
    }
}
