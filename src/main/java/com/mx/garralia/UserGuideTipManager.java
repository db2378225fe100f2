/*
 * Shows guide toasts for tip flags and remembers how often each one has been shown. The singleton
 * is built with a ToastHandler and initialised once with a Context, which loads a per-tip counter
 * string from default shared preferences. showTip then filters by the showing state, orientation,
 * the session mask shownTips and the stored counters. It builds and shows a toast for the flag,
 * schedules two delayed messages carrying that toast, and writes the updated counters back. The
 * showing flag blocks further tips until dismissTip clears it, and resetShownTips clears the
 * session mask.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.calnovan.DbStringUtils;

public final class UserGuideTipManager {
	private static UserGuideTipManager instance = null;
	/**
	 * Process-wide bit mask of tips already handled in this run; showTip ORs in each flag it shows
	 * or finds already counted, and only resetShownTips clears it.
	 */
	private static int shownTips = 0;
	private Context context;
	private Handler handler;
	/**
	 * Message codes sent to the handler with the toast as obj, after 6000 ms (long) and 2000 ms
	 * (short).
	 */
	static int MSG_DISMISS_LONG = 1001;
	static int MSG_DISMISS_SHORT = 1000;
	/**
	 * Set when a toast is shown and cleared only by dismissTip; while it is true, showTip returns
	 * at once.
	 */
	boolean showing;
	/**
	 * One character per tip slot, where '0' means never shown; showTip increments the slot chosen
	 * by DbStringUtils.indexOfFlag and stores the whole array as the max_tip_key string.
	 */
	private char[] tipCounts;

	/**
	 * Clears the showing flag on the given manager so the next showTip call can go ahead; the
	 * return value is always false.
	 */
	static boolean dismissTip(UserGuideTipManager manager) {
		manager.showing = false;
		return false;
	}

	private UserGuideTipManager() {
		this.showing = false;
		this.handler = new ToastHandler(this);

		// Holds 32 NUL characters until init fills or replaces the array.
		this.tipCounts = new char[32];
	}

	public static UserGuideTipManager getInstance() {
		if (instance == null) {
			instance = new UserGuideTipManager();
		}

		return instance;
	}

	/**
	 * Must run before showTip, which reads the context. With no saved string (the default ""), all
	 * 32 slots become '0'; otherwise the saved characters are used as they are, so the array
	 * length follows the saved string.
	 */
	public final void init(Context context) {
		this.context = context;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		String saved = sp.getString("max_tip_key", "");
		char[] countsIn;

		if (saved.equals("")) {
			for (int i = 0; i < 32; i++)
				this.tipCounts[i] = '0';
			countsIn = this.tipCounts;
		} else {
			countsIn = saved.toCharArray();
		}
		this.tipCounts = countsIn;
	}

	public final void showTip(int tips) {
		boolean isPortrait = this.context.getResources().getConfiguration().orientation == 1;

		// Tips are shown only in portrait (orientation value 1 is
		// Configuration.ORIENTATION_PORTRAIT) and only one at a time.
		if ((this.showing) || (!isPortrait))
			return;
		// Returns when every bit of tips is already in the session mask; e.g. with shownTips 0x18
		// and tips 8, 0x18 & 8 equals 8.
		if ((shownTips & tips) == tips)
			return;
		// tips with the top bit set are shown again even after an earlier display
		if (((0x80000000 & tips) != -2147483648) && (isTipShown(tips))) {
			shownTips |= tips;
			return;
		}

		// -1073741824 is 0xC0000000: when both top bits are set, the tip is suppressed while the
		// cancel_gesture preference is true. The flag is not added to shownTips in that case, so
		// later calls check again.
		if ((0xC0000000 & tips) == -1073741824) {
			if (PreferenceManager.getDefaultSharedPreferences(this.context)
					.getBoolean("cancel_gesture", false)) {
				return;
			}
		}

		// The toast uses long duration and the inflated tip_user_guide_toast layout; the switch
		// picks text, images, background and gravity for each flag, and every matched case calls
		// setView.
		Toast toast = new Toast(this.context);
		toast.setDuration(Toast.LENGTH_LONG);
		View tipView = LinearLayout.inflate(this.context,
				R.layout.tip_user_guide_toast, null);
		TextView tip = (TextView) tipView.findViewById(R.id.user_guide_pre_tip);
		ImageView tipIcon = (ImageView) tipView
				.findViewById(R.id.user_guide_tip_icon);
		ImageView pictip = (ImageView) tipView
				.findViewById(R.id.user_guide_pic_tip);
		TextView nextTip = (TextView) tipView
				.findViewById(R.id.user_guide_next_tip);
		tip.setSingleLine(false);

		// Cases -2147483392 and -2147483136 have the top bit set, so they reach this switch even
		// after earlier displays.
		switch (tips) {
		case -2147483392:
			tip.setText(R.string.save_flow_mode_tipmsg);
			pictip.setVisibility(View.GONE);
			nextTip.setVisibility(View.GONE);
			toast.setView(tipView);
			break;
		case -2147483136:
			tip.setText(R.string.not_load_images_tipmsg);
			pictip.setVisibility(View.GONE);
			nextTip.setVisibility(View.GONE);
			toast.setView(tipView);
			break;
		case 1:
			tip.setText(R.string.user_guide_draw_text);
			pictip.setImageResource(R.drawable.tip_icon_close);
			nextTip.setText(R.string.user_guide_close_tab_text_1);
			toast.setView(tipView);
			toast.setGravity(Gravity.TOP, 0, 90);
			break;
		case 4:
			tip.setText("input keywords for search");
			tipView.setBackgroundResource(R.drawable.select_menu_up_bg);
			toast.setView(tipView);
			toast.setGravity(Gravity.TOP, 0, 90);
			break;
		case 8:
			tip.setText(R.string.user_guide_draw_text);
			pictip.setImageResource(R.drawable.tip_icon_new_tab);
			nextTip.setText(R.string.user_guide_new_tab_text_2);
			toast.setView(tipView);
			toast.setGravity(Gravity.TOP, 0, 90);
			break;
		case 16:
			tip.setText(R.string.user_guide_draw_text);
			pictip.setImageResource(R.drawable.tip_icon_next_tab);
			nextTip.setText(R.string.user_guide_next_tab_text_1);
			toast.setView(tipView);
			toast.setGravity(Gravity.TOP, 0, 90);
			break;
		case 32:
			tip.setText(R.string.user_guide_draw_text);
			pictip.setImageResource(R.drawable.tip_icon_pre_tab);
			nextTip.setText(R.string.user_guide_pre_tab_text_1);
			toast.setView(tipView);
			toast.setGravity(Gravity.TOP, 0, 90);
			break;
		case 64:
			tip.setText(R.string.search_bookmarks_tip);
			tipView.setBackgroundResource(R.drawable.select_menu_up_bg);
			toast.setGravity(Gravity.TOP, 0, (int) this.context.getResources()
					.getDimension(R.dimen.search_bookmarks_tip_y));
			toast.setView(tipView);
			break;
		case 128:
			tipIcon.setVisibility(View.GONE);
			tip.setWidth((int) this.context.getResources().getDimension(
					R.dimen.bookmark_tip_toast_width));
			tip.setText(R.string.bookmark_tip);
			tipView.setBackgroundResource(R.drawable.select_menu_down_bg);
			toast.setGravity(Gravity.BOTTOM, (int) this.context.getResources()
					.getDimension(R.dimen.bookmark_tip_x), (int) this.context
					.getResources().getDimension(R.dimen.bookmark_tip_y));
			toast.setView(tipView);
			break;
		case 16384:
			tip.setText(R.string.user_guide_draw_text);
			pictip.setImageResource(R.drawable.tip_icon_undo);
			nextTip.setText(R.string.user_guide_undo_close);
			toast.setView(tipView);
			toast.setGravity(Gravity.TOP, 0, 90);
			break;
		case 256:
			tipIcon.setVisibility(View.GONE);
			tip.setWidth((int) this.context.getResources().getDimension(
					R.dimen.replace_the_avatar_toast_width));
			tip.setText(R.string.click_on_picture);
			tip.setSingleLine(false);
			tipView.setBackgroundResource(R.drawable.select_menu_up_bg);
			toast.setGravity(Gravity.TOP, this.context.getResources()
					.getDimensionPixelOffset(R.dimen.replace_the_avatar_tip_x),
					this.context.getResources().getDimensionPixelOffset(
							R.dimen.replace_the_avatar_tip_y));
			toast.setView(tipView);
			break;
		case 512:
			tip.setText(R.string.long_by_label_tip);
			tipView.setBackgroundResource(R.drawable.select_menu_up_bg);
			toast.setGravity(Gravity.TOP, (int) this.context.getResources()
					.getDimension(R.dimen.press_and_hold_tip_x), (int) this.context
					.getResources().getDimension(R.dimen.press_and_hold_tip_y));
			toast.setView(tipView);
			break;
		case 1024:
			tip.setText(R.string.address_bar_search_tip);
			tipView.setBackgroundResource(R.drawable.select_menu_up_bg);
			toast.setGravity(Gravity.TOP, 0, (int) this.context.getResources()
					.getDimension(R.dimen.address_bar_search_tip_y));
			toast.setView(tipView);
			break;
		case 2048:
			tip.setText(R.string.press_and_hold_the_page_is_blank_tip);
			toast.setGravity(Gravity.TOP, 0, (int) this.context.getResources()
					.getDimension(R.dimen.first_open_url_tip_y));
			toast.setView(tipView);
			break;
		case 131072:
			tip.setText(R.string.press_and_links_tip);
			toast.setGravity(Gravity.TOP, 0, (int) this.context.getResources()
					.getDimension(R.dimen.first_open_url_tip_y));
			toast.setView(tipView);
			break;
		case 524288:
			tipIcon.setVisibility(View.GONE);
			tip.setWidth((int) this.context.getResources().getDimension(
					R.dimen.readmode_tip_toast_width));
			tip.setText(R.string.readmode_tip);
			tipView.setBackgroundResource(R.drawable.select_menu_down_bg);
			toast.setGravity(Gravity.BOTTOM, (int) (0.0F - this.context
					.getResources().getDimension(R.dimen.bookmark_tip_x) / 3.0F),
					(int) this.context.getResources().getDimension(
							R.dimen.bookmark_tip_y));
			toast.setView(tipView);
			break;
		case 262144:
			tipIcon.setVisibility(View.GONE);
			tip.setText(R.string.preread_tip);
			tipView.setBackgroundResource(R.drawable.select_menu_down_bg);
			toast.setGravity(Gravity.BOTTOM, (int) this.context.getResources()
					.getDimension(R.dimen.preread_tip_x), (int) this.context
					.getResources().getDimension(R.dimen.preread_tip_y));
			toast.setView(tipView);
			break;
		case 4096:
			tip.setText(R.string.user_guide_fullscreen_text);
			pictip.setVisibility(View.GONE);
			nextTip.setVisibility(View.GONE);
			toast.setView(tipView);
			break;
		case 32768:
			tip.setText(R.string.quick_dial_can_move_tip);
			pictip.setVisibility(View.GONE);
			nextTip.setVisibility(View.GONE);
			toast.setView(tipView);
			toast.setGravity(Gravity.BOTTOM, 0, 90);
			break;
		case 8192:
			tip.setText(R.string.user_guide_online_bookmark);
			pictip.setVisibility(View.GONE);
			nextTip.setVisibility(View.GONE);
			toast.setView(tipView);
		}

		// showing is set right after show, and both delayed messages carry the toast as obj.
		toast.show();
		this.showing = true;
		this.handler.sendMessageDelayed(
				this.handler.obtainMessage(MSG_DISMISS_SHORT, toast), 2000L);
		this.handler.sendMessageDelayed(
				this.handler.obtainMessage(MSG_DISMISS_LONG, toast), 6000L);

		// The flag goes into the session mask and its counter slot is incremented; e.g. '0'
		// becomes '1', and '9' would become ':', which still compares as at least '1' in
		// isTipShown.
		shownTips |= tips;
		int index = DbStringUtils.indexOfFlag(tips);
		this.tipCounts[index] = (char) (this.tipCounts[index] + 1);
		String newKey = new String(this.tipCounts);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		// commit writes the new counter string synchronously, so it survives the next init.
		sp.edit().putString("max_tip_key", newKey).commit();
	}

	/**
	 * Clears only the session mask; stored counters stay, so tips without the top bit still count
	 * as shown.
	 */
	public static void resetShownTips() {
		shownTips = 0;
	}

	/**
	 * Returns true when the flag's counter slot is '1' or higher. If indexOfFlag or the array
	 * access throws, the exception is printed and the default true is kept, so the tip counts as
	 * already shown.
	 */
	private boolean isTipShown(int tips) {
		boolean showed = true;
		try {
			int index = DbStringUtils.indexOfFlag(tips);
			showed = this.tipCounts[index] >= '1';
		} catch (Exception e) {
			e.printStackTrace();
		}
		return showed;
	}
}
