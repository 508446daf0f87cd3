package com.ixrorio.hsp.auth.login;

import com.ixrorio.hsp.core.HSPResHandler;

/**
 * The login in progress: the login start keeps the game's handler and marks the login processing;
 * its end hands the handler the result HSPSilosService keeps, once.
 */
public class LoginService {

    private static final LoginService sInstance = new LoginService();

    private volatile boolean mIsLoginProcessing;
    private volatile HSPResHandler mLoginHandler;

    public static LoginService getLoginService() {
        return sInstance;
    }

    public void setLoginHandler(HSPResHandler handler) {
        mLoginHandler = handler;
    }

    public void setIsLoginProcessing(boolean isLoginProcessing) {
        boolean ended = mIsLoginProcessing && !isLoginProcessing;
        mIsLoginProcessing = isLoginProcessing;
        if (ended && mLoginHandler != null) {
            mLoginHandler.onReceive(null, HSPSilosService.getLoginResult(), null);
        }
    }
}
