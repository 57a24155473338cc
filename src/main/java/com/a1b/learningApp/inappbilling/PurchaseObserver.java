/*
 * Base for a screen's listener of billing answers. Subclasses implement the four callbacks, and
 * ResponseHandler delivers each answer by handing a Runnable to post. post queues it on the
 * handler given at construction, so the callback runs on that handler's thread and not on the
 * caller's.
 */
package com.a1b.learningApp.inappbilling;

import android.app.Activity;
import android.os.Handler;

import com.a1b.learningApp.inappbilling.BillingService.RequestPurchase;
import com.a1b.learningApp.inappbilling.BillingService.RestoreTransactions;
import com.a1b.learningApp.inappbilling.Consts.PurchaseState;
import com.a1b.learningApp.inappbilling.Consts.ResponseCode;

/**
 * Receives the billing service's answers for a screen, on that screen's handler.
 */
public abstract class PurchaseObserver {
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	/**
	 * Package-private, so only classes in this package, such as ResponseHandler, can queue
	 * answers.
	 */
	void post(Runnable answer) {
		mHandler.post(answer);
	}
}
