/*
 * Keeps one token in the app-private SharedPreferences file "multicriteria_sdk" under key "token",
 * via a shared instance that fetches the preferences on each call.
 */
package com.dortano.multicriteriasdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortano.multicriteriasdk.MultiCriteriaSdk;

/**
 * The authorisation token the SDK keeps; "" when none.
 */
public class TokenStorage {
    private static final TokenStorage INSTANCE = new TokenStorage();
    private static final String KEY = "token";

    public static TokenStorage getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return MultiCriteriaSdk.getApplication().getSharedPreferences("multicriteria_sdk", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return prefs().getString(KEY, "");
    }

    public void save(String token) {
        // apply() updates memory at once and writes to disk in the background; putting null
        // removes the key, so getToken then returns "".
        prefs().edit().putString(KEY, token).apply();
    }

    public void clear() {
        prefs().edit().remove(KEY).apply();
    }
}
