/*
 * Frame layout that draws a finger trail over its children and turns a one-finger stroke into a
 * list of directions. Each touch event is first offered to touchHandler. Otherwise it is either
 * forwarded to an attached target view or tracked here, and in both cases a copy is passed to
 * processTouchEvent. During tracking, moves extend a smoothed path. Once a move passes
 * minDeltaSlot, it adds a direction and adds its squared length to a straight or a bent total. On
 * release, GestureHandler receives the directions only if the straight total is larger, and all
 * tracking state resets.
 */
package com.mx.garralia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.MxFrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class MxGestureView extends MxFrameLayout {
    
    private List directions = new ArrayList();
    private Path path = new Path();
    private Rect dirtyRect = new Rect();
    
    private Paint paint = new Paint();
    
    /**
     * Static, so every instance shares it, and each init reloads it from gesture_min_delta_slot.
     */
    private static int minDeltaSlot;
    
    private float lastX, lastY;
    
    /**
     * Anchor of the current segment. Both the path step and the direction step measure from it,
     * and it advances only when a move passes minDeltaSlot.
     */
    private MotionEvent lastEvent;
    
    private boolean tracking = false;
    /**
     * Sums of squared segment lengths; the gesture fires only when straightDistance exceeds
     * bentDistance.
     */
    private int bentDistance = 0;
    private int straightDistance = 0;
    
    private GestureHandler gestureListener = null;
    
    private boolean gestureEnabled = true;
    
    /**
     * When set, touches go to this view instead of being tracked here.
     */
    private View targetView = null;
    
    public MxGestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public MxGestureView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }
    
    public MxGestureView(Context context) {
        super(context);
        init();
    }

    public final void attachTargetView(View target){
    	targetView = target;
    	// Re-applies the current color so the new target's setGestureVisible matches its alpha.
    	setGestureColor(paint.getColor());
    }
    
    private void init(){
        // Without this the layout may skip drawing itself, and the trail would never appear.
        this.setWillNotDraw(false);
        
        minDeltaSlot = getContext().getResources().getDimensionPixelSize(R.dimen.gesture_min_delta_slot);
        
        paint.setAntiAlias(true);
        paint.setColor(0x48FFFF00);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12);
        paint.setDither(true);

    }
    
    public final MxGestureView setGestureColor(int color){
        paint.setColor(color);
        
    	// setGestureVisible(boolean) is looked up by reflection as a public method of the target's
    	// class. Alpha 0 passes false and any other alpha passes true. Lookup or call failures are
    	// printed and ignored, and the color has already been applied by then.
    	if(targetView!=null){
    		try {
    			if(Color.alpha(color) == 0){
        			targetView.getClass().getMethod("setGestureVisible", boolean.class).invoke(targetView, false);
        		}
        		else{
        			targetView.getClass().getMethod("setGestureVisible", boolean.class).invoke(targetView, true);
        		}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}	
    	}
    	return this;
    }
    
    public final MxGestureView setGestureEnabled(boolean enabled) {
    	gestureEnabled = enabled;
        return this;
    }
    
    public boolean dispatchTouchEvent(MotionEvent ev){
        // Let the layout's touch handler consume the event first.
        if(touchHandler != null
                        && touchHandler.onTouch(ev)){
            return true;
        }

        // This copy, made before any handling, is what processTouchEvent receives on both paths
        // below.
        MotionEvent moveEvent = MotionEvent.obtain(ev);
        if(!gestureEnabled){
        	processTouchEvent(moveEvent);
        	return true;
        }
        
        // With a target, the original event goes there and no trail or direction is recorded here.
        if(targetView!=null){
        	targetView.dispatchTouchEvent(ev);
        }
        else{
	        float x = ev.getX();
	        float y = ev.getY();
	        
	        if(ev.getAction() == MotionEvent.ACTION_DOWN){
	        	path.moveTo(x, y);
	        	directions.clear();
	            // The dirty region is a 10-pixel margin around the touched point.
	            dirtyRect.set((int)x-10, (int)y-10, (int)x+10, (int)y+10);
	            lastX = x;
	            lastY = y;
	            lastEvent = MotionEvent.obtain(ev);
	            tracking = true;
	            bentDistance = 0;
	            straightDistance = 0;
	        }
	        else if(ev.getAction() == MotionEvent.ACTION_MOVE){
	        	if(tracking){
	                float preX = lastEvent.getX();
	                float preY = lastEvent.getY();
	                float dx = Math.abs(x - preX);
	                float dy = Math.abs(y - preY);
	                // A path step needs a move of at least 10 px from lastEvent on some axis. The
	                // curve uses lastEvent as its control point and ends at the midpoint. E.g.
	                // anchor (100,100) and touch (130,104) curve to (115,102), and the invalidated
	                // rectangle covers the old end, the anchor and the new end with 10 px margins.
	                if (dx >= 10 || dy >= 10) {
	                	dirtyRect.set((int)lastX-10, (int)lastY-10, (int)lastX+10, (int)lastY+10);
	                    
	                    lastX = (x+preX)/2;
	                    lastY = (y+preY)/2;
	                    
	                    path.quadTo(preX, preY, (x+preX)/2, (y+preY)/2);
	                    dirtyRect.union((int)preX-10, (int)preY-10, (int)preX+10, (int)preY+10);
	                    dirtyRect.union((int)lastX-10, (int)lastY-10, (int)lastX+10, (int)lastY+10);
	            	    invalidate(dirtyRect);
	                }
	                
	                if(dx > minDeltaSlot || dy > minDeltaSlot){
	                	
	    	            int direction = -1;
	    	            boolean straight = false;
	    	            
	    	            MotionEvent start = lastEvent;
	    	            float startX = start.getX();
	    	            float startY = start.getY();
	    	            float endX = ev.getX();
	    	            float endY = ev.getY();
	    	            float deltaX = endX - startX;
	    	            float deltaY = endY - startY;
	    	            
	    	            // 0 right, 1 left, 2 down, 3 up. The value stays -1 when the axes tie or
	    	            // the dominant delta is 10 px or less.
	    	            if(Math.abs(deltaX) > Math.abs(deltaY)){
	    	            	if(deltaX > 0 && deltaX > 10)	direction = 0;
	    	            	else if(deltaX < 0 && Math.abs(deltaX) > 10)	direction = 1;
	    	            }
	    	            else if(Math.abs(deltaY) > Math.abs(deltaX)){
	    	            	if(deltaY > 0 && deltaY > 10)	direction = 2;
	    	            	else if(deltaY < 0 && Math.abs(deltaY) > 10)	direction = 3;
	    	            }
	    	            
	                    switch(direction){
	                    case 0:	//right
	    	            case 1://left
	    	            	// Straight means under 20 degrees off the segment's axis. -1 matches
	    	            	// no case, so that segment counts as bent.
	    	            	if(Math.toDegrees(Math.atan(dy / dx)) < 20)
	    	            		straight = true;
	    	            	else
	    	            		straight = false;
	    	            	break;
	    	            case 2:	//down
	    	            case 3://up
	    	            	if(Math.toDegrees(Math.atan(dx / dy)) < 20)
	    	            		straight = true;
	    	            	else
	    	            		straight = false;
	    	            	break;
	                    }
	                    
	    	            // A squared length, not pixels: dx 30 and dy 4 give 916, and atan(4/30),
	    	            // about 7.6 degrees, makes that segment straight.
	    	            int distance = (int)(dx * dx + dy * dy);
	    	            if(directions.isEmpty()){
	    	            	directions.add(direction);
	    	            }
	    	            else {
	    	            	// Repeats are collapsed, so right, right, down gives [0, 2]; -1 is
	    	            	// recorded like any other value.
	    	            	if(direction != ((Integer)directions.get(directions.size() - 1)).intValue())
	    	            		directions.add(direction);
	    	            }
	    	            
	    	            if(straight){
	    	            	straightDistance += distance;
	    	            }
	    	            else{
	    	            	bentDistance += distance;
	    	            }
	    	            
	    	            lastEvent = MotionEvent.obtain(ev);
	                }
	        	}
	        }
	        else if(ev.getAction() == MotionEvent.ACTION_UP){
	        	if(gestureListener != null && bentDistance < straightDistance ){
		        	// A copy is passed because the list is cleared right after.
		        	gestureListener.handleGesture(new ArrayList(directions));
		        }
	            // The redraw runs after the path is rewound, which erases the trail.
	            invalidate();
	        	path.rewind();
	        	directions.clear();
	            lastEvent = null;
	            tracking = false;
	            bentDistance = 0;
	            straightDistance = 0;
	        }
        }
        processTouchEvent(moveEvent);
        // Every event is reported as handled.
        return true;
    }
    
    public void draw(Canvas canvas){
        super.draw(canvas);
        // Drawn after the children so the trail sits on top of them.
        if(gestureEnabled)	canvas.drawPath(path, paint);
    }
    
    public final void setGestureListener(GestureHandler listener){
    	gestureListener = listener;
    }

}
