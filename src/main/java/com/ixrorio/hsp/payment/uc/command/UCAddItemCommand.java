/*
 * Asks the server to grant the purchased item for the payment header held by PaymentStateManager,
 * then reports the result through PaymentUtil.runPurchaseCallback under the CL500_ADD_ITEM stage.
 * The response code selects one of three branches: 528389, 0 or anything else. A thrown exception
 * is a fourth outcome. Every path, including the exception, closes the IAP view last.
 */
package com.ixrorio.hsp.payment.uc.command;

import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.uc.UCIAPView;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

public class UCAddItemCommand implements Runnable {
	
	private final String TAG = "UCAddItemCommand";
	
	@Override
	public void run() {

		String status;
		int code;
		String message;	

		// The header is read before the try so that the catch block can still use it to report the
		// product id; clientStatusHeader carries the detail message into each callback.
		PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
		ClientStatusData clientStatusHeader = new ClientStatusData(paymentHeader);
		try {
			HSPPaymentResult response = ServerRequestManager.requestAddItem(paymentHeader, "", "");

			status = response.getPaymentStatus();
			code = response.getCode();
			message = response.getMessage();

			Log.d(TAG, "status : " + status);
			Log.d(TAG, "code : " + code);
			Log.d(TAG, "message : " + message);

			// This code is not passed through as-is: it is reported as NO_RESPONSE with code
			// 528384 and the network-timeout text.
			if(code == 528389) {
				// store gateway sent an invalid response
				Log.d(TAG, "storegateway responded incorrectly");		
				
				clientStatusHeader.setDetailMessage("Server has responded incorrectly");
				PaymentUtil.runPurchaseCallback(clientStatusHeader,
						paymentHeader.getProductId(),
						ClientStatus.CL500_ADD_ITEM,
						ClientStatusCode.NO_RESPONSE,
						528384,
						clientStatusHeader.getDetailMessage(),
						ResourceUtil.getString("hsp.payment.err.msg.network.timeout"),
						null);
				
				UCIAPView.closeIAPView();
			} else if(code == 0) {
				// item granted
				Log.d(TAG, "storegateway AddItem success");
				
				// On success the server message becomes the detail message, and no user-facing
				// error text is passed (null).
				clientStatusHeader.setDetailMessage(message);

				PaymentUtil.runPurchaseCallback(clientStatusHeader,
						paymentHeader.getProductId(),
						ClientStatus.CL500_ADD_ITEM, 
						ClientStatusCode.SUCCESS,
						code,
						message,
						null,
						null);
			
				UCIAPView.closeIAPView();	
			} else { // any other failure
				Log.d(TAG, "storegateway AddItem fail");
				
				// The fields are joined without separators, e.g. status "X", code 7, message "m"
				// gives "AddItem fail. status : Xcode : 7message : m".
				clientStatusHeader.setDetailMessage("AddItem fail. status : " 
						+ status + "code : " + code + "message : " + message);

				PaymentUtil.runPurchaseCallback(clientStatusHeader,
						paymentHeader.getProductId(),
						ClientStatus.CL500_ADD_ITEM,
						ClientStatusCode.RESPONSE_FAIL,
						code,
						clientStatusHeader.getDetailMessage(),
						ResourceUtil.getString("hsp.payment.err.msg.give.item.fail"),
						null);

				UCIAPView.closeIAPView();
			}
		} catch(Exception e) {
			// Any exception from the request or the branches above is reported as
			// LIBRARY_EXCEPTION with code 528387, and the exception itself is passed as the last
			// callback argument.
			clientStatusHeader.setDetailMessage("UCAddItemCommand exception");
			PaymentUtil.runPurchaseCallback(clientStatusHeader, paymentHeader.getProductId(),
					ClientStatus.CL500_ADD_ITEM, ClientStatusCode.LIBRARY_EXCEPTION,
					528387, clientStatusHeader.getDetailMessage(),
					ResourceUtil.getString("hsp.payment.err.msg.give.item.fail"), e);

			UCIAPView.closeIAPView();
		}
		
	}
	
}
