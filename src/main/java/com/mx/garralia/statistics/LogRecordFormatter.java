/*
 * Turns the current session, and rows read from event cursors, into JSON text built with
 * StatisticsJsonBuilder. Every record carries a date range of the form "start:end", and each part
 * is a 14-digit local time string from formatTimestamp. The four cursor methods share one pattern:
 * they return null for a null or empty cursor, read rows with moveToNext, reuse one builder for
 * all rows and append each toJson result followed by "\n". On a JSONException the loop stops and
 * the text gathered so far is still returned.
 */
package com.mx.garralia.statistics;

import android.database.Cursor;

import com.mx.garralia.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public final class LogRecordFormatter {

    /**
     * Created on first use by formatTimestamp and then shared by every method in this class.
     */
    private static SimpleDateFormat dateFormat;

    /**
     * Both ends of the date range are the same current time, so the header marks an instant rather
     * than a span. It returns null only when the builder throws JSONException.
     */
    static String buildSessionHeader() {
        StatisticsJsonBuilder builder = new StatisticsJsonBuilder();
        String localTime = formatTimestamp(System.currentTimeMillis());
        try {
            builder.setDateRange(localTime + ":" + localTime);
            builder.setParamM("user");
            builder.setParamN(AppConfig.deviceModel);
            builder.setParamO(AppConfig.osVersion);
            builder.setParamP(AppConfig.language);
            builder.setParamQ(AppConfig.appVersionName);
            return builder.toJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Emits one "ui" line per row, with buttontype and buttonname as parameters N and O and
     * tapcount as the number. Reading starts after the cursor's current position, so the caller
     * should pass a cursor that sits before its first row.
     */
    static String formatButtonEvents(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        StringBuffer buffer = new StringBuffer("");
        // This is taken once per call, so every row in the batch gets the same range end.
        String localTime = formatTimestamp(System.currentTimeMillis());
        // json
        StatisticsJsonBuilder builder = new StatisticsJsonBuilder();

        try {
            while (cursor.moveToNext()) {
                String dateRangeBegin = formatTimestamp(cursor.getLong(cursor
                        .getColumnIndex("timestamp")));

                int buttonType = cursor.getInt(cursor
                        .getColumnIndex("buttontype"));
                int buttonName = cursor.getInt(cursor
                        .getColumnIndex("buttonname"));
                int count = cursor.getInt(cursor.getColumnIndex("tapcount"));
                // The range runs from the row's stored timestamp up to the time of this call.
                builder.setDateRange(dateRangeBegin + ":" + localTime);
                builder.setParamM("ui");
                builder.setParamN("" + buttonType);
                builder.setParamO("" + buttonName);
                builder.setNum("" + count);
                // If a JSONException is thrown here, the lines already in the buffer are kept, and
                // the call still returns them rather than null.
                buffer.append(builder.toJson() + "\n");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    /**
     * Emits one "ue" line per row, with eventtype as N and eventcontent as V. No number is set for
     * these rows, unlike the button and web records.
     */
    static String formatUserEvents(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        StringBuffer buffer = new StringBuffer("");
        String localTime = formatTimestamp(System.currentTimeMillis());
        // json
        StatisticsJsonBuilder builder = new StatisticsJsonBuilder();
        try {
            while (cursor.moveToNext()) {
                String dateRangeBegin = formatTimestamp(cursor.getLong(cursor
                        .getColumnIndex("timestamp")));

                int type = cursor.getInt(cursor.getColumnIndex("eventtype"));
                String content = cursor.getString(cursor
                        .getColumnIndex("eventcontent"));
                builder.setDateRange(dateRangeBegin + ":" + localTime);
                builder.setParamM("ue");
                builder.setParamN("" + type);
                builder.setParamV(content);
                buffer.append(builder.toJson() + "\n");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    /**
     * Emits one "webcount" line per row, with eventtype as N, eventcontent as V and eventcount as
     * the number.
     */
    static String formatWebCountEvents(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        StringBuffer buffer = new StringBuffer("");
        String localTime = formatTimestamp(System.currentTimeMillis());
        // json
        StatisticsJsonBuilder builder = new StatisticsJsonBuilder();

        try {
            while (cursor.moveToNext()) {
                String dateRangeBegin = formatTimestamp(cursor.getLong(cursor
                        .getColumnIndex("timestamp")));

                int type = cursor.getInt(cursor.getColumnIndex("eventtype"));
                String content = cursor.getString(cursor
                        .getColumnIndex("eventcontent"));
                int count = cursor.getInt(cursor.getColumnIndex("eventcount"));
                builder.setDateRange(dateRangeBegin + ":" + localTime);
                builder.setParamM("webcount");
                builder.setParamN("" + type);
                builder.setParamV(content);
                builder.setNum("" + count);
                buffer.append(builder.toJson() + "\n");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    /**
     * Same as the web count records but tagged "websort", with the extra eventsort column passed
     * as parameter O.
     */
    static String formatWebSortEvents(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        StringBuffer buffer = new StringBuffer("");
        String localTime = formatTimestamp(System.currentTimeMillis());
        // json
        StatisticsJsonBuilder builder = new StatisticsJsonBuilder();

        try {
            while (cursor.moveToNext()) {
                String dateRangeBegin = formatTimestamp(cursor.getLong(cursor
                        .getColumnIndex("timestamp")));

                int type = cursor.getInt(cursor.getColumnIndex("eventtype"));
                String sort = cursor.getString(cursor
                        .getColumnIndex("eventsort"));
                String content = cursor.getString(cursor
                        .getColumnIndex("eventcontent"));
                int count = cursor.getInt(cursor.getColumnIndex("eventcount"));
                builder.setDateRange(dateRangeBegin + ":" + localTime);
                builder.setParamM("websort");
                builder.setParamN("" + type);
                builder.setParamO(sort);
                builder.setParamV(content);
                builder.setNum("" + count);
                buffer.append(builder.toJson() + "\n");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    /**
     * Converts epoch milliseconds to "yyyyMMddHHmmss" in the default time zone. The output has 14
     * digits for any four-digit year, and colons never appear in it, so the ":" in the date ranges
     * stays unambiguous.
     */
    private static String formatTimestamp(long timestamp) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        }
        return dateFormat.format(new Date(timestamp));
    }
}
