/*
 * Runs purchases under Robolectric against the game started by TestGame.start. Each test checks
 * the result codes handed to the game callback, the alert text, whether the purchase view is still
 * open and what the server recorded. Pool threads do the network work, so tests poll with
 * TestGame.await while idling the UI thread. Some cases point hsp.url.payment at a per-test
 * responder whose body is set through ownAnswer. CallbackManager is also driven directly to check
 * its delivery and rejection rules.
 */
package com.ixrorio.hsp.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.open.PaymentInfo;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.TestGame;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.constant.ClientApiType;
import com.ixrorio.hsp.payment.core.manager.CallbackManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.CallbackObject;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.uc.command.UCAddItemCommand;
import com.ixrorio.hsp.util.AndroidManifestUtil;
import com.jalvitro.SK10470.uc.GameActivity;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.PaymentApi;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private static final String PRODUCT = "uc_gem_60";
    private static final String CANCELED = "The purchase was canceled.";

    /**
     * awaitResult counts entries across the whole test, so each expected count includes earlier
     * purchases.
     */
    private final List<HSPResult> results = new ArrayList<HSPResult>();
    /**
     * Parallel to results: true when that callback ran on the main looper.
     */
    private final List<Boolean> onUiThread = new ArrayList<Boolean>();
    private GameActivity game;
    private HttpServer ownServer;
    /**
     * Volatile because the responder reads it on its server thread while the test thread sets it.
     */
    private volatile String ownAnswer;

    @Before
    public void startGame() throws Exception {
        game = TestGame.start();
    }

    /**
     * Stops the responder only if this test created one.
     */
    @After
    public void stopOwnServer() {
        if (ownServer != null) {
            ownServer.stop(0);
        }
    }

    private void record(HSPResult result) {
        results.add(result);
        onUiThread.add(Looper.myLooper() == Looper.getMainLooper());
    }

    private void buy(String productId) {
        // The extra JSON carries roleId and roleName, which buyUnpaidThenPaid reads back from the
        // store SDK's payment info.
        HSPPayment.purchase(game, productId, "{\"roleId\":\"r7\",\"roleName\":\"Hero\"}", (result, activity) -> record(result));
    }

    private int openViews() {
        return ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount();
    }

    /** Waits for the purchase view and returns the latest alert (the confirm popup). */
    private AlertDialog awaitView() throws Exception {
        TestGame.await("purchase view", () -> openViews() == 1);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Waits for at least count results and idles once more so late UI work runs. It then requires
     * exactly count results, the last with this code, and no open view.
     */
    private void awaitResult(int count, int code) throws Exception {
        TestGame.await("result " + code, () -> results.size() >= count);
        TestGame.idle();
        assertEquals(count, results.size());
        assertEquals(code, results.get(count - 1).getCode());
        assertEquals(0, openViews());
    }

    private static String alertText() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Points hsp.url.payment at this test's own responder, which answers ownAnswer. */
    private void useOwnServer() throws Exception {
        ownServer = TestGame.responder(() -> ownAnswer);
        TestGame.setting("hsp.url.payment", "http://127.0.0.1:" + ownServer.getAddress().getPort() + "/payment/");
    }

    /**
     * True when any report has both this txId, compared as its decimal string, and this status.
     */
    private static boolean reached(List<Map<String, String>> reports, long txId, String status) {
        for (Map<String, String> report : reports) {
            if (report.get("txId").equals(String.valueOf(txId)) && report.get("status").equals(status)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void buyUnpaidThenPaid() throws Exception {
        buy(PRODUCT);
        AlertDialog confirm = awaitView();
        assertEquals("Do you want to buy this item?", String.valueOf(shadowOf(confirm).getMessage()));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The first order ends with 528389, and the alert shows the canceled text followed by that
        // code in parentheses.
        awaitResult(1, 528389);
        assertEquals(CANCELED + "(528389)", alertText());
        PaymentInfo unpaid = UCGameSdk.defaultSdk().getLastPaymentInfo();
        assertEquals("r7", unpaid.getRoleId());
        assertEquals("Hero", unpaid.getRoleName());
        assertEquals(6.0f, unpaid.getAmount(), 0);

        // With the popup setting false, the second purchase goes on without any button press.
        TestGame.setting("hsp.payment.useConfirmPopup", "false");
        UCGameSdk.defaultSdk().payNextOrder();
        buy(PRODUCT);
        // Compares by identity, so any new payment info object counts as the new order.
        TestGame.await("paid", () -> UCGameSdk.defaultSdk().getLastPaymentInfo() != unpaid);
        PaymentHeader paid = PaymentStateManager.getCurrentPaymentHeader();
        // After 5.9 s of main looper time there is still one result and an open view. The next 0.1
        // s delivers the second result, so success waits for a delay of more than 5.9 s and at
        // most 6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertEquals(1, results.size());
        assertEquals(1, openViews());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        awaitResult(2, 0);
        // The client-status and log reports arrive from pool threads, so they are polled by the
        // paid order's txId.
        TestGame.await("client status and log", () -> reached(PaymentApi.CLIENT_STATUS, paid.getTxId(), "CL500_ADD_ITEM")
                && reached(PaymentApi.LOGS, paid.getTxId(), "CL410_FINISH_PURCHASE"));
    }

    @Test
    public void confirmNoOrBackIsUserCancel() throws Exception {
        buy(PRODUCT);
        // The negative button and back on the confirm popup both end with 524296.
        awaitView().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitResult(1, 524296);
        buy(PRODUCT);
        awaitView().onBackPressed();
        awaitResult(2, 524296);
    }

    @Test
    public void prepareOutcomes() throws Exception {
        buy("no_such_product");
        awaitResult(1, 655365);
        assertEquals("unknown product: no_such_product", results.get(0).getDetail());
        assertEquals("unknown product: no_such_product(655365)", alertText());

        // Read before useOwnServer replaces the setting, so it still points at the default server.
        String agreement = AndroidManifestUtil.getMetaData("hsp.url.payment") + "agreement";
        useOwnServer();
        // Each row is a response body and the code expected for it. The unknown product already
        // gave result 1, so row i becomes result i + 2.
        String[][] cases = {
            {"{\"code\":528389}", "528384"},
            {"{\"code\":0,\"txId\":0}", "524289"},
            {"{\"code\":0,\"txId\":5,\"price\":\"6.00\",\"productName\":\"60 Gems\"}", "528389"},
            {"{\"code\":655619,\"returnUrl\":\"" + agreement + "\"}", "655619"},
        };
        for (int i = 0; i < cases.length; i++) {
            ownAnswer = cases[i][0];
            buy(PRODUCT);
            awaitResult(i + 2, Integer.parseInt(cases[i][1]));
        }
        // The last row's returnUrl must show up as a WebView inside the latest dialog. Each step
        // is null-checked because the dialog may not exist yet while polling.
        TestGame.await("agreement page", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.content) != null
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(agreement, shadowOf(page).getLastLoadedUrl());

        // This body has billingPaymentSequence and no price; confirming the popup ends with
        // 528387.
        ownAnswer = "{\"code\":0,\"txId\":6,\"billingPaymentSequence\":\"BPS6\",\"productName\":\"60 Gems\"}";
        buy(PRODUCT);
        awaitView().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitResult(6, 528387);
    }

    @Test
    public void addItemWhileAPurchaseIsCurrent() throws Exception {
        buy(PRODUCT);
        awaitView();
        // Read while the view is open, so it is the txId of the current purchase.
        long granted = PaymentStateManager.getCurrentPaymentHeader().getTxId();
        HSPThreadPoolManager.execute(new UCAddItemCommand());
        awaitResult(1, 0);

        // With the txId already granted the add item ends with 655367, and with txId 1 it ends
        // with 655366; the alert repeats each code.
        long[] txIds = {granted, 1};
        int[] codes = {655367, 655366};
        for (int i = 0; i < txIds.length; i++) {
            buy(PRODUCT);
            awaitView();
            PaymentStateManager.getCurrentPaymentHeader().setTxId(txIds[i]);
            HSPThreadPoolManager.execute(new UCAddItemCommand());
            awaitResult(i + 2, codes[i]);
            assertEquals("The item could not be given.(" + codes[i] + ")", alertText());
        }

        buy(PRODUCT);
        awaitView();
        // The responder takes over only after the view opened, so only the add-item request gets
        // this body, and it ends with 528384.
        useOwnServer();
        ownAnswer = "{\"code\":528389}";
        HSPThreadPoolManager.execute(new UCAddItemCommand());
        awaitResult(4, 528384);
    }

    /**
     * Runs processCallback on a new thread and joins it, so its return value is known before the
     * main looper has run anything.
     */
    private boolean processOffUiThread(CallbackObject object) throws Exception {
        boolean[] processed = new boolean[1];
        Thread thread = new Thread(() -> processed[0] = CallbackManager.processCallback(object));
        thread.start();
        thread.join();
        return processed[0];
    }

    private CallbackObject failure(ClientApiType type, Object callback, String message) {
        // Registers the callback, builds a header from the returned id, and wraps it in a failure
        // with code 7.
        PaymentHeader header = new PaymentHeader(CallbackManager.addCallback(game, type, callback), type, PRODUCT, null);
        return new CallbackObject(header, 7, message, "Failed", null);
    }

    @Test
    public void callbacksReachTheGameOnceOnTheUiThread() throws Exception {
        String longMessage = "x".repeat(1200);
        HSPPayment.PurchaseCB purchaseCB = (result, activity) -> record(result);
        CallbackObject purchase = failure(ClientApiType.PURCHASE, purchaseCB, longMessage);
        // Accepted off the UI thread, yet the game sees nothing until the main looper idles.
        assertTrue(processOffUiThread(purchase));
        assertTrue(results.isEmpty());
        TestGame.idle();
        // A 1200-character purchase detail reaches the game cut to 990, while the redeem detail
        // below keeps all 1200.
        assertEquals(990, results.get(0).getDetail().length());
        assertEquals("Failed(7)", alertText());
        // The same object a second time is refused, so a registered callback is delivered once.
        assertFalse(processOffUiThread(purchase));

        HSPPayment.HSPRedeemCB redeemCB = result -> record(result);
        assertTrue(processOffUiThread(failure(ClientApiType.REDEEM, redeemCB, longMessage)));
        TestGame.idle();
        assertEquals(1200, results.get(1).getDetail().length());
        assertEquals(List.of(true, true), onUiThread);

        // With storeId MYCARD, and then storeId CN_UC with marketCode KN, the alert shows the text
        // without the code.
        TestGame.setting("hsp.payment.storeId", "MYCARD");
        assertTrue(processOffUiThread(failure(ClientApiType.PURCHASE, purchaseCB, "m")));
        TestGame.idle();
        assertEquals("Failed", alertText());
        TestGame.setting("hsp.payment.storeId", "CN_UC");
        TestGame.setting("hsp.marketCode", "KN");
        assertTrue(processOffUiThread(failure(ClientApiType.PURCHASE, purchaseCB, "m")));
        TestGame.idle();
        assertEquals("Failed", alertText());
        assertEquals(4, results.size());

        // A null object, a null header, an id of -1 and a null callback all return false.
        assertFalse(CallbackManager.processCallback(null));
        assertFalse(CallbackManager.processCallback(new CallbackObject(null, 7, "m", null, null)));
        assertFalse(CallbackManager.processCallback(
                new CallbackObject(new PaymentHeader(-1, ClientApiType.PURCHASE, PRODUCT, null), 7, "m", null, null)));
        assertFalse(CallbackManager.processCallback(failure(ClientApiType.PURCHASE, null, "m")));
    }
}
