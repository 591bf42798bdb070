/*
 * Keeps one pending payment string in an app-private file and sends it to the server to activate
 * it. writePayments passes the text through the native helloLog and overwrites the file.
 * readPayments reads the file back and applies helloLog again; it returns null when the file is
 * missing or empty. Sync() reads the stored value, and StartSync sends it through
 * xml_upaysms.runNoSecret. On "OK", StartSync copies the quota fields into the static
 * InternetRequest fields. It clears the file only on "OK" or "ERROR", so any other answer leaves
 * the payment stored.
 */
package uplay.SMSCenter;

import android.content.Context;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.commons.io.IOUtils;

import uplay.SMSCenter.Preferences_A.Preferences;
import uplay.common.Dialogs;

public class UpdatePayments {
	/**
	 * Both writePayments and readPayments use this one file name, so the two always see the same
	 * stored value.
	 */
	private static final String fileName = "payment";
	private Preferences pref;
	private Context context;
	
	
	
	public UpdatePayments(Context context) {
		this.context = context;
	}
	
	static {
	       // The static block runs once, when the class is first loaded, and it must succeed
	       // before helloLog can be called.
	       System.loadLibrary("GetLength");
	    }
	    /**
	     * len is the String's char count, which matches the byte array length only when every char
	     * encodes to a single byte.
	     */
	    private native byte[] helloLog(byte[] text, int len);
	    
	public void writePayments(String text) {
		String content = "";
		try {
			// Empty text skips the native call and truncates the file to nothing, which is how
			// StartSync clears a handled payment.
			if (text.length() > 0)
				{
					byte[] tmpStr = helloLog(text.getBytes(), text.length());
					content = new String(tmpStr);
				}
			else 
				content = "";
			
			OutputStream outStream;
			
			// MODE_PRIVATE replaces any earlier content instead of appending to it, so the file
			// holds one value at a time.
			outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			OutputStreamWriter sw = new OutputStreamWriter(outStream);
			try {
				sw.write(content);
			} catch (IOException e) {
				e.printStackTrace();
			} 
			try {
				sw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
	}
	public void Sync(String URL) {
			StartSync(URL);
	}
	
	/**
	 * When nothing is stored, readPayments returns null, and StartSync then does nothing.
	 */
	public void Sync() {
			String URL = readPayments();
			StartSync(URL);
	}						
	
	private void StartSync(String URL) {
			if (URL != null) {
				xml_upaysms request = new xml_upaysms();
				request.URL = URL;
				request.runNoSecret();
				if (request.getValue("status").equals("OK"))
					{
						Toast.makeText(context, "Оплата прошла успешно", Toast.LENGTH_SHORT).show();
						InternetRequest.smsLeft = request.getValue("smsleft");
						InternetRequest.activeTo = request.getValue("activeto");
						InternetRequest.smsLeftSNG = request.getValue("smsleftsng");
						InternetRequest.smsLeftFlash = request.getValue("smsleftflash");
						InternetRequest.NoAdTo = request.getValue("noadto");

						writePayments("");
					}
				else 
					{
						// Any status other than OK or ERROR keeps the stored payment, so a later
						// Sync() can send it again.
						if (request.getValue("status").equals("ERROR"))
								writePayments("");
							
						// If reading info throws, the catch falls back to the same generic toast
						// as an unknown info value.
						try {
							if (request.getValue("info").equals("Already activated"))								
								Dialogs.YesDialog(context, "Ошибка", "Платеж уже активирован", null, -1);
							else 
								Toast.makeText(context, "Что-то произошло", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(context, "Что-то произошло", Toast.LENGTH_SHORT).show();
						}	
					}
		}
	}
	public String readPayments() {
		//Проверяем, есть ли файл с платежами
		byte[] buffer;
		String str = null; 
		try {
			// A missing file returns null at once, so the parse step below never runs on it.
			InputStream in = context.openFileInput(fileName);
			buffer = IOUtils.toByteArray(in);
			in.close();
			str = new String(buffer);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		//Делаем разбор платежей
		if (str != null)
			if (str.length() > 0)
				{
				// The bytes read from the file go through helloLog a second time, the same way
				// writePayments transformed them.
				byte[] tmpStr = helloLog(str.getBytes(), str.length());
				str = new String(tmpStr);
				}
			else str = null;
		
		return str;
	}	
}
