package com.mx.garralia.bookmark;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a byte array as lower-case hex, used as the file key of a sync upload.
 */
public final class HashUtil {

    public static String digest(byte[] data) {
        try {
            // MD5 is a required algorithm on Java platforms, so the catch should not run.
            byte[] hash = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // High nibble first, masked to 0–15 so negative bytes work; 0x0a gives "0a", and
                // the result is always 32 characters.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private HashUtil() {
    }
}
