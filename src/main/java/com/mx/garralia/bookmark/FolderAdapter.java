/*
 * Lists BookmarkItem folders for the edit view, indents each row by its level, and highlights the
 * row whose id equals the edit view's parentId, which is the folder currently chosen as parent.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

final class FolderAdapter extends ArrayAdapter {
  private BookmarkEditView view;
  
  public FolderAdapter(BookmarkEditView v, Context context) {
    super(context, 0);
    view = v;
  }

  /**
   * Returns the folder's database id, which list clicks then pass on as the id argument.
   */
  @Override
  public long getItemId(int position) {
    return ((BookmarkItem)getItem(position)).id;
  }
  
  @Override
  public View getView (int position, View convertView, ViewGroup parent) {
    // Inflate a new view if necessary.
    if (convertView == null) {
      convertView = View.inflate(getContext(), R.layout.bm_edit_item, null);
    }

    BookmarkItem item = (BookmarkItem)getItem(position);
    
    TextView textView = (TextView) convertView.findViewById(R.id.bookmark_edit_title);
    textView.setText(item.title);

    textView = (TextView) convertView.findViewById(R.id.bookmark_edit_level);
    
    // A recycled view may still hold an old marker, so level 0 clears it; level 2 becomes " . .".
    if (item.level == 0) {
      textView.setText("");
    } else {
      int level = item.level;
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < level; i++) {
        builder.append(" .");
      }
      textView.setText(builder.toString());
    }
    // Both branches set the background, so a recycled row never keeps a stale highlight.
    if (item.id == view.parentId)
      convertView.setBackgroundResource(R.drawable.bm_folder_list_pressed);
    else
      convertView.setBackgroundResource(R.drawable.bm_folder_list_bg);
    return convertView;
  }

  
}
