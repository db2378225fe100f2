/*
 * Callback pair reporting whether a page's title and content were extracted for read mode.
 */
package com.mx.garralia.readmode;

public interface ReadModeListener {
    public void onReadModeSuccess(String title, String pageContent);

    public void onReadMOdeFail();
}
