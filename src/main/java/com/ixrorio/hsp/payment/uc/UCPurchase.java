/*
 * Starts a UC purchase by showing a progress dialog on the UI thread and running UCPrepareCommand
 * on the thread pool. A failure to start is reported as a CL200 library exception. Building an
 * instance registers the URI that maps to UCIAPView; getInstance shares one instance and
 * releaseInstance drops it.
 */
package com.ixrorio.hsp.payment.uc;

import android.app.Activity;

import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.StoreAction;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.uc.command.UCPrepareCommand;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

public class UCPurchase extends StoreAction {
	private static final String TAG = "UCPurchase";
	private static UCPurchase sInstance = null;

	/**
	 * Each construction registers "payment.uc.purchase" for UCIAPView with the top bar and gnb
	 * hidden.
	 */
	public UCPurchase() {
		HSPUiFactory.registerUiUri("payment.uc.purchase", "com.ixrorio.hsp.payment.uc.UCIAPView",
			"_topbarShow=false&_gnbShow=false");
	}

	@Override
	public synchronized StoreAction getInstance() {
		if (sInstance == null) {
			sInstance = new UCPurchase();
		}
		return sInstance;
	}

	public static void releaseInstance() {
		sInstance = null;
	}

	@Override
	public boolean purchase(final Activity activity) {
		if (activity == null)
			return false;

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 결제 정보 획득
				final PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
				PaymentUtil.showProgressDialog(activity, ResourceUtil.getString("hsp.payment.msg.processing"));
				try {
					Log.d(TAG, "UCPrepareCommand start.");
					// Only exceptions from building or submitting the command are caught here;
					// errors inside its run on the worker are not.
					Runnable command = new UCPrepareCommand(activity);
					HSPThreadPoolManager.execute(command);
				} catch (Exception e) {
					final ClientStatusData data = new ClientStatusData(paymentHeader);
					data.setDetailMessage("Fail to start UC shop View.");
					PaymentUtil.runPurchaseCallback(data,
												   paymentHeader.getProductId(),
												   ClientStatus.CL200_PREPARE_PURCHASE,
												   ClientStatusCode.LIBRARY_EXCEPTION,
												   528387,
												   data.getDetailMessage(),
												   ResourceUtil.getString("hsp.payment.err.msg.exception"), e);
				}
			}
		});

		return true;
	}
	@Override
	public boolean closePaymentService() {
		return false;
	}
}
