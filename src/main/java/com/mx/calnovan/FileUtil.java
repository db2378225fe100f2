/*
 * Deletes a directory tree from the bottom up, and reads a text file into one string.
 */
package com.mx.calnovan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class FileUtil {
    public static boolean deleteRecursively(File file) {
        // Only directories are handled; plain files, missing paths and null all give false. The
        // result reports only whether the top directory itself was deleted, which fails if any
        // child was left behind.
        if (file == null || !file.exists() || file.isFile()) {
            return false;
        }
        File tmp[] = file.listFiles();
        for (File f : tmp) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                FileUtil.deleteRecursively(f);
            }
        }
        boolean deleteOK = file.delete();
        return deleteOK;
    }
    
    public static String readFileToString(File file) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            StringBuffer sb = new StringBuffer();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Line breaks are dropped, so lines are joined end to end; any read error yields
                // null.
                sb.append(line);
            }

            return sb.toString();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
