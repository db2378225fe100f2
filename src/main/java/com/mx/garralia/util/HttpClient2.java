package com.mx.garralia.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP GET/POST helpers. On a WAP network the requests go through the carrier proxy.
 */
public final class HttpClient2 {

    public static HttpClient getHttpClient() {
        // Each call builds a new client, so connections are never reused between calls.
        HttpClient client = new DefaultHttpClient();
        // Whenever any system proxy is set, the requests go to this fixed carrier address, not to
        // the host the system reports.
        if (BackgroundPainter.usesProxy()) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("10.0.0.172", 80));
        }
        return client;
    }

    public static HttpURLConnection openConnection(URL url) throws IOException {
        if (BackgroundPainter.usesProxy()) {
            return (HttpURLConnection) url.openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
        }
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Returns the body of a GET, or null when the status is not 200.
     */
    public static byte[] getBytes(String url) throws IOException {
        // The url is trimmed because surrounding whitespace is not valid in a URI.
        HttpResponse response = getHttpClient().execute(new HttpGet(url.trim()));
        // Redirects are followed by the client; any other status, 204 included, gives null.
        if (response.getStatusLine().getStatusCode() != 200) {
            return null;
        }
        return EntityUtils.toByteArray(response.getEntity());
    }

    /**
     * Returns the body of a GET as text (UTF-8 unless the response names a charset), or null when
     * the status is not 200.
     */
    public static String get(String url) throws IOException {
        HttpResponse response = getHttpClient().execute(new HttpGet(url.trim()));
        if (response.getStatusLine().getStatusCode() != 200) {
            return null;
        }
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    /**
     * Like getBytes, but a failed request gives null.
     */
    public static byte[] fetchBytes(String url) {
        // Only an IOException becomes null.
        try {
            return getBytes(url);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like get, but a failed request gives null.
     */
    public static String fetchString(String url) {
        try {
            return get(url);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * POSTs the name/value pairs as a UTF-8 form and returns the response body.
     */
    public String post(String url, List params) throws IOException {
        HttpPost post = new HttpPost(url.trim());
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        HttpResponse response = getHttpClient().execute(post);
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }
}
