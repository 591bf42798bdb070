package uplay.SMSCenter;

import android.provider.ContactsContract.CommonDataKinds;

/**
 * Display labels for the contacts email types.
 */
public class EmailData
{

	/**
	 * The type is unknown
	 */
	public static String EMAIL_TYPE_UNKNOWN = "Email (Неизвестный)";

	/**
	 * The type is home
	 */
	public static String EMAIL_TYPE_HOME = "Email (Домашний)";
	
	/**
	 * The type is mobile
	 */
	public static String EMAIL_TYPE_MOBILE = "Email (Мобильный)";
	
	/**
	 * The type is other
	 */
	public static String EMAIL_TYPE_OTHER = "Email (Другой)";

	/**
	 * The type is work
	 */
	public static String EMAIL_TYPE_WORK = "Email (Рабочий)";

	/**
	 * The type is custom and provided by the user
	 */
	public static String EMAIL_TYPE_CUSTOM = "Email (Дополнительный)";

	/**
	 * Maps an Email type constant to its label. Any unlisted value returns the unknown label, so
	 * the result is never empty.
	 */
	static public String getType(int type)
	{
		String result = "";
		switch (type)
		{
			case CommonDataKinds.Email.TYPE_CUSTOM:
				result = EMAIL_TYPE_CUSTOM;
				break;
			case CommonDataKinds.Email.TYPE_HOME:
				result = EMAIL_TYPE_HOME;
				break;
			case CommonDataKinds.Email.TYPE_MOBILE:
				result = EMAIL_TYPE_MOBILE;
				break;
			case CommonDataKinds.Email.TYPE_OTHER:
				result = EMAIL_TYPE_OTHER;
				break;
			case CommonDataKinds.Email.TYPE_WORK:
				result = EMAIL_TYPE_WORK;
				break;
			default:
				result = EMAIL_TYPE_UNKNOWN;
				break;
		}

		return result;
	}
}
