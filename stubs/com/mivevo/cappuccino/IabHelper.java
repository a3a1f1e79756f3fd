// Stand-in for the Play Billing v3 sample helper IabHelper: no store is reachable here, so no
// helper is ever set up and it handles no activity result.
package com.mivevo.cappuccino;

import android.content.Intent;

public class IabHelper {
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
