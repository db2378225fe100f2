/*
 * Image button showing the skin's version of a drawable id taken from android:src or passed to the
 * constructor, reapplied on each skin_broadcast action.
 */
package com.mx.garralia.skin;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.SkinManager;

public class MxImageButton extends ImageButton implements MxActionReceiver {

	private int srcResId = 0;

	public MxImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A missing or non-resource src yields 0.
		srcResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
				"src", 0);
		init();
	}

	public MxImageButton(Context context, int resId) {
		super(context);
		srcResId = resId;
		init();
	}

	private void init() {
		applySkin();
		MxBroadcastManager.getInstance().registerListener(
				"skin_broadcast", this);
	}

	private void applySkin() {
		setImageDrawable(SkinManager.getInstance().getSkinDrawable(srcResId));
	}

	@Override
	public void onReceiveAction(Context context, Intent i) {
		if (i.getAction().equals("skin_broadcast")) {
			applySkin();
		}
	}

	/**
	 * This only stores the id. The image changes on the next skin_broadcast, not at once, because
	 * applySkin is not called here.
	 */
	public final void setSrcResId(int resId) {
		srcResId = resId;
	}
}
