/*
 * Holds one eagerly created instance for push handling and two helpers: one tells whether this
 * process is in the foreground, the other finds the intent that launches the app for a push.
 */
package com.ixrorio.hsp.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

public class HSPPushManager {

    private static final HSPPushManager sInstance = new HSPPushManager();

    public static HSPPushManager getInstance() {
        return sInstance;
    }

    /**
     * Whether this process is in the foreground.
     */
    public static boolean isForeground(Context context) {
        // getMyMemoryState fills the passed info with this process's state. Only
        // IMPORTANCE_FOREGROUND counts, so a visible but not foreground process gives false.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * The app's launch intent, null when it has none.
     */
    public Intent getLaunchIntentForPush(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
