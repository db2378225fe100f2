/*
 * Plain holder pairing a quick-dial row id with the URL of its icon.
 */
package com.mx.garralia.navigation;

public final class IdUrlPair {
    public long id;
    public String iconUrl;
    public IdUrlPair(long id, String iconUrl){
        this.id = id;
        this.iconUrl = iconUrl;
    }
}
