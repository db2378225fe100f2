package com.mx.braretro;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base client view: a frame shown by the activity's view manager. Back and forward move through
 * the tab group the view belongs to; the activity calls onActive/onDeActive when the view is shown
 * or replaced, and onResume/onPause with its own lifecycle.
 */
public class MxClientView extends FrameLayout implements ClientView {

    private MxActivity activity;

    private String groupId;

    private boolean active = false;

    /**
     * Not read or written here; subclasses set and read it.
     */
    protected int mFlags;

    public MxClientView(MxActivity activity) {
        // The activity also serves as the view's context.
        this(activity, activity);
    }

    public MxClientView(Context context, MxActivity activity) {
        super(context);
        this.activity = activity;
    }

    public MxActivity getActivity() {
        return activity;
    }

    @Override
    public View getView() {
        return this;
    }

    public final boolean isActive() {
        return active;
    }

    public void setContentView(View view) {
        removeAllViews();
        // Replaces all children; the new content fills the view.
        addView(view, FillLayoutParams.FILL_PARAMS);
    }

    public void showToastMessage(CharSequence message) {
        activity.showToastMessage(message);
    }

    @Override
    public void setGroupId(String groupID) {
        groupId = groupID;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Looked up on every call. A view in no group gets null, making back and forward no-ops.
     */
    private MxTabHistory getGroup() {
        return activity.getViewManager().getGroupOf(this);
    }

    @Override
    public boolean canGoBack() {
        MxTabHistory group = getGroup();
        return group != null && group.canGoBack();
    }

    @Override
    public void goBack() {
        MxTabHistory group = getGroup();
        if (group != null) {
            group.goBack();
        }
    }

    @Override
    public boolean canForward() {
        MxTabHistory group = getGroup();
        return group != null && group.canGoForward();
    }

    @Override
    public void goForward() {
        MxTabHistory group = getGroup();
        if (group != null) {
            group.goForward();
        }
    }

    @Override
    public boolean handleCommand(int commandId, View view) {
        return false;
    }

    @Override
    public void onActive() {
        // Cleared only by onDeActive, which the activity calls when a different view replaces this
        // one.
        active = true;
    }

    public void onDeActive() {
        active = false;
    }

    @Override
    public void afterActive() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onScreenSizeChange() {
    }

    @Override
    public void onClientViewResult(Intent data, int requestCode, int resultCode) {
    }

    /**
     * The base view keeps no state: saving writes nothing, and restoring fails so that a saved
     * group holding such a view is dropped.
     */
    @Override
    public void saveState(Bundle state) {
    }

    @Override
    public boolean restore(Bundle state) {
        return false;
    }

    /**
     * Draws the view as it is on screen; compress uses 16-bit pixels. Null while it has no size.
     */
    @Override
    public Object clientSnapshot(boolean compress) {
        // Before layout the size is 0, and Bitmap.createBitmap rejects a zero width or height.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel and RGB_565 takes 2 with no alpha. For example,
        // 480x800 needs 1,536,000 bytes against 768,000.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                compress ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Hook for views that cache data of their own; the base view has none.
     */
    public void cleanData() {
    }

    /**
     * The base view holds nothing to release; subclasses free their own resources.
     */
    @Override
    public void destory() {
    }
}
