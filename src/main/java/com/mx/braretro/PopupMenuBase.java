/*
 * Abstract popup menu that keeps its items in a list, shows them through an ItemAdapter inside a
 * MenuContainer hosted by a focusable PopupWindow, and leaves content building and item creation
 * to subclasses via buildItems, createItem and inflateView. Items are identified by command id;
 * lookups, removal and updates go through findItemById.
 */
package com.mx.braretro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class PopupMenuBase implements MxMenuContainer{
	
	private MenuContainer container;
	private PopupWindow popupWindow;
	
	private ViewGroup parent;
	public MxMenuItemClickListener listener;
	public Context context;
	
	public PopupMenuBase(ViewGroup parent, MxMenuItemClickListener clickListener, int width) {
		this.parent = parent;
		container = new MenuContainer(this, parent.getContext());
		// Fixed width, height wrapping the content; the final true makes the window focusable so
		// key events such as Back reach the container.
		popupWindow = new PopupWindow(container, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		listener = clickListener;
		context = parent.getContext();
		adapter = new ItemAdapter(this);
	}
	
	public final void setContentView(View view) {
		container.removeAllViews();
		container.addView(view);
	}
	
	public void show(int gravity, int x, int y) {
		
		// Items are built lazily only when the adapter is empty, and the window opens only if that
		// produced items and it is not already showing.
		if(adapter.getCount() == 0)
			buildItems();
		if(adapter.getCount() > 0 &&  !popupWindow.isShowing()) {
			adapter.notifyDataSetChanged();
			showAtLocation(gravity, x, y);
		}
	
	}
	
	@Override
	public void close() {
		if( popupWindow.isShowing())
			popupWindow.dismiss();
	}
	
	public final MxMenuItem addItem(CharSequence title, int commandId) {
		MxMenuItem item = addItem(title, null, commandId);
		return item;
	}
	
	@Override
	public final MxMenuItem addItem(CharSequence title, Drawable icon, int commandId) {
		
		MxMenuItem item = createItem();
		
		// The item is reset before the title, command id and icon are set, then added through
		// addItem, which ignores duplicates.
		item.resetGroup();
		item.setTitle(title);
		item.setCommandId(commandId);
		item.setIcon(icon);
		
		addItem(item);
		
		return item;
	}
	

	public ItemAdapter adapter = null;
	
	public ArrayList items = new ArrayList();
	
	public abstract View inflateView(int id);
	public abstract void buildItems();
	public abstract MxMenuItem createItem();
		
	public final void setListener(MxMenuItemClickListener listener) {
		this.listener = listener;
	}
	
	public final void showAtLocation(int gravity, int x, int y) {
		Log.i("menu", "x: " + x + " y: " + y + " gravity: " + gravity );
		popupWindow.showAtLocation(parent, gravity, x, y);
		
	}
	public final void showAsDropDown(View view) {
		popupWindow.showAsDropDown(view);
	}

	/**
	 * Static, so one alpha value is shared by every menu's container overlay.
	 */
	static int overlayAlpha = 0x00;
	
	@Override
	public final void addItem(MxMenuItem item) {
		// Duplicates are detected with contains, so an item equal to one already in the list is
		// not added twice.
		if(!this.items.contains(item)) {
			this.items.add(item);
		}
	}
	
	public final void removeItem(int commangId) {
		MxMenuItem item = findItemById(commangId);
		// Only the first item with that command id is removed; nothing is removed when no item
		// matches.
		if(item != null) {
			this.items.remove(item);
		}
	}
	
	public final MxMenuItem getItem(int index) {
		return (MxMenuItem)items.get(index);
	}
	
	@Override
	public final boolean isShowing() {
		return popupWindow.isShowing();
	}
	
	@Override
	public final void updateItem(int id, int newCommandId, int iconResId, CharSequence title) {
		MxMenuItem item = findItemById(id);
		if(item != null) {
			item.setCommandId(newCommandId);
			item.setIconResId(iconResId);
			item.setTitle(title);
		}
	}
	
	public final MxMenuItem findItemById(int cmd) {
		Iterator it = items.iterator();
		while(it.hasNext()) {
			MxMenuItem item = (MxMenuItem)it.next();
			if(item.getCommandId() == cmd)
				return item;
		}
		return null;
	}

	public final void clear2() {
		adapter.clear();
		items.clear();
	}

	@Override
	public void clear() {
		clear2();
	}

	@Override
	public void showAtBottom() {
		show(Gravity.BOTTOM, 0, 0);
	}
}
