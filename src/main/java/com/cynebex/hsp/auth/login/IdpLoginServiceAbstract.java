package com.cynebex.hsp.auth.login;

import android.content.Context;

/**
 * An IdP's login service: initialize registers its login view and its entry in
 * ToastLoginService.mIdpLoginMap.
 */
public abstract class IdpLoginServiceAbstract {
    protected abstract void initialize(Context context);
}
