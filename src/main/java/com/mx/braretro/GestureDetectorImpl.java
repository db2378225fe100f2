/*
 * Turns a stream of MotionEvents into down, tap, scroll, fling, long-press and double-tap
 * callbacks. onTouchEvent feeds every event to a VelocityTracker, updates flags kept across calls,
 * and posts or cancels delayed handler messages under three codes; dispatchLongPress is the static
 * hook that reports a long press on the stored down event.
 */
package com.mx.braretro;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public final class GestureDetectorImpl {
	/**
	 * These are handler message codes, not durations; the delays themselves come from
	 * ViewConfiguration.
	 */
	private static final int LONGPRESS_TIMEOUT = 2;
	private static final int TAP_TIMEOUT = 1;
	private static final int DOUBLE_TAP_TIMEOUT = 3;
	private int longPressTimeout;
	private static final int tapTimeout;
	private static final int doubleTapTimeout;
 	GestureDetector.OnDoubleTapListener doubleTapListener;
   
   /**
    * Copy of the latest down event; origin for tap-region checks and first argument to onScroll
    * and onFling.
    */
   MotionEvent currentDownEvent;
   final GestureDetector.OnGestureListener listener;
   private int maxFlingVelocity;
   private int minFlingVelocity;
   final Handler handler;
   private VelocityTracker velocityTracker;
   boolean stillDown;
   boolean longPressed;
   private int doubleTapSlopSquare;
   private int touchSlopSquare;
   /**
    * True from a down until the pointer travels beyond the touch slop; on release it selects a
    * single tap over a fling.
    */
   private boolean alwaysInTapRegion;
   /**
    * Cleared once the squared travel exceeds scrollRejectThreshold, so the next down cannot
    * complete a double tap.
    */
   private boolean doubleTapCandidate;
   /**
    * Set from a recognised second tap until the following up or cancel; meanwhile events go only
    * to onDoubleTapEvent.
    */
   private boolean inDoubleTap;
   private boolean showPressEnabled;
   private MotionEvent previousUpEvent;
   /**
    * Point the next scroll distance is measured from; reset after each reported scroll, so
    * onScroll receives increments rather than totals.
    */
   private float downFocusY;
   private float downFocusX;
   /**
    * Compared with squared pixels: 400 means 20 px, so offsets of 15 and 15 give 450 and end the
    * double-tap candidacy.
    */
   private int scrollRejectThreshold = 400;
   
   // Reports a long press on the current down event to the listener.
   static void dispatchLongPress(GestureDetectorImpl detector)
   {
       detector.handler.removeMessages(DOUBLE_TAP_TIMEOUT);
       // Setting longPressed makes later movement ignored and turns the release into a consumed
       // event instead of a tap or fling.
       detector.longPressed = true;
       detector.listener.onLongPress(detector.currentDownEvent);
   }

   private GestureDetectorImpl(Context context, GestureDetector.OnGestureListener listener)
   {
       this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
       this.handler = new MxGestureHandler(this);
       this.listener = listener;
       if(listener instanceof GestureDetector.OnDoubleTapListener)
           setOnDoubleTapListener((GestureDetector.OnDoubleTapListener)listener);
       if(this.listener == null)
           throw new NullPointerException("OnGestureListener must not be null");
       showPressEnabled = true;
       int touchSlop;
       int doubleTapSlop;
       if(context == null)
       {
           touchSlop = ViewConfiguration.getTouchSlop();
           doubleTapSlop = ViewConfiguration.get(context).getScaledDoubleTapSlop();
           minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
           maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
       } else
       {
           ViewConfiguration vc = ViewConfiguration.get(context);
           touchSlop = vc.getScaledTouchSlop();
           doubleTapSlop = vc.getScaledDoubleTapSlop();
           minFlingVelocity = vc.getScaledMinimumFlingVelocity();
           maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
       }
       // Squaring once here lets later checks compare squared deltas without roots; a touch slop
       // of 8 px becomes 64.
       touchSlopSquare = touchSlop * touchSlop;
       doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
   }

   public GestureDetectorImpl(Context context, GestureDetector.OnGestureListener listener, byte ignored)
   {
       this(context, listener);
   }

   
   public final void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener)
   {
       doubleTapListener = onDoubleTapListener;
   }

   public boolean onTouchEvent(MotionEvent ev)
   {
       boolean handled = false;
       int action = ev.getAction();
       float y = ev.getY();
       float x = ev.getX();
       if(velocityTracker == null)
           velocityTracker = VelocityTracker.obtain();
       velocityTracker.addMovement(ev);
       switch(action & 0xff)
       {
		
       default:
           break;

       case MotionEvent.ACTION_DOWN:
           if(doubleTapListener != null)
           {
               // A pending message under this code means the previous tap's double-tap window is
               // still open.
               boolean hadTapMessage = handler.hasMessages(DOUBLE_TAP_TIMEOUT);
               if(hadTapMessage)
                   handler.removeMessages(DOUBLE_TAP_TIMEOUT);
               if(currentDownEvent != null && previousUpEvent != null && hadTapMessage)
               {
                   MotionEvent e1 = currentDownEvent;
                   MotionEvent e2 = previousUpEvent;
                   boolean isConsideredDoubleTap = false;
                   // Needs the candidate flag, at most doubleTapTimeout from the last up to this
                   // down, and close downs: with a slop of 100, offsets 30 and 40 give 2500, under
                   // 10000.
                   if(doubleTapCandidate && ev.getEventTime() - e2.getEventTime() <= (long)doubleTapTimeout)
                   {
                       int deltaX = (int)e1.getX() - (int)ev.getX();
                       int deltaY = (int)e1.getY() - (int)ev.getY();
                       isConsideredDoubleTap = deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare;
                   }
                   if(isConsideredDoubleTap)
                   {
                       inDoubleTap = true;
                       handled |= doubleTapListener.onDoubleTap(currentDownEvent);
                       handled |= doubleTapListener.onDoubleTapEvent(ev);
                   } else
                   {
                       // Otherwise a fresh double-tap window starts from this down.
                       handler.sendEmptyMessageDelayed(DOUBLE_TAP_TIMEOUT, doubleTapTimeout);
                   }
               } else
               {
                   handler.sendEmptyMessageDelayed(DOUBLE_TAP_TIMEOUT, doubleTapTimeout);
               }
           }
           // Per-gesture state is reset only after the double-tap check, which still needs the
           // previous down and candidate flag.
           downFocusX = x;
           downFocusY = y;
           currentDownEvent = MotionEvent.obtain(ev);
           alwaysInTapRegion = true;
           doubleTapCandidate = true;
           stillDown = true;
           longPressed = false;
           if(showPressEnabled)
           {
               handler.removeMessages(LONGPRESS_TIMEOUT);
               // Long press fires at down time plus both timeouts: with 100 ms and 500 ms, a down
               // at 1000 schedules it for 1600.
               handler.sendEmptyMessageAtTime(LONGPRESS_TIMEOUT, currentDownEvent.getDownTime() + (long)tapTimeout + (long)longPressTimeout);
           }
           handler.sendEmptyMessageAtTime(TAP_TIMEOUT, currentDownEvent.getDownTime() + (long)tapTimeout);
           handled |= listener.onDown(ev);
           break;

       case 2:
           if(!longPressed)
           {
               // Distances run from the last focus point to the current one, positive when the
               // pointer moves toward smaller coordinates.
               float scrollX = downFocusX - x;
               float scrollY = downFocusY - y;
               if(inDoubleTap)
               {
                   handled |= doubleTapListener.onDoubleTapEvent(ev);
                   break;
               }
               if(alwaysInTapRegion)
               {
                   int deltaX = (int)(x - currentDownEvent.getX());
                   int deltaY = (int)(y - currentDownEvent.getY());
                   int distance = deltaX * deltaX + deltaY * deltaY;
                   // Leaving the tap region reports the first scroll and cancels all three pending
                   // messages, so none of them is delivered for this gesture.
                   if(distance > touchSlopSquare)
                   {
                       handled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);
                       downFocusX = x;
                       downFocusY = y;
                       alwaysInTapRegion = false;
                       handler.removeMessages(DOUBLE_TAP_TIMEOUT);
                       handler.removeMessages(TAP_TIMEOUT);
                       handler.removeMessages(LONGPRESS_TIMEOUT);
                   }
                   
                   if(distance > scrollRejectThreshold){
	                   doubleTapCandidate = false;
                   	}
                   
                   break;
               }
               // Outside the tap region, moves under 1 px on both axes are not reported; the focus
               // point stays put, so they add up.
               if((Math.abs(scrollX) >= 1.0F) || (Math.abs(scrollY) >= 1.0F))
               {
                   handled = listener.onScroll(currentDownEvent, ev, scrollX, scrollY);
                   downFocusX = x;
                   downFocusY = y;
               }
               break;
           }
           break;

       case 1:
           stillDown = false;
           MotionEvent currentUpEvent = MotionEvent.obtain(ev);
           if(inDoubleTap)
           {
               handled |= doubleTapListener.onDoubleTapEvent(ev);
           } else
           if(longPressed)
           {
               handler.removeMessages(DOUBLE_TAP_TIMEOUT);
               longPressed = false;
               handled = true;
           } else
           if(alwaysInTapRegion)
           {
               handled = listener.onSingleTapUp(ev);
           } else
           {
               VelocityTracker velocityTracker = this.velocityTracker;
               // Velocity in pixels per second, clamped to maxFlingVelocity; a fling needs either
               // axis above minFlingVelocity.
               velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
               float velocityY = velocityTracker.getYVelocity();
               float velocityX = velocityTracker.getXVelocity();
               if(Math.abs(velocityY) > (float)minFlingVelocity || Math.abs(velocityX) > (float)minFlingVelocity)
                   handled = listener.onFling(currentDownEvent, currentUpEvent, velocityX, velocityY);
           }
           previousUpEvent = MotionEvent.obtain(ev);
           velocityTracker.recycle();
           velocityTracker = null;
           inDoubleTap = false;
           // The double-tap message is left pending so the next down can still form a double tap.
           handler.removeMessages(TAP_TIMEOUT);
           handler.removeMessages(LONGPRESS_TIMEOUT);
           break;


       case 3:
       case 5:
           handler.removeMessages(TAP_TIMEOUT);
           handler.removeMessages(LONGPRESS_TIMEOUT);
           handler.removeMessages(DOUBLE_TAP_TIMEOUT);
           // The tracker cannot be null here because it is obtained at the top of every call.
           velocityTracker.recycle();
           velocityTracker = null;
           inDoubleTap = false;
           stillDown = false;
           if(longPressed)
               longPressed = false;
           break;
       }
       return handled;
   }

   static
   {
       tapTimeout = ViewConfiguration.getTapTimeout();
       doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
   }

 
	
}
