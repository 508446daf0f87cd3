package com.pridalio.android.pushsdk;

import android.content.Context;
import android.os.Bundle;
import com.google.android.gms.gcm.GcmListenerService;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class PushSdk {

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
            PushService.a(context, message.getTitle(), message.getContent());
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
            PushService.a(this, data.getString("title"), data.getString("message"));
        }
    }
}
