/*
 * Stand-in for the XG push SDK (Tencent's push service, which can't be had here): the callback of
 * its operations.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
