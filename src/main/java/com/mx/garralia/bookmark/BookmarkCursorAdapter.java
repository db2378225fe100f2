package com.mx.garralia.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.SkinManager;
import com.mx.calnovan.TextUtil;

/**
 * The CursorAdapter for bookmarks list
 */
final class BookmarkCursorAdapter extends SimpleCursorAdapter {
    /**
     * Keep client view for reference
     */
    final BookmarkClientView clientView;
    
    /**
     * Keywords to search bookmarks
     */
    CharSequence searchText;
    
    /**
     * Cached state of folder background
     */
    private Drawable.ConstantState folderBackground;
    
    /**
     * Cached state of bookmark background
     */
    private Drawable.ConstantState bookmarkBackground;
    
    /**
     * Column index of column TITLE
     */
    private int titleColumn;
    
    /**
     * Column index of column URL
     */
    private int urlColumn;
    
    /**
     * Column index of column PARENT
     */
    private int parentColumn;
    
    /**
     * Column index of column TYPE
     */
    private int typeColumn;
    
    /**
     * Column index of column FAVICON
     */
    private int faviconColumn;
    
    /**
     * Column index of column _ID
     */
    private int idColumn;

    /**
     * Create new adapter
     * @param clientView Bookmark client view
     * @param context All view of this adapter will create from this context
     * @param cursor Cursor from Sqlite database
     */
    public BookmarkCursorAdapter(BookmarkClientView clientView, Context context, Cursor cursor) {
        // The empty from/to arrays disable SimpleCursorAdapter's automatic binding; bindView fills
        // every child view itself.
        super(context, R.layout.bm_item, cursor, new String[0], new int[0]);
        this.clientView = clientView;
        
        // Must run before any bind, since bindView reads the cached indexes; with a null cursor
        // they stay 0 until changeCursor supplies one.
        readColumnIndexes();
        
        // Only the ConstantState is kept so each row can get its own Drawable via newDrawable();
        // sharing one Drawable instance across rows would share its bounds and state.
        this.folderBackground = SkinManager.getInstance().getSkinDrawable(R.drawable.bm_folder_bg).getConstantState();
        this.bookmarkBackground = SkinManager.getInstance().getSkinDrawable(R.drawable.bm_bookmark_bg).getConstantState();
        this.setFilterQueryProvider(new BookmarkFilterProvider(this, clientView));
    }

    /**
     * Rows are recycled, so every branch must set visibility, text and image on each view it
     * touches, or values from a previous row show through.
     */
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // find views
        TextView tvTitle = (TextView)view.findViewById(R.id.bm_title);
        TextView tvUrl = (TextView)view.findViewById(R.id.bm_url);
        View openFolder = view.findViewById(R.id.bm_open_folder);
        ImageView faviconView = (ImageView)view.findViewById(R.id.bm_favicon);
        TextView tvFolderCount = (TextView)view.findViewById(R.id.bm_folder_bookmark_count);

        // bind data; type 1 marks a folder
        String _title = cursor.getString(titleColumn);
        String _url = cursor.getString(urlColumn);
        boolean isFolder = cursor.getInt(typeColumn) == 1;
        long id = cursor.getLong(idColumn);
        long parent = cursor.getLong(parentColumn);

        // highlight searching key words
        CharSequence title = _title;
        CharSequence url = _url;
        // When searchText is empty or null the raw strings are shown without highlighting.
        if (!TextUtils.isEmpty(searchText)) {
            title = TextUtil.highlight(this.clientView.getContext(), _title, this.searchText,
                    R.style.bookmark_search_highlight);
            url = TextUtil.highlight(this.clientView.getContext(), _url, this.searchText,
                    R.style.bookmark_search_highlight);
        }
        
        // bind title
        tvTitle.setText(title);

        // bind rest of item
        if (cursor.getInt(typeColumn) == 1) {
            // view to be a folder
            // noinspection deprecation
            view.setBackgroundDrawable(this.folderBackground.newDrawable());
            tvUrl.setVisibility(View.GONE);
            openFolder.setVisibility(View.VISIBLE);
            tvFolderCount.setVisibility(View.VISIBLE);
            // Runs a separate query per folder row on every bind, so list scrolling cost grows
            // with the number of folders shown.
            tvFolderCount.setText("(" + countChildren(id) + ")");
            faviconView.setImageResource(R.drawable.list_fav_folder);
        } else {
            // view to be a bookmark
            // noinspection deprecation
            view.setBackgroundDrawable(this.bookmarkBackground.newDrawable());
            tvUrl.setVisibility(View.VISIBLE);
            tvUrl.setText(url);
            openFolder.setVisibility(View.GONE);
            tvFolderCount.setVisibility(View.GONE);
            // A null blob falls back to the default icon; a non-null blob that fails to decode
            // gives a null bitmap and an empty image.
            byte[] faviconRaw = cursor.getBlob(faviconColumn);
            if (faviconRaw != null) {
                Bitmap favicon = BitmapFactory.decodeByteArray(faviconRaw, 0, faviconRaw.length);
                faviconView.setImageBitmap(favicon);
            } else {
                faviconView.setImageResource(R.drawable.default_icon);
            }
        }

        // set tag of view
        BookmarkItemTag tag = new BookmarkItemTag();
        tag.rowId = id;
        tag.parentId = parent;
        // The tag stores plain strings, so any highlight spans are dropped.
        tag.title = title == null ? null : title.toString();
        tag.url = url == null ? null : url.toString();
        tag.isFolder = isFolder;
        view.setTag(tag);
    }

    /**
     * Get the count of children of a specific bookmark folder.
     * @param parent The parent folder
     * @return Count of children
     */
    private static int countChildren(long parent) {
        // Counts direct children only, both bookmarks and folders; nested items are not included.
        Cursor cursor = BookmarkDao.queryChildrenByPosition(parent);
        if (cursor != null) {
            try {
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // Captured before super.changeCursor, which replaces and closes the old cursor. The activity
        // stops managing it first, since it would requery a closed cursor when shown again.
        Cursor old = this.getCursor();
        if (cursor != old)
            clientView.getActivity().stopManagingCursor(old);
        super.changeCursor(cursor);
        // Indexes are reread only for a different cursor object; the same cursor keeps its cached
        // columns.
        if (cursor != old)
            readColumnIndexes();
    }

    /**
     * Read all useful column indexes.
     */
    private void readColumnIndexes() {
        Cursor cursor = this.getCursor();
        if (cursor != null) {
            // Throws IllegalArgumentException if the cursor lacks any of these columns, so every
            // cursor given to this adapter must select all six.
            this.titleColumn = cursor.getColumnIndexOrThrow("title");
            this.urlColumn = cursor.getColumnIndexOrThrow("url");
            this.parentColumn = cursor.getColumnIndexOrThrow("parent");
            this.typeColumn = cursor.getColumnIndexOrThrow("type");
            this.faviconColumn = cursor.getColumnIndexOrThrow("favicon");
            this.idColumn = cursor.getColumnIndexOrThrow("_id");
        }
    }
}
