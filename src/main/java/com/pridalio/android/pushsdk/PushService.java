package com.pridalio.android.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import com.google.android.gms.iid.InstanceIDListenerService;
import java.util.HashMap;
import java.util.Map;

public class PushService {

    public static class IdListener extends InstanceIDListenerService {

        @Override
        public void onTokenRefresh() {
            Log.w("PUSH_SDK", "warning,token invalidated!");
            // The app key and uid come from the private "toast.pushsdk" file, but the token is read
            // from PushService.b.
            SharedPreferences sp = getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);
            String appKey = sp.getString("appKey", null);
            String uid = sp.getString("uid", null);
            String registrationId = PushService.b.getString("token", null);
            // Registration is repeated only when all three values are stored. Otherwise the refresh is
            // only logged.
            if (null != appKey && null != uid && null != registrationId) {
                PushService.c.put("appKey", appKey);
                PushService.c.put("uid", uid);
                SharedPreferences preferences = PushService.a(this);
                Map<String, Object> kwargs = new HashMap<>();
                kwargs.put("activity", this);
                // The push type is fixed to GCM because this listener is only reached through the GCM
                // instance-ID service.
                kwargs.put("pushType", "GCM");
                // senderId and serverUrl may be null if they were never saved, and they are passed on
                // as is.
                kwargs.put("senderId", preferences.getString("senderId", null));
                kwargs.put("serverUrl", preferences.getString("serverUrl", null));
                int ret = PushService.a(appKey, uid, new e(this), kwargs);
                // Any non-zero return counts as failure.
                if (0 != ret) {
                    PushService.a();
                }
            }
        }
    }
}
