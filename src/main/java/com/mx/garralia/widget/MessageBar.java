/*
 * Shows a message bar that listens for three broadcast actions and can replay an intent when the
 * user taps it. The constructor inflates the layout once, wires the command and close buttons,
 * hides the bar and registers for the actions. Each received message replaces the bar's content,
 * shows it, and stores the intent that launchIntent later dispatches by its "type" extra.
 */
package com.mx.garralia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.MxActionReceiver;
import com.mx.braretro.MxBroadcastManager;
import com.mx.braretro.MxIntentCallback;

public class MessageBar extends FrameLayout implements MxIntentCallback, MxActionReceiver {
	/**
	 * Set by onIntentSelected and cleared by reset; launchIntent does nothing while it is null.
	 */
	Intent pendingIntent = null;

	Activity activity;
	private View messageView;

	// Dispatches the pending intent according to its "type" extra (activity by default)
	void launchIntent() {
		if (pendingIntent != null) {
			String type = pendingIntent.getStringExtra("type");
			if (TextUtils.isEmpty(type)) {
				type = "activity";
			}
			if (type.equals("activity")) {
				activity.startActivity(pendingIntent);
			} else if (type.equals("service")) {
				activity.startService(pendingIntent);
			} else if (type.equals("broadcast")) {
				activity.sendBroadcast(pendingIntent);
			}
		}
	}

	public MessageBar(Activity ctx) {
		super(ctx);
		activity = ctx;
		// Inflated without a parent so onIntentSelected can attach it after removeAllViews for
		// each message.
		messageView = View.inflate(activity, R.layout.default_message_bar, null);
		Button commandBtn = (Button) messageView.findViewById(R.id.command_btn);
		commandBtn.setOnClickListener(new CommandClickListener(this));
		View closeBtn = messageView.findViewById(R.id.btn_close);
		closeBtn.setOnClickListener(new CloseClickListener(this));
		reset();
		MxBroadcastManager.getInstance().registerListener("com.mx.garralia.MX_MESSAGE_BAR", this);
		MxBroadcastManager.getInstance().registerListener("com.mx.garralia.FEEDBACK_NEW_REPLY", this);
		MxBroadcastManager.getInstance().registerListener("com.mx.garralia.SHOW_NOTIFYCATION", this);
	}

	/**
	 * Shows a message sent to the bar: "message" with the command "cmdtext", which sends the
	 * intent again as "pending_action"; a notice ("notification") has no command.
	 */
	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if ("com.mx.garralia.SHOW_NOTIFYCATION".equals(intent.getAction())) {
			onIntentSelected(intent.getStringExtra("notification"), null, null);
			return;
		}
		// The copy keeps every extra of the received intent, including "type", which launchIntent
		// uses for routing; only the action is replaced by "pending_action".
		Intent pending = new Intent(intent);
		pending.setAction(intent.getStringExtra("pending_action"));
		onIntentSelected(intent.getStringExtra("message"), intent.getStringExtra("cmdtext"), pending);
	}

	@Override
	public final void onIntentSelected(CharSequence message,
			CharSequence action,
			Intent intent) {
		// Removing and re-adding messageView keeps exactly one copy attached, however many
		// messages arrive.
		removeAllViews();
		addView(messageView);
		setVisibility(VISIBLE);
		TextView messageText = (TextView) messageView.findViewById(R.id.message);
		// Looked up through the bar itself, which works because messageView was just added as its
		// child.
		Button commandBtn = (Button) findViewById(R.id.command_btn);
		// With a command label the button takes the tap; without one the message text becomes the
		// tap target.
		if (!TextUtils.isEmpty(action)) {
			messageText.setClickable(false);
			commandBtn.setVisibility(View.VISIBLE);
			commandBtn.setText(action);
		} else {
			commandBtn.setVisibility(View.GONE);
			messageText.setClickable(true);
			messageText.setOnClickListener(new MessageClickListener(this));
		}
		ImageView image = (ImageView) messageView.findViewById(R.id.msg_icon);
		image.setImageResource(R.drawable.tip_icon_icon);
		// An empty message leaves the previous text shown.
		if (!TextUtils.isEmpty(message)) {
			messageText.setText(message);
		}

		// A notice passes null here, so after it launchIntent has nothing to dispatch.
		pendingIntent = intent;
	}

	/**
	 * Called at construction to start hidden with no intent.
	 */
	public final void reset() {
		pendingIntent = null;
		setVisibility(GONE);
	}

	@Override
	public View getView() {
		return this;
	}
}
