package com.ixrorio.hsp.payment.core.model;

/**
 * A payment API call's result on its way to the game's callback: the error code (0 is success)
 * and message, and the alert to show, if any.
 */
public class CallbackObject {

	private final PaymentHeader mPaymentHeader;
	private final int mErrorCode;
	private String mErrorMessage;
	private final String mAlertMessage;
	private final Throwable mThrowable;

	/**
	 * An alert is shown when alertMessage is given.
	 */
	public CallbackObject(PaymentHeader paymentHeader, int errorCode, String errorMessage, String alertMessage,
			Throwable throwable) {
		mPaymentHeader = paymentHeader;
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
		mAlertMessage = alertMessage;
		mThrowable = throwable;
	}

	public PaymentHeader getPaymentHeader() {
		return mPaymentHeader;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public String getAlertMessage() {
		return mAlertMessage;
	}

	public boolean isShowAlert() {
		return mAlertMessage != null;
	}

	public Throwable getThrowable() {
		return mThrowable;
	}

	/**
	 * The store's response object; the UC store hands none back.
	 */
	public Object getResponse() {
		return null;
	}
}
