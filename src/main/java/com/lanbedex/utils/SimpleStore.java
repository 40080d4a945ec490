/*
 * Wraps the app-private "vc_prefs" SharedPreferences file. Getters return the given default for
 * absent keys. Setters save through apply(), which writes to disk in the background, so a read
 * right after a write already sees the new value.
 */
package com.lanbedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SimpleStore {
    private final SharedPreferences sp;

    public SimpleStore(Context ctx) {
        this.sp = ctx.getSharedPreferences("vc_prefs", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
