package host;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

/**
 * Stand-in for the Market's in-app billing service (a billing host, not rebuilt; host code bound
 * with action com.android.vending.billing.MarketBillingService.BIND). Billing is supported, but
 * every purchase answers unpaid (canceled) unless a test's own call to setPaid(true) says otherwise.
 */
public class MarketBillingService extends Service {
	private static boolean paid;
	private static int orders;

	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	private final IMarketBillingService.Stub binder = new IMarketBillingService.Stub() {
		public Bundle sendBillingRequest(Bundle request) {
			Bundle response = new Bundle();
			response.putInt("RESPONSE_CODE", 0);
			// Answers at once, where Market returns a purchase intent and reports the purchase
			// state later by broadcast.
			if ("REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"))) {
				// 1: the user canceled; purchase states 0 purchased, 1 canceled
				response.putInt("RESPONSE_CODE", paid ? 0 : 1);
				response.putInt("PURCHASE_STATE", paid ? 0 : 1);
				if (paid)
					response.putString("ORDER_ID", "order." + ++orders);
			}
			return response;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
