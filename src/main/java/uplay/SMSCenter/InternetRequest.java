/*
 * Keeps the client's account state with the SMS gateway server in static fields and fills them
 * from XML replies. Each operation sets a query string on an xml_upaysms request, runs it and
 * passes the request to setBaseData. setBaseData copies the status, expiry and counters into the
 * shared fields, then posts a refresh to every registered status-bar Handler. Init must run first,
 * because it loads userId, deviceId, the Preferences object and the stored phone number that
 * deviceId_A and several operations depend on. SetToken can start GetPattern on a background
 * thread, which downloads the phone-mask list and saves it to a file.
 */
package uplay.SMSCenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.lang3.RandomStringUtils;

import uplay.SMSCenter.Preferences_A.Preferences;

public class InternetRequest {
	public static String BASEADDRESS = "";
	/** The login server; the JVM property smscenter.server points it elsewhere. */
	public static final String LOGIN_ADDRESS = System.getProperty("smscenter.server", "http://203.0.113.10/");
	public static final String MIRROW_ADDRESS = "http://mirror.example/";
	public static final String GATE = "smscenter.php";
	public static final String MIRROW_GATE = "uplay.php"; 
	/**
	 * These hold the last state the server reported; setBaseData and nullData overwrite them, and
	 * other classes read them directly.
	 */
	public static String userId = "";
	public static String activeTo = "";
	public static String smsLeft = "";
	public static String smsLeftSNG = ""; 
	public static String smsLeftFlash = "";
	static String NoAdTo = "";
	public static boolean active = false;
	public static String deviceId = "";
	public static String status = "";
	public static String SMSstatus = "";
	public static String info = "";
	public static String usernumber = "";
	static int tarifCount = 0;
	/**
	 * These handlers are told to redraw by refreshStatusBars, and every reply passed through
	 * setBaseData notifies all of them.
	 */
	static ArrayList<Handler> statusBarHandlers = new ArrayList<Handler>();
	public static boolean isCheckServer = false;
	/**
	 * This flag is set while a GetPattern thread started by SetToken runs, so a second SetToken
	 * does not start another download.
	 */
	private static boolean isGetPattern = false;
	/**
	 * Most operations share this request: each call overwrites its URL and runs it, so the values
	 * read after setBaseData belong only to the latest call.
	 */
	private static xml_upaysms request = new xml_upaysms();
	private static Preferences pref;
	/**
	 * SetToken stores the server's mask revision here, and GetPattern saves it as the maskrevision
	 * preference only after the mask file is fully written.
	 */
	private static String maskRevision = "";
	/**
	 * Init loads this registered number, or Registration_A_PWD sets it. While it is empty,
	 * deviceId_A returns an empty string.
	 */
	private static String phoneNumber = "";
	private static final String TAG = "INTERNET REQUEST";

	/**
	 * Clears the reply-derived fields after a failed or unrecognised reply. status, SMSstatus,
	 * userId and deviceId keep their values.
	 */
	private static void nullData() {
		active = false;
		activeTo = "";
		smsLeft = "";
		info = "";
		smsLeftSNG = "";
		smsLeftFlash = "";
		NoAdTo = "";
		usernumber = "";
	}

	public static void refreshStatusBars() {
		for (int i = 0; i < statusBarHandlers.size(); i++) {
			// Each handler gets its own freshly obtained Message, because one Message can be
			// queued to only one handler at a time.
			Message msg = Message.obtain();
			msg.what = 4;
			statusBarHandlers.get(i).sendMessage(msg);
		}
	}

	// Check if internet sms left number valid
	private static String setSMSLeft(String smsleft) {
		// Values above 1000000000, and anything parseInt rejects (empty, non-numeric or beyond
		// Integer.MAX_VALUE), become "0". For example, "25" stays "25", while "abc" and
		// "1500000000" both give "0".
		try {
			if (Integer.parseInt(smsleft) > 1000000000)
				smsleft = "0";
		} catch (Exception e) {
			smsleft = "0";
		}
		return smsleft;
	}

	private static void setBaseData(xml_upaysms request)
	{
		// status starts as "Error" and stays so when the request reported no state; info is
		// emptied so an earlier message never carries over.
		active = request.getState;
		status = "Error";
		info = "";
		if (active) {
			if (request.error) {
				status = "ERROR";
				info = "Не корректный ответ от сервера";
			} else {
				// OK, wait and ERROR replies all copy the expiry and counters, but only ERROR also
				// takes the server's info text. Any other status clears the data as an
				// unrecognised reply.
				status = request.getValue("status");
				if (status.equals("OK")) {
					activeTo = request.getValue("activeto");
					smsLeft = setSMSLeft(request.getValue("smsleft"));
					smsLeftSNG = request.getValue("smsleftsng");
					smsLeftFlash = setSMSLeft(request.getValue("smsleftflash"));
					NoAdTo = request.getValue("noadto");
				} else if (status.equals("wait")) {
					activeTo = request.getValue("activeto");
					smsLeft = setSMSLeft(request.getValue("smsleft"));
					smsLeftSNG = request.getValue("smsleftsng");
					smsLeftFlash = setSMSLeft(request.getValue("smsleftflash"));
					NoAdTo = request.getValue("noadto");
				} else if (status.equals("ERROR")) {
					info = request.getValue("info");
					activeTo = request.getValue("activeto");
					smsLeft = setSMSLeft(request.getValue("smsleft"));
					smsLeftSNG = request.getValue("smsleftsng");
					smsLeftFlash = setSMSLeft(request.getValue("smsleftflash"));
					NoAdTo = request.getValue("noadto");
				} else {
					nullData();
				}
			}
		} else {
			nullData();
		}
		// This runs on every path, so status bars redraw after a failure as well.
		refreshStatusBars();
	}

	// Init UserId and deviceId
	public static void Init(Context context) {
		userId = (new Preferences(context)).getString("user_id");
		// Only digits are kept from the stored user id, so "id 12-34" becomes "1234".
		userId = userId.replaceAll("[^0-9]+", "");
		Log.i(TAG, "Инициализация userId:" + userId);

		deviceId = const_string.DeviceID(context);
		Log.i(TAG, "Инициализация deviceId:" + deviceId);

		// Init must run before DeviceDel, SetToken or Registration_A_PWD, which use pref without
		// checking it.
		pref = new Preferences(context);
		phoneNumber = pref.getString("phoneNumber");
	}

	

	public static void DeviceDel() {
		// deviceId_A is empty when no phone number is registered, so the request then carries an
		// empty deviceid.
		request.URL = "?operation=device.del&deviceid=" + deviceId_A();
		request.run();

		setBaseData(request);

		// The counters are cleared whatever the reply was, after setBaseData has already applied
		// it.
		activeTo = "";
		smsLeft = "";
		smsLeftFlash = "";
		smsLeftSNG = "";
		NoAdTo = "";

		// Only the stored preference is emptied here. The phoneNumber field keeps its value until
		// Init reads the preference again.
		pref.setString("phoneNumber", "");
		
		pref.setBoolean("pref_device_del", false);
	}

	public static void SetToken(final Context context,final Handler handler) {
		// A local request is used instead of the shared one, so this call does not replace the URL
		// or reply of another operation.
		xml_upaysms request = new xml_upaysms();
		if (!phoneNumber.equals("")) {
			request.URL = "?operation=settoken&deviceid=" + deviceId_A() + "&token=";
		} else {

			request.URL = "?operation=settoken&deviceid=asadhfghsdfbhvbhvbhsu&token=";
		}

		request.run();
		setBaseData(request);
		if (active){
			if (status.equals("OK"))
			{
				usernumber = request.getValue("usernumber");
				// When the server's inforevision differs from the saved one, its message is sent
				// to the handler as what 7, unless the revision is "0". The new revision is then
				// saved, so each message is shown once.
				if(!pref.getString("inforevision").equals(request.getValue("inforevision")))
				{
					if(!request.getValue("inforevision").equals("0"))
					{
						handler.sendMessage(handler.obtainMessage(7,request.getValue("message")));
					}
					pref.setString("inforevision", request.getValue("inforevision"));
				}
				// A new mask revision starts one background GetPattern; isGetPattern blocks
				// overlapping downloads and is cleared when the thread ends. Only a successful
				// GetPattern saves the revision, so a failed download is retried on the next
				// SetToken.
				if(!pref.getString("maskrevision").equals(request.getValue("maskrevision")) && !isGetPattern)
				{
				isGetPattern = true;
					maskRevision = request.getValue("maskrevision");
					//GetPattern
					Thread getMask = new Thread(new Runnable() {
						
						@Override
						public void run() {
							GetPattern(context);
							isGetPattern = false;
						}
					});
					
					getMask.start();
				}
			}
			
		}
	}

	public static void Registration_A(String phoneNo) {
		// The deviceid parameter is deviceId with the phone number appended, which is the same
		// value deviceId_A gives once the number is stored.
		request.URL = "?operation=registration&deviceid=" + deviceId + phoneNo + "&unum=" + phoneNo;
		request.run();

		setBaseData(request);
	}

	public static void Registration_A_PWD(String phoneNo, String pwd) {
		request.URL = "?operation=registration.end&deviceid=" + deviceId + phoneNo + "&unum=" + phoneNo + "&pwd=" + URLEncoder.encode(pwd);
		request.run();

		setBaseData(request);
		// status is "Error" when the request had no state, so the number is stored only on a
		// confirmed OK. From then on deviceId_A returns deviceId followed by this number.
		if (status.equals("OK")) {
			pref.setString("phoneNumber", phoneNo);
			phoneNumber = phoneNo;
			usernumber = phoneNo;
		}
	}

	@Deprecated
	public static void TarifAndroid() {
		// tarifCount is reset first, so it reads 0 unless an OK reply carries a Count that parses.
		tarifCount = 0;
		request.URL = "?operation=tarifandroid";
		request.run();

		setBaseData(request);
		if (active) {
			if (status.equals("OK")) {
				try {
					tarifCount = Integer.parseInt(request.getValue("Count"));
				} catch (Exception e) {
					tarifCount = 0;
				}
			}
		}
	}

	@Deprecated
	public static void Registration() {
		request.URL = "?operation=registration&deviceid=" + deviceId;
		request.run();

		setBaseData(request);
		if (active) {
			// Any reply with state, even one that is not OK, replaces userId with the server's
			// info value.
			userId = request.getValue("info");
		}
	}

	@Deprecated
	public static void CheckUNum() {
		request.URL = "?operation=checkunum&userid=" + userId;
		request.run();

		setBaseData(request);
		if (active) {
			info = request.getValue("info");
		}

	}

	@Deprecated
	public static void ConfirmCancel() {
		request.URL = "?operation=confirmCancel&userid=" + userId;
		request.run();
		setBaseData(request);
		if (active) {
			if (status.equals("OK")) {
				userId = request.getValue("info");
			}
		}

	}

	public static void GetPattern(Context context) {
		// its own request: run(true) leaves a request in simple-XML mode
		xml_upaysms request = new xml_upaysms();
		request.URL = "?operation=getpattern&deviceid=" + deviceId_A();
		request.run(true);
	    
	    // Both lists live outside the loop over array elements, so entries from every array
	    // accumulate in them.
	    ArrayList<String> mask = new ArrayList<String>();
	    ArrayList<String> region = new ArrayList<String>();
	    
	    if(request.simpleXML!=null)
	    {

	    Vector<SimpleXML> array = request.simpleXML.getChildren("array");
	    if(array!=null && array.size()>0)
	    for(SimpleXML xmlA:array){
	    Vector<SimpleXML> strings = xmlA.getChildren("string");
	    if(strings!=null && strings.size()>0)
	    {
	    	// Entries alternate: mask, region, mask, region...
	    	int i = 0;
	    	for (SimpleXML t : strings) {
	    		// The counter restarts for each array, so the first string of every array is a
	    		// mask.
	    		if(i%2 ==0)
	    		{
	                mask.add(t.getText());
	    		}
	    		else
	    		{
	    			region.add(t.getText());
	    		}
				Log.i(TAG,t.getText());
				i++;
			}
	    }
		// The phoneMask file is rewritten after each array element with everything gathered so
		// far, so the last write holds the entries of all arrays. A reply with no array elements
		// writes no file and stores no revision.
		try {
	        OutputStream outStream = context.openFileOutput("phoneMask", Context.MODE_PRIVATE);
	        OutputStreamWriter sw=new OutputStreamWriter(outStream);
	        String regionS="";
	        boolean written = true;
	        for (int i = 0; i < mask.size(); i++) {
	            try {
	            	// A "mask=" header line is written whenever the region differs from the
	            	// previous entry. The strings m1, rA, m2, rA, m3, rB produce the lines
	            	// mask=rA, m1, m2, mask=rB, m3.
	            	if(!regionS.equals(region.get(i)))
	            	{
		            	sw.write("mask=" + region.get(i) + "\n");
		            	regionS = region.get(i);
	            	}
		            sw.write(mask.get(i) + "\n");
	            }
	            catch (IOException ex) {
	                ex.printStackTrace();
	                written = false;
	            }
	              
	        }
	          
	        try {
	            sw.close();
	        }
	        catch (IOException ex) {
	            ex.printStackTrace();
	            written = false;
	        }
	        // The revision is stored only if every write and the close succeeded. After a partial
	        // write the old revision stays, so a later SetToken fetches the list again.
	        Preferences pref = new Preferences(context);
	        if (written)
	        	pref.setString("maskrevision", maskRevision);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	    }
	    }
	}

	public static void Send(String message, String phoneNo, boolean isFlash) {
		info="";
		// Each message gets a fresh 20-character alphanumeric key, which is XORed with the payload
		// and sent in the string parameter. The SHA-1 of the key followed by
		// const_string.Secret_A() goes in the secret parameter.
		String secret_key = new String(RandomStringUtils.randomAlphanumeric(20));
		String secret = secret_key + const_string.Secret_A();
		String secret_sha1 = null;
		try {
			secret_sha1 = AeSimpleSHA1.SHA1(secret);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The message is URL-encoded before the XOR; the XOR bytes are then Base64-encoded and
		// URL-encoded again so they fit in the query string. The phone number goes through the
		// same steps but skips the first URL-encoding.
		byte[] encryptedXOR = const_string.buildXOR(URLEncoder.encode(message),secret_key);
		String encrypted = const_string.encodeBase64(encryptedXOR, encryptedXOR.length);
		encrypted = URLEncoder.encode(encrypted);
		byte[] encryptedXORPhone = const_string.buildXOR(phoneNo,secret_key);
		String encryptedPhone = const_string.encodeBase64(encryptedXORPhone, encryptedXORPhone.length);
		encryptedPhone = URLEncoder.encode(encryptedPhone);
		// Flash messages add kind=7; apart from that the two URLs are identical.
		if (isFlash) {
			request.URL = "?operation=send&msg=" + encrypted + "&unums="
					+ encryptedPhone + "&deviceid=" + deviceId_A()
					+ "&kind=7&string=" + secret_key + "&secret="+secret_sha1;
		} else {
			request.URL = "?operation=send&msg=" + encrypted + "&unums="
					+ encryptedPhone + "&deviceid=" + deviceId_A()
					+ "&string=" + secret_key + "&secret="+secret_sha1;
		}

		request.runNoSecret();
		setBaseData(request);
		if (active) {
			// The per-message status is read from the reply value whose name is the phone number
			// itself.
			SMSstatus = request.getValue(phoneNo);
			try {
				// smsLeft is lowered by one locally rather than waiting for the next reply, so
				// "10" becomes "9". A non-numeric value stays unchanged.
				int sms = Integer.parseInt(smsLeft);
				smsLeft = Integer.toString(sms - 1);

			} catch (Exception e) {
			}
		}
	}

	@Deprecated
	public static void ConfirmedSave(String phoneNo, String newValue) {
		info="";
		request.URL = "?operation=confirmsave&confirmed=1&userid=" + userId
				+ "&unum=" + phoneNo + "&pwd=" + newValue;
		request.run();

		setBaseData(request);
		if (active) {
			info = request.getValue("info");
		}
		refreshStatusBars();
	}

	@Deprecated
	public static void ConfirmSave(String phoneNo, String newValue) {
		request.URL = "?operation=confirmsave&userid=" + userId + "&unum="
				+ phoneNo + "&pwd=" + newValue;
		request.run();

		setBaseData(request);
		if (active) {
			info = request.getValue("info");
		}

		refreshStatusBars();
	}

	public static void CheckServer(Context context,Handler handler) {
		// The account data is cleared when the device is offline, or when constructing
		// SMSClientInetInit throws any exception.
		if (isOnline(context)) {
			try {
				@SuppressWarnings("unused")
				SMSClientInetInit client = new SMSClientInetInit(context,handler);
			} catch (Exception e) {
				nullData();
			}
		} else {
			nullData();
		}
	}

	public static boolean isOnline(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// getActiveNetworkInfo returns null when there is no active network. The
			// NullPointerException that follows is caught like any other exception and read as
			// offline.
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (Exception e) {
			return false;
		}

	}

	public static boolean checkNowActiveTo() {
		return checkDate(activeTo);
	}

	/**
	 * activeTo is read at fixed positions: day at 0-1, month at 3-4 and a four-digit year at 6-9,
	 * with any separator between them. A shorter or non-numeric string makes substring or parseInt
	 * throw, which gives false, so an empty activeTo means not active.
	 */
	private static boolean checkDate(String activeTo) {
		Date date = new Date();
		int now_day = date.getDate();
		int now_month = date.getMonth() + 1;
		int now_year = date.getYear();
		try {

			int day = Integer.parseInt(activeTo.substring(0, 2));
			int month = Integer.parseInt(activeTo.substring(3, 5));
			int year = Integer.parseInt(activeTo.substring(6, 10));

			// Date.getYear counts from 1900, so 1900 is taken off the four-digit year before
			// comparing. Year, then month, then day decide the result, and an expiry day equal to
			// today still counts as active.
			if (year - 1900 > now_year) {
				return true;
			} else if (year - 1900 == now_year) {
				if (month > now_month) {
					return true;

				} else if (month == now_month) {
					if (day >= now_day) // active through today or later
						return true;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}
	
	public static String deviceId_A(){
		// With deviceId "abc" and phoneNumber "555" this returns "abc555"; with no registered
		// number it returns "".
		return !phoneNumber.equals("")?deviceId + phoneNumber:"";
	}
}
