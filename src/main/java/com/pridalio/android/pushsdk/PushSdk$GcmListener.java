package com.pridalio.android.pushsdk;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class PushSdk$GcmListener extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Bundle.getString returns null for a missing "title" or "message" key, and that null is
        // passed on unchecked.
        PushService.a(this, data.getString("title"), data.getString("message"));
    }
}
