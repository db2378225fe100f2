/*
 * Builds the browser's address bar: a progress-backed editor that holds an autocomplete text
 * field, with a search-engine icon before it and a hidden clear button after it, plus a control
 * button and a function-menu button. The constructor wires every listener, fills the engine and
 * function menus and applies the current skin. Later, setProgress and setMode keep the progress
 * animation and the control button's drawable level in step. Typed text and URLs to load go to a
 * weakly held AddressPanelListener, and skin broadcasts re-run updateSkin.
 */
package com.mx.garralia.baseui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.AutoCompleteTextEditor;
import com.mx.garralia.SearchEngineManager;
import com.mx.garralia.addons.AddonUtils;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxCommandHandler;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.SkinManager;
import com.mx.calnovan.ReflectionUtil;
import com.mx.calnovan.ReflectionWrapException;

import java.lang.ref.WeakReference;

public class AddressPanel extends LinearLayout implements MxActionReceiver {
    /**
     * Current load state as set by setMode; it is also pushed into the control button's drawable
     * level, and starts at 0.
     */
    int mode = 0;
    ProgressTextView progressEditor;
    ContextMenuView contextMenu;
    /**
     * Command handler passed in as handler, separate from the AddressPanelListener kept in
     * listenerRef.
     */
    MxCommandHandler listener;
    ImageView deleteButton;
    /**
     * Held weakly so the panel does not keep the listener alive; getListener yields null once it
     * is collected, and the callers in this class check for that.
     */
    private WeakReference listenerRef; // listener
    private ImageView controlButton;
    ImageView engineButton;
    ImageView functionButton;
    ContextMenuView functionMenu;
    private MxMenuInflater menuInflater;

    public AddressPanel(Context context, AddressPanelListener listener, MxCommandHandler handler) {
        super(context);
        this.listener = handler;
        menuInflater = new MxMenuInflater(context);
        // Inflating into this panel must come first, because every findViewById below reads views
        // from this layout.
        View.inflate(context, R.layout.address_panel_layout, this);
        this.listenerRef = new WeakReference(listener);

        progressEditor = (ProgressTextView) findViewById(R.id.address_editor_with_progress);
        // Replaces whatever the layout put inside the progress editor; it is set up as a
        // single-line URI field with autocomplete.
        AutoCompleteTextEditor editor = new AutoCompleteTextEditor(getContext());
        editor.setBackgroundDrawable(null);
        editor.setSingleLine();
        editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // -1 is MATCH_PARENT, so the suggestion dropdown spans the full width of its anchor, the
        // progress editor.
        editor.setDropDownWidth(-1);
        editor.setDropDownAnchor(R.id.address_editor_with_progress);
        editor.setOnItemClickListener(new AutoCompleteItemClickListener(this, editor));
        editor.setOnClickListener(new ShowAddressPanelClickListener(this));
        editor.setOnKeyListener(new AddressKeyListener(this));
        editor.addTextChangedListener(new AddressTextWatcher(this));
        // Empties the progress editor so the new text field is its first child, before the engine
        // icon and clear button are added around it.
        progressEditor.removeAllViews();
        progressEditor.textView = editor;
        progressEditor.textView.setSingleLine();
        progressEditor.textView.setBackgroundDrawable(null);
        progressEditor.setGravity(Gravity.CENTER);
        // Fill width with weight 1 lets the text field take the space left beside the engine icon
        // and clear button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                                         ViewGroup.LayoutParams.FILL_PARENT,
                                                                         ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        progressEditor.textView.setCompoundDrawablePadding(5);
        progressEditor.textView.setPadding(0, 0, 0, 0);
        this.progressEditor.addView(progressEditor.textView, params);
        View.OnTouchListener touchListener = null;
        try {
            // Reads the touch listener the widget already installed through reflection so it can
            // be handed to ProgressTouchListener; if reflection fails the wrapper gets null.
            touchListener = (View.OnTouchListener) ReflectionUtil.getFieldValue(View.class, progressEditor.textView, "mOnTouchListener");
        } catch (ReflectionWrapException e) {
        }
        progressEditor.textView.setOnTouchListener(new ProgressTouchListener(progressEditor, touchListener));
        // Likewise hands the existing focus listener to the wrapper that takes its place.
        View.OnFocusChangeListener focusChangeListener = progressEditor.textView.getOnFocusChangeListener();
        progressEditor.textView.setOnFocusChangeListener(new ProgressFocusListener(progressEditor, focusChangeListener));
        // Starts with the cursor hidden and suggestions off until the editor is used.
        setEditorCursor(false);
        functionButton = (ImageView) findViewById(R.id.show_more_function_btn);
        functionButton.setOnClickListener(new FunctionButtonClickListener(this));
        engineButton = (ImageView) View.inflate(context, R.layout.address_search_engine, null);
        engineButton.setOnClickListener(new EngineButtonClickListener(this));
        controlButton = (ImageView) findViewById(R.id.control_btn);
        controlButton.setOnClickListener(new ControlButtonClickListener(this));
        // Created hidden; setUrl and mode 1 hide it again. Adding it after the text field puts it
        // at the end of the row.
        deleteButton = new ImageView(getContext());
        deleteButton.setBackgroundResource(R.drawable.search_back_delete);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new ClearTextClickListener(this));
        progressEditor.addView(deleteButton);
        // Index 0 puts the engine icon before the text field.
        progressEditor.addView(engineButton, 0);
        // Registration routes skin broadcasts to onReceiveAction; the updateSkin call right after
        // applies the current skin once at startup.
        MxBroadcastManager.getInstance().registerListener("skin_broadcast", this);
        updateSkin();
        // Runs before the menus are built and before the selected engine's icon is read at the end
        // of the constructor.
        SearchEngineManager.getInstance().restoreSelection(context);
        functionMenu = new AddressFunctionMenu(this, this, (int) getContext().getResources().getDimension(R.dimen.addr_function_context_menu_width));
        showFunctionMenu();
        contextMenu = new AddressPanelMenu(this, this, (int) getContext().getResources().getDimension(R.dimen.addr_context_menu_width));
        showSearchEngineMenu();
        Drawable engineIcon = SearchEngineManager.getInstance().getSelectedIcon();
        // With no icon the engine button keeps the image from its layout.
        if (engineIcon != null) {
            engineButton.setImageDrawable(engineIcon);
        }
    }

    /**
     * Null when no listener was given or it has been collected.
     */
    final AddressPanelListener getListener() {
        return this.listenerRef != null ? (AddressPanelListener) this.listenerRef.get() : null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only on a real size change while visible. The dropdown is anchored to the progress
        // editor, so it is pushed down by the gap from the editor's bottom to the panel's bottom
        // and opens below the whole panel; for example, a panel bottom of 120 and an editor bottom
        // of 100 give an offset of 20.
        if (changed && this.getVisibility() == View.VISIBLE && progressEditor.textView instanceof AutoCompleteTextEditor) {
            AutoCompleteTextEditor editor = (AutoCompleteTextEditor) progressEditor.textView;
            Rect parentRect = new Rect();
            Rect childRect = new Rect();
            getGlobalVisibleRect(parentRect);
            progressEditor.getGlobalVisibleRect(childRect);
            editor.setDropDownVerticalOffset(parentRect.bottom - childRect.bottom);
        }
    }

    /**
     * Threshold 0 makes suggestions appear even for an empty field, while Integer.MAX_VALUE is a
     * length no input reaches, so suggestions stay off whenever the cursor is hidden.
     */
    void setEditorCursor(boolean show) {
        TextView child = progressEditor.textView;
        child.setCursorVisible(show);
        if (child instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView) child).setThreshold(show ? 0 : Integer.MAX_VALUE);
        }
    }

    public final void setUrl(CharSequence url) {
        String msg = "set url:" + url;
        // Text set from code replaces what was typed, so the clear button is hidden and the editor
        // goes back to the non-editing state.
        deleteButton.setVisibility(View.GONE);

        progressEditor.textView.setText(url);
        setEditorCursor(false);
    }

    public final void setHint(CharSequence hint) {
        progressEditor.textView.setHint(hint);
    }

    /**
     * Maps the value onto modes. Zero or less gives mode 3 and resets the bar. Reaching getMax
     * gives mode 2 and returns before the bar is set. Anything between enters mode 1 once and then
     * only advances the bar. With a max of 100, for example, 40 sets mode 1 and then progress 40,
     * while 100 sets mode 2 and leaves the bar at 0.
     */
    public final void setProgress(int progress) {
        if (progress <= 0) {
            setMode(3);
        } else {
            if (progress >= progressEditor.getMax()) {
                setMode(2);
                return;
            }
            // Checking the mode keeps each step from resetting the bar and restarting the
            // animation.
            if (mode != 1) {
                setMode(1);
            }
        }
        progressEditor.setProgress(progress);
    }

    /**
     * Modes 0, 2 and 3 reset the bar to zero and stop the loading animation, and mode 1 (loading)
     * starts it. The mode is also the control button drawable level, so it must match the
     * level-list states.
     */
    public final void setMode(int i) {
        // Any mode change also makes the panel visible.
        setVisibility(View.VISIBLE);
        mode = i;
        if (i == 2 || i == 0 || i == 3) {
            progressEditor.setProgress(0);
            progressEditor.stopProgress();
        } else if (i == 1) {
            progressEditor.setProgress(0);
            deleteButton.setVisibility(View.GONE);
            progressEditor.startProgress();
        }
        controlButton.getDrawable().setLevel(i);
    }

    public final int getMode() {
        return mode;
    }

    final void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(progressEditor.textView.getWindowToken(), 0);
    }

    /**
     * Fetches each skinned drawable again from SkinManager; it runs from the constructor and on
     * every skin broadcast.
     */
    private void updateSkin() {
        this.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.addr_panel_bg));
        this.progressEditor.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.addr_input_bg));
        this.controlButton.setImageDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.addr_btn_change));
        this.controlButton.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.addr_btn_bg));
        this.functionButton.setImageDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.addr_function_bg));
        this.functionButton.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.addr_btn_bg));
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        // The skin broadcast is the only action this panel registers for in its constructor.
        if (intent.getAction().equals("skin_broadcast")) {
            updateSkin();
        }
    }

    final void showSearchEngineMenu() {
        SearchEngineManager.getInstance().load(getContext(), contextMenu);
    }

    final void showFunctionMenu() {
        // Fills the function menu from XML, then passes it to AddonUtils with the key c_menu_addr.
        menuInflater.inflate(R.xml.browser_address_function_menu, functionMenu);
        AddonUtils.addIconsToView(functionMenu, "c_menu_addr");
    }

    /**
     * Forwards edits only while the listener is still alive; otherwise they are dropped.
     */
    void notifyTextChanged(Editable editable) {
        AddressPanelListener panelListener = getListener();
        if (panelListener != null) {
            panelListener.onAddressTextChanged(editable);
        }
    }

    void updateEngineIcon(MxMenuItem item) {
        // The item's command id selects the engine; a null icon leaves the button image unchanged.
        Drawable icon = SearchEngineManager.getInstance().selectEngine(item.getCommandId());
        if (icon != null) {
            engineButton.setImageDrawable(icon);
        }
    }

    // opens the typed address, or warns when the field is empty
    void loadInputUrl() {
        String url = progressEditor.textView.getText().toString();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), getContext().getText(R.string.address_panel_error_empty), Toast.LENGTH_SHORT).show();
        } else {
            // If the listener is gone the URL is not loaded, but the field is still reset and the
            // visit is still recorded.
            AddressPanelListener panelListener = getListener();
            if (panelListener != null) {
                panelListener.loadUrl(url, false);
                hideKeyboard();
            }
            // Rewriting the field through setUrl hides the cursor, the suggestions and the clear
            // button after the address is submitted.
            setUrl(url);
            StatisticsManager.recordWebCount(1, url);
        }
    }
}
