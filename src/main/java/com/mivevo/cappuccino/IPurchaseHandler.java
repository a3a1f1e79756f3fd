package com.mivevo.cappuccino;

/**
 * Receives the end of a store purchase started by InAppPurchaseController.startTransaction.
 * transactionId is the payload given to startTransaction; errCode/errMsg explain a failure.
 */
public interface IPurchaseHandler {
	/**
	 * On failure json, signature and orderId are null. On success transactionId is the payload the
	 * store gave back with the purchase.
	 */
	void onCompleteTransaction(boolean result, String transactionId, String json, String signature,
			String orderId, String productId, String errCode, String errMsg);
}
