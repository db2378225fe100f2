package com.mx.garralia.common;

import java.io.File;

/**
 * Puts a downloaded resource file in its place, replacing the previous copy.
 */
public final class ResourceInstaller {

    public static void install(String path, String target) {
        File targetFile = new File(target);
        File parent = targetFile.getParentFile();
        // Creates missing parent folders first, because renameTo cannot create them.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (targetFile.exists()) {
            // Deleted first, because renameTo onto an existing file can fail on some platforms.
            targetFile.delete();
        }
        new File(path).renameTo(targetFile);
    }
}
