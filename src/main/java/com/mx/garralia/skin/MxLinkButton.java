/*
 * Button styled as a link: its background is the skin's link-button drawable, applied on
 * construction and again on each skin_broadcast action, while its text colour is left as set.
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

public class MxLinkButton extends Button implements MxActionReceiver {

	public MxLinkButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MxLinkButton(Context context) {
		super(context);
		init();
	}

	/**
	 * Common to both constructors; registration comes after the first skinning.
	 */
	private void init() {
		applySkin();
		MxBroadcastManager.getInstance().registerListener(
				"skin_broadcast", this);
	}

	private void applySkin() {
		setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(
				R.drawable.ctr_link_btn_bg));
	}

	@Override
	public void onReceiveAction(Context context, Intent i) {
		if (i.getAction().equals("skin_broadcast")) {
			applySkin();
		}
	}
}
