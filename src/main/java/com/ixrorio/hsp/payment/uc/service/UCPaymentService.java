/*
 * Wraps the UC game SDK pay call in a lazily created singleton and turns the SDK's status codes
 * into UCPayCB calls. pay stores the caller's callback and resets createOrderSuccess, then hands
 * payResultListener to the SDK. The listener sets that flag when code 0 arrives with order info.
 * When the user exits (-500), it reports success or cancellation depending on the flag. Both
 * fields are shared instance state, so a second pay call replaces the callback and flag of the
 * first. createPaymentInfo builds the PaymentInfo that pay expects.
 */
package com.ixrorio.hsp.payment.uc.service;

import android.util.Log;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.PaymentInfo;
import cn.uc.gamesdk.open.UCCallbackListener;

import com.ixrorio.hsp.ui.ResourceUtil;

public class UCPaymentService {

	private static final String TAG = "UCPaymentService";
	/**
	 * This is the code passed to onUCPayFailed for local exceptions and for most SDK failures; -10
	 * is the exception and is passed through unchanged.
	 */
	private static final int ERROR_HSP_UC_PAYERROR = -100;
	
	private static UCPaymentService instance = null;
	private UCPayCB payCB;
	private boolean createOrderSuccess = false;  
	
	/**
	 * The instance is created on the first call and then reused.
	 */
	public static UCPaymentService getInstance() {
		if (instance == null) {
			instance = new UCPaymentService();
		}
		return instance;
	}
	
	public void pay(PaymentInfo pInfo, UCPayCB payCB) {
		this.payCB = payCB;
		// a new payment starts without a created order
		this.createOrderSuccess = false;
		
		// Exceptions from the SDK call are not rethrown; they reach the caller only through
		// onUCPayFailed, and are dropped if payCB is null.
		try {
			UCGameSdk.defaultSdk().pay(pInfo, payResultListener);
		} catch (UCCallbackListenerNullException e) {
			if (this.payCB != null) {
				this.payCB.onUCPayFailed(ERROR_HSP_UC_PAYERROR, "uc pay UCCallbackListenerNullException");
			}
		} catch (Exception e) {
			if (this.payCB != null) {
				this.payCB.onUCPayFailed(ERROR_HSP_UC_PAYERROR, "exception: " + e.getMessage());
			}
		}
	}
	
	public PaymentInfo createPaymentInfo(String roleId, String roleName, String orderId, String notifyUrl, float amount) {
		PaymentInfo pInfo = new PaymentInfo();
		// The server id is fixed at 0, and the caller's orderId is stored as the CP transaction
		// number.
		pInfo.setServerId(0);
		pInfo.setRoleId(roleId);
		pInfo.setRoleName(roleName);
		pInfo.setNotifyUrl(notifyUrl);
		pInfo.setAmount(amount);
		pInfo.setTransactionNumCP(orderId);
		return pInfo;
	}
	
	private UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>(){
		/**
		 * String orderId = 成功订单号
		 * float orderAmount = 成功订单金额
		 * int payWay = 成功支付方式代号
		 * String payWayName = 成功支付方式名称
		 */
		public void callback(int statuscode, OrderInfo orderInfo){
            Log.e(TAG, "pay callback code: " + statuscode);
            // Code 0 only records that an order was created; success is reported later, when -500
            // arrives.
            switch (statuscode) {
                case 0: // success
                    Log.e(TAG, "UCGameSDKStatusCode.SUCCESS ");
                    if (orderInfo != null) {
                        String orderId = orderInfo.getOrderId();
                        float orderAmount = orderInfo.getOrderAmount();
                        int payWay = orderInfo.getPayWay();
                        String payWayName = orderInfo.getPayWayName();
                        
                        com.ixrorio.hsp.util.Log.d(TAG, orderId + "," + orderAmount + "," + payWay + "," + payWayName);
                        createOrderSuccess = true;
                    } else {
                		if (payCB != null) {
                			payCB.onUCPayFailed(ERROR_HSP_UC_PAYERROR, ResourceUtil.getString("hsp.payment.err.msg.exception"));
                		}
                    }
                    break;
                case -500: // user left the payment screen
                    Log.e(TAG, "UCGameSDKStatusCode.PAY_USER_EXIT ");
                    if (payCB != null) {
                    	// Example: code 0 with an order, then -500, gives onUCPaySuccess(0); -500
                    	// with no earlier order gives onUCPayFailed(-100) with the canceled text.
                    	if (createOrderSuccess) {
                    		payCB.onUCPaySuccess(0);
                    	} else {
                    		payCB.onUCPayFailed(ERROR_HSP_UC_PAYERROR, ResourceUtil.getString("hsp.payment.err.msg.purchase.canceled"));
                    	}
                    }
                    break;
                case -10: // order initialization failed
                	if (payCB != null) {
                    	payCB.onUCPayFailed(-10, ResourceUtil.getString("hsp.payment.err.msg.exception"));
                	}
                    break;
                // Any other status code is logged above and produces no callback.
                default:
                    break;
            }
		}
	};
	
	/**
	 * Receives the outcome of pay; this class only ever calls onUCPaySuccess with 0.
	 */
	public interface UCPayCB {
		public void onUCPaySuccess(int code);
		public void onUCPayFailed(int code, String errMsg);
		public void onUCPayCancel(int code, String errMsg);
	}
}
