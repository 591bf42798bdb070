package uplay.SMSCenter;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SmsManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import uplay.SMSCenter.Service.SMSService;

/**
 * Sends an SMSData to each address of its ";"-separated Address: through the SMS Center service,
 * through the SIM, or automatically (the service while the account allows it, else the SIM). Each
 * message is written to the phone's store; the service's handler then refreshes the chats.
 */
public class NewMessage extends Thread {
	private final Context context;
	private final Handler handler;
	private final SMSData sms;
	private final int sendMode;
	private final boolean isFlash;

	/**
	 * sendMode is compared with SMSChat.TCP_CHANNEL and AUTO_CHANNEL; any other value sends
	 * through the SIM.
	 */
	public NewMessage(Context context, Handler handler, SMSData sms, int sendMode, boolean isFlash) {
		this.context = context;
		this.handler = handler;
		this.sms = sms;
		this.sendMode = sendMode;
		this.isFlash = isFlash;
	}

	/** "+79161234567;+79167654321" gives both numbers. */
	public static List<String> adresses(String list) {
		List<String> result = new ArrayList<String>();
		// Spaces are trimmed and blank entries dropped, so " a ; ;b" gives a and b; an empty list
		// sends nothing.
		for (String address : list.split(";"))
			if (address.trim().length() > 0)
				result.add(address.trim());
		return result;
	}

	@Override
	public void run() {
		for (String address : adresses(sms.Address)) {
			// With AUTO, each address is decided on its own, so one message can go out partly by
			// Internet and partly by SIM.
			if (sendMode == SMSChat.TCP_CHANNEL || sendMode == SMSChat.AUTO_CHANNEL && internetAllowed(address))
				sendInternet(address);
			else
				sendSim(address);
		}
		// Sent once after all addresses, whether or not some of them failed.
		handler.sendEmptyMessage(SMSService.MESSAGE_ADAPTER_REFRESH);
	}

	private void sendInternet(String address) {
		InternetRequest.Send(sms.getBody(), address, isFlash);
		// Success needs an active account, status OK and a non-empty SMSstatus. SMSstatus becomes
		// the row's status, and MessageListItem shows a positive value on a sent row as pending.
		if (InternetRequest.active && InternetRequest.status.equals("OK") && InternetRequest.SMSstatus.length() > 0) {
			store(address, 2, InternetRequest.SMSstatus);
			// the delivery check starts again from its shortest wait
			handler.sendMessage(handler.obtainMessage(SMSService.MESSAGE_NOTIFY_STEP, 0, 0));
		} else {
			// Otherwise the row is stored as failed (type 5, status -1) and MESSAGE_SHOT is sent.
			store(address, 5, "-1");
			handler.sendEmptyMessage(SMSService.MESSAGE_SHOT);
		}
	}

	private void sendSim(String address) {
		// The row is written before sending so its id can key the delivery report. Status -1 on a
		// type 2 row is not shown as pending.
		Uri uri = store(address, 2, "-1");
		SmsManager manager = SmsManager.getDefault();
		// Splits the body into parts that each fit one SMS.
		ArrayList<String> parts = manager.divideMessage(sms.getBody());
		Intent report = new Intent(Delivery_reciever.DELIVERY);
		// The report carries the row id and the address, so the receiver can find the stored row.
		report.putExtra("DATA", new String[] { uri.getLastPathSegment(), address });
		ArrayList<PendingIntent> delivered = new ArrayList<PendingIntent>();
		for (int i = 0; i < parts.size(); i++)
			delivered.add(PendingIntent.getBroadcast(context, Integer.parseInt(uri.getLastPathSegment()), report, 0));
		manager.sendMultipartTextMessage(address, null, parts, null, delivered);
	}

	/** The account is active and its quota covers the number's region (see const_string.checkMask). */
	private boolean internetAllowed(String address) {
		ArrayList<String> masks = new ArrayList<String>();
		try {
			// The phoneMask file in app storage is read line by line; a missing or unreadable file
			// leaves masks empty.
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput("phoneMask")));
			for (String line; (line = reader.readLine()) != null;)
				masks.add(line);
			reader.close();
		} catch (IOException e) {
		}
		// Short-circuits, so the masks are checked only when the account is active and OK; element
		// 2 of checkMask's result must be the string "true".
		return InternetRequest.active && InternetRequest.status.equals("OK")
				&& const_string.checkMask(context, masks, address)[2].equals("true");
	}

	/**
	 * Marks the row as read, because it is the user's own message, and uses the current time as
	 * its date; the returned row uri is what sendSim keys its report on.
	 */
	private Uri store(String address, int type, String status) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", sms.getBody());
		values.put("date", System.currentTimeMillis());
		values.put("read", 1);
		values.put("type", type);
		values.put("status", status);
		return context.getContentResolver().insert(Uri.parse("content://sms"), values);
	}
}
