package com.mx.garralia.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A lenient split of a URL into scheme, user info, host, port and path. The path keeps any query
 * and fragment. A missing scheme is http, a missing port -1 and a missing path "/".
 */
public final class ParsedUrl {
    /**
     * Groups: 1 scheme, 2 user info, 3 host, 4 port digits, 5 the rest. For example,
     * "user@Host:8080/a?b" gives http, "user", "Host" (case kept), 8080 and "/a?b".
     */
    private static final Pattern URL_PARTS = Pattern.compile(
            "^(?:([a-zA-Z][a-zA-Z0-9+.\\-]*)://)?(?:([^@/?#]*)@)?([^:/?#]*)(?::(\\d*))?(.*)$", Pattern.DOTALL);

    public String scheme;
    public String userInfo;
    public String host;
    public int port = -1;
    public String path;

    public ParsedUrl(String url) {
        Matcher m = URL_PARTS.matcher(url.trim());
        // Every part of the pattern is optional, so the match always succeeds; it must run before
        // group() is read.
        m.matches();
        scheme = m.group(1) != null ? m.group(1).toLowerCase() : "http";
        userInfo = m.group(2);
        host = m.group(3);
        if (m.group(4) != null && m.group(4).length() > 0) {
            // More than ten digits can overflow an int and throw NumberFormatException.
            port = Integer.parseInt(m.group(4));
        }
        path = m.group(5);
        if (path.length() == 0) {
            path = "/";
        } else if (path.charAt(0) != '/') {
            // For example, "host?q=1" gets the path "/?q=1".
            path = "/" + path;
        }
    }
}
