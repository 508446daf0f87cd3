package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixrorio.hsp.ui.ResourceUtil;

public class AndroidManifestUtil {

    /**
     * The text of the manifest's meta-data value under key, or null when absent. aapt stores
     * numbers and booleans as such, so each value is turned into its text.
     */
    public static String getMetaData(String key) {
        Context context = ResourceUtil.getContext();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
