/*
 * Shows the bookmarks of one folder at a time in a list view, fed by a cursor adapter over
 * BookmarkDao.queryChildren(currentFolderId, sortOrder). A top panel holds a search box and a sort
 * button, and afterActive adds a bottom bar. The current folder id and title are static, so they
 * outlive a rebuilt view; the edit view and the item click listener read and change them. Item
 * clicks descend into folders or open URLs. goBack first clears a search, then climbs to the
 * parent folder, and at the root finishes the activity.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.melberio.AccountManager;
import com.mx.garralia.UserGuideTipManager;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxEditText;
import com.mx.braretro.MxListView;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.SkinManager;

public class BookmarkClientView extends MxClientView
{
    /**
     * 获取BookmarkClientView实例
     */
    public final BookmarkClientView getClientView()
    {
        return this;
    }

    public static String currentFolderTitle;

    public BookmarkClientView(final MxActivity activity)
    {
        super(activity);
        // sortDefault is already set here because field initializers run right after super(). When
        // no preference has been saved, the order stays null.
        sortOrder = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                "bookmark_sort_type", sortDefault);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        listView = new MxListView(getContext());
        setContentView(listView);

        adapter = new BookmarkCursorAdapter(this, getContext(), BookmarkDao.queryChildren(currentFolderId,
                sortOrder));
        // The activity manages this cursor's lifecycle. Cursors swapped in later by goBack and
        // BookmarkItemClickListener are registered the same way.
        getActivity().startManagingCursor(adapter.getCursor());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new BookmarkItemClickListener(this));

        listView.setContextMenuListener(new BookmarkMenuListener(this));

        LinearLayout topPanel = (LinearLayout) View.inflate(getContext(), R.layout.top_panel, null);

        ((TextView) topPanel.findViewById(R.id.title)).setText(R.string.bm_default_name);

        RelativeLayout searchPanel = (RelativeLayout) View.inflate(getContext(), R.layout.bm_top_searchsort, null);
        sortPanel = (LinearLayout) searchPanel.findViewById(R.id.bm_sort);
        MxEditText meSearchInput = (MxEditText) searchPanel.findViewById(R.id.bm_search_text);
        meSearchInput.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(
                R.drawable.search_view_bg));
        // Listeners go on the text field inside the custom search widget, and this field is the
        // one goBack clears.
        searchInput = meSearchInput.getTextView();
        searchInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_view_icon, 0, 0, 0);

        topPanel.addView(searchPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                (int) getContext().getResources().getDimension(R.dimen.search_listview_lyt1_height),
                1));

        this.topPanel = topPanel;

        if (searchInput != null)
        {
            searchInput.addTextChangedListener(new SearchTextWatcher(this));
            searchInput.setOnFocusChangeListener(new SearchFocusListener(this));
        }
        if (listView != null)
        {
            listView.setOnTouchListener(new SearchBoxTouchListener(this));
        }

        // The sort popup is built once, anchored to the sort button, with items inflated from XML.
        // SortButtonClickListener receives the inflater.
        SortMenuItemListener sortMenuItemListener = new SortMenuItemListener(this);
        sortMenu = new SortContextMenuAdapter(this, sortPanel, sortMenuItemListener,
                (int) getContext().getResources().getDimension(R.dimen.bookmark_sort_context_menu_width));
        MxMenuInflater menuInflater = new MxMenuInflater(getContext());
        menuInflater.inflate(R.xml.bookmark_contextmenu_sort, sortMenu);
        sortMenu.buildItems();

        if (sortPanel != null)
        {
            sortPanel.setOnClickListener(new SortButtonClickListener(this, menuInflater));
        }

        sortPanel.requestFocusFromTouch();
    }

    /**
     * Maps a sort menu item to an order-by string in sortOrder. It does not requery or save;
     * reloadCursor and saveSortOrder do those steps. Worked example: pressing alphabetical three
     * times gives "title", then "title desc", then "title" again.
     */
    static void applySortOrder(BookmarkClientView view, int itemId)
    {
        switch (itemId)
        {
        case R.id.bm_sort_alpha:
            // a second click on the alphabetical sort reverses it
            if (view.sortAlpha.equals(view.sortOrder))
                view.sortOrder = view.sortAlphaDesc;
            else
                view.sortOrder = view.sortAlpha;
            break;
        case R.id.bm_sort_date:
            view.sortOrder = view.sortDate;
            break;
        case R.id.bm_sort_frequence:
            view.sortOrder = view.sortFrequence;
            break;
        // Any other item id resets the order to null.
        default:
            view.sortOrder = view.sortDefault;
            break;
        }
    }

    static void openUrl(BookmarkClientView view, String url)
    {
        BackgroundPainter.openUrl(url, true, view.getActivity());
    }

    /**
     * Broadcasts the open-in-background action with the URL and a fixed app id.
     * BookmarkMenuListener builds the same intent inline.
     */
    static void openInBackground(String url)
    {
        Intent intent = new Intent("com.mx.garralia.OPEN_BG_IN_NEW");
        intent.putExtra("url", url);
        intent.putExtra("appid", "com.mx.garralia.local");
        MxBroadcastManager.getInstance().sendBroadcast(intent);
    }

    static void saveSortOrder(BookmarkClientView view, String order)
    {
        // commit writes the preference synchronously before returning.
        PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit().putString("bookmark_sort_type", order)
                .commit();
    }

    /**
     * Only the ascending "title" order swaps the alphabetical item's icon. Other orders leave the
     * icons as they are.
     */
    static void updateSortIcon(BookmarkClientView view, String order)
    {
        if ("title".equals(order))
            view.sortMenu.findItemById(R.id.bm_sort_alpha).setIconResId(R.drawable.search_sort_list_name_z);
    }

    /**
     * The adapter may supply no filter, and then the search text is ignored. A CursorAdapter
     * filter runs its query off the UI thread and then swaps the cursor.
     */
    protected final void filterBookmarks(CharSequence constraint)
    {
        Filter filter = adapter.getFilter();
        if (filter != null)
            filter.filter(constraint);
    }

    @Override
    public void afterActive()
    {
        // Requerying first makes changes saved elsewhere, for example in the edit view, show up
        // when the list becomes active again.
        refreshCursor();

        // the tip id depends on the account state
        if (AccountManager.getInstance().isAnonymousUser())
            UserGuideTipManager.getInstance().showTip(128);
        else
            UserGuideTipManager.getInstance().showTip(64);

        // The bottom bar is created once and reused. Both panels are reinstalled on every
        // activation because the edit view puts its own top and bottom panels in their place.
        setContentView(listView);
        if (bottomBar == null)
            bottomBar = new BookmarkBottomBar(this);
        getActivity().setBottomContentView(bottomBar);
        getActivity().setTopContentView(topPanel);
    }

    public final void refreshCursor()
    {
        // requery reruns the same query, so the folder and order stay unchanged. A new folder or
        // sort order needs reloadCursor.
        Cursor cursor = adapter.getCursor();
        cursor.requery();
        adapter.notifyDataSetChanged();
    }

    public final void reloadCursor()
    {
        // changeCursor closes the previous cursor after swapping in the new query.
        adapter.changeCursor(BookmarkDao.queryChildren(currentFolderId, sortOrder));
    }

    @Override
    public void goBack()
    {
        // Back with text in the search box clears it and shows the sort button again, without
        // leaving the folder.
        if (!TextUtils.isEmpty(searchInput.getText()))
        {
            searchInput.setText("");
            searchInput.clearFocus();
            sortPanel.setVisibility(View.VISIBLE);
        }
        else if (currentFolderId != 0)
        {
            // currentFolderId is reset to 0 before the lookup, so a missing row falls back to the
            // root. Worked example: in folder 12 with parent 5, back goes to 5. From 5, whose
            // parent is 0, back reaches the root, and one more back finishes the activity.
            final long id = currentFolderId;
            currentFolderId = 0;
            final Cursor c = BookmarkDao.queryById(id);
            if (c != null)
            {
                try
                {
                    if (c.moveToFirst())
                        currentFolderId = c.getLong(c.getColumnIndexOrThrow("parent"));
                }
                finally
                {
                    c.close();
                }
            }

            Cursor cursor = BookmarkDao.queryChildren(currentFolderId, sortOrder);
            adapter.changeCursor(cursor);
            getActivity().startManagingCursor(cursor);
        }
        else
        {
            getActivity().finish();
        }
    }

    private View topPanel;
    private BookmarkBottomBar bottomBar;
    CursorAdapter adapter;

    TextView searchInput;
    LinearLayout sortPanel;
    ContextMenuView sortMenu;

    private MxListView listView;
    InputMethodManager inputMethodManager;

    /**
     * These are order-by strings passed to BookmarkDao and saved unchanged in preferences.
     * Renaming one stops previously saved values from matching it.
     */
    private final String sortAlpha = "title";
    private final String sortAlphaDesc = "title desc";
    private final String sortDate = "last_modify desc";
    private final String sortFrequence = "visits desc";
    private final String sortDefault = null;
    String sortOrder = sortDefault;

    /**
     * Shared by every instance, by the edit view's folder picker and by the item click listener. 0
     * means the root.
     */
    public static long currentFolderId = 0;
}
