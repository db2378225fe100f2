/*
 * Row view for one download that inflates download_list_item_view and draws a translucent
 * focused-background bar over its children, with a width that follows the progress set through
 * setProgress.
 */
package com.mx.garralia.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.mx.garralia.free.mx200000008316.R;

/**
 * This is the view for individual downloads in the list view.
 */
public class DownloadsItemView extends RelativeLayout 
{
  private float progress = 0;
  /**
   * Progress is divided by this, so a value of 100 gives a full-width factor of 1.
   */
  private float maxProgress = 100;
  private Drawable focusedBackground;
  
  public DownloadsItemView(Context context, AttributeSet attrs) 
  {
    super(context, attrs);
    
    LayoutInflater mInflater = LayoutInflater.from(context);
    mInflater.inflate(R.layout.download_list_item_view, this);
    focusedBackground = getContext().getResources().getDrawable(R.drawable.download_item_focused_bg);
  }

  public final void setFocusedBackground(Drawable focusedBackground) {
    this.focusedBackground = focusedBackground;
  }

  public final void setProgress(int value) {
    this.progress = value;
    invalidate();
  }
  
  @Override
  protected void dispatchDraw(Canvas canvas) {
	  super.dispatchDraw(canvas);
	  
	  // Zero or negative progress draws no bar. For example, progress 40 with a drawing rect whose
	  // right edge is 500 gives w 0.4 and a bar ending at left + 200.
	  if(progress > 0) 
	  {
		  float w = progress / maxProgress;
		  
		  Rect bounds = new Rect();
		  getDrawingRect(bounds);
		  focusedBackground.setBounds(bounds.left, bounds.top, bounds.left + (int)(w * bounds.right), bounds.bottom);
		  focusedBackground.setAlpha(100);
		  focusedBackground.draw(canvas);
	  }
  }
}
