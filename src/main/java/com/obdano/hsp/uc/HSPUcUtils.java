/*
 * Wraps the UC game SDK in static helpers that report results through stored callbacks. doInit
 * caches its parameters and callback, registers the logout listener and then initializes the SDK
 * on the UI thread. doLogin caches its flag and callback and starts the SDK login on the UI
 * thread. The shared listeners read these cached fields later: the logout listener can repeat the
 * login or the init with them. A successful login creates and shows the float button. Because the
 * no-argument ucSdkInit and the listeners depend on fields that doInit sets, doInit has to run
 * first.
 */
package com.obdano.hsp.uc;

import android.app.Activity;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.open.UCOrientation;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class HSPUcUtils {

    private static final String TAG = "HSPUcUtils";

    /**
     * Each callback is a single static slot, and a later doInit or doLogin replaces the earlier
     * one.
     */
    private static UCSDKInitCB initCB = null;
    private static UCSDKLoginCB loginCB = null;
    private static UCSDKLogoutCB logoutCB = null;

    /**
     * Becomes true only when init reports code 0. ucSdkDestoryFloatButton checks it before
     * touching the SDK.
     */
    private static boolean isInit = false;
    /**
     * True after login code 0 and false again after logout code 0. It decides whether code -600 is
     * reported as a cancel.
     */
    private static boolean isLoginSuccess = false;
    /**
     * When true, doLogin stores it but never starts the UC login, and no login callback fires.
     */
    private static boolean sGameAccountEnable;

    /**
     * The init parameters are cached so that the no-argument ucSdkInit, used by logout code -10,
     * can re-initialize without the caller.
     */
    private static UCLogLevel sLogLevel;
    private static boolean sIsDebugMode;
    private static boolean sIsLandScape;
    private static int sGameId;
    private static boolean sIsShowPayHistory;
    private static boolean sIsShowSwitchBtn;

    static void doInit(final int gameId, UCLogLevel logLevel, boolean isLandScape, boolean isDebugMode,
                       boolean isShowPayHistory, boolean isShowSwitchBtn, UCSDKInitCB cb) {

        Log.d(TAG, "doInit");

        sGameId = gameId;
        sLogLevel = logLevel;
        sIsLandScape = isLandScape;
        sIsDebugMode = isDebugMode;

        sIsShowPayHistory = isShowPayHistory;
        sIsShowSwitchBtn = isShowSwitchBtn;
        initCB = cb;

        // If registering the listener fails, the failure is reported but init still continues
        // below. The init callback can therefore receive a failure and then a later success.
        try {
            UCGameSdk.defaultSdk().setLogoutNotifyListener(ucLogoutListener);
        } catch (UCCallbackListenerNullException e) {
            if (initCB != null) {
                initCB.onUCSDKInitFailed("logout UCCallbackListenerNullException");
            }
        }

        Activity activity = ResourceUtil.getActivity();
        // SDK initialization is posted to the UI thread of the activity from ResourceUtil, and
        // doInit returns before it completes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ucSdkInit();
            }
        });
    }

    /**
     * Each logout status code triggers a different recovery. -11 repeats the last login with the
     * stored flag and callback, -10 re-runs init with the stored parameters, -2 runs doLogout(),
     * and 0 ends the UC login and removes the float button. Any other code is ignored.
     */
    private static UCCallbackListener<String> ucLogoutListener = new UCCallbackListener<String>() {
        @Override
        public void callback(int statusCode, String msg) {
            switch (statusCode) {
                case -11:
                    doLogin(sGameAccountEnable, loginCB);
                    break;
                case -10:
                    ucSdkInit();
                    break;
                case -2:
                    doLogout();
                    break;
                case 0:
                    isLoginSuccess = false;
                    ucSdkDestoryFloatButton();
                    break;
                default:
                    break;
            }
        }
    };

    static void doLogin(boolean gameAccountEnable, UCSDKLoginCB cb) {

        // Cached so that logout code -11 can repeat this login with the same flag and callback.
        sGameAccountEnable = gameAccountEnable;
        loginCB = cb;

        ResourceUtil.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!sGameAccountEnable) {
                    try {
                        UCGameSdk.defaultSdk().login(ucLoginListener);
                    } catch (UCCallbackListenerNullException e) {
                        if (loginCB != null) {
                            loginCB.onUCSDKLoginFailed("login UCCallbackListenerNullException");
                        }
                    }
                }
            }
        });
    }

    private static UCCallbackListener<String> ucLoginListener = new UCCallbackListener<String>() {
        @Override
        public void callback(int code, String msg) {
            Log.d(TAG, "loginCallbackListener:code=" + code + ",msg=" + msg);
            switch (code) {
                case 0:
                    // The session id is read from the SDK once login succeeds and is passed to the
                    // callback as the account string.
                    String sid = UCGameSdk.defaultSdk().getSid();
                    isLoginSuccess = true;

                    Log.d(TAG, "sid = " + sid);

                    if (loginCB != null) {
                        loginCB.onUCSDKLoginSuccess(sid);
                    }

                    // Each call posts its own runnable to the game activity's UI thread. They are
                    // queued in this order, so the button is created before it is shown.
                    ucSdkCreateFloatButton();
                    ucSdkShowFloatButton();
                    break;

                case -600:
                    Log.d(TAG, "LOGIN_EXIT");

                    // -600 (logged as LOGIN_EXIT) reports a cancel only while no UC login is held:
                    // before the first success, or after a logout.
                    if (!isLoginSuccess && loginCB != null) {
                        loginCB.onUCSDKLoginCanceled();
                    }
                    break;
                case -10:
                    Log.e(TAG, "[" + code + "]NO_INIT");
                    if (loginCB != null) {
                        loginCB.onUCSDKLoginFailed("NO_INIT");
                    }
                    break;
                default:
                    if (loginCB != null) {
                        loginCB.onUCSDKLoginFailed("login failed");
                    }
                    break;
            }
        }
    };

    /**
     * Logs out through the SDK and then notifies logoutCB, if one is set. Logout listener code -2
     * routes here.
     */
    static void doLogout() {
        UCGameSdk.defaultSdk().logout();

        if (logoutCB != null) {
            logoutCB.onUCSDKLogoutSuccess();
        }
    }

    /**
     * Only code -702 destroys the float button and calls quitCB.onQuit. Code -703 and any other
     * code do nothing. SDK exceptions are printed, and quitCB is not called.
     */
    static void doExit(Activity activity, final HSPUc.QuitCB quitCB) {
        try {
            UCGameSdk.defaultSdk().exitSDK(activity, new UCCallbackListener<String>() {

                @Override
                public void callback(int code, String msg) {
                    switch (code) {
                        case -703:
                            break;
                        case -702:
                            ucSdkDestoryFloatButton();
                            quitCB.onQuit();
                            break;
                    }
                }
            });
        } catch (UCCallbackListenerNullException e) {
            e.printStackTrace();
        } catch (UCMissActivityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-runs init with the cached fields. Before doInit these are Java defaults: game id 0, a
     * null log level and false flags.
     */
    private static void ucSdkInit() {
        ucSdkInit(sGameId, sLogLevel, sIsLandScape, sIsDebugMode,
                sIsShowPayHistory, sIsShowSwitchBtn, initCB);
    }
    private static void ucSdkInit(final int gameId,
                                  UCLogLevel logLevel,
                                  boolean isLandScape,
                                  boolean isDebugMode,
                                  boolean isShowPayHistory,
                                  boolean isShowSwitchBtn,
                                  final UCSDKInitCB cb) {
        try {
            // CP id and server id are always sent as 0. Only the game id, the pay-history and
            // switch-user toggles and the orientation vary.
            final GameParamInfo gpi = new GameParamInfo();
            gpi.setCpId(0);              //设置CPID.
            gpi.setGameId(gameId);              //设置GAMEID.
            gpi.setServerId(0);            //设置服务器ID.
            gpi.setEnablePayHistory(isShowPayHistory);
            gpi.setEnableUserChange(isShowSwitchBtn);

            if (isLandScape) {
                gpi.setOrientation(UCOrientation.LANDSCAPE);
            } else {
                gpi.setOrientation(UCOrientation.PORTRAIT);
            }

            UCGameSdk.defaultSdk().initSdk(
                    ResourceUtil.getActivity(),
                    logLevel, isDebugMode, gpi,
                    new UCCallbackListener<String>() {
                        @Override
                        public void callback(int code, String msg) {
                            Log.d(TAG,
                                    "uc init msg:" + msg + ",code:" + code);
                            // Code 0 notifies initCB before isInit is set. Every other code is
                            // reported with the code embedded in the failure reason.
                            switch (code) {
                                case 0:
                                    if (initCB != null) {
                                        initCB.onUCSDKInitSuccess();
                                    }
                                    isInit = true;
                                    break;
                                default:
                                    if (initCB != null) {
                                        initCB.onUCSDKInitFailed("[UC Init] code = " + code);
                                    }

                                    break;
                            }
                        }
                    });
        } catch (UCCallbackListenerNullException e) {
            e.printStackTrace();
            if (initCB != null) {
                initCB.onUCSDKInitFailed("[UC Init] UCCallbackListenerNullException");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (initCB != null) {
                initCB.onUCSDKInitFailed("[UC Init] Exception");
            }
        }
    }

    /**
     * Sends role data under the key loginGameRole. roleCtime must be numeric, for example "12345"
     * becomes 12345L. A non-numeric value throws NumberFormatException, which the JSONException
     * catch does not handle. serverId and serverName are sent as zoneId and zoneName.
     */
    static void sendRoleInfo(String roleId, String roleName, String serverId, String serverName, String roleLevel, String roleCtime) {
        JSONObject jsonExData = new JSONObject();
        try {
            long roleCreatTime = Long.parseLong(roleCtime);
            jsonExData.put("roleId", roleId);
            jsonExData.put("roleName", roleName);
            jsonExData.put("roleLevel", roleLevel);
            jsonExData.put("zoneId", serverId);
            jsonExData.put("zoneName", serverName);
            jsonExData.put("roleCTime", roleCreatTime);
            UCGameSdk.defaultSdk().submitExtendData("loginGameRole", jsonExData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    private static void ucSdkCreateFloatButton() {
        // Uses the game activity from HSPCore rather than the one from ResourceUtil that init and
        // login use.
        final Activity activity = HSPCore.getInstance().getGameActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                UCGameSdk.defaultSdk()
                        .createFloatButton(activity);
            }
        });
    }

    private static void ucSdkShowFloatButton() {
        final Activity activity = HSPCore.getInstance().getGameActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UCGameSdk.defaultSdk().showFloatButton(activity, 100.0, 50.0);
            }
        });
    }

    /**
     * Skips the SDK call with a warning when there is no game activity or init has not succeeded
     * yet.
     */
    private static void ucSdkDestoryFloatButton() {
        final Activity activity = HSPCore.getInstance().getGameActivity();
        if (activity != null && isInit) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UCGameSdk.defaultSdk().destoryFloatButton(activity);
                }
            });
        } else {
            Log.w("ucSdkDestoryFloatButton", "activity is null or is not init");
        }
    }


    //UC SDK 初始化回调
    interface UCSDKInitCB {
        void onUCSDKInitSuccess();

        void onUCSDKInitFailed(String reason);
    }

    // UC SDK 登录回调
    interface UCSDKLoginCB {
        /**
         * Fired only for login code -600 while no UC login is held.
         */
        void onUCSDKLoginCanceled();

        /**
         * Receives the SDK session id, not a user name.
         */
        void onUCSDKLoginSuccess(String account);

        /**
         * Receives "NO_INIT" for code -10, "login failed" for other codes, or a message naming the
         * listener exception.
         */
        void onUCSDKLoginFailed(String reason);
    }

    // UC SDK 登出回调
    interface UCSDKLogoutCB {
        void onUCSDKLogoutSuccess();

        void onUCSDKLogoutFailed(String reason);
    }

    //UC SDK 退出回调
    interface UCSDKQuitCB {
        void onUCSDKQuit();

        void onUCSDKContinue();
    }

    //UC SDK 支付回调
    interface UCSDKPayCB {
        void onUCSDKPaySuccess(int code);

        void onUCSDKPayCancel(String reason);

        void onUCSDKPayFailed(String reason);
    }
}
