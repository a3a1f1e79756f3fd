package com.mivevo.cappuccino;

import android.util.Log;

import com.mivevo.game.GoogleActivity;

/**
 * Billing front end over the store's billing helper. Init sets the helper up once (MyShop calls it
 * on every entry and only the handler changes), startTransaction buys a product with the server's
 * transaction id as the payload and hands the store's answer to the IPurchaseHandler, and
 * finishTransaction consumes the purchase once the server has it, so the product can be bought
 * again. Only the Google store (CARRIER 4) has a helper; for the carriers' stores m_helper stays
 * null and a purchase ends unpaid.
 */
public class InAppPurchaseController {
	static final int RC_PURCHASE = 10001;

	/**
	 * Store product ids, by index: 0..4 the coco packs of BuyGold (20, 40, 100, 200 and 600 coco),
	 * 5..7 the floor-1 pets (pet id + 5), 8..9 the floor-2 pets (pet id + 8).
	 */
	public static String[] m_item_code = { "coco_20", "coco_40", "coco_100", "coco_200", "coco_600",
			"pet1_01", "pet1_02", "pet1_03", "pet2_01", "pet2_02" };
	/** Item codes sent to the server, parallel to m_item_code: the store's product ids. */
	public static String[] m_item_id = m_item_code;

	public IabHelper m_helper;
	Cappuccino m_activity;
	IPurchaseHandler m_handler;
	boolean m_bSetup;
	// Paid for and handed on, waiting for finishTransaction.
	IabHelper.Purchase m_purchase;

	public void Init(Cappuccino activity, IPurchaseHandler handler) {
		m_activity = activity;
		m_handler = handler;

		// A second call only swaps the activity and the handler; the helper is built and set up
		// once.
		if (m_helper != null || Cappuccino.CARRIER != GoogleActivity.GOOGLE)
			return;

		m_helper = new IabHelper(activity);
		m_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabHelper.IabResult result) {
				Log.i(Cappuccino.TAG, "billing setup: " + result.getMessage());
				// Setup answers later; until it reports success, startTransaction answers at once
				// as unavailable.
				m_bSetup = result.isSuccess();
			}
		});
	}

	public void startTransaction(final String productCode, final String payload) {
		// Failing through the handler, with errCode "-1", means every call gets exactly one
		// answer.
		if (m_helper == null || !m_bSetup) {
			m_handler.onCompleteTransaction(false, payload, null, null, null, productCode, "-1",
					"billing unavailable");
			return;
		}

		m_helper.launchPurchaseFlow(m_activity, productCode, RC_PURCHASE,
				new IabHelper.OnIabPurchaseFinishedListener() {
					public void onIabPurchaseFinished(IabHelper.IabResult result, IabHelper.Purchase purchase) {
						// A failure echoes the payload that was passed in; a success reports the
						// payload stored with the purchase.
						if (result.isFailure()) {
							m_handler.onCompleteTransaction(false, payload, null, null, null, productCode,
									"" + result.getResponse(), result.getMessage());
							return;
						}
						// Kept for finishTransaction. A second purchase before that call replaces
						// it, so only the latest is consumed.
						m_purchase = purchase;
						m_handler.onCompleteTransaction(true, purchase.getDeveloperPayload(),
								purchase.getOriginalJson(), purchase.getSignature(), purchase.getOrderId(),
								purchase.getSku(), "" + result.getResponse(), result.getMessage());
					}
				}, payload);
	}

	public void finishTransaction() {
		if (m_helper == null || m_purchase == null)
			return;

		m_helper.consumeAsync(m_purchase, new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(IabHelper.Purchase purchase, IabHelper.IabResult result) {
				Log.i(Cappuccino.TAG, "consumed " + purchase.getSku() + ": " + result.getMessage());
			}
		});
		// Cleared right away rather than in the listener, so a second call does not consume the
		// same purchase again. The consume's result is only logged.
		m_purchase = null;
	}
}
