/*
 * Reports whether external storage is mounted and gives its root's absolute path, which is read
 * without checking that state.
 */
package com.meldelin.util;

import android.os.Environment;

public class SDCardUtils {

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
