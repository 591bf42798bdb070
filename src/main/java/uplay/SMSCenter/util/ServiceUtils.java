/*
 * Starts and binds SMSService through the application context and keeps its interface in a static
 * field, which is cleared when the service disconnects. isServiceRunning instead asks
 * ActivityManager, matching by class name.
 */
package uplay.SMSCenter.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import uplay.SMSCenter.Service.ISMSService;

public class ServiceUtils {
	/** The binder of the running SMSService, set once SMSServiceInit's binding connects. */
	public static ISMSService SMSService;

	/**
	 * One static connection is shared. Binding through the application context keeps the binding
	 * alive after the calling activity ends.
	 */
	private static final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			SMSService = ISMSService.Stub.asInterface(binder);
		}

		public void onServiceDisconnected(ComponentName name) {
			SMSService = null;
		}
	};

	/** Starts SMSService and binds to it through the application context. */
	public static void SMSServiceInit(Context context) {
		Context app = context.getApplicationContext();
		Intent intent = new Intent(app, uplay.SMSCenter.Service.SMSService.class);
		// Started as well as bound, so the service keeps running even after an unbind.
		app.startService(intent);
		// SMSService stays null until onServiceConnected runs later, so callers must not use it
		// right after this call.
		app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares the full class name, such as "uplay.SMSCenter.Service.SMSService";
		// Integer.MAX_VALUE asks for every running service.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
			if (service.service.getClassName().equals(className))
				return true;
		return false;
	}
}
