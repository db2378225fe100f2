/*
 * Menu item view that inflates a layout into itself and finds its title and icon child views by
 * the ids given at construction. The icon and the title color come from SkinManager. The item
 * registers for skin_broadcast with MxBroadcastManager, whose Context must already be set, and on
 * that broadcast it reloads the icon from the stored resource id and reapplies the menu text
 * color. Items compare equal by command id.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

public class MxMenuItemImpl extends LinearLayout implements MxActionReceiver,
        MxMenuItem {

    private int commandId;

    /**
     * Stays -1 until bind or setIconResId stores a resource id; only then does a skin change
     * reload the icon.
     */
    private int iconId = -1;

    private int titleId = -1;

    private int group;

    private boolean visible = true;

    private int titleViewId = -1;

    private int iconViewId = -1;

    public MxMenuItemImpl(Context context, int layoutId, int titleId,
            int iconId) {
        super(context);
        MxBroadcastManager.getInstance().registerListener(
                "skin_broadcast", this);
        LayoutInflater.from(context).inflate(layoutId, this);
        titleViewId = titleId;
        iconViewId = iconId;

    }

    public final MxMenuItemImpl bind(int title, int iconResId, int commandId) {
        // Repeats the constructor's registration; MxBroadcastManager skips it when an equal entry
        // already exists.
        MxBroadcastManager.getInstance().registerListener(
                "skin_broadcast", this);
        ((TextView) findViewById(titleViewId)).setText(title);

        Drawable drawable = SkinManager.getInstance().getSkinDrawable(iconResId);
        ((ImageView) findViewById(iconViewId)).setImageDrawable(drawable);
        ((TextView) findViewById(titleViewId)).setTextColor(SkinManager.getInstance().getSkinColor(R.color.m_menu_text));
        this.titleId = title;
        this.iconId = iconResId;
        this.commandId = commandId;
        // Returning this lets construction and binding be chained.
        return this;
    }

    @Override
    public final int getCommandId() {
        return commandId;
    }

    @Override
    public final void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    /**
     * No id is stored here, so a later skin broadcast replaces this drawable whenever iconId has
     * been set.
     */
    @Override
    public final void setIcon(Drawable drawable) {
        ((ImageView) findViewById(iconViewId)).setImageDrawable(drawable);
    }

    @Override
    public final void setIconResId(int iconResId) {
        this.iconId = iconResId;
        setIcon(SkinManager.getInstance().getSkinDrawable(iconResId));
    }

    @Override
    public final void setTitle(CharSequence title) {
        ((TextView) findViewById(titleViewId)).setText(title);
        ((TextView) findViewById(titleViewId)).setTextColor(SkinManager.getInstance().getSkinColor(R.color.m_menu_text));
    }

    @Override
    public final void resetGroup() {
        group = 0;
    }

    @Override
    public final boolean isVisible() {
        return visible;
    }

    @Override
    public boolean equals(Object o) {
        // Any MxMenuItem with the same command id counts as equal, whatever its title or icon.
        boolean flag = false;
        if (!(o instanceof MxMenuItem)) {
            flag = false;
        } else {
            MxMenuItem mxmenuitem = (MxMenuItem) o;
            flag = commandId == mxmenuitem.getCommandId();
        }
        return flag;
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        if (intent.getAction().equals("skin_broadcast")) {
            if (iconId != -1 && iconViewId != -1) {
                ((ImageView) findViewById(iconViewId)).setImageDrawable(SkinManager
                        .getInstance().getSkinDrawable(iconId));
            }
            ((TextView) findViewById(titleViewId)).setTextColor(SkinManager.getInstance().getSkinColor(R.color.m_menu_text));

        }
    }

    @Override
    public String toString() {
        return "MxMenuItemImpl [mCommandId=" + commandId + ", mIconId="
                + iconId + ", mTitleId=" + titleId + ", mGroup=" + group
                + ", mVisible=" + visible + ", mTitleViewId=" + titleViewId
                + ", mIconViewId=" + iconViewId + "]";
    }

}
