package com.mx.garralia.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

/**
 * Builds the long press menu for quick dial items and sets which buttons show for the selected
 * item.
 */
final class QuickDialPopupProvider implements PopupHost {

   private LinearLayout popupLayout;

   private TextView editButton;

   private TextView deleteButton;

   private TextView uninstallButton;

   /**
    * Index of the slected QuickDial item.
    */
   int selectedIndex;

   /**
    * The instance of MxHomeView class.
    */
   final MxHomeView homeView;

   /**
    * Creates an instance of QuickDialPopupProvider.
    *
    * @param homeView The homeview where this quickdial provider belongs to.
    */
   QuickDialPopupProvider(MxHomeView homeView) {
      this.homeView = homeView;
   }

   /**
    * @see PopupHost#getPopupWindow()
    */
   @Override
   public PopupWindow getPopupWindow() {
      // Create the linear layout to contain the pop-up menu.
      this.popupLayout = (LinearLayout) LayoutInflater.from(this.homeView.getActivity()).inflate(
            R.layout.quickdial_pop_view, null);
      this.popupLayout.setBackgroundResource(R.drawable.nav_add_bg);

      // Create the pop-up window and add the linear layout to it

      PopupWindow popupWindow = new PopupWindow(this.popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

      // Create the menu button to modify the item.
      this.editButton = (TextView) this.popupLayout.findViewById(R.id.btn_quickdial_edit);
      // All three listeners get this provider and read selectedIndex when they are clicked.
      this.editButton.setOnClickListener(new QuickDialEditListener(this));

      // Create the addon menu button.
      this.uninstallButton = (TextView) this.popupLayout.findViewById(R.id.btn_quickdial_plugin_uninstall);
      this.uninstallButton.setOnClickListener(new QuickDialAddonListener(this));

      // Create the menu button to delete the item.
      this.deleteButton = (TextView) this.popupLayout.findViewById(R.id.btn_quickdial_del);
      this.deleteButton.setOnClickListener(new QuickDialRemoveListener(this));

      return popupWindow;
   }

   /**
    * @see PopupHost#setPosition(int)
    */
   @Override
   public void setPosition(int position) {
      this.selectedIndex = position;

      // Get the type of the item whose menu is showing. If it's an addon item,
      // we don't provide the modify item.
      
      int type = MxHomeView.getItemSource(this.homeView, position);
      String url = MxHomeView.getItemUrl(this.homeView, position);
      String Msg = "url = " + url;
      // Type 6 is an addon item: it can be uninstalled or deleted but not edited.
      if (type == 6) {
         // If this is an addon item.
         this.popupLayout.setVisibility(View.VISIBLE);
         this.editButton.setVisibility(View.GONE);
         this.uninstallButton.setVisibility(View.VISIBLE);
         this.deleteButton.setVisibility(View.VISIBLE);
      } else if (MxHomeView.shouldLockItem(this.homeView, url)) {
         // Items that cannot be deleted get no menu
         this.popupLayout.setVisibility(View.GONE);
      } else {
         // Otherwish it's other normal item.
         this.popupLayout.setVisibility(View.VISIBLE);
         this.deleteButton.setVisibility(View.VISIBLE);
         this.editButton.setVisibility(View.VISIBLE);
         this.uninstallButton.setVisibility(View.GONE);
      }
   }
}
