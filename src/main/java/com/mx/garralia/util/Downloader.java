package com.mx.garralia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class Downloader {

    /**
     * Saves the body of the url to the path; a failed fetch writes nothing.
     */
    public static void download(String url, String path) {
        // The whole body is held in memory before anything is written.
        byte[] data = HttpClient2.fetchBytes(url);
        if (data == null) {
            return;
        }
        File file = new File(path);
        // Parent directories are created first, so a new path works; write errors are only logged.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
