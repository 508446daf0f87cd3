/*
 * Stand-in for the XG push SDK (Tencent's push service, which can't be had here): the part of its
 * push service that hands a message to the app's receivers.
 */
package com.tencent.android.tpush.service.b;

import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

class a {

    /**
     * Broadcasts the message to the receivers of the given package.
     */
    static void access$2500(Context context, XGPushTextMessage message, String packageName) {
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(packageName)
                .putExtra("title", message.getTitle())
                .putExtra("content", message.getContent())
                .putExtra("custom_content", message.getCustomContent()));
    }
}
