/*
 * Wraps HSPUcUtils behind one shared instance and relays its init and login events to a single
 * HSP-side callback for each. init shows a progress dialog and reads the game id, log level,
 * orientation and debug mode from HSP configuration before calling doInit. Both init outcomes
 * close the dialog. login should follow a successful init, as UcLoginView does. The exit popup is
 * a separate static path that runs on the game activity's UI thread.
 */
package com.obdano.hsp.uc;

import android.app.Activity;
import android.content.res.Configuration;

import cn.uc.gamesdk.open.UCLogLevel;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

public class HSPUc implements HSPUcUtils.UCSDKInitCB, HSPUcUtils.UCSDKLoginCB {

    private static final String TAG = "HSPUc";

    /**
     * Each field holds one callback, and every new init or login call replaces it, so only the
     * latest caller is notified. Events that arrive while a field is null are dropped.
     */
    private HSPUcInitCB hspInitCB;
    private HSPUcLoginCB hspLoginCB;
    private static HSPUc instance = null;

    /**
     * Synchronized, so concurrent first calls still create just one instance.
     */
    public static synchronized HSPUc getInstance() {
        if (instance == null) {
            instance = new HSPUc();
        }

        return instance;
    }

    public void init(HSPUcInitCB cb) {
        this.hspInitCB = cb;

        // Shown before any work, so every path must close it: both SDK init callbacks do, and the
        // catch block routes through onUCSDKInitFailed.
        DialogManager.showProgressDialog(false);
        try {
            LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("uc");
            String appId = lncIdpInfo.getId();
            // A missing or non-numeric id, such as "abc", throws here and ends in the init-failure
            // path.
            int gameId = Integer.parseInt(appId);

            Log.d(TAG, "@gameId = " + gameId);
            // Defaults to ERROR. "HIGH" and "MIDDLE" give DEBUG, "LOW" gives WARN, and "NONE", any
            // other value or null gives ERROR. The match ignores case, so "high" also gives DEBUG.
            UCLogLevel logLevel = UCLogLevel.ERROR;
            HSPConfiguration configuration = HSPCore.getInstance().getConfiguration();
            String level = configuration.getDebugLevel();
            if ("HIGH".equalsIgnoreCase(level)) {
                logLevel = UCLogLevel.DEBUG;
            } else if ("MIDDLE".equalsIgnoreCase(level)) {
                logLevel = UCLogLevel.DEBUG;
            } else if ("LOW".equalsIgnoreCase(level)) {
                logLevel = UCLogLevel.WARN;
            } else if ("NONE".equalsIgnoreCase(level)) {
                logLevel = UCLogLevel.ERROR;
            }
            boolean isLandScape = false;
            Activity activity = ResourceUtil.getActivity();
            Configuration config = activity.getResources().getConfiguration();
            // Only an explicit landscape orientation sets the flag; portrait or undefined leaves
            // it false.
            if (Configuration.ORIENTATION_LANDSCAPE == config.orientation) {
                isLandScape = true;
            }
            // Debug mode is the inverse of the real launching zone flag.
            boolean isDebugMode = !HSPConfiguration.getInstance(ResourceUtil.getContext()).isRealLaunchingZone();
            boolean isShowPayHistory = true;
            boolean isShowSwitchBtn = true;
            HSPUcUtils.doInit(gameId, logLevel, isLandScape, isDebugMode, isShowPayHistory, isShowSwitchBtn, this);
        } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage());
            // The description is empty because the init-failure callback it forwards to takes no
            // argument.
            onUCSDKInitFailed("");
        }
    }

    public void login(HSPUcLoginCB cb) {
        hspLoginCB = cb;

        boolean gameAccountEnable = false;
        HSPUcUtils.doLogin(gameAccountEnable, this);
    }

    public void logout() {
        HSPUcUtils.doLogout();
    }

    /**
     * Static and independent of init state. The task runs on the game activity's UI thread and
     * looks up the game activity again when it runs.
     */
    public static void showQuitPopup(final QuitCB quitCB) {
        final Activity currentActivity = HSPCore.getInstance().getGameActivity();
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HSPUcUtils.doExit(HSPCore.getInstance().getGameActivity(), quitCB);
            }
        });
    }

    public interface QuitCB {
        public void onQuit();
    }

    @Override
    public void onUCSDKInitSuccess() {
        Log.d(TAG, "onUCSDKInitSuccess");
        DialogManager.closeProgressDialog();

        if (hspInitCB != null)
            hspInitCB.onHSPUcInitSuccess();
    }

    @Override
    public void onUCSDKInitFailed(String errorDesc) {
        Log.d(TAG, "onUCSDKInitFailed");
        DialogManager.closeProgressDialog();

        if (hspInitCB != null)
            hspInitCB.onHSPUcInitFailed();
    }

    @Override
    public void onUCSDKLoginSuccess(String accessToken) {
        Log.d(TAG, "onUCSDKLoginSuccess");

        if (hspLoginCB != null)
            hspLoginCB.onHSPUcLoginSuccess(accessToken);
    }

    @Override
    public void onUCSDKLoginCanceled() {
        Log.d(TAG, "onUCSDKLoginCanceled");

        if (hspLoginCB != null)
            hspLoginCB.onHSPUcLoginCancel();
    }

    @Override
    public void onUCSDKLoginFailed(String errorDesc) {
        Log.d(TAG, "onUCSDKLoginFailed");

        if (hspLoginCB != null)
            hspLoginCB.onHSPUcLoginFailed(errorDesc);
    }

    public interface HSPUcLoginCB {
        public void onHSPUcLoginSuccess(String accessToken);

        public void onHSPUcLoginCancel();

        public void onHSPUcLoginFailed(String errorDesc);
    }

    public interface HSPUcInitCB {
        public void onHSPUcInitSuccess();

        public void onHSPUcInitFailed();
    }

}
