package com.ixrorio.hsp;

/**
 * The IdPs of this build, by the name their settings, snsCd and view uri use.
 */
public enum HSPOAuthProvider {
    UC("uc");

    private final String mName;

    HSPOAuthProvider(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
