package com.mx.garralia.navigation;

import android.os.Handler;
import android.os.Message;

/*
 * Handles the quick dial loading messages for the home view on the main thread.
 */
final class HomeViewHandler extends Handler {

   /**
    * The instance of MxHomeView class.
    */
	
   private MxHomeView homeView;

   /**
    * Create a new instance of the HomeViewHandler class.
    *
    * @param homeView The home view this handler updates.
    */
   HomeViewHandler(MxHomeView homeView) {
      this.homeView = homeView;
   }

   /**
    * @see android.os.Handler#handleMessage(Message)
    */
   @Override
   public void handleMessage(Message msg) {
      switch (msg.what) {
      case 101:
         // Removes queued copies of the same message, so a burst of requests leads to one refresh.
         removeMessages(101);
         this.homeView.refreshCursor();
         break;
      case 102:
         removeMessages(102);
         QuickDialManager.getInstance().addListener(this.homeView.getContext(), this.homeView.getClass().getName(),
               this.homeView);
         this.homeView.refreshCursor();
         break;
      case 103:
         removeMessages(103);
         MxHomeView.reloadQuickDials(this.homeView);
         MxHomeView.initQuickDialView(this.homeView);
         QuickDialManager.getInstance().addListener(this.homeView.getContext(), this.homeView.getClass().getName(),
               this.homeView);
         break;
      case 1:
         // Progress is only applied while the home view is active; otherwise the message is
         // dropped.
         if (this.homeView.isActive()) {
            this.homeView.refreshCursor();
            this.homeView.notifyUpdateProgress(msg.arg1);
         }
         break;	
      case 8388626:
         // For 8388626 only arg1 equal to 1 causes a refresh; 0 and other values are ignored.
         switch (msg.arg1) {
         case 0:
            break;
         case 1:
            this.homeView.refreshCursor();
            break;
         }
         break;
      }
   }
}
