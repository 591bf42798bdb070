/*
 * Provides the host that the app and every test run on. host() sets up the stores, the server, the
 * permissions and the ISms binder. launch and services bind the app's services to instances
 * created here. serve, waitFor and settle idle the main looper and hand started-service intents to
 * the services, since Robolectric only queues those intents. The map running keeps one instance
 * per service class, so bindings and start commands reach the same object, and host() clears it
 * before each test.
 */
package uplay.SMSCenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import com.android.internal.telephony.ISms;

import host.ContactsStore;
import host.MarketBillingService;
import host.MessageStore;
import host.SmsCenterServer;
import uplay.MMSSMS.TransactionService;
import uplay.SMSCenter.Service.ISMSService;
import uplay.SMSCenter.Service.SMSService;

/**
 * The start: does the Android host's part (the phone's SMS/MMS and contacts stores holding a few
 * conversations, the Market, the SMS Center server on this machine, the app's services), opens the
 * activity Android picks for the launcher, or for the URI in the "start" property (smsto:NUMBER
 * opens the chat), and prints what the screen shows. The tests run on the same host.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Made once and kept for the whole JVM, so later tests reuse its port; host() only resets
	 * offline.
	 */
	static SmsCenterServer server;
	/**
	 * Filled lazily by service(), keyed by class name.
	 */
	static final Map<String, Service> running = new HashMap<String, Service>();
	/**
	 * The last date given by message(); it is increased before use, so each inserted SMS is dated
	 * 1 ms after the one before.
	 */
	private static long time = System.currentTimeMillis();
	/** The last launched activity's lifecycle. */
	static ActivityController<? extends Activity> controller;

	@Test
	public void start() throws Exception {
		host();
		contact("Анна Петрова", "+79161234567");
		contact("Иван Сидоров", "+79031112233");
		message("+79161234567", 2, "Привет! Как дела?");
		message("+79161234567", 1, "Всё хорошо, спасибо");
		message("+79031112233", 1, "Перезвони мне");
		// An empty property opens the launcher activity; any other value is sent as a SENDTO
		// intent for that URI.
		String uri = System.getProperty("start", "");
		Activity activity = launch(uri.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName()) : new Intent(Intent.ACTION_SENDTO, Uri.parse(uri)));
		// Each round sleeps 20 ms in serve and moves the looper clock 20 ms, so 50 rounds give
		// about a second of each.
		for (int i = 0; i < 50; i++) {
			serve();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lets the screen draw
		}
		System.out.println("---- " + activity.getClass().getSimpleName() + " ----\n" + screen(activity.getWindow().getDecorView()));
		// Only a showing AlertDialog is printed.
		if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
			System.out.println("---- dialog ----\n" + screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The phone's stores, the Market, the server, and the grants and device id of an installed app. */
	static void host() throws Exception {
		if (server == null)
			server = new SmsCenterServer();
		server.offline = false;
		System.setProperty("smscenter.server", "http://127.0.0.1:" + server.getPort() + "/");
		// One MessageStore answers the sms, mms and mms-sms authorities, so a query through any of
		// them reaches the same instance.
		MessageStore store = Robolectric.setupContentProvider(MessageStore.class, "sms");
		ShadowContentResolver.registerProviderInternal("mms", store);
		ShadowContentResolver.registerProviderInternal("mms-sms", store);
		Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
		// Grants exactly the permissions that the manifest requests.
		shadowOf(app()).grantPermissions(app().getPackageManager()
				.getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// SettingsTest expects the last four digits of this id, 3809, in the settings screen.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// the phone's SMS service: one subscription, no IMS
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, method, args) -> method.getReturnType() == int.class ? 1
						: method.getReturnType() == boolean.class ? false : method.getReturnType() == IBinder.class ? new Binder() : null));
		// Robolectric gives each test a new application, so services left from an earlier test
		// must not be reused.
		running.clear();
		shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false); // as Android: only a crash disconnects
		ACRA.getErrorReporter().removeAllReportSenders(); // crash reports stay on this machine
		// Every test starts unpaid.
		MarketBillingService.setPaid(false);
		// A bind to the Market billing service reaches the host's MarketBillingService.
		bindable(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				MarketBillingService.class);
	}

	/** Opens the activity Android picks for the intent, the app's services running. */
	static Activity launch(Intent intent) throws Exception {
		// Bindings are registered before the activity is built, so its onCreate can bind at once.
		services();
		// Resolves the activity as Android would; if nothing matches, resolveActivity returns null
		// and this line throws.
		String name = app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// setup runs create, start, resume and visible, and the controller is kept so that tests
		// can pause and resume the screen.
		controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
		return controller.get();
	}

	/** The app's bound services, made as Android makes them for their first client. */
	static void services() {
		bindable(new Intent(app(), SMSService.class), SMSService.class);
		bindable(new Intent(app(), TransactionService.class), TransactionService.class);
	}

	static ISMSService smsService() {
		// Goes through asInterface, as a client would, with the binder of the cached instance.
		return ISMSService.Stub.asInterface(service(SMSService.class).onBind(null));
	}

	static Service service(Class<? extends Service> type) {
		if (!running.containsKey(type.getName()))
			running.put(type.getName(), Robolectric.setupService(type));
		return running.get(type.getName());
	}

	private static void bindable(Intent intent, Class<? extends Service> type) {
		// Calling service(type) here creates the instance when the binding is registered, not at
		// the first bind.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), type),
				service(type).onBind(intent));
	}

	/** Runs what is due on the main thread and hands the app's started services their intents. */
	static void serve() throws Exception {
		// Runs the due main-thread work first, which may start services.
		shadowOf(Looper.getMainLooper()).idle();
		// bindService with BIND_AUTO_CREATE counts as a start too; services of other packages are bound only
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;)
			if (i.getComponent() != null)
				service(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class)).onStartCommand(i, 0, 0);
		// Idles again for the work the services posted.
		shadowOf(Looper.getMainLooper()).idle();
		// The short sleep gives the app's own threads time to run between rounds.
		Thread.sleep(20);
	}

	/**
	 * Lets the app's background work finish while the stores are there: Robolectric drops them after
	 * a test, and the app's threads, which outlive it, would meet no store.
	 */
	static void settle() throws Exception {
		// Fifteen rounds, each with at least 20 ms of sleep, give background threads at least 300
		// ms.
		for (int i = 0; i < 15; i++)
			serve();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Serves only after a false check, so a condition that already holds returns at once;
		// after 20 s it fails with AssertionError.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); serve())
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
	}

	static long contact(String name, String phone) {
		ContentValues values = new ContentValues();
		// A contact row first, then a phone data row linked to it by contact_id, with the number
		// in data1 and its type in data2.
		values.put("display_name", name);
		// The new contact's id is the last path segment of the returned URI.
		long id = Long.parseLong(app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values).getLastPathSegment());
		values.clear();
		values.put("contact_id", id);
		values.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		values.put("data1", phone);
		values.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		return id;
	}

	/** An SMS in the phone's store; type 1 received (unread), 2 sent, 3 draft, 5 failed. */
	static Uri message(String address, int type, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("type", type);
		values.put("body", body);
		values.put("read", type == 1 ? 0 : 1);
		// Increasing before use gives each message a later date, so rows sort in insert order.
		values.put("date", ++time);
		return app().getContentResolver().insert(Uri.parse("content://sms"), values);
	}

	/**
	 * The radio receives an SMS: the phone stores it in the inbox and broadcasts SMS_RECEIVED with its
	 * PDU (GSM SMS-DELIVER, UCS-2 text, timestamp in UTC).
	 */
	static void receive(String from, String body) throws Exception {
		// The message is stored in the inbox before the broadcast, so receivers can already find
		// it.
		message(from, 1, body);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		// The bytes are SMSC length 0 (none), the SMS-DELIVER first octet 4, the count of address
		// digits, and the address type, 0x91 for international or 0x81 otherwise.
		pdu.write(new byte[] { 0, 4, (byte) digits.length(), (byte) (from.startsWith("+") ? 0x91 : 0x81) });
		// An odd number of digits is padded with F: +79161234567 has 11 digits and packs into 6
		// bytes.
		pdu.write(semiOctets(digits.length() % 2 == 0 ? digits : digits + "F"));
		// Protocol identifier 0 and data coding 8, which is UCS-2.
		pdu.write(new byte[] { 0, 8 });
		// The local time less the zone offset gives UTC; 12 digits plus the zone digits 00 pack
		// into 7 bytes.
		pdu.write(semiOctets(new SimpleDateFormat("yyMMddHHmmss'00'").format(new Date(System.currentTimeMillis() - TimeZone.getDefault().getOffset(System.currentTimeMillis())))));
		byte[] text = body.getBytes("UTF-16BE");
		// UCS-2 user data length counts octets, not characters.
		pdu.write(text.length);
		pdu.write(text);
		// The broadcast carries a pdus array with one PDU, and idling the looper runs the
		// receivers.
		app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu.toByteArray() }));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** "123456" as 0x21 0x43 0x65: each pair of digits swapped into a byte. */
	private static byte[] semiOctets(String digits) {
		// Integer division drops the last digit of an odd-length input, which is why the caller
		// pads with F.
		byte[] octets = new byte[digits.length() / 2];
		for (int i = 0; i < octets.length; i++)
			octets[i] = (byte) Integer.parseInt("" + digits.charAt(2 * i + 1) + digits.charAt(2 * i), 16);
		return octets;
	}

	/** The visible texts, a line each; a list's row on one line. */
	static String screen(View view) {
		// A hidden view prints nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + "\n" : "";
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String child = screen(((ViewGroup) view).getChildAt(i));
				// Each child of a list becomes one bracketed line, with its inner lines joined by
				// |.
				out.append(view instanceof AbsListView ? "  [" + child.trim().replace('\n', '|') + "]\n" : child);
			}
		return out.toString();
	}
}
