/*
 * Stand-in for the UC game SDK (UC's own sign-in, payment, float button and exit dialog, which
 * can't be had here). Sign-in is a plain dialog that names a UC account; its session id is
 * "<account>:<random>". Payment is unpaid: pay() answers that the user left (-500) unless a test's
 * own call to payNextOrder() makes the next pay() create an order first.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.PaymentInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;

import org.json.JSONObject;

import java.util.UUID;

public class UCGameSdk {

    public static final String FLOAT_BUTTON_TAG = "uc.float.button";

    private static final UCGameSdk sInstance = new UCGameSdk();

    private Activity mActivity;
    private boolean mInitialized;
    private String mSid;
    private UCCallbackListener<String> mLogoutListener;
    private Button mFloatButton;
    private boolean mPayNextOrder;
    private PaymentInfo mLastPaymentInfo;

    public static UCGameSdk defaultSdk() {
        return sInstance;
    }

    private static void check(Object listener) throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException();
        }
    }

    /**
     * Code 0 for a positive game id, -2 otherwise.
     */
    public void initSdk(Activity activity, UCLogLevel logLevel, boolean debugMode, GameParamInfo info,
                        UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        mActivity = activity;
        mInitialized = info.getGameId() > 0;
        listener.callback(mInitialized ? 0 : -2, mInitialized ? "init success" : "invalid game id");
    }

    /**
     * A login dialog: "log in" gives 0 with a new session for the named account, "cancel" -600.
     */
    public void login(final UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        if (!mInitialized) {
            listener.callback(-10, "not initialized");
            return;
        }
        final EditText account = new EditText(mActivity);
        account.setText("uc_player");
        new AlertDialog.Builder(mActivity)
                .setTitle("UC")
                .setView(account)
                .setPositiveButton("log in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSid = account.getText() + ":" + UUID.randomUUID();
                        listener.callback(0, "login success");
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.callback(-600, "login exit");
                    }
                })
                .setCancelable(false)
                .show();
    }

    public String getSid() {
        return mSid;
    }

    public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        mLogoutListener = listener;
    }

    /**
     * Ends the session; the logout listener hears 0, or -10 when not initialized.
     */
    public void logout() {
        int code = mInitialized ? 0 : -10;
        if (mInitialized) {
            mSid = null;
        }
        if (mLogoutListener != null) {
            mLogoutListener.callback(code, code == 0 ? "logout success" : "not initialized");
        }
    }

    /**
     * An exit dialog: "exit" gives -702, "continue" -703.
     */
    public void exitSDK(Activity activity, final UCCallbackListener<String> listener)
            throws UCCallbackListenerNullException, UCMissActivityException {
        check(listener);
        if (activity == null) {
            throw new UCMissActivityException();
        }
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.callback(-702, "exit");
                    }
                })
                .setNegativeButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.callback(-703, "continue");
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void createFloatButton(Activity activity) {
        destoryFloatButton(activity);
        mFloatButton = new Button(activity);
        mFloatButton.setText("UC");
        mFloatButton.setTag(FLOAT_BUTTON_TAG);
    }

    public void showFloatButton(Activity activity, double x, double y) {
        if (mFloatButton != null && mFloatButton.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) x;
            params.topMargin = (int) y;
            activity.addContentView(mFloatButton, params);
        }
    }

    public void destoryFloatButton(Activity activity) {
        if (mFloatButton != null && mFloatButton.getParent() != null) {
            ((ViewGroup) mFloatButton.getParent()).removeView(mFloatButton);
        }
        mFloatButton = null;
    }

    /**
     * The empty body ignores the data in this stub, whereas the UC SDK sends it on to UC.
     */
    public void submitExtendData(String type, JSONObject data) {
    }

    /**
     * Unpaid: the user leaves the payment screen (-500, no order). After payNextOrder(), this
     * pay first creates the order (0 with its OrderInfo), then the user leaves (-500).
     */
    public void pay(PaymentInfo info, final UCCallbackListener<OrderInfo> listener) throws UCCallbackListenerNullException {
        check(listener);
        mLastPaymentInfo = info;
        final OrderInfo order = mPayNextOrder
                ? new OrderInfo("UC" + UUID.randomUUID().toString().replace("-", ""), info.getAmount(), 1, "UC wallet")
                : null;
        mPayNextOrder = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (order != null) {
                    listener.callback(0, order);
                }
                listener.callback(-500, null);
            }
        });
    }

    /**
     * A test's own call: the next pay() is paid.
     */
    public void payNextOrder() {
        mPayNextOrder = true;
    }

    public PaymentInfo getLastPaymentInfo() {
        return mLastPaymentInfo;
    }
}
