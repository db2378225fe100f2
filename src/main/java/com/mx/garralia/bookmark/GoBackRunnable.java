/*
 * Runnable that calls the edit view's goBack when it runs.
 */
package com.mx.garralia.bookmark;

final class GoBackRunnable implements Runnable {
  private BookmarkEditView view;
  
  GoBackRunnable(BookmarkEditView v) {
    view = v;
  }
  
  @Override
  public final void run() {
    view.goBack();
  }

}
