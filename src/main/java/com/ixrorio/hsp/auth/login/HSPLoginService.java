/*
 * Each call builds a GET URL from the setting hsp.url.login, the api name and the token's fields,
 * then runs the request on HSPThreadPoolManager's pool. The JSON answer becomes an HSPResult in
 * the LOGINSERVICE domain. The result is stored in HSPSilosService first and then passed to the
 * handler, both on that pool thread.
 */
package com.ixrorio.hsp.auth.login;

import android.net.Uri;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.util.AndroidManifestUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login server (setting hsp.url.login): logs a token's identity in as its member, or maps it
 * onto the logged-in member. Each result goes to HSPSilosService, then to the handler.
 */
public class HSPLoginService {

    private static final String TAG = "HSPLoginService";
    private static boolean sWelcomeLogin;

    public static void setWelcomeLogin(boolean welcomeLogin) {
        sWelcomeLogin = welcomeLogin;
    }

    /**
     * Success sets HSPCore's member number to the identity's member.
     */
    public static void loginByOAuth(String idp, OAuthData oauth, HSPResHandler handler) {
        request(uri("login", idp, oauth), true, handler);
    }

    /**
     * overwrite "N" leaves an identity mapped to another member where it is; "Y" moves it.
     */
    public static void mapByOAuth(String idp, OAuthData oauth, String overwrite, HSPResHandler handler) {
        // The member number sent is HSPCore's current one, which is 0 if no login has succeeded
        // yet.
        request(uri("map", idp, oauth).appendQueryParameter("overwrite", overwrite)
                .appendQueryParameter("memberNo", String.valueOf(HSPCore.getInstance().getMemberNo())), false, handler);
    }

    private static Uri.Builder uri(String api, String idp, OAuthData oauth) {
        // The api name is appended to the setting with no separator, so the setting must end where
        // "login" or "map" can follow directly.
        return Uri.parse(AndroidManifestUtil.getMetaData("hsp.url.login") + api).buildUpon()
                .appendQueryParameter("idp", idp)
                .appendQueryParameter("channelId", oauth.getChannelId())
                .appendQueryParameter("accessToken", oauth.getAccessToken())
                .appendQueryParameter("accessTokenSecret", oauth.getAccessTokenSecret());
    }

    private static void request(final Uri.Builder uri, final boolean login, final HSPResHandler handler) {
        HSPThreadPoolManager.execute(new Runnable() {
            public void run() {
                HSPResult result;
                HttpUtil.HttpResult response = HttpUtil.queryRESTUrlWithGET(uri.build().toString(), null,
                        HttpUtil.ResponseType.STRING);
                // No answer at all gives code 4098.
                if (response == null) {
                    result = HSPResult.getResult("LOGINSERVICE", 4098, "cannot access the login server");
                } else {
                    try {
                        JSONObject json = new JSONObject((String) response.getContent());
                        // A missing resultCode throws and ends as code 16385, while a missing
                        // resultMessage just becomes an empty detail.
                        int code = json.getInt("resultCode");
                        result = HSPResult.getResult("LOGINSERVICE", code, json.optString("resultMessage"));
                        // Only a successful login changes the member number; a map leaves it
                        // alone. If memberNo is absent, getLong throws and the whole result
                        // becomes 16385 even though the server's code was 0.
                        if (code == 0 && login) {
                            HSPCore.getInstance().setMemberNo(json.getLong("memberNo"));
                        }
                    } catch (JSONException e) {
                        result = HSPResult.getResult("LOGINSERVICE", 16385, "cannot read the login server's answer");
                    }
                }
                Log.d(TAG, "result : " + result);
                // Storing the result before calling the handler means a handler that reads
                // HSPSilosService sees this result.
                HSPSilosService.setLoginResult(result);
                // The context and data passed here are always null.
                handler.onReceive(null, result, null);
            }
        });
    }
}
