/*
 * Static helpers for device identity, string encoding and phone numbers. DeviceID uses the
 * telephony device ID when "a" plus it is 16 chars long; otherwise it returns "a" plus a SHA-1 of
 * Build fields and the CPU serial that ReadCPUSerial parses from /proc/cpuinfo. buildXOR and
 * encodeBase64 turn a string into XOR'd bytes and then Base64 text. checkMask finds a number's
 * region from regex templates and combines it with the quota state in InternetRequest.
 * build_number reduces a number to digits, and check_phoneNo uses it to accept only 11-digit
 * numbers that start with 7.
 */
package uplay.SMSCenter;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import uplay.SMSCenter.util.Base64;

public class const_string {
		
	/**
	 * Returns false as soon as a char is above 0x7F, the ASCII range, and returns true for an
	 * empty string.
	 */
	public static boolean isEnglish(String text) {
		for (int i=0; i<text.length(); i++)
			if (text.charAt(i)>0x7f)
				return false;
		return true;
	}
	private static String ReadCPUSerial() {
		
		String str = "";
		String[] cmd = {"/system/bin/cat", "/proc/cpuinfo"};
		InputStream is = null;
		
	    
	       try {
	           ProcessBuilder pb = new ProcessBuilder(cmd);
	           Process process = pb.start();
	           is = process.getInputStream();
	           byte[] buf = new byte[1024];
	           
	           while(is.read(buf)!=-1) {
	               String line = new String(buf);
	               System.out.println(line);
	               str+= new String(line);
	           }
	           is.close();
	       } catch (IOException ex) {
	           ex.printStackTrace();
	       }
	       // The part after the first "Serial" is trimmed, stripped of colons and trimmed again;
	       // for text ending "Serial\t: 00ab12" this gives "00ab12".
	       String[]  datacode = str.split("Serial");
	       // В /proc/cpuinfo может не быть строки Serial
	       if (datacode.length < 2)
	           return "";
	       return datacode[1].trim().replaceAll("\\:","").trim();
	}
	
	

	
	public static String DeviceID(Context context)
   {
		String tmpStr = "a";
        TelephonyManager m_telephonyManager;        
        m_telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A 15-char ID, such as a 15-digit IMEI, gives exactly 16 chars here. A null ID gives
		// "anull", which falls through to the hash.
		tmpStr += m_telephonyManager.getDeviceId();
		if (tmpStr.length() == 16)
			{
				return tmpStr;
			}
		try {	
				// If hashing throws, tmpStr keeps "a" plus the telephony ID built above.
				tmpStr = "a"+ AeSimpleSHA1.SHA1(	Build.BOARD +
										Build.BRAND + 
										Build.CPU_ABI + 
										Build.DEVICE +
										Build.DISPLAY +
										Build.MANUFACTURER + 
										ReadCPUSerial());
			} catch (NoSuchAlgorithmException e) {
			
				e.printStackTrace();		
			} catch (UnsupportedEncodingException e) {
			
				e.printStackTrace();
			} 
			
		return tmpStr;							
   } 
	public static String Secret() {
		return "SECRET_PLACEHOLDER";
	}
	public static String Secret_A() {
		return "Fyfkju cnfylfhnyjuj SMS-vtcctyl;thf c ljgjkybntkmysvb gjktpysvb aeyrwbzvb yfghbvth jy evttn jnghfdkznm dczre. pf,sk xnj z nen gbcfk yj dct hfdyj yt df;yj";
	}
	
	/**
	 * Each char is cut to its low 8 bits and XORed with the secret char at the same position
	 * modulo the secret length. With a 3-char secret, index 3 uses secret char 0. The secret must
	 * be non-empty, or charAt(0) throws.
	 */
	public static byte[] buildXOR(String str, String secret) {
		byte[] bytes = new byte[str.length()];
		for (int i=0,secretindex = 0;i<str.length();i++,secretindex++)
			{
				if (secretindex>=secret.length())
						secretindex=0;
				bytes[i] = (byte) ((byte) str.charAt(i) ^ (byte) secret.charAt(secretindex));
			}
		return bytes;
	}

	
	/**
	 * Only the first length bytes are encoded, into 4*ceil(length/3) bytes of output; for length 4
	 * that gives 8 bytes.
	 */
	public static String encodeBase64(byte[] bytes, long length) {
		  int i;
		  byte[] out = new byte[4 * (int)((length + 2) / 3)];

		  /*
		   * Process each byte index as a 24-bit number composed of
		   * 3 bytes.
		   */
		  for (i = 0; i < length; i += 3) {
		    int val;

		    /*
		     * process bytes 3 at a time.
		     */
		    val = 0;

		    // Three bytes are packed big-endian into the 24 bits of val; bytes past length stay
		    // zero, so the shifts below still line up.
		    for (int j = i; j < i + 3; j++) {
		      val <<= 8;

		      /*
		       * Drop in a byte if there's data for it
		       * in the source.
		       */
		      if (j < length) {
		        val |= (int) (bytes[j] & 0xff);
		      }
		    }

		    /*
		     * Put the ascii for each 6 bit character followed
		     * by padding if output bytes are available.
		     */
		    out[(i / 3) * 4 + 0] = Base64.ALPHABET[(val >> 18) & 0x3f];
		    out[(i / 3) * 4 + 1] = Base64.ALPHABET[(val >> 12) & 0x3f];
		    // 61 is ASCII '='. With one byte left, positions 2 and 3 both become padding; with two
		    // bytes left, only position 3 does.
		    out[(i / 3) * 4 + 2] = (byte)  ((i + 1 < length)
		                                    ?
		                                    Base64.ALPHABET[(val >> 6) & 0x3f]
		                                    : 61);
		    out[(i / 3) * 4 + 3] = (byte) ((i + 2 < length)
		                                    ?
		                                    Base64.ALPHABET[(val >> 0) & 0x3f]
		                                    : 61);
		  }
		  return new String(out);
		}
	
	/**
	 * Returns {phoneNo, region, flag}. The region stays "" when no template matches, and the flag
	 * stays "false" unless the region is ru or sng.
	 */
	public static String[] checkMask(Context context, ArrayList<String>mItems, String phoneNo) {
		int i;
		String str = "";
		String[] ret = new String[]{phoneNo,"","false"};
		
		String strREGEX = "";
		str = phoneNo;
		//заменим в номере + на ниче
		str = str.replaceFirst("\\+", "");
		//создадим цикл, который будет проходить по всем шаблонам
		for (i=0;i<mItems.size();i++){
			//строка вида mask=<регион> задает регион для следующих масок
			if (mItems.get(i).contains("mask=")) 
				strREGEX = mItems.get(i).replaceAll("mask=", "");
			// A template matches when removing its first match leaves nothing, so the regex must
			// cover the whole number. The "mask=" lines are also tried as patterns.
			if (str.replaceFirst(mItems.get(i), "").length() == 0) {
				ret[1] = strREGEX;
				break;
			}
		}
		
		// For ru, an active period gives "true". Otherwise "smsleft" is returned when smsLeft is
		// "0", and "true" is returned when it is not.
		if (ret[1].equals("ru"))
				if (InternetRequest.checkNowActiveTo())
					{
						ret[2] = "true";
					} else 
							{
							if (InternetRequest.smsLeft.equals("0"))
								{
									ret[2] = "smsleft";
								} else ret[2] = "true";
							}
		if (ret[1].equals("sng"))
				if (InternetRequest.smsLeftSNG.equals("0"))
								{
									ret[2] = "smsleftsng";
								} else ret[2] = "true";
		
		return ret;

	}
	/**
	 * Null is returned unchanged. Every non-digit is removed, and an 11-digit number starting with
	 * 8 gets 7 instead: "8 (912) 345-67-89" becomes "79123456789".
	 */
	public static String build_number(String number) {
		if ((number != null)) 	
		{
			number = number.replaceAll("\\(|\\)|-|\\s|\\<|\\>|\\[|\\]|\\+", "").replaceAll("[^0-9]", "");
			if (!(number.length() == 0))
			{
						if (number.charAt(0) == '8' && number.length() == 11)
									number = number.replaceFirst("8", "7");	
						if (number.charAt(0) == '+')
									number = number.replaceFirst("\\+","");
			}
		}			
		return number;
	}
	/**
	 * Any exception, such as a null or empty number reaching charAt, is swallowed and the method
	 * returns false.
	 */
	public static boolean check_phoneNo(String phoneNo) {
		boolean flag = false;
		
		try {
			 phoneNo = build_number(phoneNo);
			 if (phoneNo.charAt(0)=='7' && phoneNo.length() == 11)	{
							 
				 int checkLength = 0;
				 checkLength = new String(phoneNo.replaceAll("[0-9]", "")).length(); 	    	
				 if (checkLength == 0) {
			 		return true;
				 }
			}
		}catch(Exception e) {}
		return flag;

	}
}
