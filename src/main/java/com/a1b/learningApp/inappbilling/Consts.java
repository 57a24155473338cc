package com.a1b.learningApp.inappbilling;

/**
 * The store's answers that the billing screen acts on.
 */
public class Consts {
	/** The state of a purchased item. */
	public enum PurchaseState {
		PURCHASED
	}

	/** The answer to a billing request. */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED
	}
}
