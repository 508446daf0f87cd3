package com.ixrorio.hsp.payment.core.manager;

import android.net.Uri;

import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.util.AndroidManifestUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;

/**
 * The payment server's calls, GETs under the setting hsp.url.payment.
 */
public class ServerRequestManager {

	private static final String TAG = "ServerRequestManager";

	/**
	 * Asks for a tx id for the header's product. The UC store has no extra data: the caller's
	 * text is not sent. Throws when the server gives no JSON answer.
	 */
	public static HSPPaymentResult requestPrepare(PaymentHeader header, String extra) throws Exception {
		return request(call("prepare", header)
				.appendQueryParameter("storeId", CacheManager.getStoreId())
				.appendQueryParameter("paraMap", header.getParaMap()));
	}

	/**
	 * Asks the server to give the item of the header's tx id. The UC store has no receipt: the
	 * caller's texts are not sent. Throws when the server gives no JSON answer.
	 */
	public static HSPPaymentResult requestAddItem(PaymentHeader header, String receipt, String signature) throws Exception {
		return request(call("addItem", header));
	}

	public static void sendClientStatus(ClientStatusData data) {
		report("clientStatus", data);
	}

	public static void writeLog(ClientStatusData data) {
		report("log", data);
	}

	private static Uri.Builder call(String name, PaymentHeader header) {
		return Uri.parse(AndroidManifestUtil.getMetaData("hsp.url.payment") + name).buildUpon()
				.appendQueryParameter("clientTxNo", String.valueOf(header.getClientTxNo()))
				.appendQueryParameter("txId", String.valueOf(header.getTxId()))
				.appendQueryParameter("productId", header.getProductId());
	}

	private static HSPPaymentResult request(Uri.Builder uri) throws Exception {
		HttpUtil.HttpResult result = HttpUtil.queryRESTUrlWithGET(uri.build().toString(), null, HttpUtil.ResponseType.STRING);
		return new HSPPaymentResult(result == null ? null : (String) result.getContent());
	}

	/**
	 * Sends the data's status, code and detail; the answer is only logged.
	 */
	private static void report(String name, ClientStatusData data) {
		HttpUtil.HttpResult result = HttpUtil.queryRESTUrlWithGET(call(name, data.getHeader())
				.appendQueryParameter("status", String.valueOf(data.getStatus()))
				.appendQueryParameter("code", String.valueOf(data.getStatusCode()))
				.appendQueryParameter("detail", data.getDetailMessage())
				.build().toString(), null, HttpUtil.ResponseType.STRING);
		Log.d(TAG, name + " " + data + ": " + (result == null ? "no answer" : result.getStatusCode()));
	}
}
