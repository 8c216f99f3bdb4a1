// Stand-in for the in-app billing helper (Google Play billing, a service absent here): it never starts a
// purchase request, so no activity result is its own.
package com.app.inappbilling.util;

import android.content.Intent;

public class IabHelper {

	/** Returns true only for the result of a purchase request this helper started; it starts none. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
