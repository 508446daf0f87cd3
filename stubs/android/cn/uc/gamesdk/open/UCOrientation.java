/* Part of the stand-in for the UC game SDK (see cn.uc.gamesdk.UCGameSdk). */
package cn.uc.gamesdk.open;

public enum UCOrientation {
    PORTRAIT, LANDSCAPE
}
