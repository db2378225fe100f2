package com.mx.braretro;

/**
 * Callback that is handed a ClientView when the client view changes.
 */
public abstract interface MxClientViewListener {

    public abstract void onClientViewChange(ClientView clientview);
}
