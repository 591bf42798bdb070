/*
 * Builds the model of one row in the conversation list from the current cursor row and fills that
 * row's views in the same constructor. The cursor may hold thread columns (snippet, message_count,
 * unread_count, recipient_ids) or message columns (body, thread_id, address). Each read has a
 * fallback when its column cannot be read. Further content queries and ISMSService calls decide
 * the error flag, the unread count and the contact name, address and id. Font sizes, colours, the
 * date label, the unread marker, the badge photo and the draft icon are then set, and the public
 * DATA_ fields stay readable afterwards, for example by ConversationAdapter.
 */
package uplay.SMSCenter;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.google.android.mms.MessageUtils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uplay.SMSCenter.Preferences_A.Preferences;
import uplay.SMSCenter.Service.ISMSService;

public class Conversation
{
	/**
	 * Cursor column names. The constructor tries the thread columns first and falls back to the
	 * message columns (body, thread_id, address) when a read throws.
	 */
	public static String ID = "_id";
	public static String SNIPPET = "snippet";
	public static String SNIPPETCS = "snippet_cs";
	public static String DATE = "date";
	public static String MESSAGE_COUNT = "message_count";
	public static String UNREAD_COUNT = "unread_count";
	public static String ERROR = "error";
	public static String RECIPIENT_IDS = "recipient_ids";
	public static String TYPE = "type";
	public static String ADDRESS = "address";
	public static String THREAD_ID = "thread_id";
	public static String BODY = "body";

	/**
	 * Filled only when the cursor has an address column and its type parses as an int. A non-empty
	 * value makes the service resolve the name and recipient id from this address.
	 */
	public String DATA_ADDRESS = "";

	public String DATA_SNIPPET_CS = "";

	/*
	 * Количество непрочитанных сообщений
	 */
	public int DATA_UNREAD_COUNT = 0;

	/**
	 * Stays -1 unless the snippet is non-empty and DraftCache reports a draft for this thread; it
	 * is then set to DATA_ID.
	 */
	public long DATA_DRAFT_ID = -1;

	// Имя контакта
	public String DATA_CONTACTNAME = "";

	// Адрес корреспондента
	public String DATA_CONTACTADDRESS = "";
	/**
	 * Set from recipientIdToContactID when that call returns non-null. Any value of 0 or more
	 * makes the badge try the contact's photo.
	 */
	public long DATA_CONTACTID = -1;
	// Признак ошибочной отправки
	public int DATA_ERROR = 0;

	/*
	 * Идентификатор диалога
	 */
	public int DATA_ID;

	/*
	 * Время в милисекундах
	 */
	public long DATA_DATE;

	/*
	 * Количество сообщений
	 */
	public long DATA_MSG_COUNT;

	/*
	 * Идентификатор корреспондента
	 */
	public String DATA_RECIPIENT_IDS;
	/**
	 * The raw "type" column value. When the address column is read, it is also parsed into
	 * DATA_ERROR.
	 */
	public String DATA_TYPE;

	/**
	 * The "dd.MM.yy" string also serves as a day key: two instants that format the same fall on
	 * the same calendar day.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy");
	private SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");

	private Context mContext;

	// Имя не найденного контакта
	private final String unknownName;

	// Контролы
	TextView mSnippet;
	TextView mContact;
	TextView mDate;
	TextView mCount;
	ImageView mNewMessage;
	ImageView mDraftMessage;
	ImageView mErrorMessage;
	QuickContactBadge mContactBadge;

	/**
	 * The context must be an Activity, because it is cast to read the display metrics. The cursor
	 * must already sit on the row to show. The constructor runs content queries and service calls,
	 * so each bind costs several lookups.
	 */
	public Conversation(Context context, Cursor cursor, View view, ISMSService ismsService)
	{
		mContext = context;
		unknownName = context.getResources().getString(android.R.string.unknownName);
		Preferences pref = new Preferences(context);

		Typeface tf = null;
		mSnippet = (TextView) view.findViewById(R.id.snippet);

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// A stored size of 0 means no size was set. The default is then 9 times scaledDensity; for
		// example, 2.0 gives 18, which is passed to setTextSize as is.
		float size = pref.getFloat(R.string.pref_message_size);
		if (size == 0)
			size = 9 * metrics.scaledDensity;
		mSnippet.setTextSize(size);

		// The stored colour is applied only when it differs from the ContactText resource colour,
		// so the default leaves the layout's own colour in place.
		int color = pref.getColor("pref_message_color");
		int base_color = context.getResources().getColor(R.color.ContactText);
		if (color != context.getResources().getColor(R.color.ContactText))
		{
			mSnippet.setTextColor(color);
		}
		mContact = (TextView) view.findViewById(R.id.contact);

		size = pref.getFloat(R.string.pref_name_size);
		if (size == 0)
			size = 12 * metrics.scaledDensity;
		mContact.setTextSize(size);

		color = pref.getColor("pref_contact_color");
		// In the black UI the base colour becomes white, a stored black is treated as white, and
		// the name is first set white. Any other stored colour then overrides it below.
		if (pref.getBoolean("pref_ui_black"))
		{
			base_color = Color.WHITE;
			if (color == Color.BLACK) color = base_color;
			mContact.setTextColor(base_color);
		}
		if (color != base_color)
		{
			mContact.setTextColor(color);
		}
		mDate = (TextView) view.findViewById(R.id.date);
		mCount = (TextView) view.findViewById(R.id.count);
		mNewMessage = (ImageView) view.findViewById(R.id.new_message);
		mDraftMessage = (ImageView) view.findViewById(R.id.draft_message);
		mErrorMessage = (ImageView) view.findViewById(R.id.error_message);
		mContactBadge = (QuickContactBadge) view.findViewById(R.id.quickContactBadge1);

		// If any read in this block throws, the catch takes the message body as the snippet and
		// thread_id as the id.
		try
		{
			DATA_SNIPPET_CS = MessageUtils.extractEncStrFromCursor(cursor, cursor.getColumnIndex(SNIPPET),
					cursor.getColumnIndex(SNIPPETCS));

			DATA_ID = cursor.getInt(cursor.getColumnIndex(ID));

			DATA_SNIPPET_CS = MessageUtils.extractEncStrFromCursor(cursor, cursor.getColumnIndex(SNIPPET),
					cursor.getColumnIndex(SNIPPETCS));
			// A null or whitespace-only snippet shows "<Без темы>" instead of a blank line.
			if (DATA_SNIPPET_CS == null)
				DATA_SNIPPET_CS = "";

			if ("".equals(DATA_SNIPPET_CS.trim()))
				DATA_SNIPPET_CS = "<Без темы>";
		}
		catch (Exception ex)
		{
			DATA_SNIPPET_CS = cursor.getString(cursor.getColumnIndex(BODY));
			DATA_ID = cursor.getInt(cursor.getColumnIndex(THREAD_ID));
		}
		DATA_DATE = cursor.getLong(cursor.getColumnIndex(DATE));
		try
		{
			DATA_MSG_COUNT = cursor.getLong(cursor.getColumnIndex(MESSAGE_COUNT));
		}
		catch (Exception ex)
		{
			// -1 marks an unknown count. The " (unread/total)" suffix is added to the name only
			// when this count is above 0.
			DATA_MSG_COUNT = -1;
		}
		{
			try
			{
				// Asks for this thread's type-5 messages, newest first. A found row gives
				// DATA_ERROR 5; no row or any exception gives -1.
				Cursor c = context.getContentResolver().query(
						Uri.parse("content://sms/conversations/" + DATA_ID), new String[] { "type" },
						"type=5", null, "date desc");

				if (c.moveToFirst())
				{
					DATA_ERROR = c.getInt(0);
				}
				else
				{
					DATA_ERROR = -1;
				}

				c.close();
			}
			catch (Exception ex)
			{
				DATA_ERROR = -1;
			}

			// This visibility is set again after DATA_ERROR may be replaced by the parsed message
			// type.
			if (DATA_ERROR == 5)
				mErrorMessage.setVisibility(View.VISIBLE);
			else
				mErrorMessage.setVisibility(View.INVISIBLE);
		}
		try
		{
			DATA_RECIPIENT_IDS = cursor.getString(cursor.getColumnIndex(RECIPIENT_IDS));
		}
		catch (Exception ex)
		{
			DATA_RECIPIENT_IDS = "";
		}
		DATA_TYPE = cursor.getString(cursor.getColumnIndex(TYPE));

		// If reading the address or parsing the type throws, DATA_ADDRESS becomes "", even when
		// the address itself was read. For example, type "5" sets DATA_ERROR to 5 and shows the
		// error icon.
		try
		{
			DATA_ADDRESS = cursor.getString(cursor.getColumnIndex(ADDRESS));
			DATA_ERROR = Integer.parseInt(DATA_TYPE);
		}
		catch (Exception ex)
		{
			DATA_ADDRESS = "";
		}

		Log.i("CONVERSATION_ADAPTER", "ThreadType:" + DATA_TYPE);

		try
		{
			// Thread cursors carry unread_count. Otherwise the code counts inbox rows with read =
			// 0 for DATA_ID.
			DATA_UNREAD_COUNT = (int) cursor.getLong(cursor.getColumnIndex(UNREAD_COUNT));
		}
		catch (Exception ex)
		{
			Cursor unread = mContext
					.getContentResolver()
					.query(Uri.parse("content://sms/inbox"), null,
							"(read = 0)and(thread_id=" + DATA_ID + ")", null, null);
			DATA_UNREAD_COUNT = unread.getCount();
			unread.close();
		}
		// Значок ошибки показывается только для неотправленных сообщений (тип 5)
		if (DATA_ERROR == 0 | DATA_ERROR != 5)
			mErrorMessage.setVisibility(View.INVISIBLE);
		else
			mErrorMessage.setVisibility(View.VISIBLE);
		mSnippet.setText(DATA_SNIPPET_CS);

		// The label compares formatted days, not elapsed hours. A message from 23:50 yesterday
		// therefore reads "Вчера" even when only a few minutes have passed.
		Date today = new Date();
		Date date = new Date(DATA_DATE);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		String dateString;
		// Calendar days are compared. Today shows the time, the day before shows "Вчера", and
		// any other day shows the date.
		if (format.format(today).equals(format.format(date)))
		{
			dateString = formatTime.format(date);
		}
		else
		{
			if (format.format(yesterday.getTime()).equals(format.format(date)))
			{
				dateString = "Вчера";
			}
			else
				dateString = format.format(date);
		}
		mDate.setText(dateString);

		// tf is null, so Typeface.create keeps the default family and changes only the weight:
		// bold when any message is unread.
		if (DATA_UNREAD_COUNT == 0)
		{
			mNewMessage.setVisibility(View.INVISIBLE);
			mContact.setTypeface(Typeface.create(tf, Typeface.NORMAL));
		}
		else
		{
			mNewMessage.setVisibility(View.VISIBLE);
			mContact.setTypeface(Typeface.create(tf, Typeface.BOLD));
		}
		// For example, 2 unread out of 10 gives " (2/10)". This text is used only as the name
		// suffix further down.
		mCount.setText(" (" + DATA_UNREAD_COUNT + "/" + DATA_MSG_COUNT + ")");

		// The address path: a RemoteException keeps the previous value of the field, and a null
		// name falls back to the address itself.
		if (DATA_ADDRESS.length() > 0)
		{
			try
			{
				DATA_RECIPIENT_IDS = ismsService.addressTorecipientId(DATA_ADDRESS);
			}
			catch (RemoteException e)
			{

				e.printStackTrace();
			}
			DATA_CONTACTADDRESS = DATA_ADDRESS;
			try
			{
				DATA_CONTACTNAME = ismsService.getRecipientName(DATA_ADDRESS);
			}
			catch (RemoteException e)
			{

				e.printStackTrace();
			}
			if (DATA_CONTACTNAME == null)
				DATA_CONTACTNAME = DATA_ADDRESS;
		}
		// recipient_ids stays "" when DATA_RECIPIENT_IDS is null or the identifier call throws,
		// and that "" sends control to the conversation-address scan below.
		Long contactid = null;
		String recipient_ids = "";
		if (DATA_RECIPIENT_IDS != null)
		{
			try
			{
				recipient_ids = ismsService.recipientIdToIdentifier(DATA_RECIPIENT_IDS);
			}
			catch (RemoteException e)
			{

				e.printStackTrace();
			}
			try
			{
				contactid = ismsService.recipientIdToContactID(DATA_RECIPIENT_IDS);
			}
			catch (RemoteException e)
			{

				e.printStackTrace();
			}
		}
		if (contactid != null)
		{
			DATA_CONTACTID = contactid;
			Log.i("CONVERSATION_ADAPTER", "Contact ID:" + Long.toString(contactid));
		}
		else
			Log.i("CONVERSATION_ADAPTER", "Contact ID: not find");

		mContactBadge.setMode(ContactsContract.QuickContact.MODE_LARGE);

		// A non-empty identifier becomes the display name. The address comes from
		// recipientIdToPhone, then from getFirstAddress, and last from the identifier itself.
		if (recipient_ids.trim().length() > 0)
		{
			DATA_CONTACTNAME = recipient_ids.trim();
			try
			{
				DATA_CONTACTADDRESS = ismsService.recipientIdToPhone(DATA_RECIPIENT_IDS);
			}
			catch (RemoteException e)
			{

				e.printStackTrace();
			}
			if (DATA_CONTACTADDRESS == null)
			{
				String data = null;
				try
				{
					data = ismsService.getFirstAddress(recipient_ids.trim());
				}
				catch (RemoteException e)
				{

					e.printStackTrace();
				}
				if (data != null && data.length() > 0)
					DATA_CONTACTADDRESS = data.trim();
				else
					DATA_CONTACTADDRESS = recipient_ids.trim();
			}

			DATA_CONTACTNAME = recipient_ids.trim();
			Log.i("CONVERSATION_ADAPTER", "recipients:" + recipient_ids);
		}
		else
		{
			// Without an identifier, the conversation's address column is scanned for the first
			// non-empty address. An empty result sets both name and address to the platform's
			// unknown-name string.
			Cursor c = context.getContentResolver().query(
					Uri.parse("content://sms/conversations/" + DATA_ID), new String[] { ADDRESS }, null,
					null, null);

			if (c.moveToFirst())
			{

				// Empty address rows are skipped by moving on. The first non-empty one sets the
				// name (service, then contacts lookup, then the raw number) and the address, and
				// then ends the loop.
				for (int index = 0; index < c.getCount(); index++)
				{
					String curName = c.getString(0);

					if (curName == null || curName.length() == 0)
					{
						c.moveToNext();
						continue;
					}
					else
					{
						try
						{
							DATA_CONTACTNAME = ismsService.getRecipientName(c.getString(0));
						}
						catch (RemoteException e)
						{

							e.printStackTrace();
						}
						if (DATA_CONTACTNAME == null)
						{
							DATA_CONTACTNAME = SMSReader.getContactNameFromNumber(context,
									c.getString(0));
							if (DATA_CONTACTNAME == null) DATA_CONTACTNAME = c.getString(0);
						}
						DATA_CONTACTADDRESS = c.getString(0);
						break;
					}

				}
			}
			else
			{
				DATA_CONTACTNAME = unknownName;
				DATA_CONTACTADDRESS = unknownName;
			}

			c.close();
		}
		// For example, a name with 10 messages and 2 unread shows as "Name (2/10)". A count of -1
		// or 0 shows the name alone.
		if (DATA_MSG_COUNT > 0)
		{
			mContact.setText(DATA_CONTACTNAME.trim() + mCount.getText());
		}
		else
		{
			mContact.setText(DATA_CONTACTNAME.trim());
		}
		// With the lazy flag set to true, the badge looks up the phone number only when it is
		// tapped.
		mContactBadge.assignContactFromPhone(DATA_CONTACTADDRESS, true);
		// "Обои" для баблика
		if (DATA_CONTACTID >= 0)
		{
			// If opening the photo stream throws or returns null, the badge shows no_avatar.
			Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, DATA_CONTACTID);
			InputStream input = null;
			try
			{
				input = Contacts.openContactPhotoInputStream(mContext.getContentResolver(), uri);
			}
			catch (Exception ex)
			{
			}
			if (input != null)
			{
				mContactBadge.setImageBitmap(BitmapFactory.decodeStream(input));
			}
			else
			{
				mContactBadge.setImageDrawable(context.getResources().getDrawable(R.drawable.no_avatar));
			}
		}
		else
		{
			mContactBadge.setImageDrawable(context.getResources().getDrawable(R.drawable.no_avatar));
		}

		// The draft icon needs both a non-empty snippet and a cached draft for DATA_ID.
		if (DATA_SNIPPET_CS.length() > 0)
		{
			if (DraftCache.getInstance().hasDraft(DATA_ID))
			{
				mDraftMessage.setVisibility(View.VISIBLE);
				DATA_DRAFT_ID = DATA_ID;
			}
			else
				mDraftMessage.setVisibility(View.INVISIBLE);
		}
		else
			mDraftMessage.setVisibility(View.INVISIBLE);
	}
}
