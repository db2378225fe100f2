/*
 * A tab label for the skin center. Each label takes an equal share of the row width and shows text
 * with an icon on its left. Selection is shown by swapping the text view's background.
 */
package com.mx.garralia.skincenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

final class SkinLabelView extends LinearLayout{

    private TextView m_textview;
    private MxSkinCenterClientView view;

    public SkinLabelView(MxSkinCenterClientView skinCenterclientView, Context context)  {
        super(context);
        view = skinCenterclientView;
        View.inflate(context, R.layout.skin_center_lable_item_view, this);
        // A width of 0 with weight 1 splits the parent's width evenly among the labels. A height
        // of -1 is MATCH_PARENT.
        LinearLayout.LayoutParams pram = new LinearLayout.LayoutParams(0, -1);
        pram.weight = 1.0f;
        setLayoutParams(pram);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundResource(R.drawable.sc_lable_item_bg);
        m_textview = (TextView)findViewById(R.id.content);
    }

    public final void setLabel(String content, Drawable icon)
    {
        this.m_textview.setText(content);
        int i = m_textview.getContext().getResources().getDimensionPixelSize(R.dimen.diy_skin_label_icon_size);
        // setCompoundDrawables uses the bounds exactly as set, so the icon is forced into a square
        // of the label icon size.
        icon.setBounds(0, 0, i , i);
        m_textview.setCompoundDrawables(icon, null, null, null);
    }

    @Override
    public final void setSelected(boolean isSelected)
    {
        // Selection changes only the text view's background; the label's own background stays as
        // set in the constructor.
        if (isSelected) {
            m_textview.setBackgroundResource(R.drawable.skin_lable_selected);
            return;
        }
        else
        {
            m_textview.setBackgroundDrawable(null);
        }
    }
}
