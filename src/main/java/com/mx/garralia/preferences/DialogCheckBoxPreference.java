/*
 * Checkbox preference that can ask for confirmation before it toggles. onClick picks a path by its
 * hosting context and key: outside MxBrowserActivity, experience_improved and quick_backforward
 * get confirmation dialogs; in MxBrowserActivity, or for webview_load_mode, a tip dialog with a
 * don't-show-again box comes first unless that choice was saved. Confirmed changes run
 * toggleWebViewLoadMode, which flips load mode, keeps browser_open_link_type consistent with it
 * and refreshes the BrowserPreferences singleton, then the inherited toggle.
 */
package com.mx.garralia.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.free.mx200000008316.R;

public class DialogCheckBoxPreference extends CheckBoxPreference {
	private Context context;
	/**
	 * Replaced each time showTipDialog runs; the OK handler reads this field when pressed, so it
	 * refers to the last dialog built.
	 */
	CheckBox checkBox;
	SharedPreferences sharedPrefs ;
	
	
	public DialogCheckBoxPreference(Context context) {
		this(context, null);
		this.context = context;
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

    public DialogCheckBoxPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
       sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }
    
    
    
	@Override
	protected void onClick() {
		// In this branch only the two keys below react; for any other key the click is ignored and
		// the box does not change.
		if (!(context instanceof MxBrowserActivity)
				&& !getKey().equals("webview_load_mode")) {
			if (getKey().equals("experience_improved")) {
				
				String defaultValue = context.getString(R.string.pref_experience_imporved_default_value);
				// The resource string is parsed as a Boolean, so only "true" in any letter case
				// gives true; a stored value then overrides it.
				boolean useProgram = new Boolean(defaultValue).booleanValue();
				
				// Check preference value
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				useProgram = sp.getBoolean("experience_improved", useProgram);
				
				// Leaving the program needs no confirmation; joining shows the dialog, and only OK
				// toggles the box, through clickAfterConfirm.
				if ( useProgram )
				{
					super.onClick();
					return;
				}
				
				new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.pref_experience_improved_title))
				.setMessage(context.getString(R.string.pref_join_experience_program))
				.setPositiveButton(context.getString(R.string.ok), new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						clickAfterConfirm();
					}
				}).setNegativeButton(context.getString(R.string.cancel), new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
				
			}
			
			if (getKey().equals("quick_backforward")) {
				// Confirmation is asked only when turning the option on.
				if ( !this.isChecked() )
				{
					new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.quick_backforward))
					.setMessage(context.getString(R.string.quick_backforward_tip))
					.setPositiveButton(context.getString(R.string.ok), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							DialogCheckBoxPreference.super.onClick();
						}
					}).setNegativeButton(context.getString(R.string.cancel), new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create().show();
				
				}
				else
				{
					super.onClick();
				}
			}			

		} else {

			// The stored load mode picks which skip flag applies: close_is_not_tip when the mode
			// is on, open_is_not_tip when it is off. With that flag set, the mode is flipped and
			// the box toggled at once.
			if (sharedPrefs.getBoolean("webview_load_mode", true)) {
				boolean closeIsNotTip = sharedPrefs.getBoolean(
						"close_is_not_tip", false);
				if (closeIsNotTip) {
					toggleWebViewLoadMode();
					super.onClick();
				} else {
					showTipDialog(context.getString(R.string.pref_quick_back_dialog_title)
					, context.getString(R.string.pref_fast_back_dialog_message));
				}
			} else {
				boolean openIsNotTip = sharedPrefs.getBoolean(
						"open_is_not_tip", false);
				if (openIsNotTip) {
					toggleWebViewLoadMode();
					super.onClick();
				} else {
					showTipDialog(context.getString(R.string.pref_fast_back_dialog_title),
							context.getString(R.string.pref_qucik_back_dialog_message));
				}
			}
		}
	}
	
	
	/**
	 * 显示checkbox提示框
	 * 
	 * @param dialogTitle
	 *            弹出提示framework 标题
	 * @param tipText
	 *            framework 内容
	 */
	private void showTipDialog(String dialogTitle, String tipText) 
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(dialogTitle);
		dialog.setMessage(tipText);
		LinearLayout ll = new LinearLayout(context);

		ll.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);

		checkBox = new CheckBox(context);
		checkBox.setText(context.getString(R.string.quick_back_no_tip));

		ll.addView(checkBox);
		dialog.setView(ll);
		dialog.setPositiveButton(context.getString(R.string.ok),
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ticking the box saves both skip flags, so later clicks in either
						// direction skip the tip, and refreshes the singleton from them.
						if (checkBox.isChecked()) {
							Editor editor = sharedPrefs.edit();
							editor.putBoolean("open_is_not_tip", true);
							editor.putBoolean("close_is_not_tip", true);
							editor.commit();
							BrowserPreferences.getInstance().updateFromPreferences(sharedPrefs);
						}
						dialog.cancel();

						// The mode is flipped before the inherited toggle, the same order as the
						// no-tip path in onClick.
						DialogCheckBoxPreference.this.toggleWebViewLoadMode();
						clickAfterConfirm();
					}
				});
		dialog.setNegativeButton(context.getString(R.string.cancel),
				new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		dialog.create().show();
	
	}
	
	/**
	 * 确定后点击
	 */
	public final void clickAfterConfirm()
	{
		// Calls the inherited toggle directly, so this class's onClick and its dialogs do not run
		// again.
		super.onClick();
	}
	
	final void toggleWebViewLoadMode()
	{
		// Reads the old mode (default true) and writes its inverse to both preread_mode and
		// webview_load_mode.
		boolean loadMode = BrowserPreferences.getInstance().getBoolean("webview_load_mode", true);
    	
    	BrowserPreferences.getInstance().putBoolean("preread_mode", !loadMode );
    	BrowserPreferences.getInstance().putBoolean("webview_load_mode", !loadMode );
    	
    	final String key = "browser_open_link_type";
    	String linkOpenType = BrowserPreferences.getInstance().getString(key, "current");
    	
    	// Turning the mode off moves a "current" link type to "default"; turning it on moves
    	// "default" back to "current"; any other value is left alone. The ListPreference must be
    	// in this preference's hierarchy, or the cast or setValue fails.
    	if (loadMode)
    	{
			if (linkOpenType.equals("current"))
			{
				BrowserPreferences.getInstance().putString(key, "default");
				ListPreference listPref = (ListPreference) findPreferenceInHierarchy(key);
				listPref.setValue("default");	    		
			}    		
    	}
    	else
    	{
        	if (linkOpenType.equals("default"))
        	{
        		BrowserPreferences.getInstance().putString(key, "current");
        		ListPreference listPref = (ListPreference) findPreferenceInHierarchy(key);
        		listPref.setValue("current");
        	}    		
    	}

    	// Reloads the singleton from shared preferences once all keys are written.
    	BrowserPreferences.getInstance().updateFromPreferences(sharedPrefs); 
	}

}
