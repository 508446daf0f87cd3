/*
 * Starts the game activity under Robolectric and checks that it brings up the SDK core, its string
 * resources and its UI launcher. A RecordingView is registered under a URI, launched and then
 * closed. Each of its callbacks appends to the shared calls list, so the last assertion checks
 * both which callbacks ran and in what order. The main looper is idled after launch and after
 * close so queued UI work runs before the checks.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.jalvitro.SK10470.uc.GameActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /**
     * Static so that callbacks on the instance the launcher builds can report here; it is never
     * cleared.
     */
    static final List<String> calls = new ArrayList<String>();

    public static class RecordingView extends ContentViewContainer {
        /**
         * Built by the launcher from the registered class name; mode comes from the parameter
         * string given at registration.
         */
        public RecordingView(HSPUiUri uri) {
            super(uri);
            calls.add("new mode=" + uri.getParameter("mode"));
            setView(ResourceUtil.getLayout("hsp_payment_translucent"));
        }

        @Override
        protected void onCreate() {
            calls.add("onCreate");
        }

        @Override
        public void onResume() {
            calls.add("onResume");
        }

        @Override
        public void onPause() {
            calls.add("onPause");
        }

        @Override
        public void onClose() {
            calls.add("onClose");
        }
    }

    @Test
    public void gameActivityStartsTheSdkAndItsViews() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertSame(activity, HSPCore.getInstance().getGameActivity());
        assertEquals("Yes", ResourceUtil.getString("hsp.payment.btn.yes"));

        ViewGroup content = activity.findViewById(android.R.id.content);
        HSPUiFactory.registerUiUri("test.view", RecordingView.class.getName(), "mode=full&_history=false");
        assertNull(HSPUiFactory.getUiUri("test.unregistered"));
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("test.view"));
        // Runs whatever the launcher queued on the main looper before the child count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());
        View shown = content.getChildAt(0);

        HSPUiLauncher.getInstance().closeAllView();
        shadowOf(Looper.getMainLooper()).idle();
        // Expects exactly one construction and one pass through create, resume, pause and close,
        // in that order.
        assertEquals(Arrays.asList("new mode=full", "onCreate", "onResume", "onPause", "onClose"), calls);
        // Closing detached the view from the content frame.
        assertNull(shown.getParent());
    }
}
