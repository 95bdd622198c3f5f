package com.app.babyyuce.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Named preference files holding strings and string sets. An unset string reads "", an unset set
 * reads empty.
 */
public class SPUtils {
    private static Context appContext;
    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    /**
     * Keeps the application context that {@link #getInstance(String)} opens the files with.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Call init first: before it, appContext is null and this throws NullPointerException. Each
     * call wraps the same named file anew, so instances share stored values.
     */
    public static SPUtils getInstance(String spName) {
        return new SPUtils(appContext.getSharedPreferences(spName, Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public Set<String> getStringSet(String key) {
        // The returned set must not be modified in place; pass a new set to put instead.
        return sp.getStringSet(key, new HashSet<String>());
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk later, so a following get already sees
        // the value.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, Set<String> values) {
        sp.edit().putStringSet(key, values).apply();
    }
}
