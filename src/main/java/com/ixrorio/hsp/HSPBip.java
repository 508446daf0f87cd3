package com.ixrorio.hsp;

import com.ixrorio.hsp.util.Log;

/**
 * BI records. No BI server is named in this build, so each record goes to the log.
 */
public class HSPBip {

    private static final String TAG = "HSPBip";
    private static String sPaySeq;

    public static void setPaySeq(String paySeq) {
        sPaySeq = paySeq;
    }

    public static void reportStabilityIndex(String level, String key, String value) {
        Log.i(TAG, level + " " + key + "=" + value + " paySeq=" + sPaySeq);
    }
}
