/*
 * Gives this install a random UUID that is created on first use, kept in private shared
 * preferences and read back on later runs.
 */
package com.ellelor.communication.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This install's id, made once and kept.
 */
public class SDKInfo {
    private final String uuid;

    SDKInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ellelor_sdk", Context.MODE_PRIVATE);
        String stored = prefs.getString("uuid", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            // apply() writes in the background; the field already holds the value, so getUuid
            // never waits on the write.
            prefs.edit().putString("uuid", stored).apply();
        }
        uuid = stored;
    }

    public String getUuid() {
        return uuid;
    }
}
