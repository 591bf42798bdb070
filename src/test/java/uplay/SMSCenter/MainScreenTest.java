/*
 * Exercises SMSClient's conversation list on the host. Contacts and messages are put in the store,
 * the screen is launched and polled until its list has the expected number of rows, and then rows,
 * menus and dialogs are driven. Results are read back from the started intents, the conversation
 * count and the service's recipient look-ups. Because rows, searches and deletions settle
 * asynchronously, every check after an action waits on the list's child count instead of asserting
 * at once.
 */
package uplay.SMSCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uplay.SMSCenter.Start.*;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import uplay.SMSCenter.Preferences_A.Preferences;
import uplay.SMSCenter.Preferences_A.PreferencesMain;
import uplay.SMSCenter.Service.SMSServiceStart;

public class MainScreenTest extends OnHost {
	@Before
	public void setUp() throws Exception {
		new Preferences(app()).setBoolean("firstRun", true);
	}

	static SMSClient open(final int rows) throws Exception {
		final SMSClient client = (SMSClient) launch(new Intent(app(), SMSClient.class));
		// The adapter and rows arrive asynchronously, so both are polled; open(0) waits for a
		// loaded but empty list.
		waitFor(() -> client.lView.getAdapter() != null && client.lView.getChildCount() == rows);
		return client;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int threads() {
		// Counts conversation rows in the provider, so a deleted thread shows as one fewer.
		Cursor c = app().getContentResolver().query(Uri.parse("content://mms-sms/conversations"), null, null, null, null);
		return c.getCount();
	}

	static void namesKnown(String name) throws Exception {
		// The service learns contact names asynchronously; this polls until getIDs finds the name
		// and rethrows any exception as an AssertionError.
		waitFor(() -> {
			try {
				return !smsService().getIDs(name).isEmpty();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void listShowsNamesSnippetsDatesCountsAndMarks() throws Exception {
		contact("Анна Петрова", "+79161234567");
		// The row's expectations follow from these three messages to one number: "Не ушло" as the
		// snippet, "(1/2)" after the name, and the new, draft and error marks all shown.
		message("+79161234567", 1, "Привет");
		message("+79161234567", 5, "Не ушло");
		message("+79161234567", 3, "Черновик");
		Calendar yesterday = Calendar.getInstance(), monthAgo = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		monthAgo.add(Calendar.MONTH, -1);
		// Each update backdates the message through the URI message returned: yesterday's date
		// shows as "Вчера", a month back as dd.MM.yy, and today's as HH:mm.
		app().getContentResolver().update(message("+79031112233", 2, "Перезвони"), ChatTest.values("date", yesterday.getTimeInMillis()), null, null);
		app().getContentResolver().update(message("+79265554433", 2, "Код 1234"), ChatTest.values("date", monthAgo.getTimeInMillis()), null, null);
		SMSClient client = open(3);
		// The assertions take the rows in this order: the contact's thread, then yesterday's, then
		// the month-old one, which shows its raw number with "(0/1)" and no marks.
		View anna = client.lView.getChildAt(0), unknown = client.lView.getChildAt(2);
		assertEquals("Анна Петрова (1/2)", text(anna, R.id.contact));
		assertEquals("Не ушло", text(anna, R.id.snippet));
		assertTrue(text(anna, R.id.date).matches("\\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, anna.findViewById(R.id.new_message).getVisibility());
		assertEquals(View.VISIBLE, anna.findViewById(R.id.draft_message).getVisibility());
		assertEquals(View.VISIBLE, anna.findViewById(R.id.error_message).getVisibility());
		assertEquals("Вчера", text(client.lView.getChildAt(1), R.id.date));
		assertEquals(new SimpleDateFormat("dd.MM.yy").format(monthAgo.getTime()), text(unknown, R.id.date));
		assertEquals("+79265554433 (0/1)", text(unknown, R.id.contact));
		assertEquals(View.INVISIBLE, unknown.findViewById(R.id.new_message).getVisibility());
		assertEquals(View.INVISIBLE, unknown.findViewById(R.id.draft_message).getVisibility());
		assertEquals(View.INVISIBLE, unknown.findViewById(R.id.error_message).getVisibility());
	}

	@Test
	public void tapOpensTheChatAndLongPressViewsCallsShowsContactAndDeletes() throws Exception {
		long id = contact("Анна Петрова", "+79161234567");
		Uri sms = message("+79161234567", 1, "Привет");
		// Waiting here lets the service resolve the contact before the list is opened.
		namesKnown("Анна");
		SMSClient client = open(1);
		client.lView.getChildAt(0).performClick();
		Intent chat = shadowOf(client).getNextStartedActivity();
		assertEquals(SMSChat.class.getName(), chat.getComponent().getClassName());
		assertEquals("smsto:+79161234567", chat.getDataString());
		Cursor c = app().getContentResolver().query(sms, new String[] { "thread_id" }, null, null, null);
		c.moveToFirst();
		// The chat gets the message's thread id as a string extra.
		assertEquals(c.getString(0), chat.getStringExtra("thread_id"));

		client.lView.getChildAt(0).performLongClick();
		ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// As the clicks below use them, the long-press items are 0 open chat, 1 delete, 2 call and
		// 3 view contact.
		assertEquals("Посмотреть контакт", options.getItems()[3].toString());
		options.clickOnItem(0);
		assertEquals("smsto:+79161234567", shadowOf(client).getNextStartedActivity().getDataString());
		options.clickOnItem(2);
		Intent call = shadowOf(client).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+79161234567", call.getDataString());
		options.clickOnItem(3);
		// The contact URI ends in the id that contact() returned.
		assertEquals("content://com.android.contacts/contacts/" + id, shadowOf(client).getNextStartedActivity().getDataString());
		// Delete comes last because it empties the list; the positive button confirms it, and the
		// conversation count then falls to 0.
		options.clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> client.lView.getChildCount() == 0);
		assertEquals(0, threads());
	}

	@Test
	public void deletingAThreadWithLockedMessagesAsksWhetherToKeepThem() throws Exception {
		ContentValues locked = new ContentValues();
		locked.put("locked", 1);
		app().getContentResolver().update(message("+79161234567", 1, "Важное"), locked, null, null);
		message("+79161234567", 1, "Пустяк");
		SMSClient client = open(1);
		client.lView.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Удалить заблокированные сообщения?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The negative answer keeps the locked message; the other one goes, and the row's snippet
		// becomes the locked text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> client.lView.getChildCount() == 1 && text(client.lView.getChildAt(0), R.id.snippet).equals("Важное"));
	}

	@Test
	public void searchByNameOrByTextNarrowsTheListAndAnEmptySearchShowsAll() throws Exception {
		contact("Анна Петрова", "+79161234567");
		contact("Иван Сидоров", "+79031112233");
		message("+79161234567", 1, "Привет");
		message("+79031112233", 1, "Перезвони мне");
		namesKnown("Иван");
		SMSClient client = open(2);
		// Mode 0 matches names regardless of case; mode 1 matches message text and shows the name
		// without its count suffix; an empty text brings both rows back.
		search(client, 0, "анна");
		waitFor(() -> client.lView.getChildCount() == 1);
		assertEquals("Анна Петрова (1/1)", text(client.lView.getChildAt(0), R.id.contact));
		search(client, 1, "Перезвони");
		waitFor(() -> client.lView.getChildCount() == 1);
		assertEquals("Иван Сидоров", text(client.lView.getChildAt(0), R.id.contact));
		search(client, 1, "");
		waitFor(() -> client.lView.getChildCount() == 2);
	}

	/**
	 * Opens the find menu, picks the mode from its list dialog, requires the search field to be
	 * visible, then types and submits.
	 */
	private static void search(SMSClient client, int mode, String text) {
		shadowOf(client).clickMenuItem(R.id.find);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
		assertEquals(View.VISIBLE, client.textFind.getVisibility());
		client.textFind.setText(text);
		client.findFind.performClick();
	}

	@Test
	public void newMessageOpensAnEmptyChat() throws Exception {
		SMSClient client = open(0);
		client.btnNew.performClick();
		Intent chat = shadowOf(client).getNextStartedActivity();
		assertEquals(SMSChat.class.getName(), chat.getComponent().getClassName());
		// A new message opens the chat with an empty smsto: address, both from the button and from
		// the create menu item.
		assertEquals("smsto:", chat.getDataString());
		shadowOf(client).clickMenuItem(R.id.create);
		assertEquals("smsto:", shadowOf(client).getNextStartedActivity().getDataString());
	}

	@Test
	public void deleteAllAsksThenKeepsOnlyLockedMessages() throws Exception {
		message("+79031112233", 1, "Раз");
		ContentValues locked = new ContentValues();
		locked.put("locked", 1);
		app().getContentResolver().update(message("+79161234567", 1, "Важное"), locked, null, null);
		message("+79161234567", 2, "Два");
		SMSClient client = open(2);
		shadowOf(client).clickMenuItem(R.id.delete_threads);
		assertEquals("Удалить все сообщения?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> client.lView.getChildCount() == 1 && text(client.lView.getChildAt(0), R.id.snippet).equals("Важное"));
	}

	@Test
	public void sizeModeChosenInSettingsSetsTheRowsTextSize() throws Exception {
		message("+79161234567", 1, "Привет");
		SMSClient client = open(1);
		shadowOf(client).clickMenuItem(R.id.settings);
		// The settings screen is launched from the intent the client started for a result;
		// clicking the size preference must finish it.
		PreferencesMain settings = (PreferencesMain) launch(shadowOf(client).getNextStartedActivityForResult().intent);
		settings.findPreference("pref_contact_size").getOnPreferenceClickListener()
				.onPreferenceClick(settings.findPreference("pref_contact_size"));
		assertTrue(settings.isFinishing());
		// Pausing and resuming makes the client read the chosen mode again, which shows the size
		// panel relativeLayout6.
		client.onPause();
		client.onResume();
		assertEquals(View.VISIBLE, client.findViewById(R.id.relativeLayout6).getVisibility());
		client.textSize.setProgress(100);
		serve();
		// Progress 100 gives the contact text a size of 24, checked to within 0.01.
		assertEquals(24f, ((TextView) client.lView.getChildAt(0).findViewById(R.id.contact)).getTextSize(), 0.01);
		client.seekClose.performClick();
		assertEquals(View.GONE, client.findViewById(R.id.relativeLayout6).getVisibility());
	}

	@Test
	public void serviceStartsOnItsBroadcastAndAnswersRecipientLookUps() throws Exception {
		contact("Анна Петрова", "+79161234567");
		message("+79161234567", 1, "Привет");
		// The only effect checked for the start broadcast is that SMSService gets started.
		app().sendBroadcast(new Intent("uplay.SMSClient.SMSServiceStart", null, app(), SMSServiceStart.class));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(uplay.SMSCenter.Service.SMSService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		namesKnown("Анна");
		String id = smsService().getIDs("анна").get(0);
		// The name is still found when the number is given with 8 in place of +7.
		assertEquals("Анна Петрова", smsService().getRecipientName("89161234567"));
		assertEquals(id, smsService().addressTorecipientId("+79161234567"));
		// recipientIdToIdentifier returns the name with a trailing space.
		assertEquals("Анна Петрова ", smsService().recipientIdToIdentifier(id));
		assertEquals("+79161234567", smsService().recipientIdToPhone(id));
		assertEquals("+79161234567", smsService().getFirstAddress("Анна"));
		assertTrue(smsService().recipientIdToContactID(id) > 0);
	}

	@Test
	public void testActivityDeletesTheConversationOfItsThreadId() throws Exception {
		Uri sms = message("+79161234567", 1, "Привет");
		message("+79031112233", 1, "Другое");
		Cursor c = app().getContentResolver().query(sms, new String[] { "thread_id" }, null, null, null);
		c.moveToFirst();
		// TestActivity gets the first message's thread id, and once it is set up only the other
		// conversation is left.
		Robolectric.buildActivity(TestActivity.class,
				new Intent(app(), TestActivity.class).putExtra(TestActivity.THREAD_ID, c.getString(0))).setup();
		assertEquals(1, threads());
	}
}
