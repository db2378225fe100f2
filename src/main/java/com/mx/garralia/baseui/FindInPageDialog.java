/*
 * Pins a one-row dialog to the top of the window and drives find-in-page on a WebView given
 * through setWebView. Until a web view is set, typing, the buttons and dismissal leave any page
 * alone. The text watcher starts each search, so text set from code searches just as typing does.
 */
package com.mx.garralia.baseui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mx.garralia.free.mx200000008316.R;

/**
 * Find in page: the typed text is highlighted in the web view, the buttons go to the previous and
 * next match, and closing the dialog clears the highlights.
 */
public final class FindInPageDialog extends Dialog implements TextWatcher, View.OnClickListener, DialogInterface.OnDismissListener {
	private WebView webView;
	private EditText findText;
	private Button prevButton;
	private Button nextButton;

	public FindInPageDialog(Context context) {
		super(context);
		// A window feature has to be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		findText = new EditText(context);
		findText.setSingleLine();
		findText.setHint(R.string.find_in_page_hint);
		findText.addTextChangedListener(this);
		// Width 0 with weight 1 lets the field take whatever width the two buttons leave.
		layout.addView(findText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		prevButton = new Button(context);
		prevButton.setText(R.string.find_in_page_prev);
		prevButton.setOnClickListener(this);
		layout.addView(prevButton);
		nextButton = new Button(context);
		nextButton.setText(R.string.find_in_page_next);
		nextButton.setOnClickListener(this);
		layout.addView(nextButton);
		setContentView(layout);
		getWindow().setGravity(Gravity.TOP);
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setOnDismissListener(this);
	}

	public final void setWebView(WebView webView) {
		this.webView = webView;
	}

	/**
	 * Searches the page for the text and shows the dialog with it.
	 */
	public final void setFindText(String text) {
		findText.setText(text);
		// Puts the cursor after the given text so that further typing extends it.
		findText.setSelection(findText.length());
		show();
	}

	@Override
	public final void afterTextChanged(Editable s) {
		if (webView == null) {
			return;
		}
		// An emptied field clears the old highlights instead of searching for an empty string.
		if (s.length() > 0) {
			webView.findAllAsync(s.toString());
		} else {
			webView.clearMatches();
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void onClick(View v) {
		if (webView != null && findText.length() > 0) {
			// The next button searches forwards (true) and any other view here, which is the
			// previous button, searches backwards.
			webView.findNext(v == nextButton);
		}
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (webView != null) {
			webView.clearMatches();
		}
	}
}
