/*
 * Animates a PullToRefreshBase's vertical scroll from startY to endY over about 190 ms with an
 * accelerate-decelerate curve. It re-posts itself on the handler every 16 ms until it reaches endY
 * or cancel is called.
 */
package com.mx.garralia.readmode;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

final class ScrollAnimator implements Runnable {
    private PullToRefreshBase target;

    private final Interpolator interpolator;

    private final int startY;

    private final int endY;

    private final Handler handler;

    private boolean running;

    private long startTime;

    private int currentY;

    public ScrollAnimator(PullToRefreshBase target, Handler handler, int startY, int endY) {
        this.target = target;
        this.running = true;
        this.startTime = -1;
        this.currentY = -1;
        this.handler = handler;
        this.startY = startY;
        this.endY = endY;
        this.interpolator = new AccelerateDecelerateInterpolator();
    }

    @Override
    public void run() {
        // The first run only records the start time and schedules the next frame, so scrolling
        // begins on the second run.
        if (this.startTime == -1) {// 开始滑动
            this.startTime = System.currentTimeMillis();
        } else {
            // Elapsed time is scaled so that 190 ms maps to 1000. Example: at 95 ms this gives 500
            // and an interpolation of 0.5; with start 0 and end -200, deltaY is 100 and currentY
            // is -100.
            long normalizedTime = (1000 * (System.currentTimeMillis() - this.startTime)) / 190;
            normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
            int deltaY = Math.round((this.startY - this.endY)
                    * interpolator.getInterpolation(normalizedTime / 1000f));
            this.currentY = this.startY - deltaY;
            target.scrollTo(0, currentY);
        }
        // From 190 ms on the fraction clamps to 1, so currentY equals endY and no further frame is
        // posted.
        if (running && (this.endY != this.currentY)) {// 结束时endy=currenty
            handler.postDelayed(this, 16);
        }
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(this);
    }
}
