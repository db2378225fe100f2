/*
 * Title bar layout whose background is the skin's title drawable, applied on construction and
 * reapplied whenever MxBroadcastManager delivers the skin_broadcast action.
 */
package com.mx.garralia.skin;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.SkinManager;

public class MxTitleView extends LinearLayout implements MxActionReceiver {

	public MxTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MxTitleView(Context context) {
		super(context);
		init();
	}

	/**
	 * Both constructors call this, so title bars built in code and those inflated from XML are
	 * skinned and registered the same way.
	 */
	private void init() {
		applySkin();
		MxBroadcastManager.getInstance().registerListener(
				"skin_broadcast", this);
	}

	private void applySkin() {
		setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(
				R.drawable.title_bg));
	}

	@Override
	public void onReceiveAction(Context context, Intent i) {
		if (i.getAction().equals("skin_broadcast")) {
			applySkin();
		}
	}
}
