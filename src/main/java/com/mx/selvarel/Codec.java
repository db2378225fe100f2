package com.mx.selvarel;

import android.util.Base64;

/**
 * Base64, as the account server takes and gives data.
 */
public final class Codec {

    /**
     * The bytes as Base64 text, without line breaks.
     */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String base64) {
        // DEFAULT decoding also takes line breaks, so both wrapped and unwrapped text decode.
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
