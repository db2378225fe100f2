/*
 * Runs the two steps of the installed-addons screen on the handler's thread. Message 100 starts an
 * asynchronous load of the addons resource, whose parsed document fills installedEntries. Message
 * 200 rebuilds the addon list and refreshes the grid.
 */
package com.mx.garralia.addons;

import android.os.Handler;
import android.os.Message;

import com.mx.garralia.ResourceManager;
import com.mx.garralia.task.ContentLoader;
import com.mx.braretro.TaskExecutor;

final class ExistsAddonHandler extends Handler {

	ExistsAddonHandler(MxExistsAddonsClientView mxexistsaddonsclientview) {
		clientView = mxexistsaddonsclientview;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 100:
			clientView.xmlCallback = new AddonsXmlCallback(clientView);
				ContentLoader contentloader = new ContentLoader(
						clientView.getActivity(), ResourceManager.getInstance()
								.getResourcePath("addons"),
						clientView.xmlCallback);
				TaskExecutor.getInstance().execute(contentloader);
			break;

		case 200:
			clientView.reloadAddons();
			clientView.adapter.notifyDataSetChanged();
			break;
		}
	}

	private MxExistsAddonsClientView clientView;
}
