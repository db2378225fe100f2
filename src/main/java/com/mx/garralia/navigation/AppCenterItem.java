/*
 * Mutable record for one app center entry: public text, link and rating fields, plus the activity
 * given at construction.
 */
package com.mx.garralia.navigation;

final class AppCenterItem {

    public String url;
    public String description;
    public String name;
    public String screen;
    public String iconUrl;
    public double rating;
    private MxAppCenterActivity activity;

    AppCenterItem(MxAppCenterActivity activity) {
        this.activity = activity;
    }
}
