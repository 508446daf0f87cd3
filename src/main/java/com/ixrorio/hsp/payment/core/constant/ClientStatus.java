package com.ixrorio.hsp.payment.core.constant;

/**
 * The step a purchase has reached, as reported to the payment server.
 */
public enum ClientStatus {
	CL200_PREPARE_PURCHASE, CL300_REQUEST_PURCHASE, CL400_PREPAY_PURCHASE, CL410_FINISH_PURCHASE, CL500_ADD_ITEM;

	/**
	 * The status a payment header's status text names.
	 */
	public static ClientStatus getClientStatus(String headerStatus) {
		return valueOf(headerStatus);
	}
}
