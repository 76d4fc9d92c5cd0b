/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.meldelin;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.meldelin.permission.JPUSH_MESSAGE";
    }
}
