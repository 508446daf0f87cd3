package com.obdano.hsp.auth.uclogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import cn.uc.gamesdk.UCGameSdk;

import com.cynebex.hsp.auth.login.LoginUtil;
import com.cynebex.hsp.auth.login.LoginUtil.LoginType;
import com.cynebex.hsp.auth.login.ToastLoginService;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.TestGame;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.jalvitro.SK10470.uc.GameActivity;
import com.obdano.hsp.uc.HSPUc;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * UC sign-in from the game's login start. Methods run in name order: a_ holds the process's first
 * token login, and a cancel is heard only while no UC login is held.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UcLoginTest {

    /**
     * Copy-on-write so the test thread can read it inside TestGame.await polls while the login
     * callback adds to it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();
    /**
     * Text the local responder in d_tokenLoginErrors serves; volatile so each value the test sets
     * is seen by whichever thread calls the supplier.
     */
    private volatile String body;

    private void start(LoginType type) throws Exception {
        // Cleared first so heard.get(0) is always this login's result and never one left from an
        // earlier login.
        heard.clear();
        // Results are kept as toString text, so assertions match fragments such as "code=0," or an
        // error type name.
        ToastLoginService.login("uc", type, (context, result, data) -> heard.add(result.toString()));
        // Callers read the latest alert right after this, so the login must have reached the UC
        // dialog (or finished) by the time it returns.
        TestGame.idle();
    }

    /** Starts a login and answers the UC dialog with account and the button. */
    private void ucDialog(LoginType type, String account, int button) throws Exception {
        start(type);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(account);
        // In the stub, the positive button starts a session and reports 0, and the negative button
        // reports -600.
        dialog.getButton(button).performClick();
        TestGame.idle();
    }

    private String login(LoginType type, String account) throws Exception {
        ucDialog(type, account, AlertDialog.BUTTON_POSITIVE);
        // The result comes only after the token login that follows the UC answer, so it is awaited
        // rather than read straight after the click.
        TestGame.await("the game's callback", () -> !heard.isEmpty());
        return heard.get(0);
    }

    private void awaitViewsClosed() throws Exception {
        // mOpenViews is private, so it is read by reflection on each poll; an empty list is taken
        // as the login's UI being closed.
        Field field = HSPUiLauncher.class.getDeclaredField("mOpenViews");
        field.setAccessible(true);
        TestGame.await("views closed", () -> ((List<?>) field.get(HSPUiLauncher.getInstance())).isEmpty());
    }

    private AlertDialog awaitAlert(String text) throws Exception {
        // Polls until the latest alert is showing and its message contains the text; the dialog is
        // returned so the caller can press one of its buttons.
        TestGame.await("an alert of " + text, () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void a_cancelAndInitFailure() throws Exception {
        TestGame.start();
        // Cancelling the UC dialog must give exactly one result carrying code 16389.
        ucDialog(LoginType.LOGIN, "ann", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).contains("code=16389,"));
        awaitViewsClosed();

        // Nothing answers on loopback port 1, so token login cannot connect; the game must report
        // ERROR_NETWORK_CONNECTION and show an alert naming tokenLogin.
        TestGame.setting("hsp.url.toastLogin", "http://127.0.0.1:1/");
        assertTrue(login(LoginType.LOGIN, "ann").contains("ERROR_NETWORK_CONNECTION"));
        awaitAlert("cannot access tokenLogin");
        awaitViewsClosed();

        // With this game id no UC dialog is answered: start alone is used and heard must already
        // hold the failure codes.
        TestGame.setting("hsp.uc.gameId", "54800x");
        start(LoginType.LOGIN);
        assertTrue(heard.get(0), heard.get(0).contains("code=16385, secondCode=-2130653182,"));
        awaitViewsClosed();
    }

    @Test
    public void b_loginWithUc() throws Exception {
        GameActivity game = TestGame.start();
        // A first login with "ann" succeeds and yields a positive member number.
        assertTrue(login(LoginType.LOGIN, "ann").contains("code=0,"));
        long memberNo = HSPCore.getInstance().getMemberNo();
        assertTrue(memberNo > 0);
        awaitViewsClosed();
        // The stub's float button, found by its tag, must be on the game's window after a
        // successful login.
        assertNotNull(game.getWindow().getDecorView().findViewWithTag(UCGameSdk.FLOAT_BUTTON_TAG));

        // Clearing the member number and logging in again with the same account must restore the
        // same number, so the UC account stays tied to one member.
        HSPCore.getInstance().setMemberNo(0);
        assertTrue(login(LoginType.LOGIN, "ann").contains("code=0,"));
        assertEquals(memberNo, HSPCore.getInstance().getMemberNo());
    }

    @Test
    public void c_mapping() throws Exception {
        TestGame.start();
        login(LoginType.LOGIN, "bob");
        long bob = HSPCore.getInstance().getMemberNo();
        login(LoginType.LOGIN, "cy");
        long cy = HSPCore.getInstance().getMemberNo();
        // Two different UC accounts must get two different members.
        assertNotEquals(bob, cy);

        // While logged in as cy, mapping bob, who already has a member, is refused.
        assertTrue(login(LoginType.MAPPING, "bob").contains("ALREADY_MAPPED_TO_ANOTHER_MEMBER"));
        // The unmapped account dan can be mapped to cy's member.
        assertTrue(login(LoginType.MAPPING, "dan").contains("code=0,"));
        // Overwrite mapping moves bob to cy, and the member number stays cy's.
        assertTrue(login(LoginType.OVERWRITE_MAPPING, "bob").contains("code=0,"));
        assertEquals(cy, HSPCore.getInstance().getMemberNo());
        // Both accounts now log in as cy's member.
        for (String account : Arrays.asList("bob", "dan")) {
            login(LoginType.LOGIN, account);
            assertEquals(cy, HSPCore.getInstance().getMemberNo());
        }
    }

    @Test
    public void d_tokenLoginErrors() throws Exception {
        TestGame.start();
        // Each request to the responder is answered with the current value of body.
        HttpServer responder = TestGame.responder(() -> body);
        TestGame.setting("hsp.url.toastLogin", "http://127.0.0.1:" + responder.getAddress().getPort() + "/");
        // A REDIRECT answer must surface its url in the result.
        body = "{\"errorType\":\"REDIRECT\",\"url\":\"http://127.0.0.1/elsewhere\"}";
        assertTrue(login(LoginType.LOGIN, "eve").contains("elsewhere"));
        awaitViewsClosed();

        // Malformed JSON is reported as ERROR_TOKEN_AUTH.
        body = "{oops";
        assertTrue(login(LoginType.LOGIN, "eve").contains("ERROR_TOKEN_AUTH"));

        body = "<html>maintenance</html>";
        // A non-JSON page is reported with a message that quotes the start of the received text.
        assertTrue(login(LoginType.LOGIN, "eve").contains("ERROR_TOKEN_AUTH::cannot read Json Data of tokenLogin.nhn(<html>"));

        body = "{\"errorType\":\"REQUIRE_IXRORIO_CERTIFICATION\",\"resultData\":{\"certifToken\":\"ct42\"}}";
        // A certification answer shows an alert first; its positive button opens a dialog whose
        // WebView loads the certification page with the token from resultData.
        ucDialog(LoginType.LOGIN, "eve", AlertDialog.BUTTON_POSITIVE);
        awaitAlert("REQUIRE_IXRORIO_CERTIFICATION").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitViewsClosed();
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web.isShowing());
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/certification?token=ct42"));
        assertTrue(heard.get(0).contains("REQUIRE_IXRORIO_CERTIFICATION"));
        // Stops the responder with no delay.
        responder.stop(0);
    }

    @Test
    public void e_otherErrorTypeHeardOnceAfterTheAlert() throws Exception {
        TestGame.start();
        // With a wrong secret, token login returns INVALID_SNSCLIENTSECRET.
        TestGame.setting("hsp.uc.secret", "wrong");
        ucDialog(LoginType.LOGIN, "fay", AlertDialog.BUTTON_POSITIVE);
        AlertDialog alert = awaitAlert("INVALID_SNSCLIENTSECRET");
        // The callback must stay silent while that alert is shown; it fires only once the alert is
        // dismissed.
        assertTrue(heard.isEmpty());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestGame.await("the game's callback", () -> !heard.isEmpty());
        awaitViewsClosed();
        assertEquals(1, heard.size());
        // No second alert may follow the dismissal.
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void f_logoutQuitAndFbPermissions() throws Exception {
        GameActivity game = TestGame.start();
        login(LoginType.LOGIN, "gus");
        login(LoginType.LOGIN, "hal");
        assertNotNull(game.getWindow().getDecorView().findViewWithTag(UCGameSdk.FLOAT_BUTTON_TAG));
        // Logging out must take the float button off the window.
        HSPUc.getInstance().logout();
        TestGame.idle();
        assertNull(game.getWindow().getDecorView().findViewWithTag(UCGameSdk.FLOAT_BUTTON_TAG));
        // With no UC login held, a new UC dialog opens and its cancel is heard as code 16389.
        ucDialog(LoginType.LOGIN, "gus", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).contains("code=16389,"));

        // A one-slot array, so the lambda can record that the quit action ran.
        boolean[] quit = {false};
        HSPUc.showQuitPopup(() -> quit[0] = true);
        TestGame.idle();
        // In the stub, the negative button is "continue", which must not run the quit action.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestGame.idle();
        assertFalse(quit[0]);
        HSPUc.showQuitPopup(() -> quit[0] = true);
        TestGame.idle();
        // In the stub, the positive button is "exit", which must run it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestGame.idle();
        assertTrue(quit[0]);

        List<String> friends = Arrays.asList("user_friends");
        LoginUtil.addFBPublishPermissions(Arrays.asList("publish_actions"));
        LoginUtil.addFBPublishPermissions(friends);
        LoginUtil.addFBReadPermissions(Arrays.asList("email"));
        LoginUtil.addFBReadPermissions(friends);
        // Each add call stores the list it is given by reference, so the last list passed is kept
        // rather than merged with earlier ones.
        assertSame(friends, LoginUtil.mFBPublishPermissions);
        assertSame(friends, LoginUtil.mFBReadPermissions);
    }
}
