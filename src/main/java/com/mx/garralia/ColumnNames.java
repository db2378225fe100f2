/*
 * Constant string arrays of table column names, every one beginning with _id. The public arrays
 * are shared references, so writing into an element changes it for every other user.
 */
package com.mx.garralia;

public final class ColumnNames {

    public static final String[] HISTORY_PROJECTION = {"_id", "title", "url", "visits", "status", "last_visit", "favicon"};

    public static final String[] BOOKMARK_PROJECTION = {"_id", "parent", "guid", "title", "url", "position", "level", "src", "visits", "type", "last_modify", "favicon"};

    private static String[] FEEDBACK_PROJECTION = {"_id", "msg_id", "reply_Date", "feedback_content", "reply_content"};

    public static final String[] VISITED_SITE_PROJECTION = {"_id", "title", "url", "visits", "source", "type", "position", "icon_url", "icon"};

    public static final String[] SITE_PROJECTION = {"_id", "title", "url", "source", "position", "icon_url", "icon"};

    private static String[] ACTION_LOG_PROJECTION = {"_id", "time", "login_state", "type_name", "type_action", "data"};

    public static final String[] BUTTON_TAP_PROJECTION = {"_id", "buttonname", "buttontype", "tapcount", "timestamp"};

    public static final String[] EVENT_PROJECTION = {"_id", "eventtype", "eventcontent", "timestamp"};

    public static final String[] EVENT_COUNT_PROJECTION = {"_id", "eventtype", "eventcontent", "eventcount", "timestamp"};

    /**
     * Same columns as EVENT_COUNT_PROJECTION plus eventsort placed third, so every position after
     * eventtype shifts by one.
     */
    public static final String[] SORTED_EVENT_COUNT_PROJECTION = {"_id", "eventtype", "eventsort", "eventcontent", "eventcount", "timestamp"};

    public static final String[] THUMBNAIL_PROJECTION = {"_id", "name", "path", "thumbnailPath", "source", "isSelected", "url", "thumbnailUrl", "downloadState", "_count"};
}
