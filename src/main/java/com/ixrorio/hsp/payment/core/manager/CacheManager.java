/*
 * Keeps two static concurrent maps keyed by client tx no, plus two payment settings read from the
 * manifest on every call. Putting an entry under a tx no that is already present replaces the
 * earlier entry. A callback entry stays until removeCallback drops it.
 */
package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.util.AndroidManifestUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registered callbacks and the latest client status data, by client tx no, and the payment
 * settings.
 */
public class CacheManager {

	private static final Map<Long, Map<Integer, Object>> sCallbacks = new ConcurrentHashMap<Long, Map<Integer, Object>>();
	private static final Map<Long, ClientStatusData> sClientStatusData = new ConcurrentHashMap<Long, ClientStatusData>();

	/**
	 * ConcurrentHashMap rejects null values, so passing a null map throws NullPointerException.
	 */
	public static void addCallback(long clientTxNo, Map<Integer, Object> callbackMap) {
		sCallbacks.put(clientTxNo, callbackMap);
	}

	/**
	 * This returns null when nothing was added for the number or the entry has been removed.
	 */
	public static Map<Integer, Object> getCallback(long clientTxNo) {
		return sCallbacks.get(clientTxNo);
	}

	public static void removeCallback(long clientTxNo) {
		sCallbacks.remove(clientTxNo);
	}

	public static void setClientStatusData(long clientTxNo, ClientStatusData data) {
		sClientStatusData.put(clientTxNo, data);
	}

	public static ClientStatusData getClientStatusData(long clientTxNo) {
		return sClientStatusData.get(clientTxNo);
	}

	/**
	 * The configured store's text (StoreId.getValue()).
	 */
	public static String getStoreId() {
		// This returns null when the setting is absent, so HSPCore's CN_UC check simply fails and
		// no UC store is set.
		return AndroidManifestUtil.getMetaData("hsp.payment.storeId");
	}

	public static boolean isUseConfirmPopup() {
		// This returns false unless the setting is "true", in any letter case.
		return Boolean.parseBoolean(AndroidManifestUtil.getMetaData("hsp.payment.useConfirmPopup"));
	}
}
