package com.ixrorio.hsp.payment.core.model;

import com.ixrorio.hsp.payment.core.constant.ClientApiType;

/**
 * One payment API call: its client tx no, type, product, the game's parameter map (JSON text),
 * the status reached and, once prepared, the server's tx id.
 */
public class PaymentHeader {

	private final long mClientTxNo;
	private final ClientApiType mApiType;
	private final String mProductId;
	private final String mParaMap;
	private String mStatus;
	private long mTxId;

	public PaymentHeader(long clientTxNo, ClientApiType apiType, String productId, String paraMap) {
		mClientTxNo = clientTxNo;
		mApiType = apiType;
		mProductId = productId;
		mParaMap = paraMap;
	}

	public long getClientTxNo() {
		return mClientTxNo;
	}

	public ClientApiType getApiType() {
		return mApiType;
	}

	public String getProductId() {
		return mProductId;
	}

	public String getParaMap() {
		return mParaMap;
	}

	/**
	 * The name of the last ClientStatus reached, null before the first.
	 */
	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		mStatus = status;
	}

	public long getTxId() {
		return mTxId;
	}

	public void setTxId(long txId) {
		mTxId = txId;
	}

	@Override
	public String toString() {
		return "PaymentHeader[" + mClientTxNo + ", " + mApiType + ", " + mProductId + ", txId=" + mTxId + ", " + mStatus + "]";
	}
}
