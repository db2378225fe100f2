package com.mx.garralia.navigation;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;

/**
 * A single item view of the app center list.
 */
final class AppCenterItemView extends RelativeLayout {

   final MxAppCenterActivity activity;

   /**
    * position is not set in the constructor; whoever binds the row has to assign it.
    */
   public int position;

   /**
    * The imageview to contain the icon of the item.
    */
   public ImageView iconView;

   /**
    * The textview to contain the title of the item.
    */
   public TextView nameView;

   public TextView introView;

   public ImageView addIcon;

   public AppCenterItemView(MxAppCenterActivity activity, Context context) {
      super(context);
      this.activity = activity;
      inflate(context, R.layout.nav_app_center_item, this);
      this.iconView = (ImageView) findViewById(R.id.nav_app_img);
      this.nameView = (TextView) findViewById(R.id.nav_app_name);
      this.introView = (TextView) findViewById(R.id.nav_app_introduce);
      this.addIcon = (ImageView) findViewById(R.id.nav_app_add_img);

      // Add a click listener to the add icon.

      View imgLayout = findViewById(R.id.nav_app_add_img_layout);
      // The listener is attached to the layout around the add icon, so taps near the icon count
      // too; it gets this view and reads its fields.
      imgLayout.setOnClickListener(new QuickDialAddListener(this));
   }
}
