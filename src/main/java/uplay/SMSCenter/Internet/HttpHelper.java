package uplay.SMSCenter.Internet;

/**
 * Handed to xml_upaysms.http_execute, which makes its requests with HttpURLConnection itself; it
 * carries nothing.
 */
public class HttpHelper {
}
