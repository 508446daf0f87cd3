/*
 * Reads the application's label, resolving a resource-based label to text through the package
 * manager.
 */
package com.ixrorio.hsp.util;

import android.content.Context;

public class AppUtil {

    /**
     * The application's label.
     */
    public static String getDefaultAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
