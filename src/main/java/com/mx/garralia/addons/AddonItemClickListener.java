/*
 * Reacts to taps on the add-ons list and opens the product page unless the add-on is already
 * installed at a current version.
 */
package com.mx.garralia.addons;

import android.view.View;
import android.widget.AdapterView;

final class AddonItemClickListener implements AdapterView.OnItemClickListener
{
	
	AddonItemClickListener(MxAddonsListClientView view) {
	    this.view = view;
	}
	  
	@Override
	public final void onItemClick(AdapterView parent, View itemView, int position, long id) {
	    int headerCount =view.appList.getHeaderViewsCount();
	    // Header views take the first positions, so taps on headers or past the adapter's last
	    // item are ignored.
	    if ((position < headerCount) || (position - headerCount >= view.adapter.getCount())) {
	      return;
	    }
	    AddonEntry ae = (AddonEntry)itemView.getTag();
	    Addon localAddon = AddonManager2.getInstance().findAddon(ae.packageName);
	    int version;
	    if (localAddon != null) {
	      version = localAddon.getVersionCode();
	    } else {
	      version = -1;
	    }
	    // -1 marks an add-on that is not installed; installed version 5 against catalog version 5
	    // counts as current.
	    if ((version >= 0) && (version >= ae.versionCode)) {
	      view.getActivity().handleDefaultCommand(32836, this.view);
	      return;
	    }
	    if (ae != null) {
	      MxAddonsListClientView.openProduct(view, ae, true);
	    }
	};
	private MxAddonsListClientView view;
};
