/*
 * Runs a login that starts from a token URL. A pool thread fetches the URL and parses the JSON in
 * the response. A success response becomes OAuthData that loginByOAuth sends to HSPLoginService,
 * either to log in or to map the account. Other responses are sent to the caller's callback.
 * Static fields carry state between steps: the latest callback, the certification flag and token,
 * the requested LoginType and one shared HSPResult. Every path that goes through the login service
 * ends in handleResult, which notifies the callback, clears the login-processing flag, closes
 * progress dialogs and then closes views or shows an alert.
 */
package com.cynebex.hsp.auth.login;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.debug.ProfilingManager;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginUtil {
    public static final String LOGIN_TYPE_PARAM = "LoginType";
    /**
     * One shared result object. Each error path overwrites its detail before passing it on, so the
     * detail only ever shows the most recent failure.
     */
    public static final HSPResult mResultObj = HSPResult.getResult("LOGINSERVICE", 16385, "wrong OAuthToken");
    private static final String TAG = "LoginUtil";
    /**
     * Set by addFBPublishPermissions, which assigns the caller's list and replaces any earlier
     * list rather than adding to it.
     */
    public static List<String> mFBPublishPermissions = null;
    /**
     * Set by addFBReadPermissions the same way. A null argument throws at the toString call in the
     * log line, before the assignment happens.
     */
    public static List<String> mFBReadPermissions = null;
    /**
     * Read by the success branch of the token request and passed to loginByOAuth, which calls
     * getValue on it. It must therefore be non-null by the time a success response arrives.
     */
    public static LoginType mLoginTp = null;
    /**
     * Set only by a REQUIRE_IXRORIO_CERTIFICATION response. handleResult reads it after closing
     * views to decide whether to open the certification webview.
     */
    private static boolean mIxrorioCertificationRequired = false;
    /**
     * Stays at its previous value if the resultData or certifToken key is missing, because that
     * parse error is only logged.
     */
    private static String mIxrorioCertificationToken = "";
    /**
     * A single slot: each loginByOAuthWithTokenUrl call replaces it, so overlapping flows all
     * report to the last caller's callback.
     */
    private static LoginUtilCB mOAuthLoginCB = null;

    public static void addFBPublishPermissions(final List<String> publishPermissions) {
        Log.d(TAG, "addFBPublishPermissions : " + publishPermissions.toString());
        mFBPublishPermissions = publishPermissions;
    }

    public static void addFBReadPermissions(final List<String> readPermissions) {
        Log.d(TAG, "addFBReadPermissions : " + readPermissions.toString());
        mFBReadPermissions = readPermissions;
    }

    /**
     * Runs the token request on a pool thread. A network error or non-200 goes to handleResult
     * with code 4098. errorType REDIRECT goes to onProcessError(json). success goes to
     * loginByOAuth. Any other errorType goes to onProcessError(null), and a body without "{" or a
     * parse failure goes to handleResult. The certification flag is cleared and this caller's
     * callback stored first, so an earlier login cannot carry over.
     */
    public static void loginByOAuthWithTokenUrl(final String tokenUrl, final LoginUtilCB callback) {
        mIxrorioCertificationRequired = false;
        mOAuthLoginCB = callback;
        Log.d(TAG, "loginByOAuthWithTokenUrl");
        // Error paths and handleResult close this dialog through closeAllProgressDialog. The
        // REDIRECT path returns without closing it here.
        DialogManager.showProgressDialog(false);
        ProfilingManager.endTimeMeasure("IDPLogin");

        HSPThreadPoolManager.execute(new Runnable() {
            public void run() {
                List<NameValuePair> header = new ArrayList<NameValuePair>();
                // Asks the server for a compressed body. The content is read back as a String.
                header.add(new BasicNameValuePair("Accept-Encoding", "gzip, compress"));
                HttpUtil.HttpResult result;
                String responseJson;
                int startIdx;

                ProfilingManager.startTimeMeasure("ToastWeb");
                result = HttpUtil.queryRESTUrlWithGET(tokenUrl, header, HttpUtil.ResponseType.STRING);
                ProfilingManager.endTimeMeasure("ToastWeb");
                // Covers a failed request that returns null as well as any status other than 200,
                // such as 302 or 500.
                if (result == null || result.getStatusCode() != 200) {
                    LoginUtil.mResultObj.setDetail("ERROR_NETWORK_CONNECTION::cannot access tokenLogin");
                    HSPSilosService.setLoginResult(LoginUtil.mResultObj);
                    // The shared result only receives the detail for the silos service.
                    // handleResult is given a separate result with code 4098.
                    LoginUtil.handleResult(HSPResult.getResult("LOGINSERVICE", 4098, "cannot access tokenLogin"));
                } else {
                    responseJson = (String) result.getContent();
                    startIdx = responseJson.indexOf("{");
                    if (startIdx < 0) {
                        Log.d(TAG, "there is no OAuth Token");
                        LoginUtil.mResultObj.setDetail("ERROR_TOKEN_AUTH::cannot read Json Data of tokenLogin.nhn(" + responseJson + ")");
                        DialogManager.closeAllProgressDialog();
                        HSPSilosService.setLoginResult(LoginUtil.mResultObj);
                        LoginUtil.handleResult(LoginUtil.mResultObj);
                    } else {
                        Log.d(TAG, "Result Content received, length : " + responseJson.length());
                        // Keeps only the span from the first "{" to the last "}". For example,
                        // cb({"a":1}); becomes {"a":1}. With no "}" after the "{", the rest is kept
                        // and fails to parse.
                        int endIdx = responseJson.lastIndexOf("}") + 1;
                        responseJson = (String) responseJson.subSequence(startIdx, endIdx > startIdx ? endIdx : responseJson.length());
                        Log.d(TAG, "getOAuthToken");
                        try {
                            JSONObject json = new JSONObject(responseJson);
                            // getString throws JSONException when errorType is absent, so the
                            // response goes to the catch block below and then to handleResult.
                            String errorType = json.getString("errorType");
                            if (errorType.equalsIgnoreCase("REDIRECT")) {
                                // The full JSON goes to the callback, and the method returns
                                // without calling handleResult. The login-processing flag and the
                                // dialog are left for the callback to deal with.
                                callback.onProcessError(json);
                                return;
                            }
                            if (errorType.equalsIgnoreCase("success")) {
                                String accessToken = json.getString("access_token");
                                String accessTokenSecret = json.getString("access_token_secret");
                                String expiresIn = "";
                                long tokenExpireTime = 0;
                                // expires_in is optional. For example, "3600" gives 3600, while a
                                // missing or non-numeric value leaves tokenExpireTime at 0 and is
                                // only logged.
                                try {
                                    expiresIn = json.getString("expires_in");
                                    if (!TextUtils.isEmpty(expiresIn)) {
                                        tokenExpireTime = Long.parseLong(expiresIn);
                                    }
                                } catch (Exception e) {
                                    Log.d(TAG, "expiresIn : " + expiresIn + "::" + e.toString());
                                }
                                // The channel id comes from the IdP info registered under the key
                                // "toast".
                                LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("toast");
                                String channelId = lncIdpInfo.getId();
                                Log.d(TAG, "LoginResult expiresIn : " + expiresIn);
                                OAuthData oAuthData = OAuthData.createGlobalGameGSquareOAuthData(channelId, null, accessToken, accessTokenSecret, tokenExpireTime, null);
                                // Continues asynchronously. handleResult runs later from the login
                                // service's response handler, not from this thread.
                                LoginUtil.loginByOAuth(oAuthData, LoginUtil.mLoginTp);
                                return;
                            }
                            // After recording the flag and token, this case falls through to the
                            // generic error handling below. That path calls onProcessError and not
                            // handleResult, so the flag stays set until the next
                            // loginByOAuthWithTokenUrl call.
                            if (errorType.equalsIgnoreCase("REQUIRE_IXRORIO_CERTIFICATION")) {
                                LoginUtil.mIxrorioCertificationRequired = true;
                                try {
                                    JSONObject resultDataJson = json.getJSONObject("resultData");
                                    LoginUtil.mIxrorioCertificationToken = resultDataJson.getString("certifToken");
                                } catch (Exception e) {
                                    Log.e(TAG, "Error occurred when parsing certification token : " + e.getMessage());
                                }
                            }
                            // The raw JSON span becomes the detail that the alert shows.
                            LoginUtil.mResultObj.setDetail(responseJson);
                            DialogManager.closeAllProgressDialog();
                            // In the toast configuration the error alert appears first and the
                            // callback fires when it is clicked. Otherwise the callback fires
                            // right away.
                            if (HSPConfiguration.getInstance(ResourceUtil.getContext()).isToastType()) {
                                HSPResultUtil.showErrorAlertDialog(LoginUtil.mResultObj, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        callback.onProcessError(null);
                                    }
                                });
                                return;
                            }
                            callback.onProcessError(null);
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogManager.closeAllProgressDialog();
                            LoginUtil.mResultObj.setDetail("ERROR_TOKEN_AUTH::cannot read Json Data of tokenLogin.nhn(" + responseJson + ")");
                            HSPSilosService.setLoginResult(LoginUtil.mResultObj);
                            LoginUtil.handleResult(LoginUtil.mResultObj);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Chooses the call by numeric value: 1 calls loginByOAuth, 2 calls mapByOAuth with "N", and
     * every other value calls mapByOAuth with "Y". Each handler forwards its result to
     * handleResult.
     */
    public static void loginByOAuth(final OAuthData oauth, final LoginType loginTp) {
        if (loginTp.getValue() == LoginType.LOGIN.getValue()) {
            HSPLoginService.loginByOAuth("toast", oauth, new HSPResHandler() {
                public void onReceive(Object context, HSPResult result, byte[] recData) {
                    Log.d(TAG, "loginByOAuth result : " + result);
                    LoginUtil.handleResult(result);
                }
            });
        } else if (loginTp.getValue() == LoginType.MAPPING.getValue()) {
            HSPLoginService.mapByOAuth("toast", oauth, "N", new HSPResHandler() {
                public void onReceive(Object context, HSPResult result, byte[] recData) {
                    Log.d(TAG, "mapByOAuth result : " + result);
                    LoginUtil.handleResult(result);
                }
            });
        } else {
            HSPLoginService.mapByOAuth("toast", oauth, "Y", new HSPResHandler() {
                public void onReceive(Object context, HSPResult result, byte[] recData) {
                    Log.d(TAG, "mapByOAuth result : " + result);
                    LoginUtil.handleResult(result);
                }
            });
        }
    }

    /**
     * The callback is notified before the processing flag is cleared and the UI is touched, so it
     * sees the result while dialogs are still open.
     */
    public static void handleResult(HSPResult result) {
        Log.d(TAG, "handleResult : ");
        if (mOAuthLoginCB != null) {
            mOAuthLoginCB.onOAuthLoginListener(result);
        }
        LoginService.getLoginService().setIsLoginProcessing(false);
        DialogManager.closeAllProgressDialog();
        if (result.isSuccess()) {
            HSPLoginService.setWelcomeLogin(true);
            HSPUiLauncher.getInstance().closeAllView();
        } else if (!HSPConfiguration.getInstance(ResourceUtil.getContext()).isToastType()
                || result.getCode() == -2130706321) {
            HSPUiLauncher.getInstance().closeAllView();
            if (mIxrorioCertificationRequired) {
                HSPUtil.showUserCertificationWebview(mIxrorioCertificationToken);
            }
        } else {
            HSPResultUtil.showErrorAlertDialog(result, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    HSPUiLauncher.getInstance().closeAllView();
                    if (LoginUtil.mIxrorioCertificationRequired) {
                        HSPUtil.showUserCertificationWebview(LoginUtil.mIxrorioCertificationToken);
                    }
                }
            });
        }
    }

    public enum LoginType {
        LOGIN(1), MAPPING(2), OVERWRITE_MAPPING(3);

        private final int mValue;

        LoginType(int value) {
            mValue = value;
        }

        public static LoginType getLoginTypeByNum(int value) {
            // Values other than 1 and 2, for example 0 or 7, map to OVERWRITE_MAPPING.
            return value == 1 ? LOGIN : (value == 2 ? MAPPING : OVERWRITE_MAPPING);
        }

        public int getValue() {
            return mValue;
        }
    }
}
