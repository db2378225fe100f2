/*
 * Layout whose background is the skin's version of the account login top image. It is applied on
 * construction and again whenever MxBroadcastManager delivers the skin_broadcast action.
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

public class MxAccountTopBg extends LinearLayout implements MxActionReceiver {

	public MxAccountTopBg(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MxAccountTopBg(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		applySkin();
		// Registration follows the first applySkin, so the view is already skinned before any
		// broadcast arrives.
		MxBroadcastManager.getInstance().registerListener("skin_broadcast", this);
	}
	
	private void applySkin() {
		setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.account_login_top_bg));
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals("skin_broadcast")) {
			applySkin();
		}
	}
}
