package com.mx.garralia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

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

	public final void setProgressValue(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth() * progress / 100, getHeight(), paint);
	}
}
