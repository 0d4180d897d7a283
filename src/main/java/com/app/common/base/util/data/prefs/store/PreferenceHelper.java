/*
 * Static readers over the default SharedPreferences of a Context. Each call fetches the store
 * again through prefs, so nothing is kept here. getInt also accepts a number saved as text.
 */
package com.app.common.base.util.data.prefs.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Reads values from the app's default SharedPreferences, where the settings screen writes them. */
public class PreferenceHelper {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /** A list preference stores its value as a String: that is read as a number too. */
    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences prefs = prefs(context);
        // The raw map is read first because SharedPreferences.getInt on a String value throws
        // ClassCastException. For example "3" gives 3, "abc" gives defValue, and a missing key
        // comes back null and falls through to prefs.getInt with defValue.
        Object value = prefs.getAll().get(key);
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return prefs.getInt(key, defValue);
    }
}
