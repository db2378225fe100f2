/*
 * Per-row data that list rows keep as their view tag.
 */
package com.mx.garralia.bookmark;

final class BookmarkItemTag
{
    public long    rowId;
    public long    parentId;

    public String  title;
    public String  url;

    public boolean isFolder;

}
