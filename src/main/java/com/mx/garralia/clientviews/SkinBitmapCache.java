/*
 * Caches skin preview bitmaps by skin name in a list of IconEntry objects. getBitmap scans for the
 * first entry with that name and reloads through loadSkinBitmap when its bitmap is gone. A name
 * not yet listed is loaded and added only if the load succeeds.
 */
package com.mx.garralia.clientviews;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

final class SkinBitmapCache
{
	private MxSkinSettingsClientView skinView;
	private ArrayList entries;
	
	public SkinBitmapCache(MxSkinSettingsClientView sender)
	{
		this.skinView = sender;
		this.entries = new ArrayList();
	}
	
	public final Bitmap getBitmap(String name)
	{
		Iterator localIterator = this.entries.iterator();
		IconEntry entry;
		Bitmap cur;
		
		while(localIterator.hasNext())
		{
			entry = (IconEntry)localIterator.next();
			if(!entry.skinName.equals(name))
				continue;
			
			cur = entry.getBitmap();
			if(cur == null)
			{
				// The reloaded bitmap gets a new weak reference and is read back through the
				// entry, so the caller receives it while cur still holds it.
				cur = this.skinView.loadSkinBitmap(name);
				entry.bitmapRef = new WeakReference(cur);
				cur = entry.getBitmap();
			}
			return cur;
		}
		
		cur = this.skinView.loadSkinBitmap(name);
		if(cur != null)
		{
			put(name, cur);
			return cur;
		}
		return null;
	}
	
	/**
	 * put always appends, so a name put twice leaves two entries and getBitmap only finds the
	 * first.
	 */
	public final void put(String name, Bitmap bitmap)
	{
		IconEntry entry = new IconEntry(this.skinView, name, bitmap);
		this.entries.add(entry);
	}
}
