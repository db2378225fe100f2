/*
 * Hosts the bookmark screens. setupUI shows the edit view when the launching intent carries an
 * "edit" or "new" extra, and the bookmark list otherwise; either view goes onto the activity's
 * view manager. Both views are held through weak references, so a live instance is reused and a
 * new one is built only after the collector clears it. Broadcast listeners are registered in
 * onCreateMxActivity and removed in onMxDestroy. A sync-status broadcast requeries the list when
 * it is the current view, and a skin broadcast reapplies the skin.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxMenuContainer;
import com.mx.braretro.ViewManager;

import java.lang.ref.WeakReference;

public class BookmarkActivity extends MxActivity implements MxActionReceiver
{

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled;

        // With no current view, the base activity handles keys. Otherwise only back is consumed,
        // and every other key reports unhandled.
        if (getViewManager().getCurrentView() == null)
        {
            handled = super.onKeyDown(keyCode, event);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (getViewManager().getCurrentView() instanceof BookmarkClientView)
                ((BookmarkClientView) getViewManager().getCurrentView()).goBack();
            else if (getViewManager().getCurrentView() instanceof BookmarkEditView)
                ((BookmarkEditView) getViewManager().getCurrentView()).goBack();
            // Back is reported handled even when the current view is neither type, so the base
            // class never sees back while any view is current.
            handled = true;
        }
        else
        {
            handled = false;
        }

        return handled;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Coming back to a stopped bookmark activity closes it instead of showing it again.
        finish();
    }

    @Override
    protected void initMainMenu(final MxMenuContainer menu)
    {
    }

    @Override
    protected void onMxDestroy()
    {
        super.onMxDestroy();
        MxBroadcastManager.getInstance().unregisterListener(this);
    }

    @Override
    protected void onCreateMxActivity(final Bundle savedInstanceState)
    {
        MxBroadcastManager.getInstance().registerListener("com.mx.garralia.syncstatus", this);
        MxBroadcastManager.getInstance().registerListener("skin_broadcast", this);
    }

    @Override
    protected void setupUI()
    {
        changeSkin();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && (bundle.containsKey("edit") || bundle.containsKey("new")))
        {
            getViewManager().addView(createEditView(bundle));
        }
        else
        {
            ViewManager viewManager = getViewManager();
            if (clientViewRef == null || clientViewRef.get() == null)
                clientViewRef = new WeakReference(new BookmarkClientView(this));
            viewManager.addView(((BookmarkClientView) clientViewRef.get()).getClientView());
        }
    }

    /**
     * Returns the cached edit view reloaded with the given extras, creating it on first use or
     * after its reference was cleared. BookmarkMenuListener calls this to open the editor from the
     * list.
     */
    final MxClientView createEditView(Bundle bundle)
    {
        if (editViewRef == null || editViewRef.get() == null)
            editViewRef = new WeakReference(new BookmarkEditView(this, bundle));
        // loadBookmark returns the view itself, so a reused instance is refilled with the new
        // extras before it is returned.
        BookmarkEditView editView = ((BookmarkEditView) editViewRef.get()).loadBookmark(bundle);

        return editView;
    }

    @Override
    public void onReceiveAction(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action.equals("com.mx.garralia.syncstatus"))
        {
            if (getViewManager().getCurrentView() instanceof BookmarkClientView)
            {
                ((BookmarkClientView) getViewManager().getCurrentView()).refreshCursor();
            }
        }
        else if ("skin_broadcast".equals(action))
        {
            changeSkin();
        }
    }

    private WeakReference clientViewRef;
    private WeakReference editViewRef;

}
