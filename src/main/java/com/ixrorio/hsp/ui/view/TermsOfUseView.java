package com.ixrorio.hsp.ui.view;

import com.ixrorio.hsp.ui.ResourceUtil;

public class TermsOfUseView {

    /**
     * The text that tells the user which ad-push agreements now stand.
     */
    public static String getLastAlertMsg(boolean adPush, boolean nightPush) {
        return ResourceUtil.getString(adPush ? "hsp.push.last.alert.msg.ad.on" : "hsp.push.last.alert.msg.ad.off")
                + "\n" + ResourceUtil.getString(nightPush ? "hsp.push.last.alert.msg.night.on" : "hsp.push.last.alert.msg.night.off");
    }
}
