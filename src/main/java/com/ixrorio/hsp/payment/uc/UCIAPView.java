/*
 * Runs one UC SDK in-app purchase on a translucent view and turns its outcome into purchase
 * callbacks. The constructor reads price and order id from the UI URI and the role parameter map
 * from PaymentStateManager's current header, so that header must be set first. onCreate installs
 * UcCB as the payment callback, then either asks for confirmation or calls startUCPurchase
 * directly. SDK results go to onPurchaseSuccess or onPurchaseCancelOrFailed, which lock
 * HSPInternalState before reporting; closeIAPView unlocks it. onClose reports a user cancel when
 * no result was recorded and then clears the shared header.
 */
package com.ixrorio.hsp.payment.uc;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.open.PaymentInfo;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.constant.StoreId;
import com.ixrorio.hsp.payment.core.manager.CacheManager;
import com.ixrorio.hsp.payment.core.manager.CallbackManager;
import com.ixrorio.hsp.payment.core.manager.HSPPaymentCB;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.uc.service.UCPaymentService;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UC 을 이용하여 인앱 결제를 진행하는 View
 * 
 */
public class UCIAPView extends ContentViewContainer {
	private static final String TAG = "UCIAPView";

	private String mPrice = null;
	private String mOrderId = null;
	/**
	 * JSON string from the payment header; startUCPurchase reads its roleName and roleId keys.
	 */
	private String mParamMap = null;

	public UCIAPView(HSPUiUri hspUiUri) {
		super(hspUiUri);
		setView(ResourceUtil.getLayout("hsp_payment_translucent"));
		// Kept as text and parsed with Float.parseFloat only in startUCPurchase, so a null or
		// non-numeric price fails there, not here.
		mPrice = hspUiUri.getParameter("price");
		mOrderId = hspUiUri.getParameter("order_id");
		// getParaMap is called on the header directly, so constructing this view with no current
		// header throws.
		mParamMap = PaymentStateManager.getCurrentPaymentHeader().getParaMap();
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate called.");
		final PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
		final ClientStatusData data = new ClientStatusData(paymentHeader);

		// Replaces the static payment callback; its onAfterPurchaseListener closes this view
		// through closeIAPView.
		CallbackManager.mHSPPaymentCB = new UcCB();

		try {
			Log.d(TAG, "UC purchase start.");
			//open된 시간을 기록
			HSPThreadPoolManager.execute(new Runnable() {
				@Override
				public void run() {
					data.setDetailMessage("UC sdk payment start.");
					ServerRequestManager.writeLog(data);
				}
			});

			if (CacheManager.isUseConfirmPopup()) {
				Log.d(TAG, "isUseConfirmPopup: true");
				// [결제를 진행하시겠습니까?] yes/ no 나오도록
				DialogManager.showAlertDialogWithOkCancelButton(
					ResourceUtil.getString("hsp.payment.msg.confirm.purchase"),
					ResourceUtil.getString("hsp.payment.btn.yes"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An exception from startUCPurchase here is reported as a CL200
							// library exception with the same code and message as the outer catch
							// in onCreate.
							dialog.dismiss();
							Log.d(TAG, "start UC Purchase");
							try {
								startUCPurchase();
							} catch (Exception e) {
								data.setDetailMessage("UCIAPView exception");
								PaymentUtil.runPurchaseCallback(data,
									paymentHeader.getProductId(),
									ClientStatus.CL200_PREPARE_PURCHASE,
									ClientStatusCode.LIBRARY_EXCEPTION,
									528387,
									data.getDetailMessage(),
									ResourceUtil.getString("hsp.payment.err.msg.exception"),e);
							}
						}
					},
					ResourceUtil.getString("hsp.payment.btn.no"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The No button and dialog cancel take the same path: log the cancel
							// off the UI thread, then close without starting the SDK.
							HSPThreadPoolManager.execute(new Runnable() {
								@Override
								public void run() {
									// Reads the header when the task runs, not the one captured in
									// onCreate.
									final ClientStatusData data = new ClientStatusData(PaymentStateManager.getCurrentPaymentHeader());
									data.setDetailMessage("Cancel payment before the start of UC payment.");
									ServerRequestManager.writeLog(data);
								}
							});
							closeIAPView();
						}

					},
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							HSPThreadPoolManager.execute(new Runnable() {
								@Override
								public void run() {
									final ClientStatusData data = new ClientStatusData(PaymentStateManager.getCurrentPaymentHeader());
									data.setDetailMessage("Cancel payment before the start of UC payment.");
									ServerRequestManager.writeLog(data);
								}
							});
							closeIAPView();
						}
					}
				);
			} else {
				Log.d(TAG, "start UC purchase - isUseConfirmPopup: false");
				//UC 구매
				startUCPurchase();
			}
		} catch (Exception e) {
			data.setDetailMessage("UCIAPView exception");
			// A parse failure in startUCPurchase on the no-popup path lands here. On the popup
			// path the click listener catches it the same way.
			PaymentUtil.runPurchaseCallback(data,
				paymentHeader.getProductId(),
				ClientStatus.CL200_PREPARE_PURCHASE,
				ClientStatusCode.LIBRARY_EXCEPTION,
				528387,
				data.getDetailMessage(),
				ResourceUtil.getString("hsp.payment.err.msg.exception"),e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ixrorio.hsp.ui.ContentViewContainer#onResume()
	 */
	@Override
	public void onResume() {
		// Exceptions from the parent resume are only logged and never propagate.
		try {
			Log.d(TAG, "onResume called.");
			super.onResume();
		} catch (Exception e) {
			Log.e(TAG, "onResume exception : ", e);
		}
	}

	@Override
	public void onPause() {
		// Pausing drops the progress dialog and cancels PaymentStateManager's timer.
		super.onPause();
		Log.d(TAG, "onPause Called.");
		//Progress 멈춘다.
		DialogManager.closeProgressDialog();
		//Timer 멈춘다.
		PaymentStateManager.cancelTimer();

	}

	@Override
	public void onClose() {
		super.onClose();
		Log.d(TAG, "onClose Called.");
		// Captured before the finally block clears the current header.
		final PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
		try {
			// Progress가 있다면 Progress 를 종료한다.
			DialogManager.closeProgressDialog();
			// Progress Flag 변경
			PaymentStateManager.setShowingProgressDialog(false);

		} catch (Exception e) {
			Log.e(TAG, "onDestroy Fail.", e);
		} finally {
			Log.d(TAG, "PaymentStateManager.getPurchaseResult() : ."
				+ PaymentStateManager.getPurchaseResult());
			// NONE means no result was recorded before the view closed, so closing counts as a
			// user cancel. It is reported with the status held in the header, code 524296 and the
			// canceled message.
			if (PaymentStateManager.getPurchaseResult() == PaymentStateManager.PurchaseResult.NONE) {
				final ClientStatusData data = new ClientStatusData(paymentHeader);
				data.setDetailMessage("UC GameShop User Canceled.");
				PaymentUtil.runPurchaseCallback(data, 
											   paymentHeader.getProductId(),
											   ClientStatus.getClientStatus(paymentHeader.getStatus()), 
											   ClientStatusCode.USER_CANCELED, 
											   524296, 
											   data.getDetailMessage(), 
											   ResourceUtil.getString("hsp.payment.err.msg.purchase.canceled"),
											   null);
			}
			// Runs even after an exception, so later lookups of the current header get null.
			PaymentStateManager.setCurrentPaymentHeader(null);
		}
	}
	/**
	 * Static so UcCB and the dialog listeners can call it. It releases the lock set by
	 * onPurchaseSuccess or onPurchaseCancelOrFailed before closing views, and only logs failures.
	 */
	public static void closeIAPView() {
		Log.d(TAG, "closeIAPView Called.");
		try {
			HSPInternalState.unlock();
			//Progress가 있다면 Progress 를 종료한다.
			DialogManager.closeProgressDialog();
			PaymentStateManager.setShowingProgressDialog(false);
			//View 종료
			HSPUiLauncher.getInstance().closeAllView();
		} catch (Exception e) {
			Log.e(TAG, "onPurchaseStateChange error", e);
		}
	}

	/**
	 * Only the after-purchase hook acts: it closes the view. The redeem hook does nothing.
	 */
	public class UcCB extends HSPPaymentCB {
		private static final String TAG = "UcCB";
		@Override
		protected void onAfterRedeemListener() {
		}

		@Override
		protected void onAfterPurchaseListener() {
			Log.d(TAG, "onAfterPaymentListener");
			UCIAPView.closeIAPView();
		}
	}

	/**
	 * The notify URL depends on the real launching zone flag and ends with the CN_UC store id
	 * value. If the param map is empty, both role fields stay "". If it lacks roleName, getString
	 * throws before either is set, so both stay "". If only roleId is missing, roleName is kept
	 * and roleId stays "".
	 */
	private void startUCPurchase() {
		String notifyUrl;
		if (HSPConfiguration.getInstance(ResourceUtil.getContext()).isRealLaunchingZone()) {
			notifyUrl = "https://payments.example/transactions/" + StoreId.CN_UC.getValue();
		} else {
			notifyUrl = "https://payments-stage.example/transactions/" + StoreId.CN_UC.getValue();
		}
		Log.d(TAG, "notifyUrl: " + notifyUrl);

		String roleId = "";
		String roleName = "";
		if (!StringUtil.isEmpty(mParamMap)) {
			try {
				JSONObject jsonObj = new JSONObject(mParamMap);
				roleName = jsonObj.getString("roleName");
				roleId = jsonObj.getString("roleId");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// For example, "6.00" becomes 6.0f. A NumberFormatException is not caught here and reaches
		// the caller's catch.
		PaymentInfo paymentInfo = UCPaymentService.getInstance().createPaymentInfo(roleId, roleName, mOrderId, notifyUrl, Float.parseFloat(mPrice));
		// Cancel and failure share one handler, so the callback reports both the same way.
		UCPaymentService.getInstance().pay(paymentInfo, new UCPaymentService.UCPayCB() {
			@Override
			public void onUCPaySuccess(int resultCode) {
				onPurchaseSuccess(resultCode);
			}

			@Override
			public void onUCPayCancel(int resultCode, String msg) {
				onPurchaseCancelOrFailed(resultCode, msg);
			}

			@Override
			public void onUCPayFailed(int resultCode, String msg) {
				onPurchaseCancelOrFailed(resultCode, msg);
			}

		});
	}

	/**
	 * Locks HSPInternalState, moves the status to CL410 SUCCESS and logs it, then keeps a
	 * processing dialog up. After 6000 ms on the main looper, it runs the CL500 success callback.
	 */
	private void onPurchaseSuccess(final int resultCode) {
		Log.d(TAG, "onUCPurchaseSuccess!!");
		final PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
		final ClientStatusData clientStatusData = new ClientStatusData(paymentHeader);

		//lock 가 걸려서 이 안에서 다시 팝업 제어하지 않는다.
		HSPInternalState.lock();

		// client status 변경
		clientStatusData.setDetailMessage("UC's sdk payment is success. resultCode :" + resultCode);
		PaymentUtil.updateClientStatus(
			ResourceUtil.getContext(), clientStatusData,
			ClientStatus.CL410_FINISH_PURCHASE,
			ClientStatusCode.SUCCESS);

		//payments 서버 writeLog
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				ServerRequestManager.writeLog(clientStatusData);
			}
		});

		// Stops any progress dialog before showing the processing one, so only a single dialog
		// remains.
		PaymentUtil.stopProgressDialog(ResourceUtil.getActivity());
		PaymentUtil.showProgressDialog(ResourceUtil.getActivity(), ResourceUtil.getString("hsp.payment.msg.processing"));

		Log.d(TAG, "UC payment resultCode :" + resultCode);

		// 구매 콜백 호출 전 대기 시간 (6초)
		final int DELAY_CHECK_TRANSACTION_INTERVAL_MILLIS = 1000 * 6;

		// 딜레이 주면서 핸들러를 호출
		Handler handler = new Handler(Looper.getMainLooper());
		// The handler is bound to the main looper whatever thread delivered the SDK result. The
		// captured clientStatusData has its detail message overwritten here.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// CL500: client status 변경 및 아이템 지급 시도 및 인벤토리 갱신 체크 시작 상태로 변경
				clientStatusData.setDetailMessage("UC payment resultCode :" + resultCode);
				PaymentUtil.runPurchaseCallback(clientStatusData,
												paymentHeader.getProductId(),
												ClientStatus.CL500_ADD_ITEM, 
												ClientStatusCode.SUCCESS,
												0, clientStatusData.getDetailMessage(), null,
												null);
			}
		}, DELAY_CHECK_TRANSACTION_INTERVAL_MILLIS);
	}

	/**
	 * Reports CL400 RESPONSE_FAIL with code 528389 and passes the SDK's message as the user-facing
	 * text. The processing flag is cleared only after that callback returns.
	 */
	private void onPurchaseCancelOrFailed(final int resultCode, String message) {
		Log.d(TAG, "UC payment resultCode :" + resultCode + ". It is canceled or failed to UC purchase");

		final PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
		final ClientStatusData clientStatusData = new ClientStatusData(paymentHeader);

		//에러 났으므로, 팝업 올리지 않도록한다.
		HSPInternalState.lock();

		clientStatusData.setDetailMessage("UC payment :. It is canceled or failed to UC purchase");
		PaymentUtil.runPurchaseCallback(clientStatusData,
			paymentHeader.getProductId(),
			ClientStatus.CL400_PREPAY_PURCHASE,
			ClientStatusCode.RESPONSE_FAIL,
			528389, clientStatusData.getDetailMessage(), message, null);

		// 결제 중지를 위한 Flag를 끈다.
		PaymentStateManager.setProcessingPurchase(false);
	}
}
