package com.mx.selvarel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;

public final class NetUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * True when the system has an HTTP proxy set, as a WAP access point does.
     */
    public static boolean isProxyEnabled() {
        // A null or empty system proxy host counts as no proxy.
        return !TextUtils.isEmpty(android.net.Proxy.getDefaultHost());
    }

    /**
     * 12 when both are empty, 10 for no user name, 11 for no password, 13 when the user name is
     * not an email address, else 14.
     */
    public static int checkCredentials(String userName, String password) {
        boolean noName = TextUtils.isEmpty(userName);
        boolean noPassword = TextUtils.isEmpty(password);
        if (noName && noPassword) {
            return 12;
        }
        if (noName) {
            return 10;
        }
        if (noPassword) {
            return 11;
        }
        // Spaces around the name are ignored for the email check; 14 means both are given and the
        // name is an email.
        if (!Patterns.EMAIL_ADDRESS.matcher(userName.trim()).matches()) {
            return 13;
        }
        return 14;
    }
}
