/*
 * Stand-in for the XG push SDK (Tencent's push service, which can't be had here): the token call.
 * As XG does, it takes the access id from the manifest's XG_V2_ACCESS_ID; the token is one per app
 * install, kept in the app's own preferences.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public class XGPushManager {

    /**
     * The error code of a registration refused for an access id that is 0 or not set.
     */
    public static final int ERROR_ACCESS_ID = 20;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        long accessId = 0;
        try {
            Object value = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("XG_V2_ACCESS_ID");
            accessId = Long.parseLong(String.valueOf(value));
        } catch (Exception e) {
            // not set: refused below
        }
        if (accessId == 0) {
            callback.onFail(null, ERROR_ACCESS_ID, "invalid access id");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("xg.standin", Context.MODE_PRIVATE);
        if (!preferences.contains("token")) {
            preferences.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        callback.onSuccess(preferences.getString("token", null), 0);
    }
}
