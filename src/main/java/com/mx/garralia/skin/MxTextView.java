/*
 * Text view whose colour comes from the skin for its android:textColor resource, applied when
 * inflated and on each skin_broadcast action.
 */
package com.mx.garralia.skin;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.SkinManager;

public class MxTextView extends TextView implements MxActionReceiver {

	private int textColorResId = 0;
	
	public MxTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textColorResId = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/android", "textColor", 0);
		applySkin();
		MxBroadcastManager.getInstance().registerListener(
				"skin_broadcast", this);
	}
	
	private void applySkin() {
		// Unlike MxButton, there is no check for an id of 0, so a view without a textColor
		// resource still passes 0 to getSkinColor.
		setTextColor(SkinManager.getInstance().getSkinColor(textColorResId));
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals("skin_broadcast")) {
			applySkin();
		}
	}
}
