package com.pridalio.android.pushsdk;

import android.content.Context;
import android.util.Log;

/**
 * The listener of IdListener's re-registration: it only logs the outcome.
 */
final class RefreshRegisterListener implements PushSdk.OnRegister {

    RefreshRegisterListener(Context context) {
    }

    @Override
    public final void fire(int status) {
        Log.i("PUSH_SDK", "register again after token refresh, status " + status);
    }
}
