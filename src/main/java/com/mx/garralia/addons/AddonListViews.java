/*
 * Holds view references for one row of installed add-ons. The code that builds the row fills the
 * public fields, and the holder keeps the ExistsAddonsAdapter it was made for.
 */
package com.mx.garralia.addons;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class AddonListViews
{
    public LinearLayout container;
    public RelativeLayout iconLayout;
    public ImageView iconView;
    public ImageView statusIcon;
    public TextView titleView;
    public TextView summaryView;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton menuButton;
    
    private ExistsAddonsAdapter adapter;
    
    public AddonListViews(ExistsAddonsAdapter adapt)
    {
        adapter = adapt;
    }
    
}
