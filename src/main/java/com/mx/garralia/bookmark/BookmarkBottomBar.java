/*
 * Builds the bookmark list's bottom toolbar from a layout. It wires back, new-folder, sync and
 * add-bookmark buttons to listeners that receive this bar, and gives the bar and three of its
 * buttons skinned backgrounds.
 */
package com.mx.garralia.bookmark;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.SkinManager;

final class BookmarkBottomBar extends LinearLayout
{
    BookmarkClientView clientView;
    FavoritesSync      bottomListener;

    public BookmarkBottomBar(final BookmarkClientView bookmarkHost)
    {
        super(bookmarkHost.getContext());
        inflate(bookmarkHost.getContext(), R.layout.bm_bottom_bar, this);
        clientView = bookmarkHost;

        findViewById(R.id.tb_btn_return).setOnClickListener(new BackButtonClickListener(this));
        findViewById(R.id.bm_newfolder).setOnClickListener(new NewFolderClickListener(this));
        findViewById(R.id.bm_sync).setOnClickListener(new SyncClickListener(this));
        findViewById(R.id.bm_addbookmark).setOnClickListener(new NewBookmarkClickListener(this));

        findViewById(R.id.bm_bottom).setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.tb_bg));
        // One constant state feeds three buttons. Each call to newDrawable gives a button its own
        // Drawable instance, with its own state and bounds, instead of sharing one object between
        // views.
        final Drawable.ConstantState bg = SkinManager.getInstance().getSkinDrawable(R.drawable.tb_btn_bg).getConstantState();
        findViewById(R.id.bm_sync).setBackgroundDrawable(bg.newDrawable());
        findViewById(R.id.tb_btn_return).setBackgroundDrawable(bg.newDrawable());
        findViewById(R.id.bm_newfolder).setBackgroundDrawable(bg.newDrawable());
    }

    @Override
    protected final void finalize() throws Throwable
    {
        super.finalize();
    }
}
