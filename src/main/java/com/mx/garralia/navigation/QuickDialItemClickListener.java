package com.mx.garralia.navigation;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.addons.AddonUtils;
import com.mx.garralia.addons.ExtensionPoint;
import com.mx.garralia.statistics.StatisticsManager;

/**
 * Opens the clicked quick dial item; the way it opens depends on the item's source value and
 * url.
 */
final class QuickDialItemClickListener implements AdapterView.OnItemClickListener {

   private MxHomeView homeView;

   QuickDialItemClickListener(MxHomeView homeView) {
      this.homeView = homeView;
   }

   /**
    * Jump to quickdial website when any one of them is pressed. Or jump to add
    * website screen when the add icon is pressed.
    */
   @Override
   public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

      String Msg = "onItemClick is working:  position: " + position + " id: " + id;

      // If the add icon is pressed, add a new quickdial item.
      if (position == parent.getAdapter().getCount() - 1) {
         Intent intent = new Intent(this.homeView.getActivity(), MxAddActivity.class);
         this.homeView.getActivity().startActivity(intent);
         StatisticsManager.getInstance().recordUiTap(14, 1);
         return;
      }

      // Jump to the quickdial website
      MxHomeView$QuickDialItem item = (MxHomeView$QuickDialItem) v;
      // The values 4 and 5 are passed straight through as the fullscreen orientation extra, the
      // same codes the app center uses.
      if(item.source == 4 || item.source == 5){
         Intent intent = new Intent(this.homeView.getActivity(), MxFullscreenWebviewActivity.class);
         intent.putExtra("url", item.url);
         intent.putExtra("orientation", item.source);
         this.homeView.getActivity().startActivity(intent);
         
      }else if (item.source == 6) {
         // If the quickdial item is an addon item, open it.
         
         String url = item.url;
         MxHomeView home = this.homeView;
         
         if (!TextUtils.isEmpty(url)) {
            ExtensionPoint extension = AddonUtils.findMainViewAddon(url);
            if (extension != null) {
               extension.execute(home.getActivity(), null);
               
            }
         }
         
      } else {
         // Otherwise just open the url normally.
         if(item.url.equalsIgnoreCase("mx://apps")){
              MxBrowserActivity activity =(MxBrowserActivity)this.homeView.getActivity();
              activity.openUrl("mx://apps");
         }else if (item.url.equals("http://apps.example/webapp/")) {
            Intent intent = new Intent(this.homeView.getActivity(), MxAppCenterActivity4JS.class);
            this.homeView.getActivity().startActivity(intent);
            
           
         } else {
            this.homeView.openNewUrl(item.url);
         }

      }
     
      // Record the statistics data
      String statisticsLabel = item.title.getText().toString();
      StatisticsManager.getInstance().recordWebCount(7, statisticsLabel);
      StatisticsManager.getInstance().recordWebSort(3, statisticsLabel, item.url);
   }
}
