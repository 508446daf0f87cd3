/*
 * Returns the outcome of a payment API call to the caller that started it. addCallback stores the
 * API type, the activity and the caller's callback in a three-entry map under a client transaction
 * number. processCallback later looks that map up by the transaction number in the response
 * header, logs and trims error details, and for purchase or redeem records the result and posts a
 * status report. It then stops the progress dialog, may show an alert, and invokes the caller's
 * callback on the UI thread, where the cached entry is removed. addCallback must therefore run
 * before processCallback for the same transaction number, and both rely on the same map keys.
 */
package com.ixrorio.hsp.payment.core.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.payment.core.constant.ClientApiType;
import com.ixrorio.hsp.payment.core.constant.StoreId;
import com.ixrorio.hsp.payment.core.model.CallbackObject;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
	private static final String TAG = "CallbackManager";

	/**
	 * Returns true only after every step has run. It returns false without notifying anyone when
	 * the object, its header, the cached map or the stored callback is null, and in that case the
	 * cached entry is left in place.
	 */
	public static boolean processCallback(final CallbackObject callbackObj) {
		boolean bRet = false;
		
		// 0. check callbackObj
		if(callbackObj == null) {
			Log.e(TAG, "callbackObj is null.");
			return bRet;
		}

		// 1. check paymentHeader
		PaymentHeader header = callbackObj.getPaymentHeader();
		Log.d(TAG, "PaymentHeader=" + String.valueOf(header));
		if(header == null) {
			Log.e(TAG, "header is null.");
			return bRet;
		}

		// 2. get callbackMap
		Map<Integer, Object> callbackMap = CacheManager.getCallback(header.getClientTxNo());
		if(callbackMap == null) {
			Log.e(TAG, "callbackMap is null.");
			return bRet;
		}

		// 3. get ActivityCB & Callback
		Activity activity = (Activity) callbackMap.get(2);
		Object callback = callbackMap.get(3);
		ClientApiType type = (ClientApiType)callbackMap.get(1);
		Log.d(TAG, "processcallback - API Type : " + type.name());

		Log.d(TAG, "processCallback - ClientTxNo : " + header.getClientTxNo());

		// 4. Client TxNo로 ClientApiType과 result등을 구성한다.
		if(callback == null) 
		{
			Log.e(TAG, "callback is null.");
			return bRet;
		}
		
		// A non-zero error code means failure. When a throwable is attached, its stack trace is
		// appended to the message, so the logged and reported text includes the trace.
		if(callbackObj.getErrorCode() != 0)
		{

			Throwable th = callbackObj.getThrowable();

			if (th != null)
			{	
				String str = callbackObj.getErrorMessage();
				str += PaymentUtil.getStackTrace(th);

				callbackObj.setErrorMessage(str);

				if (HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi())
				{
					//상품구매가 실패했을 때
					HSPBip.reportStabilityIndex("ERROR", "LINEGAME_STABILITY_LOGIN_FAILED", Integer.toString(callbackObj.getErrorCode()));
				}
			}

			// This snapshot is taken after the stack trace was appended, so any truncation below
			// cuts text that already includes the trace.
			String original = callbackObj.getErrorMessage();

			// Redeem errors are logged at debug level and are never shortened. Every other API
			// type is logged at error level and may be trimmed.
			if(header.getApiType() == ClientApiType.REDEEM) {
				if(callbackObj.getErrorMessage() != null) {
					Log.d(TAG, callbackObj.getErrorCode() + " : " + callbackObj.getErrorMessage());
				}
				else {
					Log.e(TAG, callbackObj.getErrorCode() + " : callbackObj.getErrorMessage() is null");
				}
			}
			else {

				if(callbackObj.getErrorMessage() != null) {
					Log.e(TAG, callbackObj.getErrorCode() + " : " + callbackObj.getErrorMessage());

					// 상세메세지가 1000자를 넘으면 990자까지만 전송한다.
					if( callbackObj.getErrorMessage().length()> 1000) {
						callbackObj.setErrorMessage(original.substring(0, 990));

						if (HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi())
						{
							//상품구매가 실패했을 때
							HSPBip.reportStabilityIndex("ERROR", "LINEGAME_STABILITY_LOGIN_FAILED", Integer.toString(callbackObj.getErrorCode()));
						}
					}
					
				}
				else {
					Log.e(TAG, callbackObj.getErrorCode() + " : callbackObj.getErrorMessage() is null");
				}
			}
			
		}
		
		// 4.1 구매 또는 redeem이었다면 구매 결과를 설정하고 서버에 통보한다.
		if((header.getApiType() == ClientApiType.PURCHASE || header.getApiType() == ClientApiType.REDEEM) 
				&& callbackObj.getPaymentHeader() != null) {
			// The result is recorded before the status report, and the report carries the message
			// as it stands after any trimming.
			setPurchaseResult(callbackObj.getErrorCode());
			sendClientStatus(callbackObj.getPaymentHeader(), callbackObj.getErrorCode(), callbackObj.getErrorMessage());

			if (callbackObj.getErrorCode() != 0 && HSPServiceDomain.HSPServiceDomainPermission.sendNeloBi())
			{
				HSPBip.reportStabilityIndex("ERROR", "LINEGAME_STABILITY_LOGIN_FAILED", Integer.toString(callbackObj.getErrorCode()));
			}
		}
		
		// 5. ProgressDialog 종료 요청
		PaymentUtil.stopProgressDialog(activity);
		
		// 6. AlertDialog 표시 설정
		if(callbackObj.isShowAlert() && (activity != null)) {
			// The alert needs both the object's flag and a live activity, because the dialog
			// builder needs an activity.
			showAlertDialog(activity, callbackObj.getAlertMessage(), callbackObj.getErrorCode());
		}
		
		// 7. 콜백 통보
		respondApiCallback(header.getClientTxNo(), header.getApiType(), callbackObj.getResponse(), callbackObj.getErrorCode(), callbackObj.getErrorMessage(), activity, callback);
		
		bRet = true;
		return bRet;
	}
	
	/**
	 * 콜백을 추가한다.
	 * 
	 * @param activity
	 * @param apiType
	 * @param callback
	 * @return
	 */
	public static long addCallback(Activity activity, ClientApiType apiType, Object callback) {
		
		// With no activity, the transaction number stays 0, so every such call is cached under key
		// 0.
		long nClientTxNo = 0;
		if(activity != null) {
			nClientTxNo = PaymentStateManager.getClientTxNo(activity.getApplicationContext());
		}
		
		// The fixed keys 1, 2 and 3 are what processCallback reads back.
		Map<Integer, Object> callbackMap = new HashMap<Integer, Object>();
		callbackMap.put(1, apiType);
		callbackMap.put(2, activity);
		callbackMap.put(3, callback);
		
		CacheManager.addCallback(nClientTxNo, callbackMap);
		
		Log.d(TAG, "Add Client Transaction No : " + nClientTxNo);
		
		return nClientTxNo;
	}

	/**
	 * An error code of 0 maps to SUCCESS, 524296 maps to NONE (logged as canceled), and any other
	 * code maps to FAIL.
	 */
	private static void setPurchaseResult(int errCode) {
		if(errCode == 0) {
			Log.d(TAG, "processCallback - Purchase : Success");
			PaymentStateManager.setPurchaseResult(PaymentStateManager.PurchaseResult.SUCCESS);
		}
		else if(errCode == 524296) {
			Log.d(TAG, "processCallback - Purchase : Canceled");
			PaymentStateManager.setPurchaseResult(PaymentStateManager.PurchaseResult.NONE);
		}
		else {
			Log.d(TAG, "processCallback - Purchase : Fail");
			PaymentStateManager.setPurchaseResult(PaymentStateManager.PurchaseResult.FAIL);
		}
	}
	
	/**
	 * 결제 상태를 서버에 통보한다.
	 * 
	 * @param paymentHeader
	 * @param errorCode
	 * @param errorMessage
	 */
	private static void sendClientStatus(PaymentHeader paymentHeader, int errorCode, String errorMessage) {
		
		// Nothing is sent when no status data is cached for this transaction. The send runs on
		// HSPThreadPoolManager rather than the calling thread. The detail reads, for example, "3,
		// timeout", or "3, null" when the message is null.
		final ClientStatusData clientStatusData = CacheManager.getClientStatusData(paymentHeader.getClientTxNo());
		
		if(clientStatusData != null) {
			clientStatusData.setDetailMessage(errorCode + ", " + errorMessage);
			Log.d(TAG, "clientStatusData:" + clientStatusData.toString());
			HSPThreadPoolManager.execute(new Runnable() {
				
				@Override
				public void run() {
					ServerRequestManager.sendClientStatus(clientStatusData);
				}
			});
		}
	}
	
	/**
	 * An optional public hook. When it is set, it is notified on the UI thread just before each
	 * purchase or redeem callback.
	 */
	public static HSPPaymentCB mHSPPaymentCB;

	/**
	 * callback을 파라미터로 넘기는 API 종료
	 * 
	 * @param clientTxNo
	 * @param apiType
	 * @param csomObject
	 * @param errorCode
	 * @param errorMessage
	 * @param activity 
	 * @param callback
	 */
	private static void respondApiCallback(final long clientTxNo, ClientApiType apiType, 
			Object csomObject, final int errorCode, final String errorMessage, final Activity activity, final Object callback) {				
		// The result is built once and captured by the runnables below.
		final HSPResult hspResult = HSPResult.getResult("Payment", errorCode, errorMessage);
		
		// A purchase with no activity is only logged. No callback runs, the cached entry is not
		// removed and the processing flag is not reset.
		if(apiType == ClientApiType.PURCHASE && activity == null) {
			Log.e(TAG, "respondApiCallback activity is null.");
		}
		else {
			// API types other than PURCHASE and REDEEM reach the default case, so their callbacks
			// are never invoked and their cache entries stay.
			switch(apiType) {
			case PURCHASE:
				UiThreadUtil.runOnUiThread(new Runnable() {
					public void run() {
						// The steps run in order: stop the timer for this store, notify the hook,
						// call the caller, then remove the entry and clear the processing flag.
						// The purchase still counts as processing while onPurchase runs.
						if(CacheManager.getStoreId().equals(StoreId.GOOGLE_CHECKOUT.getValue())) {
							// GoogleCheckout인경우 타이머 중지
							PaymentStateManager.cancelTimer();
						}
						Log.d(TAG, "respondApiCallback onAfterPaymentListener before.");
						if(mHSPPaymentCB != null)
						{
							mHSPPaymentCB.onAfterPurchaseListener();
						}
						((HSPPayment.PurchaseCB)callback).onPurchase(hspResult, activity);
						CacheManager.removeCallback(clientTxNo);
						
						PaymentStateManager.setProcessingPurchase(false);
					}
				});
				break;
			case REDEEM:
				// Redeem follows the same order as purchase, but calls onAfterRedeemListener, and
				// the caller receives only the result with no activity.
				UiThreadUtil.runOnUiThread(new Runnable() {
					public void run() {
						if(CacheManager.getStoreId().equals(StoreId.GOOGLE_CHECKOUT.getValue())) {
							// GoogleCheckout인경우 타이머 중지
							PaymentStateManager.cancelTimer();
						}
						
						
						if(mHSPPaymentCB != null)
						{
							mHSPPaymentCB.onAfterRedeemListener();	
						}
						((HSPPayment.HSPRedeemCB)callback).onRedeem(hspResult);
						CacheManager.removeCallback(clientTxNo);
						
						PaymentStateManager.setProcessingPurchase(false);
					}
				});
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Holds the last dialog shown, so that a newer alert can cancel one that is still on screen.
	 */
	static AlertDialog alertDialog;

	/**
	 * For failures from the MYCARD store, the message is shown as it is. Otherwise, when the
	 * market code is not "KN", a failure gets its code appended, so "Failed" with code 3 becomes
	 * "Failed(3)". A success always shows the plain message.
	 */
	private static void showAlertDialog(final Activity activity, final String message, final int errorCode) {
		
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				StringBuffer sb = new StringBuffer();
				Log.d(TAG, "AlertDialog " + CacheManager.getStoreId() + ":" + errorCode);
				
				if(StoreId.MYCARD.getValue().equalsIgnoreCase( CacheManager.getStoreId() ) && errorCode != 0 ) 
				{
						sb.append(message);
				}
				else 
				{
					if(!"KN".equals(HSPCore.getInstance().getConfiguration().getMarketCode())
							&& errorCode != 0)
					{
						sb.append(message).append("(").append(errorCode).append(")");
					}
					else
					{
						sb.append(message);
					}
				}
				
				Log.d(TAG, "AlertDialog start.");
				AlertDialog.Builder dialog =  new AlertDialog.Builder(activity)
				.setTitle(ResourceUtil.getString("hsp.payment.title.dialog.purchase"))
				.setMessage(sb.toString())
				.setPositiveButton(ResourceUtil.getString("hsp.payment.btn.confirm"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

				// Only the GOOGLE_CHECKOUT store lets the back key dismiss the dialog. For every
				// other store, the confirm button is the only way to close it.
				if( StoreId.GOOGLE_CHECKOUT.getValue().equalsIgnoreCase( CacheManager.getStoreId() ) ) {
					dialog.setCancelable(true);
				} 
				else {
					dialog.setCancelable(false);
				}
		
				// The previous dialog is cancelled before the new one is shown, so at most one
				// alert tracked here is visible at a time.
				if(alertDialog != null && alertDialog.isShowing())
				{
					alertDialog.cancel();
					Log.d(TAG, "AlertDialog finished.");
				}

				 alertDialog =  dialog.show();
			}
		});
	}
	
}
