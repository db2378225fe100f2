/*
 * Provides a drop-down picker made of two text labels and a popup list. selectedText shows the
 * chosen title with an up arrow. placeholderText, hidden at first, shows a prompt with a down
 * arrow. A focusable PopupWindow holds a ListView that setAdapter fills. Clicks on the selected
 * label and on list items go to listeners that receive this spinner, and itemClickListener is only
 * stored here. dismissPopup and SpinnerPopupLayout close the popup with the same three steps.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

public class MxSpinner extends LinearLayout
{
    /**
     * Closing hides the prompt and shows the selected title. SpinnerPopupLayout repeats these
     * steps inline, so the two must stay in step.
     */
    static void dismissPopup(final MxSpinner spinner)
    {
        spinner.popup.dismiss();
        spinner.placeholderText.setVisibility(View.GONE);
        spinner.selectedText.setVisibility(View.VISIBLE);
    }

    public final void setSelectedTitle(final String title)
    {
        // Changes only the shown text. The list and adapter are left as they are.
        selectedText.setText(title);
    }

    public final void setItemClickListener(final AdapterView.OnItemClickListener l)
    {
        itemClickListener = l;
    }

    public MxSpinner(final Context context)
    {
        this(context, null);
    }

    public MxSpinner(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        selectedText = new TextView(context);
        selectedText.setGravity(Gravity.CENTER_VERTICAL);
        selectedText.setTextColor(getResources().getColor(R.color.bm_folder_list_title_color));
        selectedText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                R.drawable.ic_arrow_up), null);
        selectedText.setLines(1);

        placeholderText = new TextView(context);
        placeholderText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                R.drawable.ic_arrow_down), null);
        placeholderText.setText(R.string.bm_select_folder);
        placeholderText.setGravity(Gravity.CENTER_VERTICAL);
        placeholderText.setTextColor(getResources().getColor(R.color.bm_folder_list_title_color));
        placeholderText.setLines(1);
        placeholderText.setVisibility(View.GONE);

        setBackgroundResource(R.drawable.navigation_label_normal);
        FrameLayout dropdownLayout = new SpinnerPopupLayout(this, getContext());
        // The fourth argument makes the popup focusable, which lets its layout receive the back
        // and menu keys.
        popup = new PopupWindow(dropdownLayout, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        dropdownList = new ListView(getContext());
        // A zero cache color hint keeps the list from painting a solid color over the custom
        // background while scrolling.
        dropdownList.setCacheColorHint(0);
        dropdownList.setBackgroundResource(R.drawable.bg);
        dropdownList.setOnItemClickListener(new SpinnerItemClickListener(this));
        dropdownLayout.setPadding(getContext().getResources().getDimensionPixelSize(
                R.dimen.bm_edit_folder_left_padding), 0, getContext().getResources().getDimensionPixelSize(
                R.dimen.bm_edit_folder_left_padding), 0);
        dropdownList.setPadding(2, 0, 2, 0);
        dropdownLayout.addView(dropdownList, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams selParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        selectedText.setLayoutParams(selParams);
        selectedText.setOnClickListener(new SpinnerClickListener(this));
        // Both labels fill the row with weight 1. placeholderText starts GONE, so only one label
        // takes the space at a time.
        LinearLayout.LayoutParams stvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, 1);
        addView(selectedText, stvParams);

        LinearLayout.LayoutParams ptvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, 1);
        addView(placeholderText, ptvParams);
    }

    public final void setAdapter(final ListAdapter adapter)
    {
        dropdownList.setAdapter(adapter);
    }

    TextView          selectedText;
    TextView          placeholderText;

    PopupWindow       popup;
    private ListView  dropdownList;

    AdapterView.OnItemClickListener itemClickListener;
}
