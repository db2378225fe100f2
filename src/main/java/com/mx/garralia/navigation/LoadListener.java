/*
 * Callback pair reporting whether a load succeeded or failed.
 */
package com.mx.garralia.navigation;

public interface LoadListener {
    void onSuccess();
    void onFailure();
}
