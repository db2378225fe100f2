/*
 * Opens HTTP connections for the account code, choosing per call between a fixed HTTP proxy and a
 * direct connection.
 */
package com.mx.selvarel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public final class HttpHelper {

    /**
     * Opens the connection, through the carrier proxy when NetUtils.isProxyEnabled().
     */
    public static HttpURLConnection openConnection(URL url) throws IOException {
        if (NetUtils.isProxyEnabled()) {
            return (HttpURLConnection) url.openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
        }
        // With no system proxy host, the URL opens directly; nothing is sent until the caller
        // connects or reads.
        return (HttpURLConnection) url.openConnection();
    }
}
