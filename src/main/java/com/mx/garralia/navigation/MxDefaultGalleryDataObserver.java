/*
 * Keeps an MxDefaultGallery in step with its adapter data: both a data change and an invalidation
 * make the gallery rebind its child views and then request a new layout pass.
 */
package com.mx.garralia.navigation;

import android.database.DataSetObserver;

final class MxDefaultGalleryDataObserver extends DataSetObserver
{
    @Override
    public final void onChanged()
    {
        super.onChanged();
        gallery.rebindViews();
        gallery.requestLayout();
    }

    @Override
    public final void onInvalidated()
    {
        super.onInvalidated();
        gallery.rebindViews();
        gallery.requestLayout();
    }

    MxDefaultGalleryDataObserver(MxDefaultGallery mxdefaultgallery)
    {
        super();
        gallery = mxdefaultgallery;
    }

    private MxDefaultGallery gallery;
}
