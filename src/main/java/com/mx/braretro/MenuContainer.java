/*
 * Root view of a popup menu that closes its owning PopupMenuBase on Back, on Menu release and on
 * touches outside its bounds, and tints everything it draws.
 */
package com.mx.braretro;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

final class MenuContainer extends FrameLayout {
	
	private PopupMenuBase owner;
	
	public MenuContainer(PopupMenuBase parent, Context ctx) {
		super(ctx);
		owner = parent;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			owner.close();
			return true;
		}
		else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
			owner.close();
			// Unlike Back, the Menu release is reported as unhandled after closing.
			return false;
		}

		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// overlayAlpha shifted into the top byte gives black with that alpha; at the default 0 the
		// overlay is fully transparent.
		canvas.drawColor(PopupMenuBase.overlayAlpha << 24);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		if(event.getAction() == MotionEvent.ACTION_DOWN &&
				(x < 0 || x >= getWidth() || y < 0 ||  y >= getHeight() ) ) {
        	owner.close();
        
        	return true;
        }
		else if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			owner.close();
		
			return true;
		}
				
		return super.onTouchEvent(event);
	}
}
