/*
 * WebView that hides the built-in zoom controls at construction and broadcasts scroll-position
 * events through MxBroadcastManager. The zoom controls are reached through reflection on WebView's
 * own members, so a lookup that fails leaves that control untouched. onScrollChanged keeps flags
 * so that each top or bottom transition is broadcast once, rather than on every scroll step.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ZoomButtonsController;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.MxBroadcastManager;
import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;

public class MxWebView extends WebView{
    
    /**1 while the page is scrolled to the bottom, otherwise 0*/
    private int atBottom = 0;
    /**1 while the page is near the top, otherwise 0*/
    private int bottomHintShown = 1;
    /**show goBottom Image 's state*/
    private boolean canShowGoBottom=true;
    
    public MxWebView(Context context){
        super(context);
        
    	hideZoomControls();
    }

    public void reset(){
    	
    }
    
    public MxWebView(Context context,AttributeSet attrs){
    	super(context, attrs);
    	hideZoomControls();
    }
    
    public MxWebView(Context context,AttributeSet attrs,int defStyle){
    	super(context, attrs, defStyle);
    	hideZoomControls();
    }
    
    private void hideZoomControls() {
		// Null when the reflective call fails, in which case only the SDK-specific step below
		// runs.
		ZoomButtonsController btnController = findZoomButtonsController();
        if(btnController != null){
        	btnController.setOnZoomListener(null);
        	btnController.getZoomControls().setVisibility(View.GONE);
        	btnController.getZoomControls().setEnabled(false);
        }
		
		// Older SDKs hold extra zoom buttons in WebView fields: the overview button up to SDK 4,
		// and the fit-page button as well up to SDK 3.
		if (AppConfig.sdkVersion <= 4) {
			disableZoomButton("mZoomOverviewButton");
			if (AppConfig.sdkVersion <= 3) {
				disableZoomButton("mZoomFitPageButton");
			}
		}
    }
    
	private void disableZoomButton(String fieldName) {
		ImageView imageZoom = null;
		try {
			// Reads a hidden WebView field by name. On failure imageZoom stays null and nothing
			// changes.
			imageZoom = (ImageView)  ReflectionUtil.getFieldValue(WebView.class, this, fieldName);
		} catch (ReflectionWrapException e) {
			String msg = "disablePageZoomButtons;"+e;
		}
		if (imageZoom != null) {
			// Disabled and made fully transparent, both drawable and background, while it stays in
			// the layout.
			imageZoom.setEnabled(false);
			if(imageZoom.getDrawable()!=null)
				imageZoom.getDrawable().setAlpha(0);
			if(imageZoom.getBackground()!=null)
				imageZoom.getBackground().setAlpha(0);
		}
	}
    
	private ZoomButtonsController findZoomButtonsController() {
		ZoomButtonsController bc =null;
		try {
	      // Any exception, wrapped or not, yields null.
	      bc =  (ZoomButtonsController) ReflectionUtil.invokeMethod(WebView.class, this,"getZoomButtonsController",  new Class<?>[] {}, new Object[] {});	
		} catch (ReflectionWrapException e) {
	    }catch (Exception e) {
	    }
		return bc;
	}
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**broadcasts whether the page is at its top or bottom, to show the go top / go bottom buttons*/
    @Override
    public void onScrollChanged(int l,int t,int oldl,int oldt){
    	super.onScrollChanged(l, t, oldl, oldt);
    	boolean topButton = BrowserPreferences.getInstance().showTopButton;
        boolean bottomButton = BrowserPreferences.getInstance().showBottomButton;
    	// Nothing is broadcast while both buttons are turned off in preferences.
    	if (topButton || bottomButton) {
	    	// Bottom test: scaled content height minus the visible bottom, truncated to int. E.g.
	    	// content height 1000 at scale 1.5 is 1500, and a view height of 800 with scrollY 700
	    	// leaves 0, so GOTOP is sent and atBottom becomes 1. NOTBOTTON follows only on the
	    	// first scroll away from the bottom.
	    	if(((int) ((getContentHeight() * getScale()) - (getHeight() + getScrollY())))==0){
	    		Intent intent = new Intent("com.mx.garralia.PAGE_UPDOWN_GOTOP");
	    		MxBroadcastManager.getInstance().sendBroadcast(intent); 
	    		atBottom = 1;
	    	}else if(atBottom ==1 ){
		    	//scrollheight 处于非底部,就隐藏 回顶部按钮
	    		Intent intent = new Intent("com.mx.garralia.PAGE_UPDOWN_NOTBOTTON");
	    		MxBroadcastManager.getInstance().sendBroadcast(intent); 
	    		atBottom = 0;
	    	}
        	
        	int scroll = this.getScrollY();   
        	//如果小于200告诉主程序显示到底部按钮
        	if(scroll<200 && canShowGoBottom){
        		Intent intent = new Intent("com.mx.garralia.PAGE_UPDOWN_GOBOTTON");
        		MxBroadcastManager.getInstance().sendBroadcast(intent);
        		bottomHintShown =1;
        		canShowGoBottom = false;
        	}else if(scroll>=200 && bottomHintShown ==1){
        		Intent intent = new Intent("com.mx.garralia.PAGE_UPDOWN_NOTTOP");
        		MxBroadcastManager.getInstance().sendBroadcast(intent);
        		bottomHintShown =0;
        		canShowGoBottom = true;
        	}
    	}
    	
    }
}
