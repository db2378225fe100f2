/*
 * Horizontal skinned toolbar of MxImageButton children, each wired to an MxCommandHandler with a
 * command id. Buttons are appended with addButton or addWeightedButton and later changed by child
 * index with updateButton and setButtonVisibility. The bar registers for skin_broadcast, so
 * MxBroadcastManager's Context must be set before the bar is built. On that broadcast, the bar
 * background and every child background are reset from the skin; the ready flag is only stored and
 * read here.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mx.garralia.AppConfig;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.skin.MxImageButton;

public class MxToolBar extends LinearLayout implements MxActionReceiver {

    private boolean ready = true;

    public MxToolBar(Context context) {
        super(context);
        init();
    }

    public MxToolBar(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        init();
    }

    protected void init() {
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        refreshSkin();
        MxBroadcastManager.getInstance().registerListener(
                "skin_broadcast", this);
        setOnLongClickListener(null);
    }

    public void addButton(int commandId, int iconId, int bgId,
            MxCommandHandler commandHandler) {
        // Each button gets weight 1 with WRAP_CONTENT (-2) width, so the buttons share the
        // leftover width equally.
        addWeightedButton(commandId, iconId, bgId, commandHandler, 1.0F, -2);
    }

    public final void addWeightedButton(int commandId, int iconId, int bgId,
            MxCommandHandler handler, float weight, int width) {
        // A height of -1 is MATCH_PARENT, so each button fills the bar's height.
        LayoutParams layoutparams = new LayoutParams(width, -1);
        layoutparams.weight = weight;
        MxImageButton imagebutton = new MxImageButton(getContext(), iconId);
        Drawable drawable = SkinManager.getInstance().getSkinDrawable(iconId);
        imagebutton.setImageDrawable(drawable);
        imagebutton.setBackgroundDrawable(SkinManager.getInstance()
                .getSkinDrawable(bgId));
        imagebutton
                .setOnClickListener(new MxToolBarItemClickListener(this, handler, commandId));
        addView(imagebutton, layoutparams);
    }

    public void updateButton(int index, int commandId, int iconId, int bgId,
            MxCommandHandler commandHandler) {
        MxImageButton imagebutton = (MxImageButton) getChildAt(index);
        // getChildAt returns null for an index out of range. That case throws only when
        // primaryFlag is set and is otherwise ignored.
        if (imagebutton == null) {
            if (AppConfig.getInstance().primaryFlag) {
                throw new IllegalStateException((new StringBuilder()).append("invalid button index:").append(index).toString());
            }
        } else {
            Drawable drawable = SkinManager.getInstance().getSkinDrawable(iconId);
            imagebutton.setImageDrawable(drawable);
            imagebutton.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(bgId));
            imagebutton.setOnClickListener(new MxToolBarClickListener(this, commandHandler, commandId));
            imagebutton.setSrcResId(iconId);
            ready = true;
        }
    }

    public void setButtonVisibility(int index, int visibility) {
        ImageButton imagebutton = (ImageButton) getChildAt(index);
        if (imagebutton != null)
            applyButtonState(imagebutton, visibility);
    }

    protected static void applyButtonState(ImageButton imagebutton,
            int visibility) {
        // 0 hides the button but keeps its space, and 1 shows it. 2 dims it to alpha 100 of 255
        // and disables focus and clicks without changing visibility. 3 shows it and restores full
        // alpha, focus and enabled. 4 removes it from layout, and other values do nothing.
        if (visibility == 0) {
            imagebutton.setVisibility(View.INVISIBLE);
        } else if (visibility == 1) {
            imagebutton.setVisibility(View.VISIBLE);
        } else if (visibility == 2) {
            imagebutton.setAlpha(100);
            imagebutton.setEnabled(false);
            imagebutton.setFocusable(false);
        } else if (visibility == 3) {
            imagebutton.setVisibility(View.VISIBLE);
            imagebutton.setAlpha(255);
            imagebutton.setFocusable(true);
            imagebutton.setEnabled(true);
        } else if (visibility == 4) {
            imagebutton.setVisibility(View.GONE);
        }
    }

    public final boolean isReady() {
        return ready;
    }

    public final void markReady() {
        ready = true;
    }

    public final void markNotReady() {
        ready = false;
    }

    public final void clearButtons() {
        removeAllViews();
        ready = true;
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        refreshSkin();
    }

    private void refreshSkin() {
        Drawable drawable = SkinManager.getInstance().getSkinDrawable(R.drawable.tb_bg);
        setBackgroundDrawable(drawable);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child gets tb_btn_bg here, whatever bgId it was added with.
            getChildAt(i).setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.tb_btn_bg));
        }
    }
}
