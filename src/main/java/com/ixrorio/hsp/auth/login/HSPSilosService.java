package com.ixrorio.hsp.auth.login;

import com.ixrorio.hsp.HSPResult;

/**
 * Keeps the result of the latest login, which LoginService hands the game.
 */
public class HSPSilosService {

    private static volatile HSPResult sLoginResult;

    public static void setLoginResult(HSPResult result) {
        sLoginResult = result;
    }

    public static HSPResult getLoginResult() {
        return sLoginResult;
    }
}
