/*
 * Reads and writes boolean flags in one private preferences file, each call looking the file up
 * again through prefs(). A key never written reads as false.
 */
package com.welleno.weicharity.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept in the app's shared preferences.
 */
public class SharedDataTool {

    private static final String PREFS_NAME = "shared_data";

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
