/*
 * Stores and reads single values in a private SharedPreferences file, picking the typed putter or
 * getter from the runtime class of the value or the default. The file name is static state shared
 * by every caller: setFileName changes which file each later put and get uses, so a reader that
 * needs a given file sets it first, as CaptureActivity does with "sp_user".
 */
package com.meldelin.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    /**
     * Default file, used until setFileName replaces it for the rest of the process.
     */
    private static String fileName = "sp_user";

    public static void setFileName(String name) {
        fileName = name;
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value under the preference type of its class; other objects are stored as their
     * toString(), and null removes the key.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so a
        // get right after sees the value.
        editor.apply();
    }

    /**
     * Reads the value with the type of defaultObject.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        // The default's class picks the getter, so a default of 0 reads an int; a key stored as
        // another type makes the getter throw ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A default of any other class, or null, returns null without reading the file.
        return null;
    }
}
