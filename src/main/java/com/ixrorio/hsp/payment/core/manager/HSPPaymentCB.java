package com.ixrorio.hsp.payment.core.manager;

/**
 * A store's hook, run on the UI thread just before the game's purchase or redeem callback.
 */
public abstract class HSPPaymentCB {

	protected abstract void onAfterPurchaseListener();

	protected abstract void onAfterRedeemListener();
}
