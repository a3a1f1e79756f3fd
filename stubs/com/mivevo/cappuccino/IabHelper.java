// Stand-in for the store's billing helper (the in-app billing v3 helper IabHelper) and the store
// behind it. No store app or payment is reachable here: the store's purchase screen answers every
// purchase unpaid ("Billing unavailable"), through the activity's result as a store screen would.
// Only a test's own call may set m_bTestPays; the store then pays and answers a purchase of its own
// (order id, the product, the developer payload, its JSON and a signature), which stays owned until
// it is consumed.
package com.mivevo.cappuccino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/** Set by a test's own call only: the stand-in store then pays for what is bought. */
	public static boolean m_bTestPays = false;

	public static class IabResult {
		int m_response;
		String m_message;

		public IabResult(int response, String message) {
			m_response = response;
			m_message = message;
		}

		public int getResponse() {
			return m_response;
		}

		public String getMessage() {
			return m_message;
		}

		public boolean isSuccess() {
			return m_response == BILLING_RESPONSE_RESULT_OK;
		}

		public boolean isFailure() {
			return !isSuccess();
		}
	}

	/** A purchase as the store's JSON tells it, with the store's signature of that JSON. */
	public static class Purchase {
		String m_orderId, m_sku, m_developerPayload, m_token, m_originalJson, m_signature;

		Purchase(String json, String signature) throws JSONException {
			JSONObject o = new JSONObject(json);
			m_orderId = o.optString("orderId");
			m_sku = o.optString("productId");
			m_developerPayload = o.optString("developerPayload");
			m_token = o.optString("purchaseToken");
			m_originalJson = json;
			m_signature = signature;
		}

		public String getOrderId() {
			return m_orderId;
		}

		public String getSku() {
			return m_sku;
		}

		public String getDeveloperPayload() {
			return m_developerPayload;
		}

		public String getOriginalJson() {
			return m_originalJson;
		}

		public String getSignature() {
			return m_signature;
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	Context m_context;
	boolean m_bSetupDone;
	int m_requestCode;
	OnIabPurchaseFinishedListener m_purchaseListener;
	int m_nOrder;
	/** The store's side: products bought and not yet consumed, by product id. */
	Map<String, Purchase> m_owned = new HashMap<String, Purchase>();
	Handler m_main = new Handler(Looper.getMainLooper());

	public IabHelper(Context context) {
		m_context = context.getApplicationContext();
	}

	/** The stand-in store is always there to bind to. */
	public void startSetup(OnIabSetupFinishedListener listener) {
		// Answers at once on the caller's thread, unlike the real helper, which binds to the store
		// service and answers later.
		m_bSetupDone = true;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/**
	 * Opens the store's purchase of sku for the activity; the store's answer comes back as the
	 * activity's result for requestCode, which the activity hands to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Reports through the listener, unlike the real helper, which throws IllegalStateException
		// when setup has not been done.
		if (!m_bSetupDone) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Billing not set up."), null);
			return;
		}
		if (m_owned.containsKey(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned."), null);
			return;
		}
		m_requestCode = requestCode;
		m_purchaseListener = listener;

		final Intent data = new Intent();
		final int resultCode;
		if (m_bTestPays) {
			try {
				JSONObject o = new JSONObject();
				o.put("orderId", "standin." + (++m_nOrder));
				o.put("packageName", m_context.getPackageName());
				o.put("productId", sku);
				o.put("purchaseTime", System.currentTimeMillis());
				o.put("purchaseState", 0);
				o.put("developerPayload", extraData);
				o.put("purchaseToken", UUID.randomUUID().toString());
				String json = o.toString();
				// A plain SHA-256 digest, not an RSA signature made with the store's key, so an
				// RSA check with the app's public key would fail.
				String signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")), Base64.NO_WRAP);
				m_owned.put(sku, new Purchase(json, signature));
				data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
				data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, json);
				data.putExtra(RESPONSE_INAPP_SIGNATURE, signature);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			resultCode = Activity.RESULT_OK;
		} else {
			data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
			resultCode = Activity.RESULT_CANCELED;
		}
		final Cappuccino activity = (Cappuccino) act;
		m_main.post(new Runnable() {
			public void run() {
				activity.onActivityResult(requestCode, resultCode, data);
			}
		});
	}

	/** The store's answer to the purchase flow; false for a result that is not the flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != m_requestCode || m_purchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = m_purchaseListener;
		m_purchaseListener = null;

		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR
				: data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			try {
				Purchase purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
						data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data."), null);
			}
		} else {
			String message = response == BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE ? "Billing unavailable"
					: "Purchase failed";
			listener.onIabPurchaseFinished(new IabResult(response, message), null);
		}
		return true;
	}

	/** The store forgets the purchase, so its product can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// No setup check here, unlike the real helper, which throws when setup has not been done.
		final IabResult result = m_owned.remove(purchase.getSku()) != null
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned.");
		m_main.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void dispose() {
		m_bSetupDone = false;
		m_purchaseListener = null;
	}
}
