package com.ixrorio.hsp;

/**
 * Push messages: the preference keys of the ad-push agreements and their callback.
 */
public class HSPMessage {

    public static final String AD_PUSH_KEY = "hsp.adPush";
    public static final String AD_NIGHT_PUSH_KEY = "hsp.adNightPush";

    public interface HSPAlertAdPushAgreementCB {
        void onCheckResult(boolean adPush, boolean nightPush, HSPResult result);
    }
}
