package com.mivevo.cappuccino;

/**
 * Billing front end. No store is reachable from this build, so m_helper stays null and every
 * purchase ends unpaid.
 */
public class InAppPurchaseController {
	/**
	 * Store product ids: 0..4 the gariby packs of BuyGold, 5..7 the floor-1 pets, 8..9 the floor-2
	 * pets. The real ids are not in the tree.
	 */
	public static String[] m_item_code = { "gariby_01", "gariby_02", "gariby_03", "gariby_04",
			"gariby_05", "pet_01", "pet_02", "pet_03", "pet_04", "pet_05" };
	/** Item codes sent to the server, parallel to m_item_code. */
	public static String[] m_item_id = m_item_code;

	public IabHelper m_helper;
	IPurchaseHandler m_handler;

	public void Init(Cappuccino activity, IPurchaseHandler handler) {
		m_handler = handler;
	}

	public void startTransaction(String productCode, String payload) {
		m_handler.onCompleteTransaction(false, payload, null, null, null, productCode, "-1",
				"billing unavailable");
	}

	public void finishTransaction() {
	}
}
