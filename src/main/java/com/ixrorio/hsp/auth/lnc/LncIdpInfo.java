/*
 * Holds one IdP's three settings, which are fixed at creation.
 */
package com.ixrorio.hsp.auth.lnc;

/**
 * One IdP's settings: its id, client id and secret.
 */
public class LncIdpInfo {

    private final String mId;
    private final String mClientId;
    private final String mSecret;

    /**
     * The constructor is package-private, so only classes in this package, such as LncInfoManager,
     * can create these.
     */
    LncIdpInfo(String id, String clientId, String secret) {
        mId = id;
        mClientId = clientId;
        mSecret = secret;
    }

    public String getId() {
        return mId;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getSecret() {
        return mSecret;
    }
}
