/*
 * Handles the Share button: it resets the owner's flags, copies and ends the selection, then sends
 * the selected text, the page URL and a signature string through Browser.sendString.
 */
package com.mx.garralia.selection;

import android.content.Context;
import android.provider.Browser;
import android.view.View;

import com.mx.garralia.free.mx200000008316.R;

final class ShareClickListener implements View.OnClickListener {
	private SelectionPopupBase owner;
	private Context context;
	
	ShareClickListener(SelectionPopupBase owner, Context context) {
		this.owner = owner;
		this.context = context;
	}
	
	public final void onClick(View v) {
		owner.selecting = false;
		owner.idle = true;
		owner.copySelection();
		owner.endSelection();
		
		String selected = owner.getSelectedText();
		String url = owner.webView.getUrl();
		// The parts are joined with single spaces, so text hello on page p gives "hello p "
		// followed by the share_sign string.
		String shareinfo = selected + " " + url + " " + context.getResources().getString(R.string.share_sign);
		Browser.sendString(context, shareinfo);
	}
}
