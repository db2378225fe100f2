/*
 * Background task that asks the feedback check service how many replies are waiting. When at least
 * one is waiting it broadcasts a FEEDBACK_NEW_REPLY intent through MxBroadcastManager. The intent
 * carries the formatted message, the command text, the detail URL and a pending action string.
 */
package com.mx.garralia.task;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.mx.garralia.AppConfig;
import com.mx.garralia.free.mx200000008316.R;
import com.mx.garralia.util.HttpClient2;
import com.mx.braretro.MxAsyncTask;
import com.mx.braretro.MxBroadcastManager;

import org.json.JSONObject;

public final class FeedbackNotifier extends MxAsyncTask {
    private Activity activity;
    private String replyMessage;

    public FeedbackNotifier(Activity activity) {
        super(8388638, (byte)0);
        this.activity = activity;
    }

    @Override
    protected final void doInBackground() {
        // Cleared first so a message from an earlier run is never broadcast again.
        this.replyMessage = null;
        new HttpClient2();
        try {
            String data = HttpClient2.fetchString(AppConfig.getCheckUrl());
            if (data != null) {
                JSONObject json = new JSONObject(data);
                // The response must be JSON with an integer messages field; a missing field
                // throws, is logged, and ends the run.
                int messageNumber = json.getInt("messages");
                if (messageNumber > 0) {
                    // Three waiting replies, for example, format the feedback_message string with
                    // 3.
                    this.replyMessage = String.format(activity.getString(R.string.feedback_message),
                                                      new Object[] {
                                                       Integer.valueOf(messageNumber)
                                                      });
                } else {
                    this.replyMessage = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A null response, a zero count or a failure leaves replyMessage null, so nothing is sent.
        if (!TextUtils.isEmpty(this.replyMessage)) {
            Intent intent = new Intent("com.mx.garralia.FEEDBACK_NEW_REPLY");
            intent.putExtra("cmdtext", this.activity.getString(R.string.feedback_cmdtext));
            intent.putExtra("message", this.replyMessage);
            intent.putExtra("url", AppConfig.getDetailUrl());

            AppConfig.getDetailUrl();
            intent.putExtra("pending_action", "com.mx.garralia.OPEN_IN_NEW");
            MxBroadcastManager.getInstance().sendBroadcast(intent);
        }
    }
}
