package com.cynebex.hsp.auth.login;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPSilosService;

import org.json.JSONObject;

public abstract class LoginUtilCB {

    protected abstract void onIdpLogout();

    protected abstract void onOAuthLoginListener(HSPResult result);

    /**
     * Ends the login as failed: the game hears LoginUtil.mResultObj (its detail is json when
     * given) and the views close. Code -2130706321 makes handleResult skip its alert, since one
     * was already shown when json is null.
     */
    protected void onProcessError(JSONObject json) {
        if (json != null) {
            LoginUtil.mResultObj.setDetail(json.toString());
        }
        HSPSilosService.setLoginResult(LoginUtil.mResultObj);
        LoginUtil.handleResult(HSPResult.getResult("LOGINSERVICE", -2130706321, "login process error"));
    }
}
