/*
 * Image view whose picture is the skin's animation for the android:src resource given in XML,
 * reapplied whenever the skin_broadcast action arrives.
 */
package com.mx.garralia.skin;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.SkinManager;

public class MxAnimationView extends ImageView implements MxActionReceiver {

	private int srcResId = 0;
	
	public MxAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is the only constructor, so the view must be inflated; a missing src resource
		// leaves the id at 0, which is passed to getSkinAnimation as is.
		srcResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		applySkin();
		MxBroadcastManager.getInstance().registerListener(
				"skin_broadcast", this);
	}
	
	private void applySkin() {
		setImageDrawable(SkinManager.getInstance().getSkinAnimation(srcResId));
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals("skin_broadcast")) {
			applySkin();
		}
	}
}
