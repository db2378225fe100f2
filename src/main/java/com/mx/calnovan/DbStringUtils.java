package com.mx.calnovan;

import android.os.SystemClock;
import android.util.Log;

import com.mx.garralia.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class DbStringUtils {
    private static final String TAG = "browser";
    /**
     * Zero until init runs; log then measures from boot. uptimeMillis does not count deep sleep.
     */
    private static long startTime;

    /**
     * Marks the start time that log() measures from.
     */
    public static void init() {
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * Logs the message with the milliseconds since init().
     */
    public static void log(String message) {
        Log.i(TAG, message + " " + (SystemClock.uptimeMillis() - startTime) + "ms");
    }

    /**
     * A null value is stored as the empty string.
     */
    public static String toDbString(String value) {
        return value == null ? "" : value;
    }

    /**
     * The bit position of the lowest flag set in flags, e.g. 256 gives 8; 32 when none is set.
     */
    public static int indexOfFlag(int flags) {
        // For example, 6 gives 1.
        return Integer.numberOfTrailingZeros(flags);
    }

    /**
     * The first of GB2312, ISO-8859-1, UTF-8 and GBK in which the text survives a round trip;
     * empty when none does.
     */
    public static String detectEncoding(String text) {
        // Order matters. ISO-8859-1 round-trips only text at or below U+00FF. UTF-8 round-trips
        // any text without unpaired surrogates, so GBK is reached only for such text.
        String[] charsets = { "GB2312", "ISO-8859-1", "UTF-8", "GBK" };
        for (int i = 0; i < charsets.length; i++) {
            try {
                if (text.equals(new String(text.getBytes(charsets[i]), charsets[i]))) {
                    return charsets[i];
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 16 random bytes.
     */
    public static byte[] generateGuid() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer buffer = ByteBuffer.allocate(16);
        // Most significant half first. The UUID's version and variant bits stay fixed in these
        // bytes.
        buffer.putLong(uuid.getMostSignificantBits());
        buffer.putLong(uuid.getLeastSignificantBits());
        return buffer.array();
    }

    /**
     * Unpacks the zip package into a folder beside it named after it without its extension,
     * e.g. /sdcard/webapp/notes.zip into /sdcard/webapp/notes/. Entries that would land outside
     * that folder are skipped.
     */
    public static void installPackage(String path) {
        File pkg = new File(path);
        String name = pkg.getName();
        int dot = name.lastIndexOf('.');
        // For example, "notes.zip" gives "notes", while ".zip" or "notes" keep the whole name.
        File dir = new File(pkg.getParentFile(), dot > 0 ? name.substring(0, dot) : name);
        try {
            // The trailing separator stops a sibling such as ".../notes2/x" from passing the
            // prefix check.
            String base = dir.getCanonicalPath() + File.separator;
            ZipFile zip = new ZipFile(pkg);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                // Canonical paths resolve ".." and symbolic links, so an entry like "../x" is
                // skipped.
                if (!out.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here because an archive need not contain entries for
                // its directories.
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                FileOutputStream os = new FileOutputStream(out);
                StreamUtil.copy(in, os);
                os.close();
                in.close();
            }
            zip.close();
        } catch (IOException e) {
            // An error stops the unpacking at the failing entry; files already written stay in
            // place.
            e.printStackTrace();
        }
    }
}
