/*
 * Provides a form for editing or creating a bookmark or folder: title and URL fields, a folder
 * picker, and OK and cancel buttons whose listeners receive this view. loadBookmark fills the form
 * from a Bundle with the keys "isFolder", "title", "url", "parent" and "_id". It rebuilds the
 * picker as a flattened folder tree under a root item with id 0, so one instance can serve
 * successive edits. onActive puts this view's own top and bottom panels into the activity. The
 * static helpers scan a folder's children for a duplicate title, or a duplicate title and URL
 * pair.
 */
package com.mx.garralia.bookmark;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.util.BackgroundPainter;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxTabHistory;
import com.mx.braretro.SkinManager;

public class BookmarkEditView extends MxClientView
{
    EditText titleEdit;
    EditText urlEdit;

    MxSpinner folderSpinner;
    Bundle    arguments;

    /**
     * The target folder id. loadBookmark first sets it from the extras, and the list's current
     * folder overrides it when that folder is not the root.
     */
    long      parentId = 0;
    private View bottomBar;

    Runnable pendingRunnable = new GoBackRunnable(this);

    public BookmarkEditView(final MxActivity activity, final Bundle arguments)
    {
        super(activity);

        View content = View.inflate(getContext(), R.layout.bm_item_edit_view, this);
        // In night mode the background comes from the app's own resources. Otherwise it is looked
        // up in the skin's resources through getSkinResourceId.
        if (BrowserPreferences.getInstance().nightModeEnabled)
            BackgroundPainter.setBackground(getResources(), R.drawable.list_bg_night, content);
        else
            BackgroundPainter.setBackground(SkinManager.getInstance().getSkinResources(),
                    SkinManager.getInstance().getSkinResourceId(R.drawable.list_bg), content);

        titleEdit = (EditText) findViewById(R.id.bm_title_edit);
        urlEdit = (EditText) findViewById(R.id.bm_url_edit);

        folderSpinner = (MxSpinner) findViewById(R.id.list_fav_folder);
        folderSpinner.setItemClickListener(new ParentFolderClickListener(this));

        okButton = findViewById(R.id.bm_ok);
        cancelButton = findViewById(R.id.bm_cancel);
        okButton.setOnClickListener(new SaveClickListener(this));
        cancelButton.setOnClickListener(new PostClickListener(this));

        // This runs last because loadBookmark uses the fields found above.
        loadBookmark(arguments);
    }

    @Override
    public void onActive()
    {
        getActivity().showTopContent();

        // The bottom bar is inflated and skinned only on the first activation and reused after
        // that.
        if (bottomBar == null)
        {
            bottomBar = View.inflate(getContext(), R.layout.bm_edit_bottom, null);
            bottomBar.findViewById(R.id.tb_btn_return).setOnClickListener(new BackClickListener(this));
            bottomBar.setBackgroundDrawable(SkinManager.getInstance().getSkinDrawable(R.drawable.tb_bg));
            bottomBar.findViewById(R.id.tb_btn_return).setBackgroundDrawable(
                    SkinManager.getInstance().getSkinDrawable(R.drawable.tb_btn_bg));
        }
        getActivity().setBottomContentView(bottomBar);

        if (topPanel == null)
            topPanel = View.inflate(getContext(), R.layout.top_panel, null);

        // arguments is never null here: the constructor always runs loadBookmark, which turns a
        // null bundle into an empty one.
        if (arguments.getBoolean("isFolder", false))
            ((TextView) topPanel.findViewById(R.id.title)).setText(R.string.bm_editview_title_new_folder);
        else
            ((TextView) topPanel.findViewById(R.id.title)).setText(R.string.bm_editview_title);
        getActivity().setTopContentView(topPanel);
    }

    @Override
    public void destory()
    {
        super.destory();
    }

    /**
     * Returns true only when a child folder of parent has exactly this title; the match is
     * case-sensitive. A null title or null cursor yields false. Worked example: with "News" and
     * "Work" under 0, "Work" gives true and "work" gives false.
     */
    static boolean folderTitleExists(final long parent, final String title)
    {
        final Cursor c = BookmarkDao.queryFolderChildren(parent);
        if (c != null)
        {
            try
            {
                // The finally block closes the cursor on the early return too.
                boolean result = c.moveToFirst();
                final int posTitle = c.getColumnIndexOrThrow("title");
                while (result)
                {
                    String t = c.getString(posTitle);
                    if (title != null && title.equals(t))
                        return true;
                    result = c.moveToNext();
                }
            }
            finally
            {
                c.close();
            }
        }

        return false;
    }

    /**
     * Same scan as folderTitleExists, over the rows of queryChildrenByPosition. Both title and URL
     * must be non-null and equal, so a row with a null URL never matches.
     */
    static boolean bookmarkExists(final long parent, final String title, final String url)
    {
        final Cursor c = BookmarkDao.queryChildrenByPosition(parent);
        if (c != null)
        {
            try
            {
                boolean result = c.moveToFirst();
                final int posTitle = c.getColumnIndexOrThrow("title");
                final int posUrl = c.getColumnIndexOrThrow("url");

                while (result)
                {
                    String t = c.getString(posTitle);
                    String u = c.getString(posUrl);
                    if (title != null && title.equals(t) && url != null && url.equals(u))
                        return true;
                    result = c.moveToNext();
                }
            }
            finally
            {
                c.close();
            }
        }

        return false;
    }

    public final BookmarkEditView loadBookmark(Bundle args)
    {
        // With an empty bundle every key reads its default: not a folder, empty fields, parent 0.
        if (args == null)
            args = new Bundle();
        arguments = args;
        if (args != null)
        {
            final boolean isFolder = args.getBoolean("isFolder", false);
            if (isFolder)
            {
                urlEdit.setVisibility(View.GONE);
            }
            else
            {
                urlEdit.setVisibility(View.VISIBLE);
            }
            // getCharSequence also reads values stored with putString, as BookmarkMenuListener
            // does, because a String is a CharSequence.
            final CharSequence title = args.getCharSequence("title");
            titleEdit.setText(title);

            final CharSequence url = args.getCharSequence("url");
            if (!isFolder)
                urlEdit.setText(url);
            parentId = args.getLong("parent", 0);
        }

        final MxSpinner spinner = folderSpinner;
        FolderAdapter adapter = new FolderAdapter(this, getContext());

        BookmarkItem root = new BookmarkItem();
        root.id = 0;
        root.level = 0;
        root.title = getContext().getString(R.string.bm_default_folder);
        // Inside a folder, that folder becomes both the label and parentId. At the root the label
        // starts as the root title, and addChildFolders may replace it with the folder whose id
        // equals parentId.
        if (BookmarkClientView.currentFolderId == 0)
        {
            folderSpinner.setSelectedTitle(root.title);
        }
        else
        {
            folderSpinner.setSelectedTitle(BookmarkClientView.currentFolderTitle);
            parentId = BookmarkClientView.currentFolderId;
        }
        // The root is added first, then children in depth-first order, each right after its
        // parent, with level as the depth. Worked example: root(0), A(1), A1(2), B(1).
        adapter.add(root);
        addChildFolders(adapter, root.id, root.level);
        spinner.setAdapter(adapter);

        return this;
    }

    /**
     * Recursion depth follows the folder nesting depth. "_id" reads 0 when absent.
     */
    private void addChildFolders(FolderAdapter adapter, long parent, int level)
    {
        final Cursor c = BookmarkDao.queryFolderChildren(parent);
        if (c != null)
        {
            try
            {
                final int posId = c.getColumnIndexOrThrow("_id");
                final int posParent = c.getColumnIndexOrThrow("parent");
                final int posTitle = c.getColumnIndexOrThrow("title");

                boolean result = c.moveToFirst();
                final int childLevel = level + 1;
                while (result)
                {
                    BookmarkItem item = new BookmarkItem();
                    item.id = c.getLong(posId);
                    item.parentId = c.getLong(posParent);
                    item.title = c.getString(posTitle);
                    item.level = childLevel;
                    long rowId = 0;
                    if (arguments != null)
                        rowId = arguments.getLong("_id");
                    // the edited folder and its subtree are left out
                    if (item.id != rowId)
                    {
                        adapter.add(item);
                        addChildFolders(adapter, item.id, childLevel);
                    }
                    // This check also runs for the excluded row, so the label can still show the
                    // edited folder's own id if it equals parentId.
                    if (item.id == parentId)
                        folderSpinner.setSelectedTitle(item.title);
                    result = c.moveToNext();
                }
            }
            finally
            {
                c.close();
            }
        }
    }

    @Override
    public void goBack()
    {
        // Back returns to the previous view in the current history group, such as the list, and
        // finishes the activity when the history is empty.
        MxTabHistory window = getActivity().getViewManager().getCurrentGroup();
        if (window.canGoBack())
        {
            clearFocus();
            window.goBack();
        }
        else
            getActivity().finish();
    }

    private View okButton;
    private View cancelButton;
    private View topPanel;
}
