package com.ixrorio.hsp.payment;

import android.app.Activity;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.payment.core.StoreAction;
import com.ixrorio.hsp.payment.core.constant.ClientApiType;
import com.ixrorio.hsp.payment.core.manager.CallbackManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;

/**
 * The game's purchase entry point.
 */
public class HSPPayment {

	private static StoreAction sStoreAction;

	public interface PurchaseCB {
		void onPurchase(HSPResult result, Activity activity);
	}

	public interface HSPRedeemCB {
		void onRedeem(HSPResult result);
	}

	/**
	 * The configured store's purchase; the SDK start sets it.
	 */
	public static void setStoreAction(StoreAction storeAction) {
		sStoreAction = storeAction;
	}

	/**
	 * Buys productId through the configured store. paraMapJson is the game's parameter map as JSON
	 * text (for UC, its roleId and roleName). The callback hears the result once, on the UI thread.
	 */
	public static void purchase(Activity activity, String productId, String paraMapJson, PurchaseCB callback) {
		long clientTxNo = CallbackManager.addCallback(activity, ClientApiType.PURCHASE, callback);
		PaymentStateManager.setCurrentPaymentHeader(new PaymentHeader(clientTxNo, ClientApiType.PURCHASE, productId, paraMapJson));
		PaymentStateManager.setPurchaseResult(PaymentStateManager.PurchaseResult.NONE);
		PaymentStateManager.setProcessingPurchase(true);
		sStoreAction.purchase(activity);
	}
}
