/*
 * Toolbar of image buttons, each wrapped in its own horizontal LinearLayout cell, so the child
 * index equals the button index. addButton appends a weighted, centered cell, while updateButton
 * and setButtonVisibility reach a button as child 0 of cell i. onReceiveAction re-applies the
 * button background on skin broadcasts. refreshSkin and show(true) queue delayed messages to a
 * FloatToolbarHandler, and show(false) removes them.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mx.garralia.AppConfig;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.MxCommandHandler;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.SkinManager;

public class FloatToolbar extends MxToolBar {
    /**
     * Keeps the handler from the first addButton call; later calls never replace it.
     */
    private MxCommandHandler toolbarListener;
    Handler handler;

    public FloatToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbarListener =  null;
        // Receives the delayed messages queued by refreshSkin and show.
        handler = new FloatToolbarHandler(this);
    }

    /**
     * Overrides the base hook with no work; buttons are created only through addButton.
     */
    @Override
    protected final void init() {
    }

    public final void refreshSkin() {
        // Queues the same delayed message as show(true), 3000 ms later.
        handler.sendMessageDelayed(handler.obtainMessage(65537), 3000);
    }

    @Override
    public final void updateButton(int i, int j, int k, int l, MxCommandHandler commandhandler) {
        if (getChildCount() >= i) {
            // Cell i is the LinearLayout made by addButton and its child 0 is the button, so i
            // must name an existing cell.
            ImageButton button = (ImageButton) ((LinearLayout) getChildAt(i)).getChildAt(0);
            if (button == null) {
                throw new IllegalStateException("invalid button index:" + i);
            }
            button.setImageDrawable(SkinManager.getInstance().getSkinDrawable(k));
            button.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(l));
            // Replaces the click listener, so later clicks go to the new handler with command id
            // j.
            button.setOnClickListener(new FloatButtonUpdateListener(this, commandhandler, j));
        }
    }

    @Override
    public final void addButton(int j, int k, int l, MxCommandHandler commandhandler) {
        if (toolbarListener == null) {
            this.toolbarListener = commandhandler;
        }
        // A width of 0 with weight 1 gives every cell an equal share of the toolbar width; four
        // buttons, for example, each get a quarter.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.weight = 1.0F;
        layoutParam.gravity = Gravity.CENTER;
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams imgBtnParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        ImageButton button = new ImageButton(getContext());
        button.setImageDrawable(SkinManager.getInstance().getSkinDrawable(k));
        button.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(l));
        button.setOnClickListener(new FloatButtonClickListener(this, commandhandler, j));
        layout.addView(button, imgBtnParam);
        addView(layout, layoutParam);
    }

    @Override
    public final void setButtonVisibility(int i, int j) {
        // In-range indexes go through applyButtonState. Out-of-range ones are ignored unless
        // AppConfig's primaryFlag is set, in which case they throw.
        if (i >= 0 && i < getChildCount()) {
            ImageButton button = (ImageButton) ((LinearLayout) getChildAt(i)).getChildAt(0);
            if (button == null) {
                throw new IllegalStateException("invalid button index:" + i);
            }
            applyButtonState(button, j);
        } else if (AppConfig.getInstance().primaryFlag) {
            throw new IllegalStateException("invalid button index:" + i);
        }
    }

    public final void show(boolean value) {
        // Acts only while invisible: true schedules the delayed message, false cancels both
        // message types, and either way the toolbar becomes visible. While already visible the
        // call changes nothing.
        if (getVisibility() == View.INVISIBLE) {
            if (value) {
                handler.sendMessageDelayed(handler.obtainMessage(65537), 3000);
            } else {
                handler.removeMessages(65537);
                handler.removeMessages(65538);
            }
            setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onReceiveAction(Context context, Intent intent) {
        if (intent.getAction().equals("skin_broadcast")) {
            // Handles both plain ImageView children and the LinearLayout cells built by addButton,
            // reskinning image views one level down in the cells.
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof ImageView) {
                    view.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.tb_float_btn_bg));
                } else {
                    ViewGroup viewgroup = (ViewGroup) view;
                    for (int j = 0; j < viewgroup.getChildCount(); j++) {
                        if (viewgroup.getChildAt(j) instanceof ImageView) {
                            viewgroup.getChildAt(j).setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.tb_float_btn_bg));
                        }
                    }
                }
            }
        }
    }
}
