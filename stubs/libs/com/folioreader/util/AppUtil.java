// Stand-in for the folioreader fork's AppUtil: the reading settings saved in the app's preferences.
package com.folioreader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.folioreader.Config;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class AppUtil {
    private static final String PREFS = "folioreader";
    private static final String KEY_CONFIG = "config";

    /** The saved settings, or null when none were saved. */
    public static Config getSavedConfig(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CONFIG, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, Config.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static void saveConfig(Context context, Config config) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_CONFIG, new Gson().toJson(config));
        editor.apply();
    }
}
