/*
 * Shows a result's detail message in an alert on the game activity; it can be called from any
 * thread.
 */
package com.ixrorio.hsp.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;

public class HSPResultUtil {

    /**
     * An alert with the result's detail and one button that runs the listener.
     */
    public static void showErrorAlertDialog(final HSPResult result, final DialogInterface.OnClickListener listener) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so back presses and outside touches don't dismiss it. The OK
                // button is the only way out and passes through the listener.
                new AlertDialog.Builder(ResourceUtil.getActivity())
                        .setMessage(result.getDetail())
                        .setPositiveButton(android.R.string.ok, listener)
                        .setCancelable(false)
                        .show();
            }
        });
    }
}
