/*
 * Asks the server to prepare a purchase for the current payment header and, when it succeeds,
 * opens the purchase UI. On success it stores the returned txId on the header, records CL200
 * success through updateClientStatus, and launches the "payment.uc.purchase" UI with price,
 * productName and order_id taken from the response. Each failure is reported once through
 * runPurchaseCallback. Prepare-level failures use CL200_PREPARE_PURCHASE; failures while setting
 * up the purchase UI use CL300_REQUEST_PURCHASE. Codes 655618 and 655619 report DISAGREEMENT and
 * then open a web view at the returned URL. Unlike the add-item command, it closes no view.
 */
package com.ixrorio.hsp.payment.uc.command;

import android.app.Activity;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

public class UCPrepareCommand implements Runnable {

	private final String TAG = "UCPrepareCommand";
	
	/**
	 * The activity is used only to supply the application context to updateClientStatus.
	 */
	private final Activity mActivity;
	
	public UCPrepareCommand(Activity activity) {
		mActivity = activity;
	}
	
	@Override
	public void run() {

		PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
		ClientStatusData clientStatusHeader = new ClientStatusData(paymentHeader);
		try {
			HSPPaymentResult response = ServerRequestManager.requestPrepare(paymentHeader, "");

			// As in the add-item command, code 528389 is reported with code 528384 and the
			// network-timeout text instead of the raw value.
			if(response.getCode() == 528389) {

				clientStatusHeader.setDetailMessage("Server has responded incorrectly");
				PaymentUtil.runPurchaseCallback(clientStatusHeader,
						paymentHeader.getProductId(),
						ClientStatus.CL200_PREPARE_PURCHASE,
						ClientStatusCode.NO_RESPONSE,
						528384,
						clientStatusHeader.getDetailMessage(),
						ResourceUtil.getString("hsp.payment.err.msg.network.timeout"),
						null);

			} else if(response.getCode() == 0) {

				long txId = response.getTxId();
				// A zero txId counts as failure even though the response code was 0; it is
				// reported with code 524289.
				if (txId == 0) {
					clientStatusHeader.setDetailMessage("prepareResponse txId is zero.");
					PaymentUtil.runPurchaseCallback(clientStatusHeader,
							paymentHeader.getProductId(),
							ClientStatus.CL200_PREPARE_PURCHASE,
							ClientStatusCode.RESPONSE_FAIL,
							524289,
							clientStatusHeader.getDetailMessage(),
							ResourceUtil.getString("hsp.payment.err.msg.exception"),
							null);
					
				} else {
					// This sets the txId on the header object obtained from PaymentStateManager.
					paymentHeader.setTxId(txId);

					Log.d(TAG, "Prepare success txId:" + txId);

					// The header is passed again after its txId was set, so the status update
					// below is built with the new value.
					clientStatusHeader.setHeader(paymentHeader);
					clientStatusHeader.setDetailMessage("Prepare success");

					// This records the prepare stage as successful without running the purchase
					// callback; the flow then continues to the purchase UI.
					PaymentUtil.updateClientStatus(mActivity.getApplicationContext(), clientStatusHeader, 
							ClientStatus.CL200_PREPARE_PURCHASE, 
							ClientStatusCode.SUCCESS);

					HSPUiUri purchaseUri = HSPUiFactory.getUiUri("payment.uc.purchase");
					if (purchaseUri == null) {
						clientStatusHeader.setDetailMessage("HSP UiUri not registered");

						PaymentUtil.runPurchaseCallback(clientStatusHeader,
								paymentHeader.getProductId(),
								ClientStatus.CL300_REQUEST_PURCHASE,
								ClientStatusCode.RESPONSE_FAIL,
								528387,
								clientStatusHeader.getDetailMessage(),
								ResourceUtil.getString("hsp.payment.err.msg.purchase.failed"),
								null);
						
					} else {
						// The cast requires a String; any other value type throws
						// ClassCastException, which the catch reports as a CL200
						// LIBRARY_EXCEPTION.
						String paySeq = (String) response.getJsonInfos("billingPaymentSequence");
						// TextUtils.isEmpty treats both null and "" as missing, so either goes to
						// the "paySeq is null" failure.
						if (!TextUtils.isEmpty(paySeq)) {
							// The same paySeq is kept in HSPBip and sent to the UI as order_id.
							HSPBip.setPaySeq(paySeq);
							
							String price = (String) response.getJsonInfos("price");
							String productName = (String) response.getJsonInfos("productName");
							
							purchaseUri.setParameter("price", price);
							purchaseUri.setParameter("productName", productName);
							purchaseUri.setParameter("order_id", paySeq);
							
							// Launching the UI ends the success path; this command runs no
							// purchase callback here.
							HSPUiLauncher.getInstance().launch(purchaseUri);
						} else {
							Log.d(TAG, "paySeq is null");
							
							clientStatusHeader.setDetailMessage("paySeq is null");
							PaymentUtil.runPurchaseCallback(clientStatusHeader,
									paymentHeader.getProductId(),
									ClientStatus.CL300_REQUEST_PURCHASE, 
									ClientStatusCode.RESPONSE_FAIL, 
									528389,
									clientStatusHeader.getDetailMessage(),
									ResourceUtil.getString("hsp.payment.err.msg.purchase.failed"),
									null);
						}
					}
				}
			} else if(response.getCode() == 655618 
					|| response.getCode() == 655619) {
				// payment agreement required
				String url = response.getReturnUrl();

				clientStatusHeader.setDetailMessage("Needs Payment Agreement");
				// The callback carries the raw response code and no user-facing message. It runs
				// before the web view is shown.
				PaymentUtil.runPurchaseCallback(clientStatusHeader,
						paymentHeader.getProductId(),
						ClientStatus.CL200_PREPARE_PURCHASE,
						ClientStatusCode.DISAGREEMENT,
						response.getCode(),
						clientStatusHeader.getDetailMessage(),
						null,
						null);

				PaymentUtil.showWebView(url);
			} else {
				// For any other code, the server message serves as both the detail and the
				// user-facing message, and the raw code is passed through.
				clientStatusHeader.setDetailMessage(response.getMessage());
				PaymentUtil.runPurchaseCallback(clientStatusHeader, paymentHeader.getProductId(),
						ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.RESPONSE_FAIL,
						response.getCode(), clientStatusHeader.getDetailMessage(),
						clientStatusHeader.getDetailMessage(), null);
				
			}
		} catch(Exception e) {
			// Exceptions are reported under CL200 even when they come from the CL300 steps.
			clientStatusHeader.setDetailMessage("UCPrepareCommand exception");
			PaymentUtil.runPurchaseCallback(clientStatusHeader, paymentHeader.getProductId(),
					ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.LIBRARY_EXCEPTION,
					528387, clientStatusHeader.getDetailMessage(),
					ResourceUtil.getString("hsp.payment.err.msg.exception"), e);
		}
		
	}
	
}
