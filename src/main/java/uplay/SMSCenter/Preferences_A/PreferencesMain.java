/*
 * Builds the app's main settings screen from the main_preferences XML and attaches a handler to
 * each entry. Some entries open other activities, and the color entries open a ColorPickerDialog
 * whose result is written through the shared Preferences wrapper. The three size entries set the
 * static SMSClient.changeMode to 0, 1 or 2 and then close this screen. Toggling the dark UI
 * checkbox asks for confirmation, saves the flag, schedules SMSClient to start again and ends the
 * process. onPause and onResume keep the static SMSClient.isRunning flag in step with whether this
 * screen is in the foreground.
 */
package uplay.SMSCenter.Preferences_A;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import uplay.SMSCenter.PrefNotify;
import uplay.SMSCenter.R;
import uplay.SMSCenter.SMSChat;
import uplay.SMSCenter.SMSClient;
import uplay.SMSCenter.TemplateActivity;
import uplay.SMSCenter.const_string;
import uplay.common.Dialogs;

public class PreferencesMain extends PreferenceActivity {

	/**
	 * Wrapper assigned at the start of onCreate and shared by every listener below to read and
	 * write colors and the theme flag.
	 */
	Preferences pref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pref = new Preferences(this);
		// The XML must be inflated before any findPreference call; a key missing from the XML
		// yields null, and the later setOn...Listener call on it would throw.
		addPreferencesFromResource(R.xml.main_preferences);

		// These four keys come from string resources, so the resource text must match the keys
		// declared in main_preferences.
		final Preference send_settings = findPreference(getResources()
				.getString(R.string.send_message));
		
		final Preference notify_settings = findPreference(getResources()
				.getString(R.string.notyfies));
		
		final Preference templatePref = findPreference(getResources()
				.getString(R.string.quick_template));
		
		final Preference support = findPreference(getResources()
				.getString(R.string.support));
		
		// These keys are literals and must match the XML exactly, for the same null reason as
		// above.
		final Preference contact_size = findPreference("pref_contact_size");
		final Preference message_size = findPreference("pref_message_size");
		final Preference message_size_A = findPreference("pref_message_size_A");
		final Preference contact_color = findPreference("pref_contact_color");
		final Preference message_color = findPreference("pref_message_color");
		final Preference message_color_A = findPreference("pref_message_color_A");
		final Preference dev_id = findPreference("pref_id_device");
		final Preference about = findPreference("pref_about");
		final CheckBoxPreference ui_black = (CheckBoxPreference) findPreference("pref_ui_black");
		
		// Show only the last four characters of the device id
		String dev = const_string.DeviceID(this);
		// Keeps the last four characters; for "abc123456" (length 9) this is substring(5, 9),
		// giving "3456". An id shorter than four characters makes the start index negative and
		// throws StringIndexOutOfBoundsException.
		dev = dev.substring(dev.length()-4,dev.length());
		
		dev_id.setTitle("ID устройства: ***"+dev);
		about.setOnPreferenceClickListener(new OnPreferenceClickListener(){

			// Shows the usage rules in a scrollable view inside a dialog; nothing is saved.
			public boolean onPreferenceClick(Preference preference) {
				LinearLayout layout = new LinearLayout(PreferencesMain.this);
				TextView question = new TextView(PreferencesMain.this);
				ScrollView sc = new  ScrollView(PreferencesMain.this);
				layout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				// A light background with black text keeps the rules readable under either the
				// light or the dark app theme.
				layout.setBackgroundColor(getResources().getColor(android.R.color.background_light));
				layout.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
				question.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				question.setTextColor(Color.BLACK);

				String title = "<b>Правила использования приложения «SMS Центр»<br><br></b>Приложение предназначено для отправки SMS на номера российских операторов сотовой связи, а также на номера операторов СНГ. Список поддерживаемых операторов СНГ доступен на сайте messaging.example. Приложение предназначено только для частного использования. Запрещается использование приложения для отправки SMS:<br>.         в коммерческих целях.<br>.         в целях, запрещенных российским и международным законодательством.<br>.         от номера телефона, не принадлежащего пользователю.<br>Сервис «SMS центр» не несет ответственности за содержание текста сообщений. Пользователь программы «SMS центр» несет полную персональную правовую ответственность за нарушение законодательства и указанных правил с использованием приложения «SMS Центр».<br> В случае нарушения указанных правил, аккаунт пользователя блокируется без возврата оплаты.<br> «SMS Центр» имеет право отправлять информационные SMS пользователю, но не чаще, чем 1 раз в месяц.<br>Запрещается вносить изменения в программный код приложения «SMS Центр».  Аккаунты пользователей, использующих  приложение с измененным кодом блокируются без возврата оплаты.      <br> «SMS Центр» имеет право изменить количество бесплатных SMS, стоимость использования услуги и правила тарификации отправки SMS.";
				// Html.fromHtml turns the <b> and <br> tags in the text into bold styling and line
				// breaks.
				question.setText(Html.fromHtml(title));

				sc.addView(question);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				
				params.setMargins(5, 0, 0, 0);
				layout.addView(sc, params);
				AlertDialog.Builder B = new AlertDialog.Builder(
						PreferencesMain.this);
				// The dialog cannot be cancelled with Back, so only its single button closes it;
				// that button has a null listener and just dismisses.
				B.setCancelable(false);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PreferencesMain.this);
				builder.setCancelable(false);
				AlertDialog.Builder builder2 = new AlertDialog.Builder(
						PreferencesMain.this);
				builder2.setCancelable(false);

				B.setView(layout);
				B.setTitle("Информация");
				B.setPositiveButton("Принимаю", null);
				B.show();
				return false;
			}
			
		});
				
		ui_black.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// The checkbox's proposed new state; it is applied only if the user confirms in
				// the dialog.
				final Boolean value = (Boolean) newValue;

				Dialogs.YesNoDialog(PreferencesMain.this, PreferencesMain.this.getString(android.R.string.dialog_alert_title), "Чтобы изменения вступили в силу, необходимо перезапустить приложение.", new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {
						// Saves the theme flag itself and sets the alternate message color to
						// contrast with it: white for the black UI, black otherwise.
						pref.setBoolean("pref_ui_black", value);
						if(value)
							pref.setInt("pref_message_color_A",Color.WHITE);
						else
							pref.setInt("pref_message_color_A",Color.BLACK);
						// Schedule a restart of the main activity, then kill the process
						Intent restart = new Intent(PreferencesMain.this, SMSClient.class);
						PendingIntent restartIntent = PendingIntent.getActivity(
								PreferencesMain.this.getBaseContext(), 0,
								restart, 0);
						AlarmManager mgr = (AlarmManager) PreferencesMain.this
								.getSystemService(Context.ALARM_SERVICE);
						// The RTC alarm fires one second from now and launches SMSClient after the
						// process is gone; it must be set before System.exit, which ends execution
						// here.
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
								restartIntent);
						System.exit(-1);
						
					}
				}, -1);
				
				// Returning false means the framework does not persist the new checkbox value
				// itself. The value is saved only through pref in the confirm callback, so
				// declining leaves everything unchanged.
				return false;
			}
			
		});
		
		message_color_A.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			
			public boolean onPreferenceClick(Preference preference) {
				// The picker starts from the stored color. Ok writes cpd.getColor() back under the
				// same key, while Cancel dismisses without saving. The two handlers below follow
				// the same pattern for their own keys.
				final ColorPickerDialog cpd = new ColorPickerDialog(
						PreferencesMain.this, pref.getColor("pref_message_color_A"));
				cpd.setTitle("Выберите цвет");
				cpd.setButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						pref.setColor("pref_message_color_A", cpd.getColor());
					}
				});
				cpd.setButton2("Отмена",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								cpd.dismiss();
							}
						});
				cpd.show();
				return false;
			}
		});
		
		// Same picker flow as above, bound to the pref_message_color key.
		message_color.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			
			public boolean onPreferenceClick(Preference preference) {
				final ColorPickerDialog cpd = new ColorPickerDialog(
						PreferencesMain.this, pref.getColor("pref_message_color"));
				cpd.setTitle("Выберите цвет");
				cpd.setButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						pref.setColor("pref_message_color", cpd.getColor());
					}
				});
				cpd.setButton2("Отмена",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								cpd.dismiss();
							}
						});
				cpd.show();
				return false;
			}
		});
		
		// Same picker flow as above, bound to the pref_contact_color key.
		contact_color.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			
			public boolean onPreferenceClick(Preference preference) {
				final ColorPickerDialog cpd = new ColorPickerDialog(
						PreferencesMain.this, pref.getColor("pref_contact_color"));
				cpd.setTitle("Выберите цвет");
				cpd.setButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						pref.setColor("pref_contact_color", cpd.getColor());
					}
				});
				cpd.setButton2("Отмена",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								cpd.dismiss();
							}
						});
				cpd.show();
				return false;
			}
		});
		
		message_size_A.setOnPreferenceClickListener(new OnPreferenceClickListener(){

			public boolean onPreferenceClick(Preference preference) {
				// An empty FirstNo on the static SMSClient adapter is treated as meaning there is
				// no conversation to open.
				String name = SMSClient.adapter.FirstNo;
				if (name.length() > 0) {
					// The three size entries set 2, 1 and 0 respectively; this one also opens a
					// conversation before closing this screen.
					SMSClient.changeMode = 2;
					// The smsto URI carries the number. setClass makes the intent go straight to
					// SMSChat instead of being resolved by its action.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
							.parse("smsto:" + name));
					intent.setClass(getBaseContext(),SMSChat.class);
					startActivity(intent); 
					// Finishing means Back from the chat does not return to this settings screen.
					PreferencesMain.this.finish();
				} else {
					Toast.makeText(getBaseContext(), "У вас нет ни одной переписки",
							Toast.LENGTH_SHORT).show();
					// The empty case returns true and stays on this screen after the toast.
					return true;
				}
				return false;
			}
			
		});
		
		message_size.setOnPreferenceClickListener(new OnPreferenceClickListener(){

			public boolean onPreferenceClick(Preference preference) {
				// Sets the mode and closes this screen, returning to whatever activity lies
				// beneath it.
				SMSClient.changeMode = 1;
				PreferencesMain.this.finish();
				return false;
			}
			
		});
		
		contact_size.setOnPreferenceClickListener(new OnPreferenceClickListener(){

			public boolean onPreferenceClick(Preference preference) {
				// Same as the entry above, but with mode 0.
				SMSClient.changeMode = 0;
				PreferencesMain.this.finish();
				return false;
			}
			
		});
		
		
		support.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				
				// Builds a plain-text send intent with a recipient array and a subject. Wrapping
				// it in createChooser lets the user pick which app sends it.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

				emailIntent.setType("text/plain");


				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@messaging.example"});

				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Android");

				PreferencesMain.this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));	
				return false;
			}
		});
		
		templatePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// An explicit intent opens the template screen on top of this one; this screen is
				// not finished, so Back returns here. The notify and send entries below work the
				// same way.
				Intent intent = new Intent();
				intent.setClass(getBaseContext(),TemplateActivity.class);
				startActivity(intent);
				
				return false;
			}
		});
		
		notify_settings.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				Intent intentN = new Intent();
				// Opens PrefNotify the same way, with this screen left underneath.
				intentN.setClass(getBaseContext(),PrefNotify.class);
				startActivity(intentN);
				
				return false;
			}
			
		});
		
		send_settings.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent();
				// Opens Send_prefernce the same way, with this screen left underneath.
				intent.setClass(getBaseContext(),Send_prefernce.class);
				startActivity(intent);
				return false;
			}
		});
	}
	@Override
	protected void onPause() {
		// The flag is cleared whenever this screen leaves the foreground and set again in
		// onResume, so it tracks whether the app's UI is visible while settings are open.
		SMSClient.isRunning = false;
		  super.onPause();

	}
	
	@Override
	public void onResume() {
		SMSClient.isRunning = true;
		super.onResume();
	}
}
