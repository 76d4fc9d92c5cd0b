/*
 * Sends info and error messages to the Android log under one fixed tag.
 */
package com.meldelin.util;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "Meldelin";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
