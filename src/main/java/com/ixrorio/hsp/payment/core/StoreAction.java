package com.ixrorio.hsp.payment.core;

import android.app.Activity;

/**
 * A store's purchase: HSPPayment makes the purchase's header current, then calls purchase.
 */
public abstract class StoreAction {

	public abstract StoreAction getInstance();

	public abstract boolean purchase(Activity activity);

	public abstract boolean closePaymentService();
}
