/*
 * Thin wrappers over one private preferences file named widget_prefs, so all keys share one
 * namespace. Writes use apply(), which updates memory at once and saves to disk in the background,
 * so a read right after a put sees the new value.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 说明:SharedPreferences 读写
 */
public class PrefUtils {
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }
}
