/*
 * A LinearLayout around the address TextView that paints a skinned progress bar behind its
 * children and shows an animated drawable at the text's right end while a load runs. Callers drive
 * it with startProgress, then setProgress, then stopProgress, and the stopped flag turns a
 * repeated stop into a no-op. Skin drawables are loaded at construction and loaded again on each
 * skin broadcast.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.SkinManager;

public class ProgressTextView extends LinearLayout implements MxActionReceiver { // 自定义TextView 带进度条动画
	/**
	 * Nothing in this class assigns it beyond null, so the owner must set it before startProgress
	 * or stopProgress run.
	 */
	TextView textView = null;
	private boolean stopped = true;
	/**
	 * A float, so that dispatchDraw divides without integer truncation.
	 */
	private float progress = 0.0f;
	private float max = 100.0f;

	private Drawable progressDrawable;
	private AnimationDrawable progressAnimation;

	public ProgressTextView(Context context) {
		super(context);
		init();
	}

	public ProgressTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		MxBroadcastManager.getInstance().registerListener("skin_broadcast", this);
		loadSkinResources();
	}

	// 0无进度  100进度完成
	public final void setProgress(int progress) {
		// The expected range is 0 to max (100), and 0 hides the bar.
		this.progress = progress;
		invalidate();
	}

	public final int getMax() {
		return (int) max;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Zero or negative progress draws nothing beyond the children.
		if (progress > 0) {
			// For example, progress 40 on a drawing rect from 0 to 300 gives scale 0.4 and x2 =
			// 120, so the bar covers the left 40 percent.
			float scale = progress / max;
			// 按进度比例绘制进度背景
			Rect bounds = new Rect();
			getDrawingRect(bounds);
			int x1 = bounds.left;
			int x2 = (int) (bounds.right * scale) + x1;
			progressDrawable.setBounds(bounds.left, bounds.top, x2, bounds.bottom);
			progressDrawable.draw(canvas);
		}
	}

	public final TextView getTextView() {
		return textView;
	}

	public final void startProgress() {
		Drawable[] d = textView.getCompoundDrawables();
		// Index 2 of the compound drawables is the right-hand slot; the other three are kept as
		// they are.
		textView.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], progressAnimation, d[3]);
		progressAnimation.start();
		this.stopped = false;
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Starting a load also closes the soft keyboard tied to the text field's window.
		imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
	}

	public final void stopProgress() {
		if (!this.stopped) {
			progressAnimation.stop();
			Drawable[] d = textView.getCompoundDrawables();
			// Unlike startProgress, setCompoundDrawables here keeps the current bounds of the
			// remaining drawables.
			textView.setCompoundDrawables(d[0], d[1], null, d[3]);
			this.stopped = true;
			// progress returns to 0 without an invalidate, so the bar disappears at the next
			// redraw.
			progress = 0; // 进度条复位
		}
	}
	
	private void loadSkinResources() {
		progressDrawable = SkinManager.getInstance().getSkinDrawable(R.drawable.addr_progress_bg);
		progressAnimation = (AnimationDrawable) SkinManager.getInstance().getSkinAnimation(R.anim.addr_progress_anim);
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals("skin_broadcast"))
			loadSkinResources();
	}
}
