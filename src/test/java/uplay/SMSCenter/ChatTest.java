/*
 * Robolectric tests of the chat screen SMSChat and of the contact picker, built on messages and
 * contacts inserted into the providers and on the server imported from Start. Static helpers open
 * a chat for a thread or a blank one, bind list rows afresh, read status icons, and choose the
 * send channel by writing the Send type preference. register runs the full registration sequence
 * the app uses. A send is checked at the SIM through the shadow SmsManager's last multipart send,
 * at the server through its posts, and in the sms provider as type 2 (sent), type 5 (failed) or a
 * draft.
 */
package uplay.SMSCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uplay.SMSCenter.Start.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.SmsCenterServer;

import uplay.SMSCenter.Contact.ContactActivity;
import uplay.SMSCenter.Preferences_A.Preferences;

public class ChatTest extends OnHost {
	@Before
	public void setUp() throws Exception {
		// The shadow SmsManager is shared across tests, so its last send is cleared first.
		// simSentTo then returns null until this test sends something.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
	}

	static String thread(Uri message) {
		// Asks the provider which thread it filed the message in. The message row must exist,
		// since moveToFirst's result is not checked.
		Cursor c = app().getContentResolver().query(message, new String[] { "thread_id" }, null, null, null);
		c.moveToFirst();
		return c.getString(0);
	}

	/** The chat as the conversation list opens it, its messages listed. */
	static SMSChat openChat(String address, String threadId, final int rows) throws Exception {
		final SMSChat chat = (SMSChat) launch(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address))
				.setClass(app(), SMSChat.class).putExtra("thread_id", threadId));
		// The list loads asynchronously, so the wait covers both the adapter being set and the
		// expected row count.
		waitFor(() -> list(chat).getAdapter() != null && list(chat).getAdapter().getCount() == rows);
		return chat;
	}

	static ListView list(SMSChat chat) {
		return (ListView) chat.findViewById(R.id.listView1);
	}

	/** Row i of the chat, bound afresh. */
	static View row(SMSChat chat, int i) {
		// A null convertView forces a fresh row bound from current data, so changes made after the
		// last layout show up.
		return list(chat).getAdapter().getView(i, null, list(chat));
	}

	static int mark(View row) {
		ImageView mark = (ImageView) row.findViewById(R.id.right_status_indicator);
		assertEquals(View.VISIBLE, mark.getVisibility());
		// Asserts the status mark is visible, then returns the resource id its drawable was
		// created from, for comparison with R.drawable ids.
		return shadowOf(mark.getDrawable()).getCreatedFromResId();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static ContentValues values(String key, Object value) {
		ContentValues values = new ContentValues();
		// The value is stored as a string; for example, status -2 is put as "-2".
		values.put(key, value.toString());
		return values;
	}

	@Test
	public void chatListsTheMessagesInOrderWithDatesAndMarksThenMarksThemRead() throws Exception {
		contact("Анна Петрова", "+79161234567");
		Uri first = message("+79161234567", 1, "Привет http://example.org");
		// The second message gets status -2, shown with status_succsess. The type 5 message is
		// failed, and the locked message is row 3, because rows follow insertion order.
		app().getContentResolver().update(message("+79161234567", 2, "Дошло"), values("status", -2), null, null);
		message("+79161234567", 5, "Не ушло");
		app().getContentResolver().update(message("+79161234567", 1, "Важное"), values("locked", 1), null, null);
		SMSChat chat = openChat("+79161234567", thread(first), 4);
		assertEquals("Анна Петрова", ((TextView) chat.findViewById(R.id.textView3)).getText().toString());
		assertEquals("Привет http://example.org", text(row(chat, 0), R.id.text_view));
		// The incoming row puts the contact's name before the time, while the sent row shows only
		// the time.
		assertTrue(text(row(chat, 0), R.id.date_view).matches("Анна Петрова, \\d\\d:\\d\\d"));
		assertTrue(text(row(chat, 1), R.id.date_view).matches("\\d\\d:\\d\\d"));
		assertEquals(R.drawable.status_succsess, mark(row(chat, 1)));
		assertEquals(R.drawable.failed, mark(row(chat, 2)));
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.right_status_indicator).getVisibility());
		assertEquals(View.VISIBLE, row(chat, 3).findViewById(R.id.msg_lock).getVisibility());
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.msg_lock).getVisibility());
		// Tapping a row whose text holds a link starts an activity for that link.
		list(chat).performItemClick(row(chat, 0), 0, 0);
		assertEquals("http://example.org", shadowOf(chat).getNextStartedActivity().getDataString());
		// UNREAD_COUNT is preset to 5, so the drop to 0 after onPause is visible, along with no
		// inbox rows left unread.
		new Preferences(app()).setInt("UNREAD_COUNT", 5);
		chat.onPause();
		waitFor(() -> new Preferences(app()).getInt("UNREAD_COUNT") == 0);
		assertEquals(0, app().getContentResolver().query(Uri.parse("content://sms/inbox"), null, "read=0", null, null).getCount());
	}

	/** The device registered on the server with this number, and the phone masks fetched, as the app does. */
	static void register(String number) {
		// The calls run in this order: request the code, confirm it with the server's code, init
		// again, fetch the masks, then set the token.
		InternetRequest.Init(app());
		InternetRequest.Registration_A(number);
		InternetRequest.Registration_A_PWD(number, server.codeFor(number));
		InternetRequest.Init(app());
		InternetRequest.GetPattern(app());
		InternetRequest.SetToken(app(), new Handler());
	}

	static SMSChat newChat() throws Exception {
		final SMSChat chat = (SMSChat) launch(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).setClass(app(), SMSChat.class));
		// A blank chat has no message list to wait on, so the recipient field's adapter marks the
		// screen as ready.
		waitFor(() -> to(chat).getAdapter() != null);
		return chat;
	}

	static AutoCompleteTextView to(SMSChat chat) {
		return (AutoCompleteTextView) chat.findViewById(R.id.editText2);
	}

	/** The message field, focused as a tap leaves it. */
	static EditText body(SMSChat chat) {
		EditText body = (EditText) chat.findViewById(R.id.editText1);
		// Focused as a tap would leave it, because smileys, templates and voice text are inserted
		// into the focused field.
		shadowOf(chat).setCurrentFocus(body);
		return body;
	}

	static Cursor sms(String selection) {
		return app().getContentResolver().query(Uri.parse("content://sms"), null, selection, null, "_id");
	}

	/** Where the SIM last sent to; null when it sent nothing. */
	static String simSentTo() {
		SmsManager sim = SmsManager.getDefault();
		// Null when the SIM has sent nothing since the clear in setUp.
		return shadowOf(sim).getLastSentMultipartTextMessageParams() == null ? null
				: shadowOf(sim).getLastSentMultipartTextMessageParams().getDestinationAddress();
	}

	static void mode(int mode) {
		// Stores the send_type entry at the channel's index, which is the value the chat reads
		// back as its mode.
		new Preferences(app()).setString("Send type", app().getResources().getStringArray(R.array.send_type)[mode]);
	}

	@Test
	public void sendsToATypedNumberThroughTheSim() throws Exception {
		mode(SMSChat.GSM_CHANNEL);
		SMSChat chat = newChat();
		to(chat).setText("+79161234567");
		// A trailing comma turns the typed number into a recipient button.
		to(chat).append(",");
		serve();
		assertEquals("+79161234567", ((Button) ((ViewGroup) chat.findViewById(R.id.contacts)).getChildAt(0)).getText().toString());
		body(chat).setText("Тест SIM");
		chat.findViewById(R.id.button2).performClick();
		waitFor(() -> simSentTo() != null);
		assertEquals("+79161234567", simSentTo());
		assertEquals(Arrays.asList("Тест SIM"), shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
		// The sent copy is stored with type 2 and the same body.
		Cursor sent = sms("type=2");
		assertTrue(sent.moveToFirst());
		assertEquals("Тест SIM", sent.getString(sent.getColumnIndex("body")));
		assertEquals("+79161234567", ((TextView) chat.findViewById(R.id.textView4)).getText().toString());
		waitFor(() -> list(chat).getAdapter().getCount() == 1);
	}

	@Test
	public void sendsToTwoPickedContactsThroughTheInternetService() throws Exception {
		register("79031112233");
		SMSChat chat = newChat();
		// A typed number takes one of five recipient places, so the picker is offered 4. With the
		// field cleared it is offered 5.
		to(chat).setText("+79031112233"); // a typed number takes a place
		chat.findViewById(R.id.button1).performClick();
		assertEquals(4, shadowOf(chat).getNextStartedActivityForResult().intent.getIntExtra("contactCount", -1));
		to(chat).setText("");
		chat.findViewById(R.id.button1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(5, pick.intent.getIntExtra("contactCount", -1));
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("name", new ArrayList<String>(Arrays.asList("Анна", "Иван")))
				.putStringArrayListExtra("phone", new ArrayList<String>(Arrays.asList("+79161234567", "8 926 555-44-33"))));
		// The post count is taken before the send, so the two new posts are found by index.
		int posts = server.posts.size();
		body(chat).setText("Привет всем");
		chat.findViewById(R.id.button2).performClick();
		waitFor(() -> sms("type=2").getCount() == 2);
		List<SmsCenterServer.Post> sent = new ArrayList<SmsCenterServer.Post>(server.posts.values()).subList(posts, posts + 2);
		assertEquals("+79161234567", sent.get(0).number);
		// "8 926 555-44-33" is sent as +79265554433.
		assertEquals("+79265554433", sent.get(1).number);
		assertEquals("Привет всем", sent.get(0).text);
		Cursor stored = sms("type=2");
		stored.moveToFirst();
		// The stored status of the sent row holds the server's post id, which links the row to its
		// post.
		assertEquals(sent.get(0).id, stored.getString(stored.getColumnIndex("status")));
		assertTrue(chat.isFinishing());
	}

	@Test
	public void autoSendsThroughTheServiceWhileTheAccountAllowsElseThroughTheSim() throws Exception {
		// Unregistered, an AUTO send goes through the SIM. Once registered, the next AUTO send
		// goes to the server, and the SIM's last parts stay the first text.
		smsService().Send("Без регистрации", "+79161234567", SMSChat.AUTO_CHANNEL, false);
		waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null);
		register("79031112244");
		int posts = server.posts.size();
		smsService().Send("С регистрацией", "+79161234567", SMSChat.AUTO_CHANNEL, false);
		waitFor(() -> server.posts.size() == posts + 1);
		assertEquals(Arrays.asList("Без регистрации"), shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
	}

	@Test
	public void autoSendToSeveralAsksBeforeSendingANumberTheServiceCannotTakeThroughTheSim() throws Exception {
		register("79031112288");
		mode(SMSChat.AUTO_CHANNEL);
		SMSChat chat = newChat();
		chat.findViewById(R.id.button1).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("name", new ArrayList<String>(Arrays.asList("Анна", "John")))
				.putStringArrayListExtra("phone", new ArrayList<String>(Arrays.asList("+79161234567", "+12025550100"))));
		int posts = server.posts.size();
		body(chat).setText("Привет");
		chat.findViewById(R.id.button2).performClick();
		// The US number cannot go over the internet, so a dialog asks first. Meanwhile the Russian
		// number is posted, and the SIM stays unused until Yes is pressed.
		assertEquals("Отправка абоненту John (+12025550100) через интернет невозможна. Отправить через SIM-карту? ",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		waitFor(() -> server.posts.size() == posts + 1);
		assertNull(simSentTo());
		yes();
		waitFor(() -> "+12025550100".equals(simSentTo()));
	}

	@Test
	public void aFailedInternetSendIsToldInTheOpenChatOnly() throws Exception {
		SMSChat closed = newChat();
		// An open chat keeps a status refresh queued, and destroying it must remove that refresh.
		waitFor(() -> closed.handlerMessage.hasMessages(SMSChat.MSG_SET_ACTIV));
		controller.pause().stop().destroy();
		assertFalse(closed.handlerMessage.hasMessages(SMSChat.MSG_SET_ACTIV));
		newChat();
		String told = "Нельзя отправлять SMS на короткие номера через интернет.";
		waitFor(() -> !InternetRequest.isCheckServer);
		// An offline server with an empty BASEADDRESS makes the TCP send fail, so the message is
		// stored as type 5.
		server.offline = true; // and no server found yet
		InternetRequest.BASEADDRESS = "";
		smsService().Send("Не уйдёт", "+79161234567", SMSChat.TCP_CHANNEL, false);
		waitFor(() -> sms("type=5").getCount() == 1 && ShadowAlertDialog.getLatestAlertDialog() != null);
		serve();
		// Only the open chat reports the failure; the destroyed one stays silent, so exactly one
		// dialog has this message.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> told.equals(shadowOf((AlertDialog) d).getMessage())).count());
		server.offline = false;
		// Back online, SetToken brings InternetRequest.active back.
		InternetRequest.SetToken(app(), new Handler());
		assertTrue(InternetRequest.active);
	}

	@Test
	public void sendRefusesUnregisteredAccountsBadNumbersAndAUsedUpQuota() throws Exception {
		SMSChat chat = newChat();
		// Unregistered, the token fetch ends in Bad Auth, and a send then asks the user to
		// register.
		waitFor(() -> InternetRequest.info.equals("Bad Auth"));
		body(chat).setText("Текст");
		chat.findViewById(R.id.button2).performClick();
		assertEquals("Для выполнения этой операции необходимо зарегистрироваться.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		register("79031112255");
		pickedContact(chat, "Никто", "---");
		chat.findViewById(R.id.button2).performClick();
		// "---" fails the number check, and the message quotes the rejected number.
		assertEquals("Некорректный номер получателя ---.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// numbers the service can't take, then a bad one: each is told by its own number
		chat.findViewById(R.id.button1).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("name", new ArrayList<String>(Arrays.asList("John", "Jane", "Никто")))
				.putStringArrayListExtra("phone", new ArrayList<String>(Arrays.asList("+12025550100", "+12025550101", "--"))));
		body(chat).setText("Текст");
		chat.findViewById(R.id.button2).performClick();
		assertEquals("Некорректный номер получателя --.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// FREE_SMS sends use up the monthly quota. SetToken refreshes the account, so the next
		// send is refused and nothing is stored.
		for (int i = 0; i < SmsCenterServer.FREE_SMS; i++)
			InternetRequest.Send("Трата", "+79161234567", false);
		InternetRequest.SetToken(app(), new Handler());
		pickedContact(chat, "Анна", "+79161234567");
		body(chat).setText("Текст");
		chat.findViewById(R.id.button2).performClick();
		assertEquals("Лимит бесплатных СМС в этом месяце исчерпан.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, sms("address='+79161234567' AND body='Текст'").getCount());
	}

	private static void pickedContact(SMSChat chat, String name, String phone) {
		chat.findViewById(R.id.button1).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("name", new ArrayList<String>(Arrays.asList(name)))
				.putStringArrayListExtra("phone", new ArrayList<String>(Arrays.asList(phone))));
	}

	@Test
	public void aFailedMessageIsResentOnATap() throws Exception {
		register("79031112266");
		Uri failed = message("+79161234567", 5, "Ещё раз");
		SMSChat chat = openChat("+79161234567", thread(failed), 1);
		// Tapping a failed row asks to resend. Yes sends it again: it is stored as type 2 and no
		// type 5 row is left.
		list(chat).performItemClick(row(chat, 0), 0, 0);
		assertEquals("Отправить сообщение заново?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> sms("type=2 AND body='Ещё раз'").getCount() == 1 && sms("type=5").getCount() == 0);
	}

	static ShadowAlertDialog longPress(SMSChat chat, int position) throws Exception {
		// Pending work is served first, so the row and the menu reflect the last action.
		serve();
		list(chat).getOnItemLongClickListener().onItemLongClick(list(chat), row(chat, position), position, 0);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	static void yes() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Serving after Yes lets the confirmed action finish before the caller checks it.
		serve();
	}

	@Test
	public void longPressLocksCopiesSavesAsTemplateForwardsShowsDetailsDeletesAndResends() throws Exception {
		Uri received = message("+79161234567", 1, "Привет");
		message("+79161234567", 5, "Не ушло");
		mode(SMSChat.GSM_CHANNEL);
		SMSChat chat = openChat("+79161234567", thread(received), 2);
		// Menu items 0 to 5 are lock, copy, save as template, forward, delete and details.
		// Deleting the now-locked message asks a second time.
		longPress(chat, 0).clickOnItem(0);
		waitFor(() -> sms("locked=1").getCount() == 1);
		longPress(chat, 0).clickOnItem(1);
		assertEquals("Привет", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		longPress(chat, 0).clickOnItem(2);
		TemplateAdapter templates = new TemplateAdapter(app());
		assertEquals("Привет", templates.getItem(templates.getCount() - 1));
		longPress(chat, 0).clickOnItem(3);
		Intent forward = shadowOf(chat).getNextStartedActivity();
		assertEquals("smsto:", forward.getDataString());
		assertEquals("Привет", forward.getStringExtra("MESSAGE"));
		longPress(chat, 0).clickOnItem(5);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Тип: SMS-сообщение\nАдрес: +79161234567\nДата: "));
		longPress(chat, 0).clickOnItem(4);
		yes();
		assertEquals("Удалить заблокированное сообщение?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		yes();
		assertEquals(0, sms("body='Привет'").getCount());

		// With the received message deleted, the failed message is row 0, and its menu starts with
		// resend.
		ShadowAlertDialog failed = longPress(chat, 0);
		assertEquals("Отправить заново", failed.getItems()[0].toString());
		failed.clickOnItem(0);
		waitFor(() -> sms("type=2 AND body='Не ушло'").getCount() == 1 && sms("type=5").getCount() == 0);
	}

	@Test
	public void smileyTemplateContactDataAndVoiceGoIntoTheText() throws Exception {
		new TemplateAdapter(app()).AddData("Перезвоню", -1);
		long anna = contact("Анна Петрова", "+79161234567");
		new Preferences(app()).setBoolean(R.string.pref_toolbar_show, true);
		SMSChat chat = newChat();
		EditText body = body(chat);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.relativeLayout13).getVisibility());
		chat.findViewById(R.id.toolSmile).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		chat.findViewById(R.id.toolTemplate).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(chat).clickMenuItem(R.id.add_contact);
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, anna)));
		AlertDialog data = ShadowAlertDialog.getLatestAlertDialog();
		View phone = data.getListView().getAdapter().getView(1, null, data.getListView());
		assertEquals("Сотовый", text(phone, R.id.text_contact_label));
		((CheckBox) phone.findViewById(R.id.contact_cb)).setChecked(true);
		data.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		serve();
		// Smiley, template and the chosen phone are inserted in that order, with no separators.
		assertEquals(":-)Перезвоню+79161234567", body.getText().toString());

		chat.findViewById(R.id.toolVoice).performClick();
		// With no speech recognizer installed, a toast is shown. Registering a ResolveInfo for the
		// intent makes the next tap start recognition.
		assertEquals("Голосовой набор не доступен", ShadowToast.getTextOfLatestToast());
		Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(speech, resolveInfo("voice.Recognizer"));
		chat.findViewById(R.id.toolVoice).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(" до вечера"))));
		// The recognised text is appended as returned, leading space included.
		assertEquals(":-)Перезвоню+79161234567 до вечера", body.getText().toString());
	}

	static ResolveInfo resolveInfo(String activity) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "voice";
		info.activityInfo.name = activity;
		return info;
	}

	@Test
	public void channelIsChosenInItsDialogOrThroughTheQuickActions() throws Exception {
		SMSChat chat = newChat();
		chat.findViewById(R.id.send_type).performClick();
		ViewGroup actions = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
		// Five quick actions are shown; action 1 closes the popup and opens the channel dialog.
		assertEquals(5, actions.getChildCount());
		actions.getChildAt(1).performClick();
		assertTrue(!shadowOf(app()).getLatestPopupWindow().isShowing());
		Dialog channels = ShadowDialog.getLatestDialog();
		channels.findViewById(R.id.radioButton2).performClick();
		// radioButton2 selects GSM, which is written to the preference as send_type[1] and changes
		// the channel icon.
		assertEquals(SMSChat.GSM_CHANNEL, SMSChat.send_mode);
		assertEquals(app().getResources().getStringArray(R.array.send_type)[1], new Preferences(app()).getString("Send type"));
		assertEquals(R.drawable.tool_chanel_s, shadowOf(((ImageView) chat.findViewById(R.id.toolChanel)).getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.contactCounter).getVisibility());
		chat.findViewById(R.id.toolChanel).performClick();
		// relativeLayout4 in the same dialog selects AUTO.
		ShadowDialog.getLatestDialog().findViewById(R.id.relativeLayout4).performClick();
		assertEquals(SMSChat.AUTO_CHANNEL, SMSChat.send_mode);
	}

	@Test
	public void textLeftOnBackIsSavedAsADraftThatComesBack() throws Exception {
		Uri first = message("+79161234567", 1, "Привет");
		SMSChat under = openChat("+79031112233", thread(message("+79031112233", 1, "Другое")), 1);
		// Each launch replaces controller, so the first chat's controller is kept in order to
		// resume it later.
		ActivityController<? extends Activity> behind = controller;
		body(under).setText("Ивану");
		behind.pause();
		SMSChat chat = openChat("+79161234567", thread(first), 1);
		body(chat).setText("Не забыть");
		// Back with text in the field saves the text as a draft in this chat's thread, and the
		// other chat keeps its own unsent text.
		chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.pause();
		behind.resume();
		assertEquals("Ивану", body(under).getText().toString());
		Cursor draft = app().getContentResolver().query(Uri.parse("content://sms/draft"), null, null, null, null);
		assertTrue(draft.moveToFirst());
		assertEquals("Не забыть", draft.getString(draft.getColumnIndex("body")));
		assertEquals(thread(first), draft.getString(draft.getColumnIndex("thread_id")));
		SMSChat again = openChat("+79161234567", thread(first), 1);
		// The draft is loaded asynchronously into the reopened chat.
		waitFor(() -> body(again).getText().toString().equals("Не забыть"));
	}

	@Test
	public void contactPickerSearchesLimitsTheCountAndReturnsNamesAndNumbers() throws Exception {
		contact("Анна Петрова", "+79161234567");
		contact("Иван Сидоров", "+79031112233");
		contact("Ирина Иванова", "+79265554433");
		// contactCount 2 caps how many contacts can be ticked.
		final ContactActivity picker = (ContactActivity) launch(new Intent(app(), ContactActivity.class).putExtra("contactCount", 2));
		final ListView list = (ListView) picker.findViewById(R.id.contactList);
		waitFor(() -> list.getAdapter().getCount() == 3);
		shadowOf(picker).setCurrentFocus(picker.findViewById(R.id.contactSearch));
		// Anna is ticked, the search then narrows the list to Irina, who is ticked next. With the
		// search cleared, a third tick on Ivan exceeds the cap of 2, so it is undone and the limit
		// dialog is shown.
		tick(list, 0);
		((TextView) picker.findViewById(R.id.contactSearch)).setText("Ири");
		waitFor(() -> list.getAdapter().getCount() == 1);
		tick(list, 0);
		((TextView) picker.findViewById(R.id.contactSearch)).setText("");
		waitFor(() -> list.getAdapter().getCount() == 3);
		CheckBox ivan = tick(list, 1);
		assertTrue(!ivan.isChecked());
		assertEquals("Количество контаков ограничено.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		picker.findViewById(R.id.ok).performClick();
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Names and phones come back as parallel lists in the order the contacts were ticked.
		assertEquals(Arrays.asList("Анна Петрова", "Ирина Иванова"), result.getStringArrayListExtra("name"));
		assertEquals(Arrays.asList("+79161234567", "+79265554433"), result.getStringArrayListExtra("phone"));
	}

	/** Ticks row i of the picker. */
	private static CheckBox tick(ListView list, int i) {
		// Binds the row afresh with a null convertView before ticking it, so the checkbox belongs
		// to a newly built view.
		CheckBox box = (CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.checkBox1);
		box.setChecked(true);
		return box;
	}
}
