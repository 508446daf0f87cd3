package com.ixrorio.hsp.ui;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the SDK's views. HSPUiLauncher builds one through its (HSPUiUri) constructor, shows its
 * view over the game activity and runs its lifecycle.
 */
public class ContentViewContainer {

    private final HSPUiUri mUri;
    private View mView;

    public ContentViewContainer(HSPUiUri uri) {
        mUri = uri;
    }

    protected void setView(int layoutId) {
        mView = LayoutInflater.from(ResourceUtil.getActivity()).inflate(layoutId, null);
    }

    View getView() {
        return mView;
    }

    protected void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onClose() {
    }
}
