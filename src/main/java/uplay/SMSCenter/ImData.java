/*
 * Translates an instant-messaging protocol code from the Android contacts provider into a display
 * label through the single static getType switch. The labels are public, non-final static fields,
 * so getType returns whatever each field holds at the moment it is called.
 */
package uplay.SMSCenter;

import android.provider.ContactsContract;

public class ImData {

	public static String IM_PROTOCOL_AIM = "AIM";
	public static String IM_PROTOCOL_CUSTOM = "Дополнительный";
	public static String IM_PROTOCOL_GOOGLE_TALK = "Google Talk";
	public static String IM_PROTOCOL_ICQ = "ICQ";
	public static String IM_PROTOCOL_JABBER = "Jabber";
	public static String IM_PROTOCOL_MSN = "MSN";
	public static String IM_PROTOCOL_NETMEETING = "NetMeeting";
	public static String IM_PROTOCOL_QQ = "QQ";
	public static String IM_PROTOCOL_SKYPE = "Skype";
	public static String IM_PROTOCOL_UNKNOWN = "Неизвестный";
	public static String IM_PROTOCOL_YAHOO = "Yahoo";

	/**
	 * Each ContactsContract Im PROTOCOL_ constant has one label, and PROTOCOL_CUSTOM (the -1 code)
	 * maps to IM_PROTOCOL_CUSTOM. Any code not listed falls to the default and gives
	 * IM_PROTOCOL_UNKNOWN.
	 */
	public static String getType(int type) {

		String ret;

		switch (type) {
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM:
			ret = IM_PROTOCOL_CUSTOM;
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM:
			ret = IM_PROTOCOL_AIM;
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN:
			ret = IM_PROTOCOL_MSN;
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO:
			ret = IM_PROTOCOL_YAHOO;
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE:
			ret = IM_PROTOCOL_SKYPE;
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ:
			ret = IM_PROTOCOL_QQ;
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK:
			ret = IM_PROTOCOL_GOOGLE_TALK;
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ:
			ret = IM_PROTOCOL_ICQ;
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER:
			ret = IM_PROTOCOL_JABBER;
			break;
		case ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING:
			ret = IM_PROTOCOL_NETMEETING;
			break;
		default:
			ret = IM_PROTOCOL_UNKNOWN;
			break;
		}

		return ret;

	}

}
