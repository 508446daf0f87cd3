package com.ixrorio.hsp.core;

/**
 * The "no SDK popups now" flag.
 */
public class HSPInternalState {

    private static volatile boolean sLocked = false;

    public static void lock() {
        sLocked = true;
    }

    public static void unlock() {
        sLocked = false;
    }
}
