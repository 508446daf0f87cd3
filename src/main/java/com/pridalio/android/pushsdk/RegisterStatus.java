package com.pridalio.android.pushsdk;

/**
 * The request under way: a query or a register.
 */
enum RegisterStatus {
    a,
    b
}
