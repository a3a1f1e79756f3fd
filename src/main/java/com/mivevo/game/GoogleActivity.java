/*
 * Base activity holding carrier identifiers and a static CARRIER selector set to GOOGLE. Its
 * purchase, dialog, payment and initialize methods have empty bodies, so subclasses supply any
 * real behaviour by overriding them.
 */
package com.mivevo.game;

import android.app.Activity;

public class GoogleActivity extends Activity {
	public static final int SKT = 1;		//SKT
	public static final int KT = 2;		//KT
	public static final int LGT = 3;		//LGT
	public static final int GOOGLE = 4;
	public static final int NAVER = 5;
	
	public static int CARRIER = GOOGLE;		//규격화 작업 필요
	
	public void purchase(String itemID, String itemCode) {

	}

	protected void popPurchaseDlg(String string, String string2, String string3,
			String string4) {
	
	}

	protected void requestPayment(String string, int itemprice,
			String strItemName) {
	
	}
	
	protected void initialize(String AUTH_ID, String KEY) {
	
	}

}
