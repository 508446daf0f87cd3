/*
 * Checks that IdListener, started with no game or SDK run before in the process, registers the
 * stored registration again with a fresh GCM token. With nothing stored it must start no request.
 */
package com.pridalio.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.pm.PackageManager;

import com.ixrorio.hsp.TestGame;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PushApi;
import standin.StandInServer;

/**
 * GCM starts IdListener on its own: the game and the SDK have not run in this process.
 */
@RunWith(RobolectricTestRunner.class)
public class IdListenerTest {

    @Test
    public void tokenRefreshRegistersTheStoredRegistrationAgain() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(PushService.IdListener.class).create().startCommand(0, 1);
        assertNull(PushService.currentRequest);

        // what an earlier run's registration left
        String serverUrl = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("hsp.url.push");
        // Values an earlier registration would have left, with the server URL read from the
        // hsp.url.push manifest meta-data.
        PushService.getRegistrationPreferences(app).edit().putString("appKey", "tcpush-SK10470").putString("uid", "7")
                .putString("senderId", "401234567").putString("serverUrl", serverUrl).commit();
        PushService.tokenPreferences.edit().putString("token", "old-token").commit();
        Robolectric.buildService(PushService.IdListener.class).create().startCommand(0, 1);
        TestGame.await("the registration", () -> PushService.currentRequest == null && PushApi.registration("tcpush-SK10470", "7") != null);
        Map<String, String> stored = PushApi.registration("tcpush-SK10470", "7");
        assertEquals("GCM", stored.get("pushType"));
        assertEquals("401234567", stored.get("senderId"));
        // The refresh must register a new token and write that same token back to
        // tokenPreferences.
        assertNotEquals("old-token", stored.get("token"));
        assertEquals(stored.get("token"), PushService.tokenPreferences.getString("token", null));
    }
}
