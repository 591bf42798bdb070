/*
 * Sends version-1 billing requests through the static market binder that BillingService sets when
 * its bind connects and clears when it disconnects; while no binder is set, every request yields
 * null. requestPurchase stores the answer in latestPurchase before notifying the handler, so the
 * handler can read that answer.
 */
package uplay.SMSCenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

/**
 * In-app billing through the Market (version 1 requests) while BillingService holds the
 * connection. A finished purchase request is kept in latestPurchase and reported to the completed
 * handler.
 */
public class BillingHelper {
	/**
	 * Null until BillingService's bind connects, so requests made right after the service starts
	 * get no answer.
	 */
	static IMarketBillingService market;
	static BillingService service;
	private static Handler completedHandler;
	/**
	 * Starts as an unpaid placeholder (state -1, no ids), so readers never see null.
	 */
	public static VerifiedPurchase latestPurchase = new VerifiedPurchase(-1, null, null);

	/** A purchase as the Market answered it; purchaseState 0 is paid. */
	public static class VerifiedPurchase {
		public final int purchaseState;
		public final String orderId;
		public final String productId;

		VerifiedPurchase(int purchaseState, String orderId, String productId) {
			this.purchaseState = purchaseState;
			this.orderId = orderId;
			this.productId = productId;
		}

		public boolean isPurchased() {
			return purchaseState == 0;
		}
	}

	public static boolean isBillingSupported() {
		Bundle response = request("CHECK_BILLING_SUPPORTED", null);
		// A missing answer, or a response code other than 0, counts as unsupported.
		return response != null && response.getInt("RESPONSE_CODE", -1) == 0;
	}

	public static void requestPurchase(Context context, String productId) {
		Bundle response = request("REQUEST_PURCHASE", productId);
		// A request with no answer keeps the productId but gets state -1, so isPurchased returns
		// false.
		latestPurchase = response == null ? new VerifiedPurchase(-1, null, productId)
				: new VerifiedPurchase(response.getInt("PURCHASE_STATE", -1), response.getString("ORDER_ID"), productId);
		// Message 0 is sent only when a handler is registered; otherwise the result is only kept
		// in latestPurchase.
		if (completedHandler != null)
			completedHandler.sendEmptyMessage(0);
	}

	public static void setCompletedHandler(Handler handler) {
		completedHandler = handler;
	}

	public static void stopService() {
		// Works only while BillingService is running, because service is null before its onCreate
		// and after its onDestroy.
		service.stopSelf();
	}

	private static Bundle request(String method, String productId) {
		if (market == null)
			return null;
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", "uplay.SMSCenter");
		if (productId != null)
			request.putString("ITEM_ID", productId);
		try {
			return market.sendBillingRequest(request);
		} catch (RemoteException e) {
			// A failed remote call is reported the same way as no answer.
			return null;
		}
	}
}
