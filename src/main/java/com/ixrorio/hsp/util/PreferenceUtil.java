/*
 * Reads and writes values in the app-private SharedPreferences file named after the package. The
 * key-based helpers use ResourceUtil's context, so initialize must have run.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.ui.ResourceUtil;

public class PreferenceUtil {

    /**
     * The preferences named after the package.
     */
    public static SharedPreferences getPreferencesWithPackageNm(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * False when unset.
     */
    public static boolean getBooleanValPreferenceWithPackg(String key) {
        return getPreferencesWithPackageNm(ResourceUtil.getContext()).getBoolean(key, false);
    }

    public static void savePreferenceWithPackg(String key, boolean value) {
        // commit writes to disk synchronously on the calling thread, and its success flag is
        // dropped.
        getPreferencesWithPackageNm(ResourceUtil.getContext()).edit().putBoolean(key, value).commit();
    }

    public static void savePreference(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
