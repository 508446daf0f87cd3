package com.ixrorio.hsp.payment.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment server's answer, a JSON object: code (0 is success), message, status, txId,
 * returnUrl and further values by name.
 */
public class HSPPaymentResult {

	private final JSONObject mJson;
	private final int mCode;

	/**
	 * Throws when the answer is not a JSON object with a code.
	 */
	public HSPPaymentResult(String answer) throws JSONException {
		mJson = new JSONObject(answer);
		mCode = mJson.getInt("code");
	}

	public int getCode() {
		return mCode;
	}

	public String getMessage() {
		return mJson.optString("message", null);
	}

	public String getPaymentStatus() {
		return mJson.optString("status", null);
	}

	public long getTxId() {
		return mJson.optLong("txId");
	}

	public String getReturnUrl() {
		return mJson.optString("returnUrl", null);
	}

	public Object getJsonInfos(String key) {
		return mJson.opt(key);
	}
}
