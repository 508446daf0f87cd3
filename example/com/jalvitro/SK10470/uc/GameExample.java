/*
 * Drives the SDK the way a game would and prints one line per step. Callback results land in the
 * shared heard list, and next takes them out one at a time in arrival order, so each step must add
 * exactly one entry before the next step reads it. Order matters: the push step uses the member
 * number the login step set, and each click goes to the most recent AlertDialog.
 */
package com.jalvitro.SK10470.uc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cynebex.hsp.auth.login.LoginUtil;
import com.cynebex.hsp.auth.login.ToastLoginService;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.TestGame;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.push.TCPushTencentRegister;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.obdano.hsp.uc.HSPUc;
import com.tencent.android.tpush.service.b.b;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PushApi;

/**
 * The game's part, under Robolectric, against the stand-in server: the SDK start, a UC login, a
 * purchase, a push subscription, one text push and the quit popup. Not a test: run it with
 * mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Callbacks may write here from other threads while the test thread polls it, which is why
     * this is a copy-on-write list.
     */
    private final List<Object> heard = new CopyOnWriteArrayList<Object>();

    /**
     * Waits until an entry has arrived, then removes and returns the oldest one, so a callback
     * that fires twice would shift every later step's answer.
     */
    private Object next(String what) throws Exception {
        TestGame.await(what, () -> !heard.isEmpty());
        return heard.remove(0);
    }

    /**
     * Idling after the click lets the click's handlers run before the caller goes on.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestGame.idle();
    }

    @Test
    public void run() throws Exception {
        GameActivity game = TestGame.start();
        System.out.println("1. SDK start: HSPCore's game activity is the game's: " + (HSPCore.getInstance().getGameActivity() == game));

        // With no "uc" entry in ToastLoginService's map, the handler hears code 16385 at once and
        // no dialog opens for the click below.
        ToastLoginService.login("uc", LoginUtil.LoginType.LOGIN, (context, result, data) -> heard.add(result));
        TestGame.idle();
        click(AlertDialog.BUTTON_POSITIVE);
        System.out.println("2. UC login: " + next("the login") + ", member number " + HSPCore.getInstance().getMemberNo());

        HSPPayment.purchase(game, "uc_gem_60", "{\"roleId\":\"r1\",\"roleName\":\"Hero\"}",
                (HSPResult result, android.app.Activity activity) -> heard.add(result));
        // Clicking only once the confirm text is shown keeps the click from landing on an earlier
        // dialog.
        TestGame.await("the confirm popup", () -> ResourceUtil.getString("hsp.payment.msg.confirm.purchase")
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        click(AlertDialog.BUTTON_POSITIVE);
        System.out.println("3. Purchase of uc_gem_60 (the UC stand-in is unpaid): " + next("the purchase"));

        boolean requested = TCPushTencentRegister.requestSubscription();
        // This is "0" if the login failed, since HSPCore only sets the number on a successful
        // login.
        String uid = String.valueOf(HSPCore.getInstance().getMemberNo());
        TestGame.await("the registration", () -> PushApi.registration("tcpush-SK10470", uid) != null);
        System.out.println("4. Push subscription: " + requested + ", stored on the server: " + PushApi.registration("tcpush-SK10470", uid));

        new b(game, "Gift", "A gift is waiting for you", "{\"hsp_title_color\":\"#d32f2f\"}").post();
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        TestGame.await("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        System.out.println("5. Text push shown: title \"" + shown.extras.getCharSequence(Notification.EXTRA_TITLE)
                + "\", text \"" + shown.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");

        HSPUc.showQuitPopup(() -> heard.add("onQuit"));
        TestGame.idle();
        click(AlertDialog.BUTTON_POSITIVE);
        System.out.println("6. Quit popup, \"exit\": " + next("the quit"));
    }
}
