/*
 * Builds and drives the main gesture container. It hosts the selected client view, a floating
 * toolbar pinned to the bottom, an optional gesture add-on view, and a separate full-frame cover
 * layer in the night-mode background colour. The constructor registers for skin broadcasts and
 * add-on and preference observers. showCover makes the cover visible at once. hideCover fades it
 * out, and a delayed LayerHideTask then hides it, with coverAnimating keeping the two in step.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mx.garralia.addons.Addon;
import com.mx.garralia.addons.AddonManager2;
import com.mx.garralia.addons.AddonManager;
import com.mx.garralia.addons.GestureAddon;
import com.mx.garralia.baseui.FloatToolbar;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.ClientView;
import com.mx.braretro.FillLayoutParams;
import com.mx.braretro.MenuSelectListener;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.SkinManager;
import com.mx.braretro.TouchEventHandler;
import com.mx.calnovan.ReflectionUtil;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public final class MainViewController implements MxActionReceiver, MenuSelectListener, Observer {
	/**
	 * Stays false until setMainViewEnabled(true); reloadMainView does nothing while it is false.
	 */
	private boolean mainViewEnabled;
	public FloatToolbar toolbar;
	MxGestureView gestureView;
	Drawable bounds = null;
	boolean coverEnabled = false;
	MxBrowserActivity activity;
	/**
	 * True from the start of hideCover until LayerHideTask runs or showCover resets it. While
	 * true, another hideCover call is ignored.
	 */
	boolean coverAnimating = false;
	private Handler handler = new Handler();
	/**
	 * A single shared instance, so removeCallbacks can drop a pending hide before a new one is
	 * posted.
	 */
	private Runnable hideLayerTask = new LayerHideTask(this);
	private GestureAddon mainViewAddon = null;
	
	public MainViewController(MxBrowserActivity activity, TouchEventHandler handler) {
		this.activity = activity;
		
		MxBroadcastManager.getInstance().registerListener("skin_broadcast", this);
		// Runs before gestureView is assigned, which is why refreshSkin checks it for null.
		refreshSkin();

		coverEnabled = BrowserPreferences.getInstance().coverLayerEnabled;
		AddonManager.getInstance().addObserver(new GestureAddonListener(this));
		MxGestureView targetView = new GestureView(this, this.activity);

		gestureView = targetView;
		// mainViewEnabled is still false here, so this call changes nothing at construction time.
		reloadMainView();
		targetView.setTouchEventHandler(handler);
		targetView.setGestureListener(new GestureCommandHandler(this));
		FloatToolbar float_toolbar = (FloatToolbar)View.inflate(this.activity, R.layout.mx_float_toolbar, null);
		MxBroadcastManager.getInstance().registerListener("skin_broadcast", float_toolbar);
		BrowserPreferences.getInstance().addObserver(new FloatToolbarObserver(this, float_toolbar));
		toolbar = float_toolbar;
		// The toolbar stays out of the view tree until onItemSelected adds it to the gesture view.
		toolbar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Uses the first add-on registered for the gesture main-view extension point and clears its
	 * gesture view before attaching it. With no add-on, the target is detached and mainViewAddon
	 * is cleared.
	 */
	final void reloadMainView() {
		GestureAddon viewAddon = null;
		if (this.mainViewEnabled) {
			ArrayList plugins = AddonManager2.getInstance().findExtendPoints("com.mx.app.gesture", "main_view");
			if (plugins == null || plugins.size() <= 0) {
				// No plugin available for the main view.
				viewAddon = null;
			} else {
				viewAddon = (GestureAddon)plugins.get(0);
			}
			this.mainViewAddon = viewAddon;
			if (viewAddon != null) {
				viewAddon.clearGestureView();
				gestureView.attachTargetView(viewAddon.getGestureView());
			} else {
				gestureView.attachTargetView((View)null);
				this.mainViewAddon = null;
			}
		}
	}

	@Override
	public final void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals("skin_broadcast")) {
			refreshSkin();
		}
	}

	public final void setGestureAlpha(int alpha) {
		gestureView.setGestureColor(alpha);
	}

	public final void setMainViewEnabled(boolean enabled) {
		// The flag is stored before reloadMainView, because that method checks it.
		mainViewEnabled = enabled;
		gestureView.setGestureEnabled(mainViewEnabled);
		reloadMainView();
	}

	private void refreshSkin() {
		bounds = SkinManager.getInstance().getSkinDrawable(R.drawable.bounds);
		if (gestureView != null) {
			gestureView.invalidate();
		}
	}

	@Override
	public final void onItemSelected(ClientView target) {
		gestureView.removeAllViews();
		gestureView.addView(target.getView(), FillLayoutParams.FILL_PARAMS);
		target.getView().requestFocus();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
		// 80 is Gravity.BOTTOM; together with width -1 (MATCH_PARENT) and height -2 (WRAP_CONTENT)
		// this pins the toolbar to the bottom edge.
		params.gravity = 80;
		gestureView.addView(toolbar, params);
		GestureAddon viewAddon = mainViewAddon;
		if (viewAddon != null) {
			View addonView = viewAddon.getGestureView();
			if (addonView != null) {
				gestureView.addView(addonView, -1, -1);
			}
		}
		// The cover goes into the activity's main content frame, not into the gesture container
		// that was just rebuilt.
		ensureCoverLayer();
	}

	@Override
	public final View getView() {
		return gestureView;
	}

	/**
	 * Looks for id 100 in the main content frame and adds a full-size invisible layout with that
	 * id only if none exists, so repeated calls add at most one cover.
	 */
	private void ensureCoverLayer() {
		FrameLayout frame = (FrameLayout)activity.getMainFrame().findViewById(R.id.main_content);
		View targetView = frame.findViewById(100);
		if (targetView == null) {
			LinearLayout targetLayout = new LinearLayout(activity);
			Resources resources = activity.getResources();
			targetLayout.setBackgroundColor(resources.getColor(R.color.night_mode_bg));
			targetLayout.setId(100);
			frame.addView(targetLayout, -1, -1);
			targetLayout.setVisibility(View.INVISIBLE);
			Log.i("layer", "Cover layer added");
		}
	}

	public final View getCoverView() {
		ensureCoverLayer();
		return activity.getMainFrame().findViewById(100);
	}

	/**
	 * Does nothing when the cover preference is off. A running fade is cancelled through
	 * reflection, and the pending hide task is removed so it cannot hide the cover that was just
	 * shown.
	 */
	public final void showCover() {
		View view = getCoverView();
		if (view != null && BrowserPreferences.getInstance().coverLayerEnabled) {
			if (view.getAnimation() != null && coverAnimating) {
				try {
					ReflectionUtil.invokeNoArgMethod((Class)view.getAnimation().getClass(), (Object)view.getAnimation(), "cancel");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			view.setVisibility(View.VISIBLE);
			handler.removeCallbacks(hideLayerTask);
			coverAnimating = false;
			Log.i("layer", "show layer :" + view);
		}
	}

	/**
	 * Skips when a fade is already running, the cover is already INVISIBLE, or the preference is
	 * off. For example, hideCover(300, 0.8f) fades from 0.8 to 0 over 300 ms, then LayerHideTask
	 * sets the cover INVISIBLE.
	 */
	public final void hideCover(long duration, float alpha) {
		View view = getCoverView();
		if (view != null && !coverAnimating && view.getVisibility() != View.INVISIBLE && BrowserPreferences.getInstance().coverLayerEnabled) {
			coverAnimating = true;
			AlphaAnimation targetAnim = new AlphaAnimation(alpha, 0.0f);
			targetAnim.setDuration(duration);
			view.startAnimation(targetAnim);
			handler.removeCallbacks(hideLayerTask);
			getView().postInvalidate();
			handler.postDelayed(hideLayerTask, duration);
			Log.i("layer", "dismiss layer :" + view);
		}
	}

	public final void dispatchTouch(MotionEvent e) {
		gestureView.processTouchEvent(e);
	}

	@Override
	public final void update(Observable o, Object arg) {
		((Addon)arg).getPackageId().equals("");
	}

	public final ViewGroup getGestureContainer() {
		return gestureView;
	}
}
