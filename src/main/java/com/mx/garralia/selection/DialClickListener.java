/*
 * Handles the Dial button: it ends the selection, then, if TextUtil judges the selected text to be
 * a phone number, opens the dialer filled in with the extracted number.
 */
package com.mx.garralia.selection;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.mx.calnovan.TextUtil;

final class DialClickListener implements View.OnClickListener {
	private SelectionPopupBase owner;
	
	DialClickListener(SelectionPopupBase owner) {
		this.owner = owner;
	}
	
	public final void onClick(View v) {
		// Unlike Copy, Search and Share, this listener ends the selection before reading the text.
		owner.endSelection();
		String selected = owner.getSelectedText();
		if (TextUtil.isPhoneNumber(selected)) {
			String phoneNumber = TextUtil.extractPhoneNumber(selected);
			Log.i("dial", "phone num=" + phoneNumber);
			// ACTION_DIAL opens the dialer with the number filled in; the user still has to place
			// the call.
			Intent dial = new Intent("android.intent.action.DIAL");
			Uri uri = Uri.parse("tel:" + phoneNumber);
			dial.setData(uri);
			owner.context.startActivity(dial);
		}
	}
}
