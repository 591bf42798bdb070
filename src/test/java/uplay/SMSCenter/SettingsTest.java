/*
 * Drives the app's settings screens under Robolectric: the main settings, send-number registration
 * against the local SmsCenterServer, notifications, application options, templates and drafts.
 * Each test launches its activity with Start.launch and fires preference listeners or view clicks
 * directly instead of through touch. It then calls serve or waitFor so that posted main-thread
 * work and started services run before it checks preferences, started intents, toasts, dialogs or
 * the message store. Before every test, setUp sets firstRun to true in the shared preferences.
 */
package uplay.SMSCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uplay.SMSCenter.Start.*;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.security.Permission;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uplay.SMSCenter.Preferences_A.Application_pref;
import uplay.SMSCenter.Preferences_A.Preferences;
import uplay.SMSCenter.Preferences_A.PreferencesMain;
import uplay.SMSCenter.Preferences_A.Send_prefernce;

public class SettingsTest extends OnHost {
	/**
	 * Reads back what the screens store, over the same application the screens use.
	 */
	private Preferences pref;

	@Before
	public void setUp() throws Exception {
		pref = new Preferences(app());
		// Every test starts with firstRun true, whatever an earlier test left.
		pref.setBoolean("firstRun", true);
	}

	static Preference find(PreferenceActivity screen, String key) {
		return screen.findPreference(key);
	}

	/**
	 * Calls the click listener directly, so a preference without one fails here with a
	 * NullPointerException instead of doing nothing.
	 */
	static void click(PreferenceActivity screen, String key) {
		Preference preference = screen.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	/**
	 * Each call takes the next started intent off the shadow's queue, so calls must follow the
	 * order in which activities were started.
	 */
	static String started(android.app.Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsOpenTheSubScreensTheSupportMailAboutAndShowTheDeviceId() throws Exception {
		PreferencesMain settings = (PreferencesMain) launch(new Intent(app(), PreferencesMain.class));
		click(settings, "send_message");
		assertEquals(Send_prefernce.class.getName(), started(settings));
		click(settings, "notyfies");
		assertEquals(PrefNotify.class.getName(), started(settings));
		click(settings, "quick_template");
		assertEquals(TemplateActivity.class.getName(), started(settings));
		click(settings, "support");
		// The support entry starts a chooser, so the mail intent is read from its EXTRA_INTENT
		// extra.
		Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@messaging.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Only the last four digits of the device id that Start.host sets are shown:
		// 356938035643809 gives ***3809.
		assertEquals("ID устройства: ***3809", find(settings, "pref_id_device").getTitle().toString());
		click(settings, "pref_about");
		assertEquals("Информация", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The application entry is reached by position (first group, index 3), and its intent's
		// target is checked.
		Intent application = ((PreferenceGroup) settings.getPreferenceScreen().getPreference(0)).getPreference(3).getIntent();
		assertEquals(Application_pref.class.getName(), application.getComponent().getClassName());
	}

	@Test
	public void sizeEntriesSetTheSizeModeOfTheListOrTheChat() throws Exception {
		// A received message gives the chat size mode a conversation to open.
		message("+79161234567", 1, "Привет");
		MainScreenTest.open(1);
		PreferencesMain settings = (PreferencesMain) launch(new Intent(app(), PreferencesMain.class));
		click(settings, "pref_message_size");
		// The list entry sets changeMode 1 and finishes the settings screen.
		assertEquals(1, SMSClient.changeMode);
		assertTrue(settings.isFinishing());
		settings = (PreferencesMain) launch(new Intent(app(), PreferencesMain.class));
		click(settings, "pref_message_size_A");
		// The chat entry sets mode 2 and opens the chat of the only conversation, addressed as
		// smsto:.
		assertEquals(2, SMSClient.changeMode);
		Intent chat = shadowOf(settings).getNextStartedActivity();
		assertEquals("smsto:+79161234567", chat.getDataString());
		SMSChat opened = (SMSChat) launch(chat);
		// The size controls are checked only after the chat list has bound its one message.
		waitFor(() -> ChatTest.list(opened).getAdapter() != null && ChatTest.list(opened).getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, opened.findViewById(R.id.relativeLayout006).getVisibility());
		((SeekBar) opened.findViewById(R.id.seekBar1)).setProgress(100);
		// With the seek bar at 100, the first row's text size reads 22.
		assertEquals(22f, ((TextView) ChatTest.row(opened, 0).findViewById(R.id.text_view)).getTextSize(), 0.01);
		// button002 leaves the size mode, which resets changeMode to -1.
		opened.findViewById(R.id.button002).performClick();
		assertEquals(-1, SMSClient.changeMode);
	}

	@Test
	public void colourPickersStoreThePickedColourAndCancelStoresNothing() throws Exception {
		PreferencesMain settings = (PreferencesMain) launch(new Intent(app(), PreferencesMain.class));
		// Each of the three colour preferences goes through the same pick-then-cancel round.
		for (String key : new String[] { "pref_contact_color", "pref_message_color", "pref_message_color_A" }) {
			click(settings, key);
			AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
			((ViewGroup) picker.findViewById(R.id.color_picker_view)).getChildAt(4).performClick();
			// Child 4 of the picker view is confirmed with OK; the stored colour must then be
			// Color.RED.
			picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// serve runs the posted work so that the stored value can be read.
			serve();
			assertEquals(key, Color.RED, pref.getColor(key));
			click(settings, key);
			picker = (AlertDialog) ShadowDialog.getLatestDialog();
			((ViewGroup) picker.findViewById(R.id.color_picker_view)).getChildAt(9).performClick();
			// A second pick of child 9 is cancelled, and the colour must still be RED, so Cancel
			// stores nothing.
			picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			serve();
			assertEquals(key, Color.RED, pref.getColor(key));
		}
	}

	@Test
	public void darkThemeAsksStoresAndSchedulesTheRestart() throws Exception {
		PreferencesMain settings = (PreferencesMain) launch(new Intent(app(), PreferencesMain.class));
		CheckBoxPreference dark = (CheckBoxPreference) find(settings, "pref_ui_black");
		// The change listener returns false: the box stays unchecked, and nothing is stored before
		// the dialog is confirmed.
		assertFalse(dark.getOnPreferenceChangeListener().onPreferenceChange(dark, true));
		assertFalse(pref.getBoolean("pref_ui_black"));
		SecurityManager before = System.getSecurityManager();
		// Confirming ends the process with System.exit. A manager that refuses exit turns the exit
		// into a SecurityException the test can catch, and it allows every other permission so
		// that the run goes on.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			serve();
			// Reaching this line means the confirm never tried to exit.
			throw new AssertionError("no exit");
		} catch (SecurityException exit) {
			// The app exits with status -1.
			assertEquals("exit -1", exit.getMessage());
		} finally {
			// The earlier manager is put back even when the test fails, so that later exits are
			// not refused.
			System.setSecurityManager(before);
		}
		// Before exiting, the confirm stored dark mode and set the chat message colour to white.
		assertTrue(pref.getBoolean("pref_ui_black"));
		assertEquals(Color.WHITE, pref.getColor("pref_message_color_A"));
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// The restart is an alarm whose PendingIntent's saved intent names SMSClient.
		assertEquals(SMSClient.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void sendSettingsChooseTheTypeAndRegisterConfirmAndRemoveTheNumber() throws Exception {
		final Send_prefernce send = (Send_prefernce) launch(new Intent(app(), Send_prefernce.class));
		ListPreference type = (ListPreference) find(send, "Send type");
		// The type list must show exactly the send_type array, in order.
		assertEquals(Arrays.asList(app().getResources().getStringArray(R.array.send_type)), Arrays.asList(type.getEntries()));
		final EditTextPreference number = (EditTextPreference) find(send, "number");
		// waitFor keeps serving until the screen enables the number field.
		waitFor(number::isEnabled);
		// Returning true lets the typed number be kept, and the toast shows that the request went
		// out.
		assertTrue(number.getOnPreferenceChangeListener().onPreferenceChange(number, "8 903 111-44-01"));
		AccountTest.toast("Запрос отправлен");
		EditTextPreference code = (EditTextPreference) find(send, "code");
		// A wrong code gets false, so the code is not kept.
		assertFalse(code.getOnPreferenceChangeListener().onPreferenceChange(code, "0000"));
		AccountTest.toast("Не верный код подтверждения");
		server.offline = true; // a known server, then none found at all
		// The first round keeps the real BASEADDRESS with the server offline, and the second uses
		// an empty base. Both must end in the error toast and close the progress dialog.
		for (String base : new String[] { InternetRequest.BASEADDRESS, "" }) {
			InternetRequest.BASEADDRESS = base;
			// Toasts are reset so that each round checks only its own toast.
			ShadowToast.reset();
			// codeFor gives the right code for the number 8 903 111-44-01 read as 79031114401, so
			// only the missing server can make this fail.
			code.getOnPreferenceChangeListener().onPreferenceChange(code, server.codeFor("79031114401"));
			AccountTest.toast("Ошибка!");
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		server.offline = false;
		// Back online, the same code confirms the number, and the summary shows it as
		// +79031114401.
		code.getOnPreferenceChangeListener().onPreferenceChange(code, server.codeFor("79031114401"));
		AccountTest.toast("Номер подтвержден");
		assertEquals("Зарегистрирован номер: +79031114401", number.getSummary().toString());
		assertTrue(find(send, "number_cancel").isEnabled());
		// Removing the number while offline must fail with a retry hint.
		server.offline = true;
		click(send, "number_cancel");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AccountTest.toast("Ошибка! Возможно стоит попробовать ещё раз");
		server.offline = false;
		// Online, the removal succeeds and the number field becomes editable again.
		click(send, "number_cancel");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AccountTest.toast("Номер успешно удален");
		assertTrue(number.isEnabled());
		// With the number removed, a fresh token request must be answered Bad Auth, which is read
		// back through InternetRequest.info.
		InternetRequest.Init(app());
		InternetRequest.SetToken(app(), new android.os.Handler());
		assertEquals("Bad Auth", InternetRequest.info);
	}

	@Test
	public void notifyOptionsAreEnabledByTheirSwitches() throws Exception {
		PrefNotify notify = (PrefNotify) launch(new Intent(app(), PrefNotify.class));
		Preference incoming = find(notify, "smsNotifyOption"), delivery = find(notify, "notifyOption");
		// Both option groups start disabled, before any of their switches is turned on.
		assertFalse(incoming.isEnabled());
		assertFalse(delivery.isEnabled());
		CheckBoxPreference statusbar = (CheckBoxPreference) find(notify, "statusbar_show");
		// Turning statusbar_show on enables the incoming options.
		statusbar.getOnPreferenceChangeListener().onPreferenceChange(statusbar, true);
		assertTrue(incoming.isEnabled());
		CheckBoxPreference server = (CheckBoxPreference) find(notify, "ServerCheck");
		CheckBoxPreference operator = (CheckBoxPreference) find(notify, "OperatorCheck");
		// The delivery options stay off with ServerCheck off, and turning on OperatorCheck then
		// enables them.
		server.getOnPreferenceChangeListener().onPreferenceChange(server, false);
		assertFalse(delivery.isEnabled());
		operator.getOnPreferenceChangeListener().onPreferenceChange(operator, true);
		assertTrue(delivery.isEnabled());
		CheckBoxPreference sound = (CheckBoxPreference) find(notify, "Statusbar_sound");
		sound.getOnPreferenceChangeListener().onPreferenceChange(sound, true);
		// The sound switch is read back through pref under its string resource key.
		assertTrue(pref.getBoolean(R.string.Statusbar_sound));
	}

	@Test
	public void applicationSettingsLockTheRotationAndLinkTheTemplates() throws Exception {
		Application_pref application = (Application_pref) launch(new Intent(app(), Application_pref.class));
		CheckBoxPreference rotate = (CheckBoxPreference) find(application, "rotate");
		// Turning rotate off stores the current orientation under orient; the default -9 shows up
		// only if nothing was stored.
		rotate.getOnPreferenceChangeListener().onPreferenceChange(rotate, false);
		int orientation = app().getResources().getConfiguration().orientation;
		assertEquals(orientation, android.preference.PreferenceManager.getDefaultSharedPreferences(app()).getInt("orient", -9));
		// Pausing and resuming shows that the lock is applied again when the screen comes back.
		controller.pause().resume();
		assertEquals(orientation, application.getRequestedOrientation());
		rotate.getOnPreferenceChangeListener().onPreferenceChange(rotate, true);
		// Turning rotate on releases the lock to UNSPECIFIED.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, application.getRequestedOrientation());
		click(application, "quick_template");
		assertEquals(TemplateActivity.class.getName(), started(application));
	}

	@Test
	public void templatesAreSeededThenAddedEditedAndDeleted() throws Exception {
		MainScreenTest.open(0);
		TemplateActivity templates = (TemplateActivity) launch(new Intent(app(), TemplateActivity.class));
		ListView list = (ListView) templates.findViewById(R.id.listView1);
		// Three templates are seeded before anything is added.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Привет!", list.getAdapter().getItem(0));
		templates.findViewById(R.id.template_add).performClick();
		type("Буду поздно");
		// A new template is appended after the seeded ones, at index 3.
		assertEquals("Буду поздно", list.getAdapter().getItem(3));
		// Clicking row 0 opens the edit dialog filled with that template's text, and the typed
		// text replaces it in place.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("Привет!", ((EditText) ShadowDialog.getLatestDialog().findViewById(1000198645)).getText().toString());
		type("Здравствуйте!");
		assertEquals("Здравствуйте!", list.getAdapter().getItem(0));
		// Row 1's delete button asks first, and confirming removes the row.
		list.getAdapter().getView(1, null, list).findViewById(R.id.imageButton1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		serve();
		// New adapters read the stored list, so this shows that the changes outlive the screen:
		// three templates, in order.
		assertEquals(Arrays.asList("Здравствуйте!", "Не могу говорить. Перезвоню.", "Буду поздно"),
				Arrays.asList(new TemplateAdapter(app()).getItem(0), new TemplateAdapter(app()).getItem(1), new TemplateAdapter(app()).getItem(2)));
	}

	/** Types into the template dialog and confirms. */
	private static void type(String text) throws Exception {
		// The latest dialog must be the template dialog, and serve lets the list update after OK.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(1000198645)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		serve();
	}

	@Test
	public void draftsAreListedOpenedInTheirChatAndDeleted() throws Exception {
		// Two contacts with a draft each; type 3 stores the message as a draft.
		contact("Артём Зайцев", "+79161234567");
		contact("Ксения Орлова", "+79031112233");
		Uri first = message("+79161234567", 3, "Черновик один");
		message("+79031112233", 3, "Черновик два");
		SMSDraft drafts = (SMSDraft) launch(new Intent(app(), SMSDraft.class));
		ListView list = (ListView) drafts.findViewById(R.id.listView1);
		// The rows bind after launch, so the test waits for both of them.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("Черновик один", ((TextView) list.getChildAt(0).findViewById(R.id.textView2)).getText().toString());
		// Clicking a draft opens its chat with the address as smsto: and the thread id as a string
		// extra, and the draft screen closes.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent chat = shadowOf(drafts).getNextStartedActivity();
		assertEquals("smsto:+79161234567", chat.getDataString());
		assertEquals(ChatTest.thread(first), chat.getStringExtra("thread_id"));
		assertTrue(drafts.isFinishing());

		drafts = (SMSDraft) launch(new Intent(app(), SMSDraft.class));
		ListView again = (ListView) drafts.findViewById(R.id.listView1);
		waitFor(() -> again.getChildCount() == 2);
		// A long click opens a menu titled with the contact's name; item 1 deletes that draft.
		again.getOnItemLongClickListener().onItemLongClick(again, again.getChildAt(1), 1, 1);
		assertEquals("Ксения Орлова", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> again.getChildCount() == 1);
		// The draft must be gone from the phone's store, not only from the list.
		assertEquals(0, app().getContentResolver().query(Uri.parse("content://sms/draft"), null, "body='Черновик два'", null, null).getCount());
		again.getOnItemLongClickListener().onItemLongClick(again, again.getChildAt(0), 0, 0);
		assertEquals("Артём Зайцев", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// a row bound before the service connects is named from the contacts
		View early = new DraftListAdapter(drafts, drafts.list).getView(0, null, again);
		assertEquals("Артём Зайцев", ((TextView) early.findViewById(R.id.textView1)).getText().toString());
	}
}
