package com.dortedex.lib.security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the app's preference stores: one private SharedPreferences file by name.
 */
public class PrefsHelper {
    protected final SharedPreferences prefs;

    public PrefsHelper(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
