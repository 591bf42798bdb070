/*
 * Offers the actions for one SMS conversation: opening the chat screen, deleting the thread after
 * checking for locked messages, calling the address, or showing or adding the contact.
 * onCreateDialog chooses by id. DIALOG_NO opens the conversation at once and returns null.
 * DIALOG_POPUP returns a list dialog whose item positions follow mItems. The stored context is
 * cast to Activity to start activities for a result, so it must be an Activity.
 */
package uplay.common.SMSCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import uplay.SMSCenter.Conversation;
import uplay.SMSCenter.SMSChat;
import uplay.common.DeleteTask;
import uplay.common.Dialogs;

public class SMSClientCommon {

	/**
	 * Must be an Activity, because opening a chat or a contact casts it and would throw
	 * ClassCastException otherwise.
	 */
	private Context context;

	public SMSClientCommon(Context context) {
		this.context = context;
	}

	static final int DIALOG_NO = -1;



	static final int DIALOG_POPUP = 0;

	static final int DIALOG_DEVICE2 = 2;

	/**
	 * The order matters: the click listener in onCreateDialog maps positions 0 to 3 to view,
	 * delete, call and contact.
	 */
	public static CharSequence[] mItems = { "Посмотреть", "Удалить", "Позвонить",
			"Kонтакт" };

	public static final int CHAT_CONTACT = 0;

	
	/**
	 * Открывает выбранную беседу для чтения и отправки сообщений
	 */
	public void Conservation_Load_A(String Address, Conversation conv) {

		// The address travels as the smsto: data of the intent.
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
				+ Address));

		i.setClass(context, SMSChat.class);
		// The thread id is added as a String only when a conversation object is given.
		if (conv != null)
			i.putExtra("thread_id", String.valueOf(conv.DATA_ID));

		((Activity) context).startActivityForResult(i, 0);
	}


	

public Dialog onCreateDialog(int id, final Conversation conv,
		final Handler mHandler) {
	Dialog dialog = null;
	AlertDialog.Builder builder;
	switch (id) {
	// conv must be non-null here because its address is read; no dialog is built, so the method
	// returns null.
	case DIALOG_NO:
		Conservation_Load_A(conv.DATA_CONTACTADDRESS, conv);
		break;


	case DIALOG_POPUP:// по нажатию
		try {
			
			builder = new AlertDialog.Builder(context);
			builder.setTitle(conv.DATA_CONTACTNAME);
			builder.setItems(mItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: // смотреть диалог
						Conservation_Load_A(conv.DATA_CONTACTADDRESS, conv);
						break;
					case 1: // удалить диалог
						// проверяем, есть ли в беседе заблокированные сообщения
						Cursor curSMS = context.getContentResolver().query(
								Uri.parse("content://sms/conversations/"
										+ conv.DATA_ID), new String[] { "locked" },
								"locked=1", null, null);
						// Counts locked SMS in this thread, then adds the locked MMS with the same
						// thread_id; the total chooses which confirmation appears.
						int nRow = curSMS.getCount();
						curSMS.close();
						curSMS = context
								.getContentResolver()
								.query(Uri.parse("content://mms"),
										new String[] { "locked" },
										"locked=1" + " and thread_id ="
												+ conv.DATA_ID, null, null);
						nRow += curSMS.getCount();
						curSMS.close();

						if (nRow != 0) {
							AlertDialog.Builder blockedialog = new AlertDialog.Builder(
									context);

							blockedialog.setTitle("Внимание!");
							blockedialog.setMessage("Удалить заблокированные сообщения?");

							// "Yes" passes an empty selection, so DeleteTask receives no filter
							// and locked messages go too.
							blockedialog.setPositiveButton("Да",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											new DeleteTask(context, Integer
													.toString(conv.DATA_ID),
													mHandler, "");

										}
									});

							// "No" passes "locked=0", so only unlocked messages are targeted and
							// locked ones remain.
							blockedialog.setNegativeButton("Нет",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {

											new DeleteTask(context, Integer
													.toString(conv.DATA_ID),
													mHandler, "locked=0");

										}
									});
							blockedialog.setNeutralButton("Отмена",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}

									});
							blockedialog.show();

						} else {
							// With no locked messages, one yes/no confirmation deletes with an
							// empty selection.
							Dialogs.YesNoDialog(
									context,
									"Удаление!",
									"Внимание! Все сообщения в этой беседе будут удалены.",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {

											new DeleteTask(context, Integer
													.toString(conv.DATA_ID),
													mHandler, "");
										}
									}, DIALOG_NO);
						}

						break;
					case 2: // позвонить
						// ACTION_CALL dials directly; any exception, such as a missing call
						// permission, is swallowed and the tap does nothing.
						try {
							Intent CallIntent = new Intent(
									Intent.ACTION_CALL);
							CallIntent.setData(Uri.parse("tel:"
									+ conv.DATA_CONTACTADDRESS));
							context.startActivity(CallIntent);
						} catch (Exception e) {
						}
						break;
					case 3:
						// Показываем Контакт
					{
						// -1 marks a conversation with no linked contact; an insert screen
						// pre-filled with the address is opened instead. Both branches use request
						// code 5464.
						if (conv.DATA_CONTACTID != -1) {
							Uri myPerson = ContentUris.withAppendedId(
									ContactsContract.Contacts.CONTENT_URI,
									conv.DATA_CONTACTID);
							Intent intentEdit = new Intent(Intent.ACTION_VIEW,
									myPerson);
							((Activity) context).startActivityForResult(
									intentEdit, 5464);
						} else {
							// предложим добавить данный контакт
							Intent intent = new Intent(Intent.ACTION_INSERT);
							intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
							intent.putExtra(ContactsContract.Intents.Insert.PHONE,
									conv.DATA_CONTACTADDRESS);
							((Activity) context).startActivityForResult(
									intent, 5464);
						}
					}
						break;
					}
				}
			});

			// If building fails, the exception is swallowed and dialog stays null.
			dialog = builder.create();
		} catch (Exception e) {
		}
		break;

	}
	// For ids other than DIALOG_POPUP, and when building fails, the result is null.
	return dialog;
}


}
