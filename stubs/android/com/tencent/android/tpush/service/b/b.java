/*
 * Stand-in for the XG push SDK (Tencent's push service, which can't be had here): one text message
 * the push service has received for this app and will deliver. Tests and the example push one
 * with new b(...).post().
 */
package com.tencent.android.tpush.service.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.android.tpush.XGPushTextMessage;

public class b {

    Context d;
    XGPushTextMessage b;
    String c;

    public b(Context context, String title, String content, String customContent) {
        d = context;
        b = new XGPushTextMessage(title, content, customContent);
        c = context.getPackageName();
    }

    /**
     * Delivers the message from the main thread.
     */
    public void post() {
        new Handler(Looper.getMainLooper()).post(new c(this));
    }
}
