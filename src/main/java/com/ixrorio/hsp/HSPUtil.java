package com.ixrorio.hsp;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.AndroidManifestUtil;

public class HSPUtil {

    /**
     * Opens the certification page with the token over the game activity. It is a dialog of its
     * own, so closing the SDK's views leaves it open.
     */
    public static void showUserCertificationWebview(String token) {
        showWebView(Uri.parse(AndroidManifestUtil.getMetaData("hsp.url.certification")).buildUpon()
                .appendQueryParameter("token", token).build().toString());
    }

    /**
     * Shows a page in a web view over the game activity.
     */
    public static void showWebView(final String url) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = HSPCore.getInstance().getGameActivity();
                WebView webView = new WebView(activity);
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(url);
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(webView);
                dialog.show();
            }
        });
    }
}
