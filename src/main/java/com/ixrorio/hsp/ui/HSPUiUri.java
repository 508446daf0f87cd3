/*
 * Names the view class to open and carries string parameters. The map is copied on construction,
 * so setParameter changes only this uri.
 */
package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * A view to open: the class that builds it and its parameters.
 */
public class HSPUiUri {

    private final String mClassName;
    /**
     * Package-visible so HSPUiFactory can copy a registered uri's parameters.
     */
    final Map<String, String> mParameters;

    HSPUiUri(String className, Map<String, String> parameters) {
        mClassName = className;
        mParameters = new HashMap<String, String>(parameters);
    }

    String getClassName() {
        return mClassName;
    }

    public String getParameter(String key) {
        return mParameters.get(key);
    }

    public void setParameter(String key, String value) {
        mParameters.put(key, value);
    }
}
