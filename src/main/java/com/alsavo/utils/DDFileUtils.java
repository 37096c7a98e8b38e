/*
 * Deletes the file at path; a null path just returns false.
 */
package com.alsavo.utils;

import java.io.File;

/**
 * File helpers.
 */
public class DDFileUtils {

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
