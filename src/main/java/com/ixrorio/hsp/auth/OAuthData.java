/*
 * Holds the three values HSPLoginService's request needs, and all of them are fixed at creation.
 */
package com.ixrorio.hsp.auth;

/**
 * The toast channel's token that HSPLoginService sends to the login server.
 */
public class OAuthData {

    private final String mChannelId;
    private final String mAccessToken;
    private final String mAccessTokenSecret;

    private OAuthData(String channelId, String accessToken, String accessTokenSecret) {
        mChannelId = channelId;
        mAccessToken = accessToken;
        mAccessTokenSecret = accessTokenSecret;
    }

    /**
     * Only channelId, accessToken and accessTokenSecret are kept; x, expireTime and y are accepted
     * but dropped.
     */
    public static OAuthData createGlobalGameGSquareOAuthData(String channelId, String x, String accessToken,
            String accessTokenSecret, long expireTime, String y) {
        return new OAuthData(channelId, accessToken, accessTokenSecret);
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccessTokenSecret() {
        return mAccessTokenSecret;
    }
}
