/*
 * The kind of payment call; HSPPayment.purchase tags its callback and header with PURCHASE.
 */
package com.ixrorio.hsp.payment.core.constant;

public enum ClientApiType {
	PURCHASE, REDEEM
}
