/*
 * Turns an HSPUiUri into an on-screen view. It loads the named class by reflection, calls its
 * (HSPUiUri) constructor, adds the view over the game activity, then runs onCreate and onResume.
 * Each container opened stays in a list until closeAllView runs onPause and onClose on it and
 * detaches its view. Both paths run on the UI thread, so the list is only touched there.
 */
package com.ixrorio.hsp.ui;

import android.view.View;
import android.view.ViewGroup;

import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the SDK's views over the game activity and closes them.
 */
public class HSPUiLauncher {

    private static final String TAG = "HSPUiLauncher";
    private static final HSPUiLauncher sInstance = new HSPUiLauncher();

    /**
     * Open containers in launch order; read and written only on the UI thread.
     */
    private final List<ContentViewContainer> mOpenViews = new ArrayList<ContentViewContainer>();

    public static HSPUiLauncher getInstance() {
        return sInstance;
    }

    /**
     * On the UI thread: builds the uri's class, shows its view, then runs onCreate and onResume.
     */
    public void launch(final HSPUiUri uri) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Needs a public constructor that takes an HSPUiUri. A missing class or
                    // constructor, or an exception thrown inside the constructor, surfaces as a
                    // ReflectiveOperationException and is logged.
                    ContentViewContainer container = (ContentViewContainer) Class.forName(uri.getClassName())
                            .getConstructor(HSPUiUri.class).newInstance(uri);
                    mOpenViews.add(container);
                    // The view is null unless the constructor called setView. The container is
                    // still kept and gets its lifecycle calls, just with nothing added to the
                    // screen.
                    View view = container.getView();
                    if (view != null) {
                        ResourceUtil.getActivity().addContentView(view, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    // Runs after the view is attached, so onCreate can work with the attached
                    // view.
                    container.onCreate();
                    container.onResume();
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "cannot launch " + uri.getClassName(), e);
                }
            }
        });
    }

    /**
     * On the UI thread: runs onPause and onClose on each open view, then removes it.
     */
    public void closeAllView() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Works on a copy and clears the list first, so a callback that opens a view
                // during teardown doesn't change the list being walked.
                List<ContentViewContainer> views = new ArrayList<ContentViewContainer>(mOpenViews);
                mOpenViews.clear();
                for (ContentViewContainer container : views) {
                    container.onPause();
                    container.onClose();
                    View view = container.getView();
                    // A view with no parent was never attached or is already gone, so it is
                    // skipped.
                    if (view != null && view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                }
            }
        });
    }
}
