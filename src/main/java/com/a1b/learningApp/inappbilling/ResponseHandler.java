/*
 * Routes billing answers to at most one observer, held in a static field: register replaces it,
 * and unregister clears it only while it is still the same one. Each answer method reads the field
 * once and, if an observer is there, posts the matching callback to it; otherwise the answer is
 * dropped. Purchases are written to PurchaseDatabase before the observer hears of them, and they
 * are recorded even when no observer is registered.
 */
package com.a1b.learningApp.inappbilling;

import android.content.Context;

import com.a1b.learningApp.inappbilling.BillingService.RequestPurchase;
import com.a1b.learningApp.inappbilling.BillingService.RestoreTransactions;
import com.a1b.learningApp.inappbilling.Consts.PurchaseState;
import com.a1b.learningApp.inappbilling.Consts.ResponseCode;

/**
 * Hands the billing service's answers to the registered observer and records purchased items.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// The identity check stops a screen that is going away from clearing an observer that a
		// newer screen has already registered.
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	public static void checkBillingSupportedResponse(final boolean supported) {
		// Read once, so the null check and the posted Runnable use the same observer even if
		// unregister runs in between.
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(supported);
				}
			});
		}
	}

	public static void responseCodeReceived(Context context, final RequestPurchase request,
			final ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	public static void responseCodeReceived(Context context, final RestoreTransactions request,
			final ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}

	public static void purchaseResponse(Context context, final PurchaseState purchaseState, final String productId,
			final long purchaseTime, final String developerPayload) {
		// Only the PURCHASED state is stored; the database opened here is closed right after the
		// insert.
		if (purchaseState == PurchaseState.PURCHASED) {
			PurchaseDatabase db = new PurchaseDatabase(context);
			db.addPurchasedItem(productId);
			db.close();
		}
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					// The quantity is always reported as 1.
					observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
				}
			});
		}
	}
}
