package com.pridalio.android.pushsdk;

import android.content.Context;
import android.os.Bundle;
import com.google.android.gms.gcm.GcmListenerService;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.Map;

public class PushSdk {

    /**
     * Gets a request's status: 0 success, 1 system, 2 network, 3 server, 4 already in progress, 5
     * invalid parameters, else the token provider's error code.
     */
    public interface OnRegister {
        void fire(int status);
    }

    /**
     * As OnRegister; on success the properties hold the Boolean isAdAgreement and
     * isNightAdAgreement.
     */
    public interface OnQuery {
        void fire(int status, Map properties);
    }

    /**
     * Registers the token of options' pushType (TENCENT or GCM) with the push server. A request that
     * can't start gets its status at once, as the return value and through the listener.
     */
    public static int register(String appKey, String uid, OnRegister listener, Map options) {
        int status = PushService.register(appKey, uid, listener, options);
        if (0 != status) {
            listener.fire(status);
        }
        return status;
    }

    /**
     * Asks the push server for the agreements stored for appKey and uid.
     */
    public static int query(String appKey, String uid, OnQuery listener, Map options) {
        int status = PushService.start(RegisterStatus.a, appKey, uid, listener, options);
        if (0 != status) {
            listener.fire(status, null);
        }
        return status;
    }

    /**
     * Only text messages are forwarded. Registration, tag and notification results arrive here and are
     * dropped.
     */
    public static class XgListener extends XGPushBaseReceiver {

        @Override
        public void onNotifactionClickedResult(Context context, XGPushClickedResult notificationClickedResult) {
        }

        @Override
        public void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult) {
        }

        @Override
        public void onTextMessage(Context context, XGPushTextMessage message) {
            // This is the same call the GCM listener makes, so both push channels hand title and
            // content to one entry point.
            PushService.showNotification(context, message.getTitle(), message.getContent());
        }

        @Override
        public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult) {
        }

        @Override
        public void onUnregisterResult(Context context, int errorCode) {
        }

        @Override
        public void onSetTagResult(Context context, int errorCode, String tagName) {
        }

        @Override
        public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        }
    }

    public static class GcmListener extends GcmListenerService {

        @Override
        public void onMessageReceived(String from, Bundle data) {
            // Bundle.getString returns null for a missing "title" or "message" key, and that null is
            // passed on unchecked.
            PushService.showNotification(this, data.getString("title"), data.getString("message"));
        }
    }
}
