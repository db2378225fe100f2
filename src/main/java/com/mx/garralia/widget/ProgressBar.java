package com.mx.garralia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.mx.garralia.free.mx200000008316.R;

/**
 * Thin load progress line: the loaded part, 0 to 100, is filled from the left.
 */
public class ProgressBar extends View {
	private int progress = 0;
	private Paint paint = new Paint();

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.full_screen_progress));
	}

	/**
	 * Inflates the full-screen bar and adds it along the top of the frame, over what the frame
	 * already holds.
	 */
	public static ProgressBar addFullScreenBar(Context context, FrameLayout frame) {
		ProgressBar bar = (ProgressBar) View.inflate(context, R.layout.mx_full_screen_progressbar, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				(int) context.getResources().getDimension(R.dimen.full_screen_progress_height));
		params.gravity = Gravity.TOP;
		// Added last, so it draws above every child the frame already had.
		frame.addView(bar, params);
		return bar;
	}

	public final void setProgressValue(int progress) {
		this.progress = progress;
		invalidate();
	}

	/**
	 * The bar shows while a page loads and hides once it has finished.
	 */
	public final void showLoadProgress(int progress) {
		// At 100 or more the value is not stored; the bar only hides and keeps the last smaller
		// value.
		if (progress < 100) {
			setVisibility(View.VISIBLE);
			setProgressValue(progress);
		} else {
			setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The fill is width times progress over 100: at 40 on a 720-pixel view it is 288 pixels
		// wide. Values are expected from 0 to 100.
		canvas.drawRect(0, 0, getWidth() * progress / 100, getHeight(), paint);
	}
}
