/*
 * Registers the app's push token with a server and asks it for the user's ad-agreement flags, one
 * request at a time. start claims a single static slot (currentRequest, requestListener,
 * requestValues) under the class lock, then fetches a token on a pool thread, from XG or from
 * GCM's InstanceID, and passes it to an XgTokenCallback. sendRegister and sendQuery build a GET
 * from requestValues, and finish frees the slot before firing the listener. A successful register
 * stores appKey, uid, senderId, serverUrl and the token, so that IdListener can register again
 * through GCM when its token is refreshed. showNotification posts a notification that launches the
 * app.
 */
package com.pridalio.android.pushsdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.util.AndroidManifestUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.tencent.android.tpush.XGPushManager;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService {

    public static class IdListener extends InstanceIDListenerService {

        @Override
        public void onTokenRefresh() {
            Log.w("PUSH_SDK", "warning,token invalidated!");
            // The app key and uid come from the private "toast.pushsdk" file, but the token is read
            // from PushService.tokenPreferences.
            SharedPreferences sp = getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);
            String appKey = sp.getString("appKey", null);
            String uid = sp.getString("uid", null);
            String registrationId = PushService.tokenPreferences.getString("token", null);
            // All three values are written by a successful sendRegister; when any is missing, no
            // re-registration is attempted.
            if (null != appKey && null != uid && null != registrationId) {
                PushService.requestValues.put("appKey", appKey);
                PushService.requestValues.put("uid", uid);
                SharedPreferences preferences = PushService.getRegistrationPreferences(this);
                Map<String, Object> kwargs = new HashMap<>();
                // The service itself serves as the "activity" context that start requires, and
                // pushType GCM makes start fetch the token from InstanceID with the stored
                // senderId instead of from XG.
                kwargs.put("activity", this);
                kwargs.put("pushType", "GCM");
                kwargs.put("senderId", preferences.getString("senderId", null));
                kwargs.put("serverUrl", preferences.getString("serverUrl", null));
                int ret = PushService.register(appKey, uid, new RefreshRegisterListener(this), kwargs);
                if (0 != ret) {
                    PushService.clearRequest();
                }
            }
        }
    }

    /**
     * The request under way, null when none.
     */
    static RegisterStatus currentRequest;

    /**
     * Holds "token". Taken from the application at class init, as IdListener may run in a process
     * where nothing ran before it.
     */
    static final SharedPreferences tokenPreferences = application().getSharedPreferences("toast.pushsdk.token", Context.MODE_PRIVATE);

    /**
     * The request's values: appKey, uid, token and the options.
     */
    static final Map<String, Object> requestValues = new HashMap<>();

    /**
     * The listener of the request under way.
     */
    private static Object requestListener;

    private static Context application() {
        try {
            // The current Application is reached by reflection because ActivityThread is not
            // public SDK; a failure here happens during static init and so surfaces as
            // ExceptionInInitializerError.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Keeps appKey, uid, senderId and serverUrl of the last registration.
     */
    static SharedPreferences getRegistrationPreferences(Context context) {
        return context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);
    }

    /**
     * RegisterStatus.b marks the request as a register; the int result is start's code.
     */
    static int register(String appKey, String uid, PushSdk.OnRegister listener, Map kwargs) {
        return start(RegisterStatus.b, appKey, uid, listener, kwargs);
    }

    /**
     * Starts a register or a query: 4 while another is under way, 5 without appKey, uid or the
     * "activity" context, else 0. The token is taken on a pool thread, from XG unless pushType is
     * GCM, and XgTokenCallback goes on with it.
     */
    static synchronized int start(RegisterStatus status, String appKey, String uid, Object listener, Map kwargs) {
        final Context context = (Context) kwargs.get("activity");
        // Checked before the arguments, so a busy slot gives 4 even when appKey is empty.
        if (null != currentRequest) {
            return 4;
        }
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(uid) || null == context) {
            return 5;
        }
        // From here until finish or clearRequest, every other start returns 4.
        currentRequest = status;
        requestListener = listener;
        requestValues.clear();
        // kwargs goes in first, so the appKey and uid arguments override the same keys in it; the
        // "activity" context stays in the map and send skips it.
        requestValues.putAll(kwargs);
        requestValues.put("appKey", appKey);
        requestValues.put("uid", uid);
        // With no serverUrl in kwargs, the manifest meta-data "hsp.url.push" is used.
        if (null == requestValues.get("serverUrl")) {
            requestValues.put("serverUrl", AndroidManifestUtil.getMetaData("hsp.url.push"));
        }
        // Read now, under the lock, because the pool thread runs later.
        final boolean gcm = "GCM".equals(requestValues.get("pushType"));
        final String senderId = (String) requestValues.get("senderId");
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                XgTokenCallback callback = new XgTokenCallback(context);
                if (!gcm) {
                    // XG reports success or failure to the callback itself.
                    XGPushManager.registerPush(context, callback);
                    return;
                }
                try {
                    // A failed GCM fetch goes to onFail with errCode 2 and the exception's
                    // message.
                    callback.onSuccess(InstanceID.getInstance(context).getToken(senderId, "GCM"), 0);
                } catch (IOException ex) {
                    callback.onFail(null, 2, ex.getMessage());
                }
            }
        });
        return 0;
    }

    /**
     * Clears the request.
     */
    static synchronized void clearRequest() {
        currentRequest = null;
        requestListener = null;
        requestValues.clear();
    }

    /**
     * Sends the register; on success keeps what IdListener needs to register again.
     */
    static void sendRegister(Context context) {
        // 0 means the server answered HTTP 200; see status().
        int status = status(send("register"));
        if (0 == status) {
            SharedPreferences.Editor editor = getRegistrationPreferences(context).edit();
            for (String key : new String[] {"appKey", "uid", "senderId", "serverUrl"}) {
                editor.putString(key, (String) requestValues.get(key));
            }
            // commit writes synchronously, so the values are stored before finish fires the
            // listener.
            editor.commit();
            // The token goes to its own file, the one IdListener reads it from.
            tokenPreferences.edit().putString("token", (String) requestValues.get("token")).commit();
        }
        // Runs on failure too, so the slot is always freed.
        finish("onRegister", status);
    }

    /**
     * Sends the query.
     */
    static void sendQuery(Context context) {
        HttpUtil.HttpResult result = send("query");
        int status = status(result);
        Map<String, Object> properties = null;
        if (0 == status) {
            try {
                // The content is a String because send asks for ResponseType.STRING; a missing or
                // non-boolean flag throws JSONException, leaving properties null with status 3.
                JSONObject json = new JSONObject((String) result.getContent());
                properties = new HashMap<>();
                properties.put("isAdAgreement", json.getBoolean("isAdAgreement"));
                properties.put("isNightAdAgreement", json.getBoolean("isNightAdAgreement"));
            } catch (JSONException ex) {
                status = 3;
            }
        }
        finish("onQuery", status, properties);
    }

    /**
     * The request's values but the context, as the query of a GET to serverUrl + path.
     */
    private static HttpUtil.HttpResult send(String path) {
        StringBuilder url = new StringBuilder((String) requestValues.get("serverUrl")).append(path).append('?');
        for (Map.Entry<String, Object> entry : requestValues.entrySet()) {
            // Null values and the context are left out; every other value is turned into a string
            // with String.valueOf and percent-encoded.
            if (null != entry.getValue() && !"activity".equals(entry.getKey())) {
                url.append(entry.getKey()).append('=').append(Uri.encode(String.valueOf(entry.getValue()))).append('&');
            }
        }
        return HttpUtil.queryRESTUrlWithGET(url.toString(), null, HttpUtil.ResponseType.STRING);
    }

    private static int status(HttpUtil.HttpResult result) {
        // No result gives 2, HTTP 200 gives 0, and any other code gives 3.
        return null == result ? 2 : 200 == result.getStatusCode() ? 0 : 3;
    }

    static void finish(String event, int status) {
        finish(event, status, null);
    }

    /**
     * Ends the request and hands its status to its listener: an OnRegister for "onRegister", else
     * an OnQuery.
     */
    static void finish(String event, int status, Map properties) {
        Object listener;
        // The listener is read and the slot cleared in one locked step, so no new start can claim
        // the slot in between; the listener fires outside the lock and may therefore start another
        // request.
        synchronized (PushService.class) {
            listener = requestListener;
            clearRequest();
        }
        Log.i("PUSH_SDK", event + ", status " + status);
        if ("onRegister".equals(event)) {
            ((PushSdk.OnRegister) listener).fire(status);
        } else {
            ((PushSdk.OnQuery) listener).fire(status, properties);
        }
    }

    /**
     * Shows a plain notification of the message that opens the app.
     */
    static void showNotification(Context context, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        // Notification channels exist from Android O on; creating the same "push" channel again
        // leaves the existing one as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("push");
        }
        // The launcher intent of the app's own package.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(message)
                .setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The fixed id 0 makes each notification replace the previous one.
        manager.notify(0, builder.build());
    }
}
