/*
 * Button with a skinned background drawable and, when the layout names a textColor resource, a
 * skinned text colour. Both are reapplied on every skin_broadcast action.
 */
package com.mx.garralia.skin;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.SkinManager;

public class MxButton extends Button implements MxActionReceiver {

	private int textColorResId = 0;

	public MxButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is read before init so that applySkin sees it; a literal colour or a missing
		// attribute yields 0.
		textColorResId = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/android", "textColor", 0);
		init();
	}

	public MxButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		applySkin();
		MxBroadcastManager.getInstance().registerListener(
				"skin_broadcast", this);
	}

	private void applySkin() {
		setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(
				R.drawable.ctr_btn_bg));
		// Buttons built in code keep an id of 0, so only their background is skinned.
		if (textColorResId > 0) {
			setTextColor(SkinManager.getInstance().getSkinColor(textColorResId));
		}
	}

	@Override
	public void onReceiveAction(Context context, Intent i) {
		if (i.getAction().equals("skin_broadcast")) {
			applySkin();
		}
	}
}
