/*
 * Binds to the store's billing service when created and publishes the binder in
 * BillingHelper.market. When destroyed, it unbinds and clears both static references so that
 * BillingHelper stops sending requests.
 */
package uplay.SMSCenter;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

/** Keeps the connection to the Market's billing service for BillingHelper while it runs. */
public class BillingService extends Service {
	private final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Turns the raw binder into the billing interface that BillingHelper.request calls.
			BillingHelper.market = IMarketBillingService.Stub.asInterface(binder);
		}

		public void onServiceDisconnected(ComponentName name) {
			BillingHelper.market = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Set so that BillingHelper.stopService can stop this instance.
		BillingHelper.service = this;
		bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				connection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		unbindService(connection);
		// The statics are cleared here because onServiceDisconnected is not called after a
		// deliberate unbind.
		BillingHelper.market = null;
		BillingHelper.service = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; it is only started.
		return null;
	}
}
