/*
 * Back/forward history of ClientView tabs for a ViewManager, kept as a list plus a current index.
 * navigateTo moves the index and, when a new view is added, drops and destroys the tabs ahead of
 * it. goBack and goForward step the index and ask the ViewManager to animate the switch. Every tab
 * gets this history's groupId, which also prefixes the Bundle keys used by saveState and
 * restoreState.
 */
package com.mx.braretro;

import android.os.Bundle;

import java.util.ArrayList;

public final class MxTabHistory {

	final ViewManager owner;

	String groupId;

	/**
	 * -1 when empty; otherwise the position of the current tab.
	 */
	int index;

	ArrayList tabs;

	public MxTabHistory(ViewManager viewManager) {
		owner = viewManager;
		groupId = null;
		index = -1;
		tabs = new ArrayList();
		// The groupId is the creation time in milliseconds, as text.
		groupId = (new StringBuilder()).append(System.currentTimeMillis())
				.toString();
	}

	public final ArrayList getForwardTabs() {
		// The current tab is included, not just the tabs after it.
		ArrayList arraylist = new ArrayList();
		if (index >= 0) {
			for (int i = index; i < tabs.size(); i++)
				arraylist.add(tabs.get(i));

		}
		return arraylist;
	}

	public final boolean canGoBack() {
		return index > 0;
	}

	public final boolean canGoForward() {
		return index < (-1 + tabs.size());
	}

	public final void navigateTo(ClientView paramClientView, boolean paramBoolean) {
		int i = tabs.indexOf(paramClientView);
		// Example: with tabs [A, B, C] at index 0, navigating to a new D sets index 1, removes and
		// destroys C and then B, and appends D, giving [A, D] at index 1. A tab already in the
		// list only moves the index.
		if (i < 0) {
			this.index = (1 + this.index);
			int j = this.tabs.size();
			if (this.index != j)
				for (int k = j - 1; k >= this.index; k--) {
					((ClientView) this.tabs.remove(k)).destory();
				}
			paramClientView.setGroupId(this.groupId);
			this.tabs.add(paramClientView);
		} else {
			this.index = i;
		}
		if (paramBoolean)
			this.owner.showClientView(paramClientView);
	}

	/**
	 * Appends without moving the index or dropping forward tabs.
	 */
	public final void addTab(ClientView clientview) {
		int i = tabs.indexOf(clientview);
		if (i < 0) {
			clientview.setGroupId(groupId);
			tabs.add(clientview);
		}
	}

	public final void removeTab(ClientView clientview) {
		int i = tabs.indexOf(clientview);
		if (i >= 0) {
			tabs.remove(i);
			// The index drops only when the removed tab was at or before the current one.
			if (i <= index)
				index--;
			clientview.destory();
		}
	}

	public final ClientView getCurrentTab() {
		if (index < 0 || index >= tabs.size())
			return null;
		else
			return (ClientView) tabs.get(index);
	}

	public final void goBack() {
		if (canGoBack()) {
			ClientView clientview = (ClientView) tabs.get(index);
			ClientView clientview1 = (ClientView) tabs.get(--index);
			ViewManager.switchWithAnimation(owner, clientview, clientview1, 2);
		}
	}

	public final void goForward() {
		if (canGoForward()) {
			ClientView clientview = (ClientView) tabs.get(index);
			ClientView clientview1 = (ClientView) tabs.get(++index);
			ViewManager.switchWithAnimation(owner, clientview, clientview1, 1);
		}
	}

	public final void destroyAll() {
		for (int i = 0; i < tabs.size(); i++) {
			((ClientView) tabs.get(i)).destory();
		}

		tabs.clear();
		index = -1;
	}

	public final void saveState(Bundle bundle) {
		int i = tabs.size();
		bundle.putInt((new StringBuilder()).append(groupId).append(".size")
				.toString(), i);
		for (int j = 0; j < i; j++) {
			ClientView clientview = (ClientView) tabs.get(j);
			Bundle bundle1 = new Bundle();
			clientview.saveState(bundle1);
			bundle.putString(
					(new StringBuilder()).append(groupId).append(".cv")
							.append(j).toString(), clientview.getClass().getName());
			bundle.putBundle((new StringBuilder()).append(groupId).append(".b")
					.append(j).toString(), bundle1);
			// This is written inside the loop, so with no tabs the index key is not saved.
			bundle.putInt((new StringBuilder()).append(groupId).append(".index")
					.toString(), index);
		}

	}

	public final boolean restoreState(Bundle bundle) {
		boolean flag = true;
		try {
			// Keys are read under this instance's groupId, so data saved under another groupId
			// gives size 0 and an empty restore that returns true.
			int i = bundle.getInt((new StringBuilder()).append(groupId)
					.append(".size").toString(), 0);
			for (int j = 0; j < i; j++) {
				String className = bundle.getString((new StringBuilder()).append(groupId)
						.append(".cv").append(j).toString());
				index = bundle.getInt((new StringBuilder()).append(groupId)
						.append(".index").toString(), 0);
				ClientView clientview = owner.createClientView(className);
				clientview.setGroupId(groupId);
				// A tab that fails to restore clears the list, resets the index and makes the
				// result false; any exception also yields false.
				if (!clientview.restore(bundle.getBundle((new StringBuilder())
						.append(groupId).append(".b").append(j).toString()))) {
					tabs.clear();
					index = -1;
					flag = false;
					break;
				}
				tabs.add(clientview);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			flag = false;
		}
		return flag;
	}

}
