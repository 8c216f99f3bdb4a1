// Stand-in for the in-app billing helper (Google Play billing, a service absent here): a completed purchase.
// Billing never makes one; only a test's own call to the constructor does.
package com.app.inappbilling.util;

public class Purchase {

	private String mOrderId;
	private String mPackageName;
	private String mSku;
	private long mPurchaseTime;
	private int mPurchaseState;
	private String mToken;

	public Purchase(String orderId, String packageName, String sku, long purchaseTime, int purchaseState,
			String token) {
		mOrderId = orderId;
		mPackageName = packageName;
		mSku = sku;
		mPurchaseTime = purchaseTime;
		mPurchaseState = purchaseState;
		mToken = token;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getSku() {
		return mSku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getToken() {
		return mToken;
	}
}
