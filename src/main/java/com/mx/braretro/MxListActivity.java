package com.mx.braretro;

import android.app.Activity;
import android.os.Handler;
import android.widget.ListView;

/**
 * Activity whose content holds a list with id android.R.id.list. Once the content is set, the list
 * is offered the focus.
 */
public class MxListActivity extends Activity {

    ListView listView;

    private final Handler handler = new Handler();

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Null when the content has no view with that id.
        listView = (ListView) findViewById(android.R.id.list);
        // Posted rather than run now, so it runs after onContentChanged returns.
        handler.post(new ListFocusRunnable(this));
    }
}
