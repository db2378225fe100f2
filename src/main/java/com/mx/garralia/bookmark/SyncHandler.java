/*
 * Turns the progress codes of a bookmark sync into dialog updates, toasts and a stored status
 * line; it reacts only to messages whose what is 8388631 and switches on arg1. Codes 101, 103, 106
 * and 107 change the progress dialog's text, 104 dismisses it, and 105, 108 and 102 finish the run
 * by writing and broadcasting the status. All the state it touches lives on the shared
 * FavoritesSync, which SyncTask fills in. When silent is set, the dialog and toasts are left
 * alone, but the status is still stored and broadcast.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.mx.garralia.free.mx200000008316.R;
import com.mx.braretro.MxBroadcastManager;

import java.util.Calendar;

final class SyncHandler extends Handler {

    private FavoritesSync sync;

    /**
     * Keeps the FavoritesSync whose context, dialog, silent flag and user id the cases below read.
     */
    SyncHandler(FavoritesSync input) {
        sync = input;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Other what values are ignored, and so are arg1 values outside the listed codes.
        switch (msg.what) {
            case 8388631:
                switch (msg.arg1) {
                    case 101:
                        // Each dialog and toast call sits behind !silent, so a silent run never
                        // touches progressDialog here.
                        if (!sync.silent) {
                            sync.progressDialog.setMessage(sync.context
                                                                   .getString(R.string
                                                                                      .sync_compress_upload_xml));
                        }
                        break;
                    case 107:
                        if (!sync.silent) {
                            sync.progressDialog.setMessage(sync.context
                                                                   .getString(R.string
                                                                                      .sync_download_uncompress_xml));
                        }
                        break;
                    case 103:
                        if (!sync.silent) {
                            sync.progressDialog.setMessage(sync.context
                                                                   .getString(R.string
                                                                                      .sync_parse_xml));
                        }
                        break;
                    case 106:
                        if (!sync.silent) {
                            sync.progressDialog.setMessage(sync.context
                                                                   .getString(R.string.sync_make_xml));
                        }
                        break;
                    // 104 only dismisses the dialog; SyncTask sends it just before 105 or 108,
                    // which is why those two cases do not dismiss it themselves.
                    case 104:
                        if (!sync.silent) {
                            sync.progressDialog.dismiss();
                        }
                        break;
                    // 105, 108 and 102 each store a "last time / last status" line under "status"
                    // in the user's version preferences and broadcast com.mx.garralia.syncstatus so
                    // listeners reread it.
                    case 105:
                        // The calendar is read when the message is handled, so the stored time is
                        // the handling time, formatted as year-month-day hour:minute.
                        sync.calendar = Calendar.getInstance();
                        sync.buffer = new StringBuffer();
                        sync.buffer
                                .append(sync.context.getString(R.string.sync_last_time))
                                .append(' ')
                                .append(DateFormat
                                        .format("yyyy-MM-dd kk:mm", sync.calendar
                                                .getTimeInMillis()))
                                .append('\n')
                                .append(sync.context.getString(R.string.sync_last_status))
                                .append(' ')
                                .append(sync.context.getString(R.string.sync_success));
                        // The file name is "version" plus uidParam, the same per-user file in
                        // which SyncTask keeps the version number; commit writes synchronously on
                        // the handler's thread.
                        sync.prefs = sync.context
                                .getSharedPreferences("version" + sync.uidParam,
                                                      Context.MODE_PRIVATE);
                        sync.prefs.edit()
                                .putString("status", sync.buffer.toString()).commit();
                        // The intent carries no extras, so receivers have to read "status" back
                        // from the preferences.
                        sync.intent = new Intent("com.mx.garralia.syncstatus");
                        MxBroadcastManager.getInstance().sendBroadcast(sync.intent);
                        if (!sync.silent) {
                            // A duration of 0 is Toast.LENGTH_SHORT.
                            Toast.makeText(sync.context,
                                           sync.context.getString(R.string.sync_success), 0)
                                    .show();
                        }
                        break;
                    // 108 writes the same line with the failure text and shows the separate
                    // sync_failure_toast message.
                    case 108:
                        sync.calendar = Calendar.getInstance();
                        sync.buffer = new StringBuffer();
                        sync.buffer
                                .append(sync.context.getString(R.string.sync_last_time))
                                .append(' ')
                                .append(DateFormat
                                        .format("yyyy-MM-dd kk:mm", sync.calendar
                                                .getTimeInMillis()))
                                .append('\n')
                                .append(sync.context.getString(R.string.sync_last_status))
                                .append(' ')
                                .append(sync.context.getString(R.string.sync_failure));
                        sync.prefs = sync.context
                                .getSharedPreferences("version" + sync.uidParam,
                                                      Context.MODE_PRIVATE);
                        sync.prefs.edit()
                                .putString("status", sync.buffer.toString()).commit();
                        sync.intent = new Intent("com.mx.garralia.syncstatus");
                        MxBroadcastManager.getInstance().sendBroadcast(sync.intent);
                        if (!sync.silent) {
                            Toast.makeText(sync.context,
                                           sync.context.getString(R.string.sync_failure_toast),
                                           0).show();
                        }
                        break;
                    // 102 stores the success text even though nothing was transferred, and it
                    // dismisses the dialog itself because SyncTask sends no 104 on that path
                    // before showing the sync_no_sync toast.
                    case 102:
                        sync.calendar = Calendar.getInstance();
                        sync.buffer = new StringBuffer();
                        sync.buffer
                                .append(sync.context.getString(R.string.sync_last_time))
                                .append(' ')
                                .append(DateFormat
                                        .format("yyyy-MM-dd kk:mm", sync.calendar
                                                .getTimeInMillis()))
                                .append('\n')
                                .append(sync.context.getString(R.string.sync_last_status))
                                .append(' ')
                                .append(sync.context.getString(R.string.sync_success));
                        sync.prefs = sync.context
                                .getSharedPreferences("version" + sync.uidParam,
                                                      Context.MODE_PRIVATE);
                        sync.prefs.edit()
                                .putString("status", sync.buffer.toString()).commit();
                        sync.intent = new Intent("com.mx.garralia.syncstatus");
                        MxBroadcastManager.getInstance().sendBroadcast(sync.intent);
                        if (!sync.silent) {
                            sync.progressDialog.dismiss();
                            Toast.makeText(sync.context,
                                           sync.context.getString(R.string.sync_no_sync), 0)
                                    .show();
                        }
                        break;
                }
                break;
        }
    }
}
