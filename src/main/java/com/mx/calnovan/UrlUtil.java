package com.mx.calnovan;

public final class UrlUtil {

    /**
     * A file name made from the whole url, each character other than letters, digits, '.', '_'
     * and '-' replaced by '_'.
     */
    public static String toFileName(String url) {
        return url.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
