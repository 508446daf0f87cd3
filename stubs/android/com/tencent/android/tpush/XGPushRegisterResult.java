/*
 * Stand-in for the XG push SDK (Tencent's push service, which can't be had here): a result its
 * receiver's callbacks get; the stand-in never sends one.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
