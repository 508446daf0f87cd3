package com.ixrorio.hsp.payment.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.util.PreferenceUtil;

/**
 * The state of the purchase in progress.
 */
public class PaymentStateManager {

	private static final String KEY_CLIENT_TX_NO = "hsp.payment.clientTxNo";

	public enum PurchaseResult {
		NONE, SUCCESS, FAIL
	}

	private static volatile PaymentHeader sCurrentPaymentHeader;
	private static volatile PurchaseResult sPurchaseResult = PurchaseResult.NONE;
	private static volatile boolean sProcessingPurchase;
	private static volatile boolean sShowingProgressDialog;

	/**
	 * A new client tx no on each call, counted on across runs in the package's preferences.
	 */
	public static synchronized long getClientTxNo(Context context) {
		SharedPreferences preferences = PreferenceUtil.getPreferencesWithPackageNm(context);
		long clientTxNo = Long.parseLong(preferences.getString(KEY_CLIENT_TX_NO, "0")) + 1;
		PreferenceUtil.savePreference(preferences, KEY_CLIENT_TX_NO, String.valueOf(clientTxNo));
		return clientTxNo;
	}

	public static PaymentHeader getCurrentPaymentHeader() {
		return sCurrentPaymentHeader;
	}

	public static void setCurrentPaymentHeader(PaymentHeader header) {
		sCurrentPaymentHeader = header;
	}

	public static PurchaseResult getPurchaseResult() {
		return sPurchaseResult;
	}

	public static void setPurchaseResult(PurchaseResult result) {
		sPurchaseResult = result;
	}

	public static void setProcessingPurchase(boolean processing) {
		sProcessingPurchase = processing;
	}

	public static void setShowingProgressDialog(boolean showing) {
		sShowingProgressDialog = showing;
	}

	/**
	 * Only the Google Checkout store starts a timer, and it is not part of this build.
	 */
	public static void cancelTimer() {
	}
}
