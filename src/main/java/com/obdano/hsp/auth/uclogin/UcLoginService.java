/*
 * Plugs UC login into the shared login framework when the service is initialized. It turns off the
 * welcome login, maps the "auth.login.uc" UI URI to UcLoginView with the navigation bar, history
 * and top bar hidden, and adds itself to the shared IdP login map.
 */
package com.obdano.hsp.auth.uclogin;

import android.content.Context;

import com.ixrorio.hsp.HSPOAuthProvider;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.util.Log;
import com.obdano.hsp.auth.uclogin.view.UcLoginView;
import com.cynebex.hsp.auth.login.IdpLoginServiceAbstract;
import com.cynebex.hsp.auth.login.ToastLoginService;

public class UcLoginService extends IdpLoginServiceAbstract {
    private static final String TAG = UcLoginService.class.getSimpleName();

    @Override
    protected void initialize(Context context) {
        Log.d(TAG, "initialize");
        HSPLoginService.setWelcomeLogin(false);
        HSPUiFactory.registerUiUri("auth.login.uc", UcLoginView.class.getName(),
                "_gnbShow=false&_history=false&_topbarShow=false");
        // The entry is keyed by the UC provider name, so registering again for the same provider
        // replaces the earlier service.
        ToastLoginService.mIdpLoginMap.put(HSPOAuthProvider.UC.getName(), this);
    }
}
