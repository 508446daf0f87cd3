package com.ixrorio.hsp.debug;

import com.ixrorio.hsp.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfilingManager {

    private static final String TAG = "ProfilingManager";
    private static final Map<String, Long> sStarts = new ConcurrentHashMap<String, Long>();

    public static void startTimeMeasure(String key) {
        sStarts.put(key, System.currentTimeMillis());
    }

    /**
     * Logs the time since the key's start; an end with no start logs nothing.
     */
    public static void endTimeMeasure(String key) {
        Long start = sStarts.remove(key);
        if (start != null) {
            Log.d(TAG, key + " : " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
