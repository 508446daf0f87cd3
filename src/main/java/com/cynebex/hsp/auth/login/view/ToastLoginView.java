package com.cynebex.hsp.auth.login.view;

import com.cynebex.hsp.auth.login.LoginUtil;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;

/**
 * Base of the IdP login views: the uri's LoginUtil.LOGIN_TYPE_PARAM sets LoginUtil.mLoginTp.
 */
public class ToastLoginView extends ContentViewContainer {

    public ToastLoginView(HSPUiUri uri) {
        super(uri);
        LoginUtil.mLoginTp = LoginUtil.LoginType.getLoginTypeByNum(
                Integer.parseInt(uri.getParameter(LoginUtil.LOGIN_TYPE_PARAM)));
    }
}
