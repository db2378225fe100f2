/*
 * Keeps the open client views as an ordered list of tab groups, each a history of views, and
 * tracks which group is current. Inserting, removing or activating a group moves currentIndex and
 * shows that group's current view through the container and the change listener. Views can be
 * built by class name and slid in with horizontal animations. The whole set is saved to and
 * restored from a Bundle, and thumbnail files are deleted when a restore fails.
 */
package com.mx.braretro;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.mx.garralia.util.BackgroundPainter;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class ViewManager {
	private ArrayList groups;
	/**
	 * Index into groups of the current group, or -1 when there is none.
	 */
	private int currentIndex;
	MenuSelectListener container;
	private MxActivity activity;
	MxClientViewListener listener;
	private final File thumbnailDir;

	TranslateAnimation slideInFromLeft;
	TranslateAnimation slideOutToRight;
	TranslateAnimation slideInFromRight;
	TranslateAnimation slideOutToLeft;
	public static int maxGroupCount = 0;

	/**
	 * Shows the new view, animated to the left for direction 1 and to the
	 * right for direction 2.
	 */
	static void switchWithAnimation(ViewManager manager, ClientView from,
			ClientView to, int direction) {
		// Both views are cast to View, so any ClientView passed here must be a View subclass or a
		// ClassCastException follows.
		View fromView = (View) from;
		View toView = (View) to;
		// Direction 1 slides the old view out to the left while the new one enters from the right,
		// and 2 does the reverse. Any other value switches with no animation, and the listeners
		// are told in every case.
		if (direction == 1) {
			fromView.startAnimation(manager.slideOutToLeft);
			toView.startAnimation(manager.slideInFromRight);
		} else if (direction == 2) {
			fromView.startAnimation(manager.slideOutToRight);
			toView.startAnimation(manager.slideInFromLeft);
		}
		manager.container.onItemSelected(to);
		manager.listener.onClientViewChange(to);
	}

	public ViewManager(MxActivity activity,
			MenuSelectListener container, MxClientViewListener listener){
		this.groups = new ArrayList(3);
		this.currentIndex = -1;
		this.container = null;
		this.listener = null;
		this.activity = null;
		this.container = container;
		this.listener = listener;
		this.activity = activity;
		
		// Each slide moves by one screen width over 200 ms. On a 480-pixel-wide screen,
		// slideInFromLeft goes from x = -480 to 0.
		float pageWidth = BackgroundPainter.getScreenWidth(this.activity);
		this.slideInFromLeft = new TranslateAnimation(-pageWidth, 0.0F, 0.0F, 0.0F);
		this.slideOutToRight = new TranslateAnimation(0.0F, pageWidth, 0.0F, 0.0F);
		this.slideInFromRight = new TranslateAnimation(pageWidth, 0.0F, 0.0F, 0.0F);
		this.slideOutToLeft = new TranslateAnimation(0.0F, -pageWidth, 0.0F, 0.0F);
		this.slideInFromLeft.setDuration(200L);
		this.slideOutToRight.setDuration(200L);
		this.slideInFromRight.setDuration(200L);
		this.slideOutToLeft.setDuration(200L);
		this.thumbnailDir = activity.getDir("thumbnails", Context.MODE_PRIVATE);
		if(ViewManager.maxGroupCount < groups.size()){
			ViewManager.maxGroupCount = groups.size();
		}
	}

	public final File getThumbnailDir() {
		return thumbnailDir;
	}

	/**
	 * Loads the class through the activity's class loader and calls its public constructor that
	 * takes an MxActivity. Any failure, such as a missing class or constructor, is printed and
	 * null is returned.
	 */
	public ClientView createClientView(String className) {
		ClientView clientView = null;
		try {
			Constructor<?> constructor = this.activity.getClassLoader()
					.loadClass(className)
					.getConstructor(new Class[] { MxActivity.class });
			clientView = (ClientView) constructor
					.newInstance(new Object[] { this.activity });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientView;
	}

	public final MxTabHistory addGroup(ClientView clientView) {
		return insertGroup(clientView, true, this.groups.size());
	}

	/**
	 * An active insert makes the new group current and adds the view through replaceView.
	 * Otherwise the view goes into the new group's history and the current group stays the same.
	 */
	public final MxTabHistory insertGroup(ClientView view, boolean activite,
			int index) {
		MxTabHistory group = new MxTabHistory(this);
		this.groups.add(index, group);
		if (activite) {
			currentIndex = index;
			replaceView(view, false);
		} else {
			// Keeps pointing at the same group after the shift: with current 1, inserting at 0 or
			// 1 moves it to 2.
			if (index <= currentIndex) {
				currentIndex++;
			}
			group.navigateTo(view, false);
		}
		if(ViewManager.maxGroupCount < groups.size()){
			ViewManager.maxGroupCount = groups.size();
		}
		return group;
	}

	public final void removeGroup(int index) {
		
		// On an empty list the call does nothing; otherwise the index must be in range.
		if (this.groups.size() > 0) {
			if ((index < 0) || (index >= this.groups.size())) {
				throw new IllegalStateException("invalid groud index["
						+ index + "]");
			}
			// The new current index is picked before removing. With groups A, B, C and current 2,
			// removing 0 gives 1 (still C). Removing the current 1 gives 0. Removing the current 0
			// keeps 0, which becomes the next group, and removing the only group gives -1.
			if (this.groups.size() == 1) {
				this.currentIndex = -1;
			} else if (index < this.currentIndex) {
				this.currentIndex--;
			} else if (index == this.currentIndex && index > 0) {
				this.currentIndex = (index - 1);
			}
			final MxTabHistory g = (MxTabHistory) this.groups.remove(index);			
			g.destroyAll();
			if ((this.currentIndex >= 0)
					&& (this.currentIndex < this.groups.size())) {
				activateGroup(this.currentIndex);
			}
		}
	}

	public final MxTabHistory getCurrentGroup() {
		MxTabHistory currentGroup = null;
		if ((this.currentIndex != -1)
				&& (this.groups.size() != 0)) {
			currentGroup = (MxTabHistory) this.groups
					.get(this.currentIndex);
		}
		return currentGroup;
	}

	public final ClientView getCurrentView() {
		ClientView clientView = null;
		if (groups.size() > 0) {
			// With groups present, an out-of-range index throws rather than returning null; null
			// comes only from an empty list.
			if ((currentIndex < 0)
					|| (currentIndex >= groups.size())) {
				throw new IllegalStateException(
						"invalid activite groud id [" + currentIndex + "]");
			}
			MxTabHistory group = (MxTabHistory) groups
					.get(currentIndex);
			clientView = group.getCurrentTab();
		}
		return clientView;
	}

	final void showClientView(ClientView view) {
		this.container.onItemSelected(view);
		this.listener.onClientViewChange(view);
	}

	public final void activateGroup(int index) {
		if ((index < 0) || (index > this.groups.size() - 1)) {
			throw new IllegalStateException(
					"specify groud id not exist [" + index + "]");
		}
		MxTabHistory group = (MxTabHistory) this.groups.get(index);
		int groupIndex = this.groups.indexOf(group);
		ClientView clientView = group.getCurrentTab();
		if (clientView == null) {
			throw new IllegalStateException(
					"client view group not bind any view");
		}

		// The view is shown before currentIndex changes, so callbacks fired while showing still
		// see the previous index.
		showClientView(clientView);
		this.currentIndex = groupIndex;
	}

	public final void addView(ClientView view) {
		replaceView(view, false);
	}

	public final void replaceView(ClientView view,
			boolean destroyCurrent) {
		MxTabHistory currentGroup = getCurrentGroup();
		if (currentGroup != null) {
			if (destroyCurrent){
                currentGroup.destroyAll();
			}
			currentGroup.navigateTo(view, true);
		} else {
			addGroup(view);
			this.currentIndex = 0;
		}
	}

	public final boolean isCurrentView(ClientView clientView) {
		MxTabHistory currentGroup = getCurrentGroup();
		boolean f = false;
		if (currentGroup != null) {
			f = currentGroup.getCurrentTab() == clientView;
		}
		return f;
	}

	public final int getGroupCount() {
		return this.groups.size();
	}

	public final MxTabHistory getGroup(int index) {
		MxTabHistory group = null;
		if ((index >= 0) && (index < this.groups.size())) {
			group = (MxTabHistory) this.groups
					.get(index);
		}
		return group;
	}

	public final int getCurrentIndex() {
		return this.currentIndex;
	}

	public final int findGroupIndex(ClientView view) {
		int i = -1;
		for (int j = 0;; j++) {
			if (j >= this.groups.size()) {
				break;
			}
			// Returns the first group whose tab list contains the view by equals, or -1 when none
			// does; getGroupOf turns -1 into null.
			if (((MxTabHistory) this.groups.get(j)).tabs.indexOf(view) < 0) {
				continue;
			}
			i = j;
			break;
		}
		return i;
	}

	public final MxTabHistory getGroupOf(
			ClientView view) {
		return getGroup(findGroupIndex(view));
	}

	public final boolean isGroupShowing(int index, ClientView view) {
		if ((index < 0) || (index >= this.groups.size())) {
			throw new IllegalStateException("invalid groud index[" + index + "]");
		}
		return getGroup(index).getCurrentTab() == view;
	}

	public final boolean restoreState(Bundle state) {
		boolean f = true;
		if (state == null) {
			f = false;			
		} else {
			try {
				int i = state.getInt("groups", 0);
				for (int j = 0; j < i; j++) {
					MxTabHistory group = new MxTabHistory(this);
					// Keys mirror saveState: "groups" holds the count and "groupid" plus the
					// position holds each id. Each group reads the rest of its own state from the
					// same Bundle.
					group.groupId = state.getString("groupid" + j);
					// One group failing to restore drops every group read so far and returns false
					// at once, before the thumbnail deletion below.
					if (!group.restoreState(state)) {
						this.groups.clear();
						this.currentIndex = -1;
						return false;
					}
					this.groups.add(group);
				}
				this.currentIndex = state.getInt(
						"current_group", 0);

			} catch (Exception e) {
				e.printStackTrace();
				this.groups.clear();
				f = false;
				this.currentIndex = -1;
			}
		}
		// A saved current index outside the restored list also counts as failure, including any
		// index when zero groups were saved.
		if ((this.currentIndex < 0) || (this.currentIndex >= this.groups.size())) {
			f = false;
		}
		if (f) {
			activateGroup(this.currentIndex);
		} else {
			final File[] files = this.thumbnailDir.listFiles();
			new FileDeleteTask().execute(files);
		}
		return f;
	}

	public final void saveState(Bundle state) {
		int i = this.groups.size();
		state.putInt("groups", i);
		int j;
		// An out-of-range current index is saved as 0, so with no groups the Bundle holds groups =
		// 0 and current_group = 0.
		if ((this.currentIndex < 0) || (this.currentIndex >= i)) {
			j = 0;
		} else {
			j = this.currentIndex;
		}
		state.putInt("current_group", j);
		for (int k = 0;; k++) {
			if (k >= i) {
				return;
			}
			MxTabHistory group = getGroup(k);
			state.putString("groupid" + k, group.groupId);
			group.saveState(state);
		}
	}
	
	/**
	 * Each group destroys its views, but the groups stay in the list and currentIndex is
	 * unchanged.
	 */
	public final void destroy(){		
		for(int i=0;i<this.groups.size();i++){
			MxTabHistory g = (MxTabHistory)this.groups.get(i);
			g.destroyAll();
		}
	}
}
