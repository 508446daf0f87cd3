/*
 * Shows progress and alert dialogs on the game activity. Every progress dialog shown is kept in a
 * list so it can be closed later, either the newest alone or all at once. Each method hands its
 * work to UiThreadUtil, so the list is only touched on the UI thread, in the order the calls were
 * queued. Called from another thread, the dialog appears after the call returns.
 */
package com.ixrorio.hsp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's progress and alert dialogs over the game activity. Each call may come from any thread
 * and runs on the UI thread.
 */
public class DialogManager {

    /**
     * Kept in show order, so the last entry is the newest; only read and written inside runnables
     * on the UI thread.
     */
    private static final List<ProgressDialog> sProgressDialogs = new ArrayList<ProgressDialog>();

    public static void showProgressDialog(boolean cancelable) {
        showProgressDialog(cancelable, null);
    }

    public static void showProgressDialog(final boolean cancelable, final String message) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is read from ResourceUtil when the runnable runs, not when the call
                // is made.
                ProgressDialog dialog = new ProgressDialog(ResourceUtil.getActivity());
                dialog.setCancelable(cancelable);
                dialog.setMessage(message);
                dialog.show();
                sProgressDialogs.add(dialog);
            }
        });
    }

    /**
     * Closes the latest progress dialog.
     */
    public static void closeProgressDialog() {
        // Does nothing on an empty list. For example, with two dialogs shown, one call closes the
        // second and leaves the first.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!sProgressDialogs.isEmpty()) {
                    sProgressDialogs.remove(sProgressDialogs.size() - 1).dismiss();
                }
            }
        });
    }

    public static void closeAllProgressDialog() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses every dialog in order, then empties the list so later close calls find
                // nothing.
                for (ProgressDialog dialog : sProgressDialogs) {
                    dialog.dismiss();
                }
                sProgressDialogs.clear();
            }
        });
    }

    /**
     * Builds a new alert on each call and keeps no reference to it, so neither close method
     * touches it.
     */
    public static void showAlertDialogWithOkCancelButton(final String message,
            final String okText, final DialogInterface.OnClickListener okListener,
            final String cancelText, final DialogInterface.OnClickListener cancelListener,
            final DialogInterface.OnCancelListener onCancelListener) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(ResourceUtil.getActivity())
                        .setMessage(message)
                        .setPositiveButton(okText, okListener)
                        .setNegativeButton(cancelText, cancelListener)
                        .setOnCancelListener(onCancelListener)
                        .show();
            }
        });
    }
}
