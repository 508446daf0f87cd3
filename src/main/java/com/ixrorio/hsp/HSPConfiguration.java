/*
 * One shared instance serves every caller, and each getter reads its manifest setting again on
 * every call. The boolean getters return false when the setting is absent or is any text other
 * than "true".
 */
package com.ixrorio.hsp;

import android.content.Context;

import com.ixrorio.hsp.util.AndroidManifestUtil;

/**
 * The SDK's configuration, read from the manifest's settings on each call.
 */
public class HSPConfiguration {

    private static final HSPConfiguration sInstance = new HSPConfiguration();

    /**
     * The context is not used, and every call returns the same instance.
     */
    public static HSPConfiguration getInstance(Context context) {
        return sInstance;
    }

    public boolean isToastType() {
        return Boolean.parseBoolean(AndroidManifestUtil.getMetaData("hsp.toastType"));
    }

    public boolean isRealLaunchingZone() {
        return Boolean.parseBoolean(AndroidManifestUtil.getMetaData("hsp.realLaunchingZone"));
    }

    public String getGcmProjectNum() {
        return AndroidManifestUtil.getMetaData("hsp.gcm.projectNum");
    }

    public String getMarketCode() {
        return AndroidManifestUtil.getMetaData("hsp.marketCode");
    }

    public String getDebugLevel() {
        return AndroidManifestUtil.getMetaData("hsp.debugLevel");
    }
}
