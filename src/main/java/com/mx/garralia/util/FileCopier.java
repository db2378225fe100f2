/*
 * Two stateless string helpers. parseQuery splits a URL query into a Hashtable, and isMobileHost
 * checks a host against a fixed list of prefixes.
 */
package com.mx.garralia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

public final class FileCopier {
    private static final String[] MOBILE_HOST_PREFIXES = { "m.", "wap.", "3g.", "mobile." };

    /**
     * Puts each name=value pair of the query into data, values URL-decoded; a name without '='
     * gets an empty value.
     */
    public static void parseQuery(String query, Hashtable data) {
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i];
            // Empty pieces, as from "a=1&&b=2" or a leading '&', are skipped.
            if (pair.length() == 0) {
                continue;
            }
            // Only the first '=' splits, so "k=a=b" gives the name "k" and the value "a=b".
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            // On a bad escape such as "%zz" the decode throws, and the raw value is kept.
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // A repeated name overwrites the earlier value; both strings are non-null here, as
            // Hashtable requires.
            data.put(name, value);
        }
    }

    /**
     * True for hosts of mobile sites, such as m.example.com or wap.example.com.
     */
    public static boolean isMobileHost(String host) {
        if (host == null) {
            return false;
        }
        String lower = host.toLowerCase();
        for (int i = 0; i < MOBILE_HOST_PREFIXES.length; i++) {
            if (lower.startsWith(MOBILE_HOST_PREFIXES[i])) {
                return true;
            }
        }
        return false;
    }
}
