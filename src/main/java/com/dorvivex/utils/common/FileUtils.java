package com.dorvivex.utils.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * Crash logs go to one folder directly under the external storage root, so only its last level
     * has to be created.
     */
    public static String getExceptionDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "smartwifi_exception";
    }

    /**
     * The app's external cache folder, or its internal one while external storage is not available.
     */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
