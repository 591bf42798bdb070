/*
 * Holds fixed status strings, such as OK, ERROR and Bad Auth, as public static constants for other
 * classes to use.
 */
package uplay.SMSCenter.Internet;

public class XmlConst {
	public static final String xmlOK = "OK";
	public static final String xmlERROR = "ERROR";
	public static final String badAuth = "Bad Auth";
	public static final String deviceAlredyExist = "Device already exist";
	public static final String checkERROR = "error";
	public static final String accauntInactive = "Accaunt INACTIVE";
	public static final String checkUknown = "unknown";
}
