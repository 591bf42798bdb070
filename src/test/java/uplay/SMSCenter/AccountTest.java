/*
 * Robolectric tests of account features, driven through the app's own screens together with the
 * server object and helpers imported from Start. The tests cover registration and code
 * confirmation, the rotating status bar, paid and refused purchases, the payments file, the offer
 * wall, the ad banner, the crash toast and the server's refusals. The helpers find the newest
 * dialog that holds a view, answer its text field and then idle the main looper, so that work the
 * clicks post is run. Much of the checked state is static in InternetRequest, so restart waits for
 * any server check to finish before it cycles the activity.
 */
package uplay.SMSCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uplay.SMSCenter.Start.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.List;

import org.acra.ACRA;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.MarketBillingService;
import uplay.SMSCenter.Alina.Alina;
import uplay.SMSCenter.Preferences_A.Preferences;

public class AccountTest extends OnHost {
	private Preferences pref;

	@Before
	public void setUp() throws Exception {
		pref = new Preferences(app());
		// Set before every test. Only the test that expects the terms dialog sets this back to
		// false.
		pref.setBoolean("firstRun", true);
	}

	static void toast(String text) throws Exception {
		// Polls until Robolectric has recorded a toast with exactly this text. A toast with the
		// same text shown earlier in the test also satisfies it.
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** The newest dialog on screen that holds this view. */
	static Dialog showing(int viewId) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks backwards because getShownDialogs keeps the order in which dialogs were shown.
		// Dismissed dialogs, and dialogs without the view, are skipped. For example, when the
		// phone prompt closes and the code prompt opens, both hold editText1, but only the second
		// one is still showing.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null)
				return shown.get(i);
		throw new AssertionError("no dialog");
	}

	/** The message of the newest message box (progress dialogs aside). */
	static String messageBox() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// ProgressDialog is a subclass of AlertDialog, so it must be excluded explicitly.
		// Otherwise a spinner shown after the message box would be returned instead.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog))
				return shadowOf((AlertDialog) shown.get(i)).getMessage().toString();
		throw new AssertionError("no message");
	}

	static void answer(Dialog dialog, String text) throws Exception {
		((EditText) dialog.findViewById(R.id.editText1)).setText(text);
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted, such as the request toast or the
		// next prompt, before the caller checks it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Waits for the status bar to show this; its texts take turns every five seconds. */
	static void shows(TextView state, String text) throws Exception {
		waitFor(() -> {
			// Each poll advances the clock by five seconds, one turn of the rotating texts. text
			// is matched as a regular expression, not as a literal.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			return state.getText().toString().matches(text);
		});
	}

	static void restart() throws Exception {
		// Waits until no server check is in progress, then pauses, stops, restarts and resumes the
		// activity, so the screen reads the account state that was just changed on the server.
		waitFor(() -> !InternetRequest.isCheckServer);
		controller.pause().stop().restart().start().resume();
	}

	static SMSClient client() throws Exception {
		SMSClient client = (SMSClient) launch(new Intent(app(), SMSClient.class));
		// Returns only once InternetRequest.active is set, so the test does not run against a
		// half-started screen.
		waitFor(() -> InternetRequest.active);
		return client;
	}

	@Test
	public void statusBarShowsTheAccountStateAndFollowsItsChanges() throws Exception {
		pref.setBoolean("pref_activeto_show", true);
		SMSClient client = client();
		TextView state = (TextView) client.findViewById(R.id.accInfo);
		// An unregistered device shows the registration prompt, in the Badtext colour.
		waitFor(() -> state.getText().toString().equals("Зарегистрируйтесь!"));
		assertEquals(app().getResources().getColor(R.color.Badtext), state.getCurrentTextColor());
		ChatTest.register("79031113301");
		restart();
		shows(state, "Осталось SMS: 10");
		// Syncs a paid unlim30 purchase for this device straight to the server, bypassing the
		// billing screens. purchasestate=0 counts as paid, while the last test shows that 1 is
		// answered with Not purchased.
		new UpdatePayments(app()).Sync("?operation=androidpay&deviceid=" + InternetRequest.deviceId_A()
				+ "&purchasestate=0&orderid=u.1&productid=unlim30");
		restart();
		// The unlimited text ends in a dd.MM.yyyy date, which is 10 characters, the same length
		// the payment test checks on activeTo.
		shows(state, "Безлимит до \\d\\d\\.\\d\\d\\.\\d{4}");
		assertEquals(app().getResources().getColor(R.color.Goodtext), state.getCurrentTextColor());
		server.block("79031113301");
		restart();
		shows(state, "Аккаунт заблокирован!");
		controller.pause().stop().destroy(); // a closed screen is no longer refreshed
		// After destroy, no status refresh may still be queued and the handler must be gone from
		// the shared list. One unbound connection shows that the screen unbound its service.
		assertFalse(client.mHandler.hasMessages(SMSClient.MSG_SET_ACTIV));
		assertFalse(InternetRequest.statusBarHandlers.contains(client.mHandler));
		assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
	}

	@Test
	public void firstRunShowsTheTermsThenRegistersTheNumberWithItsCode() throws Exception {
		pref.setBoolean("firstRun", false);
		SMSClient client = client();
		AlertDialog terms = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Условия", shadowOf(terms).getTitle().toString());
		terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Formatted input is reduced to digits: "+7 (903) 111-33-02" is stored as 79031113302.
		answer(showing(R.id.editText1), "+7 (903) 111-33-02");
		toast("Запрос отправлен");
		assertEquals("79031113302", pref.getString("number"));
		answer(showing(R.id.editText1), "0000");
		toast("Не верный код подтверждения");

		// Tapping the status area reopens the prompt. Five digits are rejected with the bad-number
		// toast, and then the code issued by server.codeFor confirms the number and stores it as
		// phoneNumber.
		client.findViewById(R.id.relativeLayout1).performClick();
		answer(showing(R.id.editText1), "12345");
		toast("Не верный номер телефона");
		answer(showing(R.id.editText1), server.codeFor("79031113302"));
		toast("Номер подтвержден");
		assertEquals("79031113302", pref.getString("phoneNumber"));
	}

	@Test
	public void paymentListsTariffsAndCreditsOnlyAPaidPurchaseOnce() throws Exception {
		ChatTest.register("79031113303");
		SMSClient client = client();
		Alina payment = payment(client);
		ListView tariffs = (ListView) payment.findViewById(R.id.listView1);
		// Three tariffs are listed, and row 1 is the 30-day unlimited one. It is bound with a null
		// convertView, so its text and button come from current data.
		assertEquals(3, tariffs.getAdapter().getCount());
		View unlimited = tariffs.getAdapter().getView(1, null, tariffs);
		assertEquals("Безлимит на 30 дней (99 руб.)", ((TextView) unlimited.findViewById(R.id.textView1)).getText().toString());
		assertTrue(((TextView) payment.findViewById(R.id.textView2)).getText().toString().startsWith("У Вас осталось 10 СМС"));

		// With billing not yet set to pay, the click closes the tariff screen, shows the
		// unavailable-service toast and leaves activeTo empty.
		unlimited.findViewById(R.id.button1).performClick();
		assertTrue(payment.isFinishing());
		toast("Служба Android Market недоступна");
		assertEquals("", InternetRequest.activeTo);

		// Once billing pays, the same purchase succeeds and sets a 10-character activeTo. Sending
		// the purchase again is reported as already activated, and readPayments returning null
		// shows the payments file was cleared.
		MarketBillingService.setPaid(true);
		payment = payment(client);
		tariffs = (ListView) payment.findViewById(R.id.listView1);
		tariffs.getAdapter().getView(1, null, tariffs).findViewById(R.id.button1).performClick();
		toast("Оплата прошла успешно");
		assertEquals(10, InternetRequest.activeTo.length());
		assertEquals("Платеж уже активирован", messageBox());
		assertEquals(null, new UpdatePayments(app()).readPayments());

		payment = payment(client);
		tariffs = (ListView) payment.findViewById(R.id.listView1);
		tariffs.getAdapter().getView(1, null, tariffs).findViewById(R.id.button1).performClick();
		// A further purchase is refused while the current period has more than five days left.
		assertEquals("Оплату можно произвести только за 5 дней до конца текущего периода", messageBox());
		shadowOf(payment).clickMenuItem(R.id.refresh);
		assertTrue(((TextView) payment.findViewById(R.id.textView2)).getText().toString()
				.startsWith("У Вас неограниченное количество СМС и flash-СМС до: " + InternetRequest.activeTo));
		// The log is sent through a chooser, so the actual send intent sits in the chooser's
		// EXTRA_INTENT, and its text holds the logged request lines.
		shadowOf(payment).clickMenuItem(R.id.send_log);
		Intent log = shadowOf(payment).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(log.getStringExtra(Intent.EXTRA_TEXT).contains("Start reqest:OK"));
	}

	/** Payment from the main screen's menu, up to the tariff screen. */
	private static Alina payment(SMSClient client) throws Exception {
		shadowOf(client).clickMenuItem(R.id.payment);
		// A one-element array lets the lambda store the intent it polled, since a lambda may only
		// capture effectively final locals.
		Intent[] alina = new Intent[1];
		// Polled in a loop, because the menu action may start the next activity only after posted
		// work has run.
		waitFor(() -> (alina[0] = shadowOf(client).getNextStartedActivity()) != null);
		return (Alina) launch(alina[0]);
	}

	@Test
	public void paymentsFileIsStoredTransformedAndReadBack() throws Exception {
		UpdatePayments payments = new UpdatePayments(app());
		String request = "?operation=androidpay&deviceid=a1&orderid=7&productid=sms100";
		payments.writePayments(request);
		String stored = IOUtils.toString(new FileInputStream(app().getFileStreamPath("payment")), "UTF-8");
		// The stored file differs from the request but has the same length, and it reads back
		// equal. The transform therefore keeps one character per character.
		assertNotEquals(request, stored);
		assertEquals(request.length(), stored.length());
		assertEquals(request, payments.readPayments());
	}

	@Test
	public void offersScreenOpensTheOfferWallWithTheDeviceId() throws Exception {
		ChatTest.register("79031113304");
		SMSClient client = client();
		shadowOf(client).clickMenuItem(R.id.tapjoy);
		TapJoyActivity offers = (TapJoyActivity) launch(shadowOf(client).getNextStartedActivity());
		assertTrue(((TextView) offers.findViewById(R.id.textView1)).getText().toString().startsWith("Уважаемые пользователи"));
		offers.findViewById(R.id.button1).performClick();
		Intent wall = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, wall.getAction());
		// The offer wall is opened as an ACTION_VIEW URL that carries this device's id in user_id.
		assertEquals(InternetRequest.deviceId_A(), wall.getData().getQueryParameter("user_id"));
	}

	@Test
	public void bannerShowsOnMainAndChatAndHidesWhileAdFree() throws Exception {
		pref.setBoolean("pref_noadto_show", true);
		SMSClient client = client();
		// Before the ad-free purchase, the banner layout holds the test ad text and is visible.
		assertEquals("Реклама (тест)", ((TextView) ((android.view.ViewGroup) client.findViewById(R.id.adLayout)).getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, client.findViewById(R.id.adLayout).getVisibility());
		ChatTest.register("79031113305");
		// A paid noad30 purchase hides the banner once the screen restarts, and the status bar
		// then shows the ad-free end date.
		new UpdatePayments(app()).Sync("?operation=androidpay&deviceid=" + InternetRequest.deviceId_A()
				+ "&purchasestate=0&orderid=ad.1&productid=noad30");
		restart();
		waitFor(() -> client.findViewById(R.id.adLayout).getVisibility() == View.GONE);
		assertTrue(((TextView) client.findViewById(R.id.accInfo)).getText().toString().startsWith("Без рекламы до "));
		SMSChat chat = ChatTest.newChat();
		assertEquals("Реклама (тест)", ((TextView) ((android.view.ViewGroup) chat.findViewById(R.id.adLayout)).getChildAt(0)).getText().toString());
		// A new chat first shows the test banner and hides it once it picks up the ad-free state.
		waitFor(() -> chat.findViewById(R.id.adLayout).getVisibility() == View.GONE);
	}

	@Test
	public void crashReportShowsTheToast() throws Exception {
		ACRA.getErrorReporter().handleException(new RuntimeException("test crash"));
		// Any exception handed to ACRA shows the toast text configured as acra_string.
		toast(app().getString(R.string.acra_string));
	}

	@Test
	public void serverRefusesAThirdDeviceAnUnconfirmedDeviceARepeatedPurchaseAndAnEmptyQuota() throws Exception {
		String number = "79031113306";
		// Two devices with different IMEIs register the same number. A third IMEI is then refused
		// with Device limit is reached.
		for (String imei : new String[] { "356938035643801", "356938035643802" }) {
			shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
			ChatTest.register(number);
		}
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643803");
		// Init is rerun after each setDeviceId, so InternetRequest uses the newly set device id.
		InternetRequest.Init(app());
		InternetRequest.Registration_A(number);
		assertEquals("Device limit is reached", InternetRequest.info);

		// A fourth device registers another number. Then the stored phoneNumber is switched to a
		// number this device never confirmed, so SetToken ends in Bad Auth.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643804");
		ChatTest.register("79031113307");
		pref.setString("phoneNumber", "79031113306");
		InternetRequest.Init(app());
		InternetRequest.SetToken(app(), new Handler());
		assertEquals("Bad Auth", InternetRequest.info);

		ChatTest.register("79031113307");
		String pay = "?operation=androidpay&deviceid=" + InternetRequest.deviceId_A() + "&purchasestate=0&orderid=o.1&productid=sms100";
		// The same orderid is accepted once and then answered with Already activated. A new order
		// with purchasestate=1 gets Not purchased.
		assertEquals("OK", new xml_upaysms(pay).getValue("status"));
		assertEquals("Already activated", new xml_upaysms(pay).getValue("info"));
		assertEquals("Not purchased", new xml_upaysms(pay.replace("=0&orderid=o.1", "=1&orderid=o.2")).getValue("info"));

		// 10 free messages plus the 100 bought with sms100 make 110 sends, so the 111th is refused
		// with No SMS left.
		for (int i = 0; i < 110; i++)
			InternetRequest.Send("Трата", "+79161234567", false);
		InternetRequest.Send("Лишнее", "+79161234567", false);
		assertEquals("No SMS left", InternetRequest.info);
	}
}
