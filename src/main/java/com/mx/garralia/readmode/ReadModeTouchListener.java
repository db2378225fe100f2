/*
 * Routes every touch on the reader web view through the gesture detector, whose return value
 * decides whether the web view's own touch handling still runs.
 */
package com.mx.garralia.readmode;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class ReadModeTouchListener implements View.OnTouchListener {

    private ReadModeClientView host;
    private GestureDetector detector;

    ReadModeTouchListener(ReadModeClientView host, GestureDetector detector) {
        this.host = host;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
