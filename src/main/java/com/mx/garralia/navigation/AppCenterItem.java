package com.mx.garralia.navigation;

/**
 * Public fields are set directly; only the owning activity is fixed at construction.
 */
final class AppCenterItem {

    public String packageName;
    public String iconUrl;
    public String url;
    public String description;
    public String name;
    public double rating;
    private MxAppCenterActivity activity;

    AppCenterItem(MxAppCenterActivity activity) {
        this.activity = activity;
    }
}
