package com.alsavo.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's working folder for images: under its external files folder, or its cache folder when there is none.
 */
public class DDStorageUtils {

    public static String getPath(Context context) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable; the cache folder
        // keeps the path usable.
        if (base == null) {
            base = context.getCacheDir();
        }
        // The trailing separator lets callers append a file name directly. The folder is not
        // created here.
        return new File(base, "seekhelp").getPath() + File.separator;
    }
}
