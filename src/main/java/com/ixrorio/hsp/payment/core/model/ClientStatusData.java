/*
 * Holds what the client reports for one payment call: the call's header, a status, a status code
 * and a free-form detail message. All of them can change after construction. Status and code stay
 * null until the first setStatus call.
 */
package com.ixrorio.hsp.payment.core.model;

import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;

/**
 * What the client reports to the payment server about a payment: its header, status, code and a
 * detail message.
 */
public class ClientStatusData {

	private PaymentHeader mHeader;
	private ClientStatus mStatus;
	private ClientStatusCode mStatusCode;
	private String mDetailMessage;

	public ClientStatusData(PaymentHeader header) {
		mHeader = header;
	}

	public PaymentHeader getHeader() {
		return mHeader;
	}

	public void setHeader(PaymentHeader header) {
		mHeader = header;
	}

	public ClientStatus getStatus() {
		return mStatus;
	}

	public ClientStatusCode getStatusCode() {
		return mStatusCode;
	}

	/**
	 * Sets the status and code as one pair but leaves the header's own status string alone;
	 * PaymentUtil.updateClientStatus sets both.
	 */
	public void setStatus(ClientStatus status, ClientStatusCode statusCode) {
		mStatus = status;
		mStatusCode = statusCode;
	}

	public String getDetailMessage() {
		return mDetailMessage;
	}

	public void setDetailMessage(String detailMessage) {
		mDetailMessage = detailMessage;
	}

	@Override
	public String toString() {
		return "ClientStatusData[" + mHeader + ", " + mStatus + ", " + mStatusCode + ", " + mDetailMessage + "]";
	}
}
