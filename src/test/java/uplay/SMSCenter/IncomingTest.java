/*
 * Drives the incoming-message path on the host and checks what it produces: messages are received,
 * the main looper is advanced so the receiver acts, and then the notifications, unread count,
 * widget badge, popup activity, delivery reports and phone-state handling are read back. setUp
 * turns on the status-bar notice with sound and vibration and marks the main screen as not running
 * before every test. The static helpers build a popup with the intent the receiver would send,
 * read its shown text and page it by touch. reported links a send through the service to the
 * server's state report and waits for the stored status and, when delivered, the delivery
 * broadcast.
 */
package uplay.SMSCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uplay.SMSCenter.Start.*;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import host.SmsCenterServer;
import uplay.SMSCenter.Preferences_A.Preferences;
import uplay.SMSCenter.Service.NotificationTask;
import uplay.SMSCenter.Service.SMSService;
import uplay.Widgets.ShortcutWidget;

public class IncomingTest extends OnHost {
	/**
	 * A new wrapper each test; setUp writes through it, and the tests read UNREAD_COUNT back
	 * through it after the popup changes the count.
	 */
	private Preferences pref;

	@Before
	public void setUp() throws Exception {
		pref = new Preferences(app());
		pref.setBoolean(R.string.statusbar_show, true);
		pref.setBoolean(R.string.Statusbar_sound, true);
		pref.setBoolean(R.string.Statusbar_vibrate, true);
		// Reset so each test starts with the main screen marked as not running, the state in which
		// the popup test expects DesktopNotify to start.
		SMSClient.isRunning = false;
	}

	static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static Notification notification(int id) {
		// Looks a notification up by the tag and id the receivers post with; it returns null when
		// none is posted, which the delivery test asserts.
		return shadowOf(notifications()).getNotification("SMS_01_CENTER", id);
	}

	/** The receiver handles an SMS three seconds after it arrives. */
	static void threeSecondsLater() {
		// idleFor moves the looper clock forward and runs every task that falls due within that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void incomingSmsIsNotifiedWithSoundAndVibrationCountedAndShownOnTheWidget() throws Exception {
		contact("Анна Петрова", "+79161234567");
		int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(ShortcutWidget.class, R.layout.shortcut_widget);
		receive("+79161234567", "Привет!");
		threeSecondsLater();
		Notification first = notification(sms_reciever.NOTIFICATION_ID);
		assertEquals("Анна Петрова", first.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Привет!", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// setUp turned on both sound and vibration, so the first notification's defaults carry
		// both flags.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, first.defaults);
		assertEquals(1, pref.getInt("UNREAD_COUNT"));
		View shown = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget);
		assertEquals("1", ((TextView) shown.findViewById(R.id.badge)).getText().toString());

		// Vibration is turned off before the second message, so the next notification's defaults
		// must hold only DEFAULT_SOUND.
		pref.setBoolean(R.string.Statusbar_vibrate, false);
		receive("+79031112233", "Перезвони");
		threeSecondsLater();
		// The second notice reuses the first one's id, so it replaces it, and its text gives the
		// unread count (2) instead of the message body.
		Notification second = notification(sms_reciever.NOTIFICATION_ID);
		assertEquals("Непрочитанных сообщений: 2", second.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.DEFAULT_SOUND, second.defaults);
	}

	@Test
	public void incomingSmsOpensThePopupWhileTheMainScreenIsNotRunning() throws Exception {
		pref.setBoolean(R.string.desktop_show, true);
		receive("+79161234567", "Привет!");
		threeSecondsLater();
		Intent popup = shadowOf(app()).getNextStartedActivity();
		assertEquals(DesktopNotify.class.getName(), popup.getComponent().getClassName());
		assertEquals("+79161234567", popup.getStringArrayExtra(DesktopNotify.ADDRESS)[0]);
		assertEquals("Привет!", popup.getStringArrayExtra(DesktopNotify.MESSAGE)[0]);
	}

	/** The popup for these incoming messages, as the receiver opens it. */
	static DesktopNotify popup(String[] from, String[] texts) throws Exception {
		// Each message is received first so that it exists in the store; its receive time is kept
		// to fill the DATE array.
		long[] dates = new long[from.length];
		for (int i = 0; i < from.length; i++) {
			receive(from[i], texts[i]);
			dates[i] = System.currentTimeMillis();
		}
		// The count starts at the number of messages, so the popup's decrements can be traced:
		// with three messages, one delete leaves 2 and one reply then leaves 1.
		pref().setInt("UNREAD_COUNT", from.length);
		// Address, text and time arrays run in parallel by index, and the address array is also
		// passed as the names.
		return (DesktopNotify) launch(new Intent(app(), DesktopNotify.class).putExtra(DesktopNotify.ADDRESS, from)
				.putExtra(DesktopNotify.MESSAGE, texts).putExtra(DesktopNotify.NAME, from).putExtra(DesktopNotify.DATE, dates));
	}

	static Preferences pref() {
		return new Preferences(app());
	}

	static String shown(DesktopNotify popup) {
		// getCurrentView gives the switcher child at the displayed index, so after a page change
		// it returns the newly shown text.
		return ((TextView) ((TextSwitcher) popup.findViewById(R.id.textSwitcher1)).getCurrentView()).getText().toString();
	}

	static void swipe(View view, float dx) {
		// Both events share one timestamp: DOWN at x=200, then MOVE to 200+dx, so dx=-100 drags
		// 100 pixels left; no UP event follows.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200 + dx, 50, 0));
	}

	@Test
	public void popupPagesRepliesDeletesOpensCallsAndCloses() throws Exception {
		// The second send type from the resources is chosen; the reply below is then awaited on
		// ChatTest.simSentTo.
		pref.setString("Send type", app().getResources().getStringArray(R.array.send_type)[1]);
		DesktopNotify popup = popup(new String[] { "+79161234567", "+79031112233", "+79265554433" },
				new String[] { "Первое", "Второе", "Третье" });
		assertEquals("Первое", shown(popup));
		assertEquals("1/3", ((TextView) popup.findViewById(R.id.message_counter)).getText().toString());
		// A 100-pixel drag to the left pages from 1/3 to the second message and updates the
		// address line.
		swipe(popup.findViewById(R.id.linearLayout1), -100);
		assertEquals("Второе", shown(popup));
		assertEquals("+79031112233", ((TextView) popup.findViewById(R.id.address)).getText().toString());

		popup.findViewById(R.id.call_contact).performClick();
		assertEquals("tel:+79031112233", shadowOf(popup).getNextStartedActivity().getDataString());

		// Deleting the shown second message removes it from the store, moves the popup on to the
		// third, and lowers the count from 3 to 2.
		popup.findViewById(R.id.deleteBtn).performClick();
		serve();
		assertEquals(0, app().getContentResolver().query(Uri.parse("content://sms"), null, "body='Второе'", null, null).getCount());
		assertEquals("Третье", shown(popup));
		assertEquals(2, pref.getInt("UNREAD_COUNT"));

		((EditText) popup.findViewById(R.id.messageBody)).setText("Ответ");
		// Once the reply to the third message has gone out, that message leaves the popup, the
		// first is shown again and the count falls to 1.
		popup.findViewById(R.id.sendBtn).performClick();
		waitFor(() -> "+79265554433".equals(ChatTest.simSentTo()));
		assertEquals("Первое", shown(popup));
		assertEquals(1, pref.getInt("UNREAD_COUNT"));

		// Open starts the chat for the shown message's address and finishes the popup.
		popup.findViewById(R.id.openBtn).performClick();
		Intent chat = shadowOf(popup).getNextStartedActivity();
		assertEquals(SMSChat.class.getName(), chat.getComponent().getClassName());
		assertEquals("smsto:+79161234567", chat.getDataString());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void closingOrDeletingTheLastMessageEndsThePopupAndItsUnreadCount() throws Exception {
		DesktopNotify popup = popup(new String[] { "+79161234567" }, new String[] { "Привет" });
		// Closing the popup, and deleting its only message, both reset the count to 0 and finish
		// it.
		popup.findViewById(R.id.closeBtn).performClick();
		assertEquals(0, pref.getInt("UNREAD_COUNT"));
		assertTrue(popup.isFinishing());
		DesktopNotify last = popup(new String[] { "+79031112233" }, new String[] { "Пока" });
		last.findViewById(R.id.deleteBtn).performClick();
		assertEquals(0, pref.getInt("UNREAD_COUNT"));
		assertTrue(last.isFinishing());
	}

	@Test
	public void autoReplyToANumberTheServiceCannotTakeGoesThroughTheSimOnlyOnYes() throws Exception {
		// With the third send type, the popup asks before sending; a negative answer sends nothing
		// and a positive one sends through the SIM and finishes the popup.
		pref.setString("Send type", app().getResources().getStringArray(R.array.send_type)[2]);
		DesktopNotify popup = popup(new String[] { "+12025550100" }, new String[] { "Hi" });
		((EditText) popup.findViewById(R.id.messageBody)).setText("Ответ");
		popup.findViewById(R.id.sendBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// settle runs before the check so that a send started by the negative button would have
		// shown up.
		settle();
		assertNull(ChatTest.simSentTo());
		popup.findViewById(R.id.sendBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "+12025550100".equals(ChatTest.simSentTo()));
		assertTrue(popup.isFinishing());
	}

	@Test
	public void aClosedPopupIsToldNothingOfALaterFailedSend() throws Exception {
		popup(new String[] { "+79161234567" }, new String[] { "Привет" });
		// The popup is torn down before the send, so a failure the send reports afterwards must
		// raise no dialog.
		controller.pause().stop().destroy();
		smsService().Send("Не уйдёт", "+79161234567", SMSChat.TCP_CHANNEL, false);
		// Waits for the single type=5 row, so the failure is recorded before the dialog check
		// runs.
		waitFor(() -> ChatTest.sms("type=5").getCount() == 1);
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sentMessageIsReportedDeliveredAndTheReportHidesWhenSetSo() throws Exception {
		ChatTest.register("79031112277");
		pref.setBoolean(R.string.ServerCheck, true);
		// An expired report stores status -3 and posts no delivery notice; a delivered report (-2)
		// posts one ending in ": доставлено" unless hiding is turned on.
		reported("Истечёт", "expiried", -3);
		assertNull(notification(Delivery_reciever.NOTIFICATION_DELIVERY));
		assertEquals(1, ChatTest.sms("status=-3").getCount());
		reported("Дойдёт?", "delivered", -2);
		assertTrue(notification(Delivery_reciever.NOTIFICATION_DELIVERY).extras.getCharSequence(Notification.EXTRA_TEXT)
				.toString().endsWith(": доставлено"));
		pref.setBoolean(R.string.pref_delivery_hide, true);
		reported("И это?", "delivered", -2);
		assertNull(notification(Delivery_reciever.NOTIFICATION_DELIVERY));
		pref.setBoolean(R.string.ServerCheck, false); // the service's check goes on after the test
		// Counts the live NotificationTask threads before onDestroy, which must end exactly one of
		// them.
		long checks = checks();
		service(SMSService.class).onDestroy(); // a stopped service checks and observes no more
		waitFor(() -> checks() == checks - 1);
		// onDestroy must also leave no observer on the contacts URI.
		assertTrue(shadowOf(app().getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty());
	}

	private static long checks() {
		// Looks at every live thread in the JVM and counts those that are NotificationTask
		// instances.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NotificationTask).count();
	}

	private static int deliveryReports() {
		List<Intent> sent = shadowOf(app()).getBroadcastIntents(); // read by index: the check's thread appends to it
		int count = 0;
		for (int i = 0; i < sent.size(); i++)
			if (Delivery_reciever.DELIVERY.equals(sent.get(i).getAction()))
				count++;
		return count;
	}

	/** Sends through the service, has the network give the post this state, and waits for the check. */
	private static void reported(final String text, String state, final int status) throws Exception {
		// Both counts are taken before sending, so the waits below see only this message's post
		// and broadcast.
		final int posts = server.posts.size();
		final int reports = deliveryReports();
		smsService().Send(text, "+79161234567", SMSChat.TCP_CHANNEL, false);
		waitFor(() -> server.posts.size() == posts + 1);
		// The post at index posts, in the order of the map's values, is taken as this send's, and
		// its id gets the state.
		server.report(server.posts.values().toArray(new SmsCenterServer.Post[0])[posts].id, state);
		waitFor(() -> {
			// Polls the sent box by body until the stored status matches; for -2 it also needs a
			// DELIVERY broadcast newer than the snapshot.
			Cursor c = app().getContentResolver().query(Uri.parse("content://sms/sent"), new String[] { "status" }, "body=?",
					new String[] { text }, null);
			// the check broadcasts a delivery just after it stores the status
			return c.moveToFirst() && c.getInt(0) == status && (status != -2 || deliveryReports() > reports);
		});
		// The caller checks the delivery notification right after this returns, so the main looper
		// is advanced three seconds between two serve() calls first.
		serve();
		threeSecondsLater();
		serve();
	}

	@Test
	public void ringingPhoneSilencesVibrationUntilIdle() throws Exception {
		TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call with its PHONE_STATE broadcast turns the vibration preference off, and
		// the return to idle turns it back on.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!pref.getBoolean(R.string.Statusbar_vibrate));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pref.getBoolean(R.string.Statusbar_vibrate));
		pref.setBoolean(R.string.Statusbar_vibrate, false); // the user's choice outlasts a call of their own
		// Off-hook then idle, with the looper idled only after both broadcasts, must leave
		// vibration off as the user set it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!pref.getBoolean(R.string.Statusbar_vibrate));
	}

	@Test
	public void widgetShowsTheUnreadCountAndOpensTheMainScreen() throws Exception {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app());
		int widget = shadowOf(widgets).createWidget(ShortcutWidget.class, R.layout.shortcut_widget);
		// The count is stored first; the update broadcast for that widget id then draws it as the
		// badge "3".
		pref.setInt("UNREAD_COUNT", 3);
		app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app(), ShortcutWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widget }));
		shadowOf(Looper.getMainLooper()).idle();
		View shown = shadowOf(widgets).getViewFor(widget);
		assertEquals("3", ((TextView) shown.findViewById(R.id.badge)).getText().toString());
		// Tapping the widget icon starts the main screen, SMSClient.
		shown.findViewById(R.id.widget_icon).performClick();
		assertEquals(SMSClient.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
