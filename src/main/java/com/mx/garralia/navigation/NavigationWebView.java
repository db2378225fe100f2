/*
 * WebView for the navigation page. Touches go through the owning activity first, and the view
 * builds its own context menu from the hit-test result. getContextMenuInfo captures the hit test
 * in a WebContextMenuInfo. onCreateMxContextMenu inflates the link menu for hit type 7.
 * onMxMenuItemClick uses the hit's extra as the target URL, either to add a quick dial or to open
 * it in a new tab. onLongClick consumes every long click it receives.
 */
package com.mx.garralia.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.ContextMenuView;
import com.mx.braretro.MxContextMenuListener;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxMenuItem;

final class NavigationWebView extends WebView implements View.OnLongClickListener, MxContextMenuListener
{
  private MxWebNavigationView owner;
  
  public NavigationWebView(MxWebNavigationView paramMxWebNavigationView, Context paramContext)
  {
    super(paramContext);
    this.owner = paramMxWebNavigationView;
  }
  
  @Override
  public final boolean onLongClick(View paramView)
  {
    return true;
  }
  
  @Override
  protected final ContextMenu.ContextMenuInfo getContextMenuInfo()
  {
    WebContextMenuInfo menuInfo = new WebContextMenuInfo(this);
    menuInfo.hitTestResult = getHitTestResult();
    if (menuInfo.hitTestResult != null)
    {
      String str = "HitTestResult.Type=" + menuInfo.hitTestResult.getType() + "\nHitTestResult.Extra=" + menuInfo.hitTestResult.getExtra();
    }
    return menuInfo;
  }
  
  @Override
  public final boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
  {
    // The activity's onTouchEvent sees each event first. The WebView handles the event only when
    // that call returns false, so gestures the activity claims never reach the page.
    if (!this.owner.getActivity().onTouchEvent(paramMotionEvent)) {
      return super.dispatchTouchEvent(paramMotionEvent);
    }
    return true;
  }
  
  @Override
  public final boolean onCreateMxContextMenu(ContextMenuView contextMenuView, View paramView, ContextMenu.ContextMenuInfo contextMenuInfo)
  {
    MxMenuInflater inflater = new MxMenuInflater(this.owner.getActivity());
    paramView.toString();
    HitTestResult hitTestResult = ((WebContextMenuInfo)contextMenuInfo).hitTestResult;
    // Any other hit type, or no hit at all, leaves the menu empty, but the method still returns
    // true.
    if ((hitTestResult != null) && (hitTestResult.getType() == 7))
    {
      inflater.inflate(R.xml.nav_web_contextmenu_link, contextMenuView);
    }
    return true;
  }
  
  @Override
  public final void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo contextMenuInfo)
  {
    WebContextMenuInfo menuInfo = (WebContextMenuInfo)contextMenuInfo;
    HitTestResult hitTestResult = null;
    if (menuInfo != null) {
      hitTestResult = menuInfo.hitTestResult;
    }
    String str = null;
    // A missing menu info or hit result gives a null URL, and then every command below does
    // nothing.
    if (hitTestResult == null) {
      str = null;
    } else {
      str = hitTestResult.getExtra();
    }
    switch (item.getCommandId())
    {
    case R.id.add_quick_open:
      if (!TextUtils.isEmpty(str)) 
        QuickDialDbWrapper.addQuickDial(getContext(), str, str);
      break;
    case R.id.open_newtab_context_menu_id:
      if (!TextUtils.isEmpty(str)) 
        this.owner.openNewUrl(str, true);
      break;
    case R.id.open_newtab_background_context_menu_id:
      if (!TextUtils.isEmpty(str))
      {
        // Works like the new-tab case but calls the three-argument openNewUrl with false, then
        // shows a short toast with the background-open message.
        this.owner.openNewUrl(str, true, false);
        Toast.makeText(this.owner.getActivity(), R.string.open_url_in_background_tip, Toast.LENGTH_SHORT).show();
      }
      break;
    case R.id.open_newtab_wap_open:
      if (!TextUtils.isEmpty(str)) 
        this.owner.openNewUrl(str + "&_gate_=_mygate_", true);
      break;
    default:
      break;
    }
  }
}
