// Stand-in, not the real service or library: see README, "Stand-ins".
package com.a1b.learningApp.inappbilling;

import android.content.Context;

import com.a1b.learningApp.inappbilling.Consts.PurchaseState;
import com.a1b.learningApp.inappbilling.Consts.ResponseCode;

/**
 * Stand-in for the app's link to the store's billing service, which can't be had here. Billing is
 * supported and there are no purchases to restore; every purchase goes unpaid (RESULT_USER_CANCELED).
 * Only a test's own call to answerPaid makes it answer paid.
 */
public class BillingService {
	private static boolean sAnswersPaid = false;

	private Context mContext;

	/** For tests only: whether purchase requests are answered as paid. */
	public static void answerPaid(boolean paid) {
		sAnswersPaid = paid;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		RequestPurchase request = new RequestPurchase(productId, developerPayload);
		if (sAnswersPaid) {
			ResponseHandler.purchaseResponse(mContext, PurchaseState.PURCHASED, productId,
					System.currentTimeMillis(), developerPayload);
			ResponseHandler.responseCodeReceived(mContext, request, ResponseCode.RESULT_OK);
		} else {
			ResponseHandler.responseCodeReceived(mContext, request, ResponseCode.RESULT_USER_CANCELED);
		}
		return true;
	}

	public boolean restoreTransactions() {
		ResponseHandler.responseCodeReceived(mContext, new RestoreTransactions(), ResponseCode.RESULT_OK);
		return true;
	}

	public void unbind() {
	}

	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public static class RestoreTransactions {
	}
}
