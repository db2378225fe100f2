/*
 * Auto-complete text field whose background is the skin's text-edit drawable, set on construction
 * and reset on each skin_broadcast action.
 */
package com.mx.garralia.skin;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.SkinManager;

public class MxAutoCompleteTextView extends AutoCompleteTextView implements
	MxActionReceiver {

    public MxAutoCompleteTextView(Context context, AttributeSet attrs) {
	super(context, attrs);
	init();
    }

    public MxAutoCompleteTextView(Context context) {
	super(context);
	init();
    }

    /**
     * Both constructors share this setup, so fields made in code and fields inflated from XML are
     * skinned and registered alike.
     */
    private void init() {
	applySkin();
	MxBroadcastManager.getInstance().registerListener("skin_broadcast", this);
    }

    private void applySkin() {
	setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(
		R.drawable.ctr_text_edit_bg));
    }

    @Override
    public void onReceiveAction(Context context, Intent i) {
	// Any other action delivered to this receiver is ignored.
	if (i.getAction().equals("skin_broadcast")) {
	    applySkin();
	}
    }
}
