/*
 * Keeps the context given to initialize, and the activity when that context is one. It resolves
 * resource ids by name and type within that context's package. Every lookup needs initialize to
 * have run first.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;

/**
 * Looks up resources by name, so the string names keep their dots.
 */
public class ResourceUtil {

    private static Context sContext;
    private static Activity sActivity;

    public static void initialize(Context context) {
        sContext = context;
        // A non-activity context leaves the activity unchanged, which is null until an activity is
        // passed.
        if (context instanceof Activity) {
            sActivity = (Activity) context;
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The game activity.
     */
    public static Activity getActivity() {
        return sActivity;
    }

    public static String getString(String name) {
        return sContext.getString(getIdentifier(name, "string"));
    }

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    /**
     * getIdentifier gives 0 for an unknown name. getLayout returns that 0 as is, while getString
     * then throws Resources.NotFoundException.
     */
    private static int getIdentifier(String name, String type) {
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }
}
