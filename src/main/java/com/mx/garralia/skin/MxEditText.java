/*
 * Text field whose background is the skin's text-edit drawable, the same one
 * MxAutoCompleteTextView uses, applied on construction and on each skin_broadcast action.
 */
package com.mx.garralia.skin;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.SkinManager;

public class MxEditText extends EditText implements MxActionReceiver {

	public MxEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MxEditText(Context context) {
		super(context);
		init();
	}

	/**
	 * Shared by both constructors: the skin is applied first, then the view registers for later
	 * changes.
	 */
	private void init() {
		applySkin();
		MxBroadcastManager.getInstance().registerListener(
				"skin_broadcast", this);
	}

	private void applySkin() {
		setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(
				R.drawable.ctr_text_edit_bg));
	}

	@Override
	public void onReceiveAction(Context context, Intent i) {
		// Any other action is ignored.
		if (i.getAction().equals("skin_broadcast")) {
			applySkin();
		}
	}
}
