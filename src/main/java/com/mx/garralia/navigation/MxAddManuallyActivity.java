package com.mx.garralia.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.mx.garralia.free.mx200000008316.R;

/**
 * Form for a quick dial's title and URL, with URL suggestions. The action says whether a new dial
 * is added (com.mx.quickdial.ADD_QUICKDIAL) or the dial with the extras title, url and id is
 * edited (com.mx.quickdial.EDIT_QUICKDIAL).
 */
public class MxAddManuallyActivity extends Activity {

	Activity hostActivity;
	EditText titleEdit;
	AutoCompleteTextView urlEdit;
	String action;
	String originalUrl;
	int quickDialId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = this;
		setContentView(R.layout.quick_dial_add_manually);
		titleEdit = (EditText) findViewById(R.id.quick_dial_title_edit);
		urlEdit = (AutoCompleteTextView) findViewById(R.id.quick_dial_url_edit);
		urlEdit.setOnItemClickListener(new AddManuallyItemClickListener(this));
		findViewById(R.id.quick_dial_save).setOnClickListener(new AddManuallySaveListener(this));
		findViewById(R.id.quick_dial_cancel).setOnClickListener(new AddManuallyCancelListener(this));

		Intent intent = getIntent();
		// A null action counts as add, because equals is called on the constant.
		action = intent.getAction();
		if ("com.mx.quickdial.EDIT_QUICKDIAL".equals(action)) {
			setTitle(R.string.quick_dial_edit_title);
			titleEdit.setText(intent.getStringExtra("title"));
			// Keeps the URL as it was before any edit.
			originalUrl = intent.getStringExtra("url");
			// false keeps the suggestion list from filtering and popping up for the text set here.
			urlEdit.setText(originalUrl, false);
			// -1 when the edit intent has no id extra. With the add action it stays 0 and
			// originalUrl stays null.
			quickDialId = intent.getIntExtra("id", -1);
		} else {
			setTitle(R.string.quick_dial_add_title);
		}
	}
}
