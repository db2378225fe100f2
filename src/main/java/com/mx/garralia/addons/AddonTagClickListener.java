/*
 * Click handler that reads the AddonEntry stored as the clicked view's tag and opens that product
 * through the owning adapter's list view.
 */
package com.mx.garralia.addons;

import android.view.View;

final class AddonTagClickListener implements View.OnClickListener {

	AddonTagClickListener(AddonListAdapter addonlistadapter) {
		owner = addonlistadapter;
	}

	public final void onClick(View view) {
		AddonEntry entry = (AddonEntry) view.getTag();
		MxAddonsListClientView.openProduct(owner.listView, entry, false);
	}

	private AddonListAdapter owner;
}
