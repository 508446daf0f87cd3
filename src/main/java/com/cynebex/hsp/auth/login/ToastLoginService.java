package com.cynebex.hsp.auth.login;

import android.content.Context;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.util.Log;
import com.obdano.hsp.auth.uclogin.UcLoginService;

import java.util.HashMap;
import java.util.Map;

public class ToastLoginService {

    private static final String TAG = "ToastLoginService";

    /**
     * Provider name to its login service.
     */
    public static final Map<String, IdpLoginServiceAbstract> mIdpLoginMap = new HashMap<String, IdpLoginServiceAbstract>();

    /**
     * At the SDK start: creates and initializes the IdP login services of this build.
     */
    public static void initialize(Context context) {
        IdpLoginServiceAbstract uc = new UcLoginService();
        uc.initialize(context);
    }

    /**
     * The game's login start: opens the IdP's login view ("auth.login." + idpName) for loginType;
     * handler hears the login's result.
     */
    public static void login(String idpName, LoginUtil.LoginType loginType, HSPResHandler handler) {
        Log.d(TAG, "login : " + idpName + ", " + loginType);
        if (!mIdpLoginMap.containsKey(idpName)) {
            handler.onReceive(null, HSPResult.getResult("LOGINSERVICE", 16385, "no login service for " + idpName), null);
            return;
        }
        LoginService.getLoginService().setLoginHandler(handler);
        LoginService.getLoginService().setIsLoginProcessing(true);
        HSPUiUri uri = HSPUiFactory.getUiUri("auth.login." + idpName);
        uri.setParameter(LoginUtil.LOGIN_TYPE_PARAM, String.valueOf(loginType.getValue()));
        HSPUiLauncher.getInstance().launch(uri);
    }
}
