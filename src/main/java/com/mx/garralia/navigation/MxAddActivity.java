package com.mx.garralia.navigation;

import android.app.Activity;
import android.os.Bundle;

import com.mx.garralia.free.mx200000008316.R;

/**
 * Chooser opened by the home view's add tile: a dial from the app center, one typed in by hand,
 * or an add-on from the market.
 */
public class MxAddActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain the three ids used below. Otherwise findViewById returns null
		// and setting the listener throws.
		setContentView(R.layout.quick_dial_add);
		findViewById(R.id.quick_dial_add_app_center).setOnClickListener(new AddActivityClickListener(this));
		findViewById(R.id.quick_dial_add_manually).setOnClickListener(new AddActivityManualListener(this));
		findViewById(R.id.quick_dial_add_market).setOnClickListener(new AddActivityMarketListener(this));
	}
}
