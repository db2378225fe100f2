/*
 * Image view showing the skin's drawable for its android:src resource, set when inflated and reset
 * on each skin_broadcast action.
 */
package com.mx.garralia.skin;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.SkinManager;

public class MxImageView extends ImageView implements MxActionReceiver {

	private int srcResId = 0;

	public MxImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is read before applySkin, which needs it; without a src resource the id stays 0.
		// Only the XML constructor is provided.
		srcResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
				"src", 0);
		applySkin();
		MxBroadcastManager.getInstance().registerListener(
				"skin_broadcast", this);
	}

	private void applySkin() {
		setImageDrawable(SkinManager.getInstance().getSkinDrawable(srcResId));
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals("skin_broadcast")) {
			applySkin();
		}
	}
}
