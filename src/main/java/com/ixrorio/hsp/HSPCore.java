package com.ixrorio.hsp;

import android.app.Activity;

import com.cynebex.hsp.auth.login.ToastLoginService;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.payment.core.constant.StoreId;
import com.ixrorio.hsp.payment.core.manager.CacheManager;
import com.ixrorio.hsp.payment.uc.UCPurchase;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * The SDK's entry point: the game calls {@link #initialize(Activity)} once from its activity.
 */
public class HSPCore {

    private static final HSPCore sInstance = new HSPCore();

    private Activity mGameActivity;
    private volatile long mMemberNo = 0;

    public static HSPCore getInstance() {
        return sInstance;
    }

    /**
     * The SDK start: keeps the game activity and readies the resources.
     */
    public static void initialize(Activity gameActivity) {
        sInstance.mGameActivity = gameActivity;
        ResourceUtil.initialize(gameActivity);
        ToastLoginService.initialize(gameActivity);
        if (StoreId.CN_UC.getValue().equals(CacheManager.getStoreId())) {
            HSPPayment.setStoreAction(new UCPurchase());
        }
    }

    public Activity getGameActivity() {
        return mGameActivity;
    }

    public HSPConfiguration getConfiguration() {
        return HSPConfiguration.getInstance(ResourceUtil.getContext());
    }

    /**
     * The logged-in member's number, 0 before login.
     */
    public long getMemberNo() {
        return mMemberNo;
    }

    /**
     * Set by HSPLoginService on a successful login.
     */
    public void setMemberNo(long memberNo) {
        mMemberNo = memberNo;
    }
}
