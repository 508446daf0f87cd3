package com.ixrorio.hsp.payment.core.util;

import android.app.Activity;
import android.content.Context;

import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.CacheManager;
import com.ixrorio.hsp.payment.core.manager.CallbackManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.CallbackObject;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;

public class PaymentUtil {

	public static String getStackTrace(Throwable throwable) {
		return android.util.Log.getStackTraceString(throwable);
	}

	public static void showProgressDialog(Activity activity, String message) {
		PaymentStateManager.setShowingProgressDialog(true);
		DialogManager.showProgressDialog(false, message);
	}

	public static void stopProgressDialog(Activity activity) {
		DialogManager.closeAllProgressDialog();
		PaymentStateManager.setShowingProgressDialog(false);
	}

	/**
	 * Sets the status and code on the data and the status on its header, and keeps the data for
	 * the client status that the callback sends.
	 */
	public static void updateClientStatus(Context context, ClientStatusData data, ClientStatus status,
			ClientStatusCode code) {
		data.setStatus(status, code);
		data.getHeader().setStatus(status.name());
		CacheManager.setClientStatusData(data.getHeader().getClientTxNo(), data);
	}

	/**
	 * Updates the status and hands the result to the callback; an alert is shown only when
	 * alertMessage is given.
	 */
	public static void runPurchaseCallback(ClientStatusData data, String productId, ClientStatus status,
			ClientStatusCode code, int errorCode, String detail, String alertMessage, Throwable throwable) {
		updateClientStatus(ResourceUtil.getContext(), data, status, code);
		CallbackManager.processCallback(new CallbackObject(data.getHeader(), errorCode, detail, alertMessage, throwable));
	}

	/**
	 * Shows a page, such as the payment agreement page, in a web view.
	 */
	public static void showWebView(String url) {
		HSPUtil.showWebView(url);
	}
}
