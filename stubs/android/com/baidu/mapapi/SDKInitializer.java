// Stand-in for the Baidu Map SDK (com.baidu.mapapi, not served); the app only initialises it.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private static boolean initialized;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
