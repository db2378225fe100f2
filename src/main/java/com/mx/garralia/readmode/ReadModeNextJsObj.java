package com.mx.garralia.readmode;

import android.content.Context;

/**
 * The "readnext" JS object: its script runs on the page being parsed for read mode (after
 * readutils and readmobile/readpc) and reports the page's content and the next page's address,
 * as the "readdetect" object does.
 */
public class ReadModeNextJsObj extends ReadModeDetectJsObj {

    public ReadModeNextJsObj(String jsName, Context con) {
        super(jsName, con);
    }

    /**
     * Both setters write the parent's one listener field, so this replaces any detect listener set
     * before.
     */
    public void setReadModeNextListener(ReadingModeListener l) {
        setReadModeDetectListener(l);
    }
}
