/*
 * Translates a contact phone-number type code from the Android contacts provider into a display
 * label through the static getType switch. The labels are public, non-final static fields, so
 * getType returns whatever each field holds at the moment it is called. The class keeps no other
 * state.
 */
package uplay.SMSCenter;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class PhoneData {

	public static String PHONE_TYPE_ASSISTANT = "Секретарь";
	public static String PHONE_TYPE_CALLBACK = "Обратный вызов";
	public static String PHONE_TYPE_CAR = "В авто";
	public static String PHONE_TYPE_COMPANY_MAIN = "Офис";
	public static String PHONE_TYPE_CUSTOM = "Дополнительный";
	public static String PHONE_TYPE_FAX_HOME = "Факс домашний";
	public static String PHONE_TYPE_FAX_WORK = "Факс рабочий";
	public static String PHONE_TYPE_HOME = "Домашний";
	public static String PHONE_TYPE_ISDN = "ISDN";
	public static String PHONE_TYPE_MAIN = "Основной";
	public static String PHONE_TYPE_MMS = "MMS";
	public static String PHONE_TYPE_MOBILE = "Сотовый";
	public static String PHONE_TYPE_OTHER = "Другой";
	public static String PHONE_TYPE_OTHER_FAX = "Другой факс";
	public static String PHONE_TYPE_RADIO = "Радио";
	public static String PHONE_TYPE_TELEX = "TELEX";
	public static String PHONE_TYPE_TTY_TDD = "TTY_TDD";
	public static String PHONE_TYPE_UNKNOWN = "Неизвестный";
	public static String PHONE_TYPE_WORK = "Рабочий";
	public static String PHONE_TYPE_WORK_MOBILE = "Рабочий сотовый";
	public static String PHONE_TYPE_PAGER = "Пейджер";
	public static String PHONE_TYPE_WORK_PAGER = "Рабочий пейджер";

	/**
	 * Every listed Phone.TYPE_ constant maps to its own label. Any other code, such as a type
	 * missing from this list or an invalid value, returns PHONE_TYPE_UNKNOWN.
	 */
	public static String getType(int type) {

		String ret;

		switch (type) {
		// Email.TYPE_CUSTOM is the shared custom type constant (0) that Phone also inherits, so a
		// number with a custom label maps to PHONE_TYPE_CUSTOM. Writing Phone.TYPE_CUSTOM here
		// would not change the result.
		case Email.TYPE_CUSTOM:
			ret = PHONE_TYPE_CUSTOM;
			break;
		case Phone.TYPE_HOME:
			ret = PHONE_TYPE_HOME;
			break;
		case Phone.TYPE_MOBILE:
			ret = PHONE_TYPE_MOBILE;
			break;
		case Phone.TYPE_WORK:
			ret = PHONE_TYPE_WORK;
			break;
		case Phone.TYPE_FAX_WORK:
			ret = PHONE_TYPE_FAX_WORK;
			break;
		case Phone.TYPE_FAX_HOME:
			ret = PHONE_TYPE_FAX_HOME;
			break;
		case Phone.TYPE_OTHER:
			ret = PHONE_TYPE_OTHER;
			break;
		case Phone.TYPE_CALLBACK:
			ret = PHONE_TYPE_CALLBACK;
			break;
		case Phone.TYPE_CAR:
			ret = PHONE_TYPE_CAR;
			break;
		case Phone.TYPE_COMPANY_MAIN:
			ret = PHONE_TYPE_COMPANY_MAIN;
			break;
		case Phone.TYPE_ISDN:
			ret = PHONE_TYPE_ISDN;
			break;
		case Phone.TYPE_MAIN:
			ret = PHONE_TYPE_MAIN;
			break;
		case Phone.TYPE_OTHER_FAX:
			ret = PHONE_TYPE_OTHER_FAX;
			break;
		case Phone.TYPE_RADIO:
			ret = PHONE_TYPE_RADIO;
			break;
		case Phone.TYPE_TELEX:
			ret = PHONE_TYPE_TELEX;
			break;
		case Phone.TYPE_TTY_TDD:
			ret = PHONE_TYPE_TTY_TDD;
			break;
		case Phone.TYPE_WORK_MOBILE:
			ret = PHONE_TYPE_WORK_MOBILE;
			break;
		case Phone.TYPE_PAGER:
			ret = PHONE_TYPE_PAGER;
			break;
		case Phone.TYPE_WORK_PAGER:
			ret = PHONE_TYPE_WORK_PAGER;
			break;
		case Phone.TYPE_ASSISTANT:
			ret = PHONE_TYPE_ASSISTANT;
			break;
		case Phone.TYPE_MMS:
			ret = PHONE_TYPE_MMS;
			break;
		default:
			ret = PHONE_TYPE_UNKNOWN;
			break;
		}

		return ret;

	}

}
