/*
 * Static helpers that each reopen the same private file through get(), then either read one key
 * with a fallback or change it with apply(). apply() updates the in-memory copy at once and writes
 * to disk in the background, so a read right after a write already sees the new value.
 */
package com.zalvelio.autovolume;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's saved settings, in one SharedPreferences file shared by all screens and the receiver.
 * A missing key gives the caller's default. A JSON array is kept as its text.
 */
public class Preferences {

    public static final String TAG = "Preferences.java";
    /**
     * Name of the preferences file; a different name would open a separate file in which earlier
     * saved settings are not found.
     */
    private static final String PREFERENCES_NAME = "autovolume";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean exists(Context context, String key) {
        return get(context).contains(key);
    }

    public static void remove(Context context, String key) {
        get(context).edit().remove(key).apply();
    }

    public static int readInteger(Context context, String key, int defaultValue) {
        return get(context).getInt(key, defaultValue);
    }

    public static void writeInteger(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static boolean readBoolean(Context context, String key, boolean defaultValue) {
        return get(context).getBoolean(key, defaultValue);
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static JSONArray readJsonArray(Context context, String key, JSONArray defaultValue) {
        // A missing key returns the default without logging; stored text that is not a JSON array,
        // such as an object, is logged below and also yields the default.
        String json = get(context).getString(key, null);
        if (json == null)
            return defaultValue;
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            Log.e(TAG, "Unreadable JSON array under " + key, e);
            return defaultValue;
        }
    }

    /**
     * Stores the compact text form, such as ["Cafe","Home"]; a null value throws
     * NullPointerException at toString().
     */
    public static void writeJsonArray(Context context, String key, JSONArray value) {
        get(context).edit().putString(key, value.toString()).apply();
    }
}
