/*
 * Contract shared by the selection modes: pass in touch events, ask whether selection is active,
 * and start or end it.
 */
package com.mx.garralia.selection;

import android.content.Context;
import android.view.MotionEvent;

public interface SelectionController {

	boolean onTouch(MotionEvent event, Context context);

	boolean isSelecting();

	void startSelection();

	void endSelection();

}
