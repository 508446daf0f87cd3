package com.ixrorio.hsp.payment.core.constant;

public enum StoreId {
	GOOGLE_CHECKOUT, MYCARD, CN_UC;

	/**
	 * The store's text, as the setting hsp.payment.storeId names it.
	 */
	public String getValue() {
		return name();
	}
}
