package com.pridalio.android.pushsdk;

/**
 * The request under way: a query (a) or a register (b).
 */
enum RegisterStatus {
    a,
    b
}
