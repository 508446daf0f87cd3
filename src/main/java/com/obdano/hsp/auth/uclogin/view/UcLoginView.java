/*
 * Drives one UC login from the moment its view is built until the views close. The constructor
 * initializes HSPUc, and only a successful init starts the UC login, with this view as the
 * callback. A UC access token is saved and then exchanged through a token-login URL, and UCCB
 * closes the views when that exchange reports back. Init failure, login failure and cancel all end
 * in stopInLoginProcess.
 */
package com.obdano.hsp.auth.uclogin.view;

import android.os.Handler;
import android.os.Looper;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.obdano.hsp.uc.HSPUc;
import com.cynebex.hsp.auth.login.LoginUtil;
import com.cynebex.hsp.auth.login.LoginUtilCB;
import com.cynebex.hsp.auth.login.view.ToastLoginView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UcLoginView extends ToastLoginView implements HSPUc.HSPUcLoginCB {

    private static final String TAG = UcLoginView.class.getSimpleName();

    public UcLoginView(HSPUiUri uri) {
        super(uri);
        Log.d(TAG, "UcLoginView");
        // Login cannot start until init reports success, so the login call sits inside the init
        // callback rather than after this statement.
        HSPUc.getInstance().init(new HSPUc.HSPUcInitCB() {

            //初始化成功
            @Override
            public void onHSPUcInitSuccess() {
                HSPUc.getInstance().login(UcLoginView.this);
            }

            //初始化失败
            @Override
            public void onHSPUcInitFailed() {
                // Carries the same codes as onHSPUcLoginFailed but a fixed description, so an init
                // failure reaches the handlers as a login failure.
                HSPResult result = HSPResult.getResult("LOGINSERVICE", 16385,
                        -2130653182, "uc init failure");
                stopInLoginProcess(result);
            }
        });
    }

    //登陆成功
    @Override
    public void onHSPUcLoginSuccess(String accessToken) {
        tokenLogin(accessToken);
    }

    //取消登陆
    @Override
    public void onHSPUcLoginCancel() {
        // Cancel uses its own code and no detail code, which lets the result handlers tell it
        // apart from a failure.
        HSPResult result = HSPResult.getResult("LOGINSERVICE", 16389, "user canceled");
        stopInLoginProcess(result);
    }

    //登陆失败
    @Override
    public void onHSPUcLoginFailed(String errorDesc) {
        HSPResult result = HSPResult.getResult("LOGINSERVICE", 16385,
                -2130653182, errorDesc);
        stopInLoginProcess(result);
    }

    /**
     * 登录失败
     * 
     * @param result
     *            登录结果
     */
    private void stopInLoginProcess(HSPResult result) {
        HSPSilosService.setLoginResult(result);
        LoginUtil.handleResult(result);
        requestDestroy();
    }

    /**
     * Closes the SDK's views, this one among them, once the UI thread is free: an init failure
     * arrives while this view is still being built. Dialogs, such as the certification web view,
     * stay open.
     */
    private static void requestDestroy() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HSPUiLauncher.getInstance().closeAllView();
            }
        });
    }

    private void tokenLogin(String accessToken) {

        Log.d(TAG, "tokenLogin : ");

        // 永久保存UC登录token
        PreferenceUtil.savePreference(PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext()),
                "silos.login.uc.accesstoken", accessToken);

        // Client id, secret and UC app id all come from the "uc" IdP entry; HSPUc.init parses that
        // same id as the numeric game id.
        LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("uc");
        String hspClientId = lncIdpInfo.getClientId();
        String snsClientSecret = lncIdpInfo.getSecret();
        String appId = lncIdpInfo.getId();

        // With base URL B, the result is B +
        // "tokenLogin.nhn?agreeYn=N&returnType=JSON&snsCd=uc&clientId=…&snsClientId=…&snsClientSecret=…&snsToken=…".
        // Only the four variable values are URL-encoded.
        String tokenUrl = (String) LncInfoManager.getLoginUrlMap().get("toastLoginUrl");
        tokenUrl += "tokenLogin.nhn";
        tokenUrl += "?agreeYn=N&returnType=JSON";
        tokenUrl += "&snsCd=" + "uc";
        tokenUrl += "&clientId=" + getUrlEncoding(hspClientId);
        tokenUrl += "&snsClientId=" + getUrlEncoding(appId);
        tokenUrl += "&snsClientSecret=" + getUrlEncoding(snsClientSecret);
        tokenUrl += "&snsToken=" + getUrlEncoding(accessToken);

        // the URL carries the client secret and the access token, so it is not logged
        Log.d(TAG, "tokenUrl built");
        LoginUtil.loginByOAuthWithTokenUrl(tokenUrl, new UCCB());
    }

    /**
     * Returns the input unchanged only if UTF-8 is reported unsupported, which Java requires every
     * platform to support. A null src makes URLEncoder throw NullPointerException, which this
     * method does not catch.
     */
    private String getUrlEncoding(String src) {
        String encodeStr = src;
        try {
            encodeStr = URLEncoder.encode(encodeStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeStr;
    }

    /**
     * Does not inspect the OAuth result; it only closes the views, and an IdP logout is only
     * logged.
     */
    public class UCCB extends LoginUtilCB {

        private static final String TAG = "UCCB";

        @Override
        protected void onIdpLogout() {
            Log.d(TAG, "onIdpLogout");
        }

        @Override
        protected void onOAuthLoginListener(HSPResult result) {
            Log.d(TAG, "onOAuthLoginListener");
            // Runs for any result, success or failure, so the views close once the token exchange
            // answers.
            requestDestroy();
        }
    }
}
