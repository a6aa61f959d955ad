package com.telvator.bfglib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings of the SDK, kept in the SharedPreferences of bfgManager's base context.
 */
public class bfgSettings {
    private static final String PREFERENCES_NAME = "bfg_settings";

    private static SharedPreferences preferences() {
        return bfgManager.getBaseContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value's string form; a null value removes the key. Readers see it at once, and
     * write() makes it last.
     */
    public static void set(String key, Object value) {
        if (value == null) {
            preferences().edit().remove(key).apply();
        } else {
            preferences().edit().putString(key, value.toString()).apply();
        }
    }

    public static Object get(String key) {
        return preferences().getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    /**
     * Persists the settings before returning.
     */
    public static void write() {
        preferences().edit().commit();
    }
}
