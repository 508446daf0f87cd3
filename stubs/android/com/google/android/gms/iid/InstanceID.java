/*
 * Stand-in for Google Cloud Messaging (Play services, which can't be had here): the token call.
 * A sender's token stays the same until deleteInstanceID().
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getSharedPreferences("gcm.standin", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * The token for the sender (a GCM project number); IOException when no sender is given.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (TextUtils.isEmpty(authorizedEntity)) {
            throw new IOException("INVALID_PARAMETERS");
        }
        if (!mPreferences.contains(authorizedEntity)) {
            mPreferences.edit().putString(authorizedEntity, UUID.randomUUID().toString()).commit();
        }
        return mPreferences.getString(authorizedEntity, null);
    }

    public void deleteInstanceID() {
        mPreferences.edit().clear().commit();
    }
}
