/*
 * Drives push registration and push messages under Robolectric. TCPushTencentRegister registers
 * with the push server, and the stored registration is read back through PushApi.registration by
 * app key and member number. Agreement results reach the callback, which formats them as "adPush
 * nightPush code detail" strings. Message tests post b and inspect the notification with id 0,
 * including that tapping it opens the game activity.
 */
package com.ixrorio.hsp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.cynebex.hsp.auth.login.LoginUtil;
import com.cynebex.hsp.auth.login.ToastLoginService;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.TestGame;
import com.ixrorio.hsp.ui.view.TermsOfUseView;
import com.ixrorio.hsp.util.AndroidManifestUtil;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.jalvitro.SK10470.uc.GameActivity;
import com.pridalio.android.pushsdk.PushSdk;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.b.b;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.PushApi;

/**
 * The app key, once read, stays for the process: the test without one runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushTest {

    /**
     * A copy-on-write list, so callbacks can add from other threads while the test thread removes.
     */
    private final List<String> results = new CopyOnWriteArrayList<String>();
    /**
     * For example, ad push on, night off, code 0 and no detail gives "true false 0 null".
     */
    private final HSPMessage.HSPAlertAdPushAgreementCB callback = (adPush, nightPush, result) ->
            results.add(adPush + " " + nightPush + " " + result.getCode() + " " + result.getDetail());

    /**
     * Removes the oldest result, so each assertion uses up one callback in arrival order.
     */
    private String nextResult() throws Exception {
        TestGame.await("the callback", () -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * Null until the server holds a registration for this app key and uid.
     */
    private static Map<String, String> stored() {
        return PushApi.registration(AndroidManifestUtil.getMetaData("hsp.push.appKey"), String.valueOf(HSPCore.getInstance().getMemberNo()));
    }

    private static void awaitLog(String message) throws Exception {
        // Matches the whole message logged under the TCPushTencentRegister tag.
        TestGame.await(message, () -> ShadowLog.getLogsForTag("TCPushTencentRegister").stream().anyMatch(log -> message.equals(log.msg)));
    }

    /** The SDK start, then a UC login: the member number is the push uid. */
    private static GameActivity startAndLogIn() throws Exception {
        GameActivity game = TestGame.start();
        ToastLoginService.login("uc", LoginUtil.LoginType.LOGIN, (context, result, data) -> { });
        TestGame.idle();
        // The login stops at an alert, so its positive button is pressed before the member number
        // can become non-zero.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestGame.await("the UC login", () -> HSPCore.getInstance().getMemberNo() != 0);
        return game;
    }

    private static GameActivity startWithAppKey() throws Exception {
        GameActivity game = startAndLogIn();
        TCPushTencentRegister.getToastCloudPushAppKey();
        return game;
    }

    @Test
    public void firstSubscriptionNeedsAnAppKeyThenRegistersAndUnregisters() throws Exception {
        GameActivity game = startAndLogIn();
        String appKey = AndroidManifestUtil.getMetaData("hsp.push.appKey");
        // Without the app key the subscription is refused. The key is then put back, and nothing
        // is stored yet.
        TestGame.setting("hsp.push.appKey", null);
        assertFalse(TCPushTencentRegister.requestSubscription());
        TestGame.setting("hsp.push.appKey", appKey);
        assertNull(stored());

        // Ad push is saved as agreed beforehand, so the stored registration shows ad true and
        // night false.
        PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, true);
        assertTrue(TCPushTencentRegister.requestSubscription());
        awaitLog("register push client success.");
        Map<String, String> stored = stored();
        assertEquals(String.valueOf(HSPCore.getInstance().getMemberNo()), stored.get("uid"));
        assertEquals("TENCENT", stored.get("pushType"));
        assertEquals("true", stored.get("isAdAgreement"));
        assertEquals("false", stored.get("isNightAdAgreement"));
        assertEquals("true", stored.get("isNotificationAgreement"));
        assertEquals(Locale.getDefault().getCountry(), stored.get("country"));
        assertEquals(Locale.getDefault().getLanguage(), stored.get("language"));
        assertEquals(AndroidManifestUtil.getMetaData("XG_V2_ACCESS_ID"), stored.get("accessId"));
        // Gets the token straight from XG, which must equal the token the registration stored.
        XGPushManager.registerPush(game, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                results.add((String) data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
        assertEquals(nextResult(), stored.get("token"));

        // Unsubscribing keeps the registration but stores the notification agreement as false.
        TCPushTencentRegister.requestUnsubscription();
        awaitLog("unregister push client success.");
        assertEquals("false", stored().get("isNotificationAgreement"));
    }

    @Test
    public void setAdPushAgreementStoresTheAgreements() throws Exception {
        startWithAppKey();
        // Arguments are ad push, night push and a flag. With the flag true, as below, a dialog
        // comes before the callback.
        TCPushTencentRegister.setAdPushAgreement(true, true, false, callback);
        assertEquals("true true 0 null", nextResult());
        assertEquals("true", stored().get("isNightAdAgreement"));
        assertTrue(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY));

        TCPushTencentRegister.setAdPushAgreement(false, true, false, callback);
        // Night push without ad push stores both as false and reports code 4099.
        assertEquals("false false 4099 null", nextResult());
        assertEquals("false", stored().get("isAdAgreement"));
        assertEquals("false", stored().get("isNightAdAgreement"));
        assertFalse(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY));

        // Cleared so the awaited dialog is the new one and not an earlier alert.
        ShadowAlertDialog.reset();
        TCPushTencentRegister.setAdPushAgreement(true, false, true, callback);
        TestGame.await("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The text is TermsOfUseView's message for ad on and night off, and no result arrives
        // until positive is pressed.
        assertEquals(TermsOfUseView.getLastAlertMsg(true, false), shadowOf(dialog).getMessage().toString());
        assertTrue(results.isEmpty());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("true false 0 null", nextResult());

        PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY, true);
        // The no-argument form takes the agreements from saved preferences, here giving true true.
        TCPushTencentRegister.setAdPushAgreement(callback);
        assertEquals("true true 0 null", nextResult());
        assertEquals("true", stored().get("isNightAdAgreement"));

        // An unserved push path makes the call fail with code 3 and ERROR_SERVER_FAIL. The
        // reported agreements stay the earlier true true, not the requested false false.
        TestGame.setting("hsp.url.push", AndroidManifestUtil.getMetaData("hsp.url.push").replace("/push/", "/nopush/"));
        TCPushTencentRegister.setAdPushAgreement(false, false, false, callback);
        assertEquals("true true 3 ERROR_SERVER_FAIL", nextResult());
    }

    @Test
    public void getAdPushAgreementGivesTheServersAgreements() throws Exception {
        startWithAppKey();
        TCPushTencentRegister.setAdPushAgreement(true, false, false, callback);
        assertEquals("true false 0 null", nextResult());
        // The local preferences are set opposite to the server's; the query reports the server's
        // values and writes them back.
        PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, false);
        PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY, true);

        TCPushTencentRegister.getAdPushAgreement(callback);
        assertEquals("true false 0 null", nextResult());
        assertTrue(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY));
        assertFalse(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY));

        // After the unknown app key is read, the query fails with code 3 but still reports the
        // last agreements.
        TestGame.setting("hsp.push.appKey", "unknown");
        TCPushTencentRegister.getToastCloudPushAppKey();
        TCPushTencentRegister.getAdPushAgreement(callback);
        assertEquals("true false 3 ERROR_SERVER_FAIL", nextResult());
    }

    @Test
    public void xgRefusesAnAccessIdOfZero() throws Exception {
        startWithAppKey();
        // With access id 0 both set and get fail with ERROR_ACCESS_ID and ERROR_UNKOWN, reporting
        // both agreements as false.
        TestGame.setting("XG_V2_ACCESS_ID", "0");
        String refused = "false false " + XGPushManager.ERROR_ACCESS_ID + " ERROR_UNKOWN";
        TCPushTencentRegister.setAdPushAgreement(true, false, false, callback);
        assertEquals(refused, nextResult());
        TCPushTencentRegister.getAdPushAgreement(callback);
        assertEquals(refused, nextResult());
    }

    /**
     * Every notification here uses id 0, so the wait is on its text; the content intent must open
     * the game activity.
     */
    private static Notification awaitNotification(Context context, String text) throws Exception {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        TestGame.await(text, () -> shadowOf(manager).getNotification(0) != null
                && text.equals(shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(GameActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        return notification;
    }

    /**
     * Colour of the first foreground span; the text must be Spanned with at least one such span.
     */
    private static int color(CharSequence text) {
        return ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void textMessageShowsItsNotification() throws Exception {
        GameActivity game = TestGame.start();
        String image = AndroidManifestUtil.getMetaData("hsp.url.push") + "image?width=";
        // The options set title, body and background colours, two icons, a sub-text label, a big
        // picture and a sound. Each image URL asks for the size that is asserted below.
        new b(game, "Hello", "World", "{\"hsp_title_color\":\"#ff0000\",\"hsp_body_color\":\"#0000ff\",\"hsp_bg_color\":\"#00ff00\","
                + "\"hsp_icon_url\":\"" + image + "40&height=40\",\"hsp_mini_icon_label\":\"Event\",\"hsp_mini_icon_url\":\"" + image
                + "24&height=24\",\"hsp_big_picture_url\":\"" + image + "400&height=200\",\"sound\":\"bell.mp3\"}").post();
        Notification notification = awaitNotification(game, "World");
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        assertEquals("Hello", title.toString());
        assertEquals(Color.RED, color(title));
        assertEquals(Color.BLUE, color(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(Color.GREEN, notification.color);
        assertEquals(40, notification.getLargeIcon().getBitmap().getWidth());
        assertEquals(Icon.TYPE_BITMAP, notification.getSmallIcon().getType());
        assertEquals("Event", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals(200, ((Bitmap) notification.extras.getParcelable(Notification.EXTRA_PICTURE)).getHeight());
        // The sound bell.mp3 becomes the raw resource bell, without its extension.
        assertEquals(Uri.parse("android.resource://" + game.getPackageName() + "/raw/bell"), notification.sound);

        new b(game, "", "Plain", null).post();
        notification = awaitNotification(game, "Plain");
        // An empty title falls back to "SK10470", with the default sound and no large icon.
        assertEquals("SK10470", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, notification.sound);
        assertNull(notification.getLargeIcon());

        // With usePush false, no notification is shown.
        PreferenceUtil.getPreferencesWithPackageNm(game).edit().putBoolean("usePush", false).commit();
        game.getSystemService(NotificationManager.class).cancelAll();
        new b(game, "Hello", "Not shown", null).post();
        TestGame.idle();
        assertEquals(0, shadowOf(game.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void gcmAndPlainXgMessagesShowAPlainNotification() throws Exception {
        GameActivity game = TestGame.start();
        // Starting the GCM listener with title and message extras shows them as a plain
        // notification.
        Robolectric.buildService(PushSdk.GcmListener.class, new Intent().putExtra("title", "Gcm").putExtra("message", "From GCM"))
                .create().startCommand(0, 1);
        assertEquals("Gcm", awaitNotification(game, "From GCM").extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // the app's own receiver is kept quiet, so what shows is the plain listener's
        PreferenceUtil.getPreferencesWithPackageNm(game).edit().putBoolean("usePush", false).commit();
        // Registered at runtime so the message broadcast posted below reaches it.
        game.registerReceiver(new PushSdk.XgListener(), new IntentFilter(XGPushBaseReceiver.ACTION_PUSH_MESSAGE), Context.RECEIVER_NOT_EXPORTED);
        new b(game, "Xg", "From XG", null).post();
        assertEquals("Xg", awaitNotification(game, "From XG").extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
