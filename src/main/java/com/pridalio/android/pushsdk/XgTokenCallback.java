/*
 * Receives the push token result and continues whichever request is pending in PushService. On
 * success it stores the token in the shared request values, then calls sendRegister when
 * currentRequest is RegisterStatus.b and sendQuery otherwise. On failure it logs and finishes that
 * same request with the error code.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;

final class XgTokenCallback implements XGIOperateCallback {

    final Context context;

    XgTokenCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onSuccess(Object data, int flag) {
        // Stored before either send call runs, so the token is already in the map when they start.
        // data must be non-null, since toString is called on it.
        PushService.requestValues.put("token", data.toString());
        if (PushService.currentRequest == RegisterStatus.b) {
            PushService.sendRegister(context);
        }
        else {
            PushService.sendQuery(context);
        }
    }

    @Override
    public final void onFail(Object data, int errCode, String msg) {
        Log.w("PUSH_SDK", "callForXgToken,failed with error(" + errCode + ") '" + msg + "'!");
        if (PushService.currentRequest == RegisterStatus.b) {
            PushService.finish("onRegister", errCode);
        }
        else {
            PushService.finish("onQuery", errCode, null);
        }
    }
}
