package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HSPUiFactory {

    private static final Map<String, HSPUiUri> sRegistry = new ConcurrentHashMap<String, HSPUiUri>();

    /**
     * Registers a view class under name, with parameters written as "k=v&k=v".
     */
    public static void registerUiUri(String name, String className, String parameters) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : parameters.split("&")) {
            int idx = pair.indexOf('=');
            if (idx > 0) {
                map.put(pair.substring(0, idx), pair.substring(idx + 1));
            }
        }
        sRegistry.put(name, new HSPUiUri(className, map));
    }

    /**
     * A new uri with the registered parameters, or null when name is not registered.
     */
    public static HSPUiUri getUiUri(String name) {
        HSPUiUri registered = sRegistry.get(name);
        return registered == null ? null : new HSPUiUri(registered.getClassName(), registered.mParameters);
    }
}
