package com.torbenix.ta.audid.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Deletes a file, or a directory with all it holds. False when the path doesn't exist or
     * something is left.
     */
    public static boolean delete(String path) {
        File file = new File(path);
        return file.exists() && delete(file);
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
