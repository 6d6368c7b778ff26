/*
 * Wraps the default SharedPreferences. putBoolean saves with apply, which updates memory at once
 * and writes to disk in the background, and getString gives "" for a missing key.
 */
package com.ralbelia.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small store of app settings over the default SharedPreferences.
 */
public class TinDB {

    private final SharedPreferences preferences;

    public TinDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
