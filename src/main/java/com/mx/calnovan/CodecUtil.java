package com.mx.calnovan;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 text for binary values.
 */
public final class CodecUtil {

    /**
     * The bytes as Base64 text, without line breaks.
     */
    public static byte[] convertBytes(byte[] data) {
        // Returns the encoded ASCII bytes, not a String.
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /**
     * Decodes Base64 text and reads the bytes in the charset; null when the charset is unknown.
     */
    public static String convertString(String base64, String charset) {
        try {
            // DEFAULT accepts line breaks. Malformed Base64 throws IllegalArgumentException, which
            // is not caught here.
            return new String(Base64.decode(base64, Base64.DEFAULT), charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
