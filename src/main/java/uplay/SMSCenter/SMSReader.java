/*
 * Reads SMS rows from a content URI into a list of SMSData, formats their dates for display, and
 * looks up contact names and conversation ids. The four-argument constructor does all the reading:
 * it walks the cursor forward or backward and calls ReadValues for each row. ReadValues fills the
 * shared SMSka object through getField, and rows whose type equals the draft value are skipped.
 * The cursor is closed when the constructor ends, so ReadValues and getField work only during
 * construction. getThreadID builds a new reader per conversation, and getContactNameFromNumber is
 * a static lookup in the phone contacts.
 */
package uplay.SMSCenter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SMSReader {
	private Context activity;
	private ArrayList<SMSData> Data;
	private Cursor curSMS;
	/**
	 * Type value of rows left out of Data; it starts as "3" and is replaced only by a non-null
	 * Draft argument.
	 */
	private String Draft = "3";
	/**
	 * Used both to display older dates and, by comparing formatted strings, to tell whether two
	 * dates fall on the same day.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy");
	private SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
	/**
	 * Row currently being filled; ReadValues writes into it, so a fresh SMSData must be assigned
	 * before each call or the entry already added to Data would be changed.
	 */
	private SMSData SMSka;
	
	/**
	 * Data and curSMS stay null here, so getData returns null for a reader built this way; SMSka
	 * starts as an empty SMSData, which getThreadID compares against.
	 */
	SMSReader(Activity view)
	{
		activity = view;
		SMSka = new SMSData();
	}
	
	SMSReader(Context view, String content, String Draft, int Count)
	{
		activity = view;
		Data = new ArrayList<SMSData>();
		if(Draft!=null)this.Draft = Draft;
		curSMS = view.getContentResolver().query(Uri.parse(	content), 
                null,
                null,
                null,
                null);
        // A non-negative Count reads from the first row to the last, a negative one from the last
        // back to the first; the value is not otherwise used, so Count 1 and Count 100 both read
        // every row.
        if(Count>=0)
        {
        	if (curSMS.moveToFirst()) { 
        		
        		for(int i=0; i<curSMS.getCount(); i++)
        		{
        			SMSka = new SMSData();
        			ReadValues();
        			// Drafts are dropped only after being read, so curSMS.getCount() can be larger
        			// than Data.size().
        			if(!SMSka.Type.equals(this.Draft))
        			{
        				Data.add(SMSka);
        			}
        			curSMS.moveToNext();
        		}
        	}
        }
    	else
    	{
    		if (curSMS.getCount()!=0) 
    		{
    			if (curSMS.moveToLast()) 
    			{
    				
    				for(int i=0; i<curSMS.getCount(); i++)
    				{
    					SMSka = new SMSData();
    					ReadValues();
    					if(!SMSka.Type.equals(this.Draft))
    					{
    						Data.add(SMSka);
    					}
    					curSMS.moveToPrevious();
    				}
    			}
        	}
        }
    	curSMS.close();
	}
	private void ReadValues()
	{
		String tmpStr = "";
		SMSka.Address = getField("address");
		SMSka.thread_id = curSMS.getLong(curSMS.getColumnIndex("thread_id"));
		// An empty address (missing column or null, both turned into "" by getField) with a
		// non-negative thread id triggers the conversation lookup; the loop keeps the first
		// non-null address, and if every row is null or lacks the column the address stays empty.
		if(SMSka.Address.length() == 0 && SMSka.thread_id >=0)
		{
			// No address on the message itself: take the first non-null one from its conversation
			Cursor cur1 = activity.getContentResolver().query(Uri.parse(	"content://sms/conversations/"+SMSka.thread_id), 
                    null,
                    null,
                    null,
                    null);
			if (cur1.moveToFirst())
			{
				tmpStr = "";
				do
				{
					try {
						tmpStr = cur1.getString(cur1.getColumnIndexOrThrow( "address" ));
						} catch (Exception e){tmpStr = "";}
						if(tmpStr == null){tmpStr ="";}else { break; }
				}while(cur1.moveToNext());
				SMSka.Address = tmpStr;
			}
			cur1.close();
		}
		SMSka.setBody(getField("body"));
		Date today = new Date();
		Date date = new Date(curSMS.getLong(curSMS.getColumnIndexOrThrow("date")));
		SMSka.date = date;
		String dateString = "";
		// A message from today shows only its HH:mm time, one whose day matches now minus 24 hours
		// shows the fixed word for yesterday, and anything older shows as dd.MM.yy.
		if(format.format(today).equals(format.format(date)))	dateString = formatTime.format(date);
		else if(format.format(new Date(today.getTime() - 24L * 60 * 60 * 1000)).equals(format.format(date)))	dateString = "Вчера";
		else	dateString = format.format(date);
		SMSka.Date = dateString;
		// The id is read from column 0 rather than by name, so this relies on it being the first
		// column of the query result.
		SMSka._id = curSMS.getLong(0);
		SMSka.Person = getField("person");
		SMSka.Protocol = getField("protocol");
		SMSka.Read = getField("read");
		SMSka.setSubject(getField("subject"));
		SMSka.Type = getField("type");
		SMSka.locked = curSMS.getInt(curSMS.getColumnIndexOrThrow( "locked" ));
		SMSka.status = curSMS.getString(curSMS.getColumnIndexOrThrow("status"));
    }
	/**
	 * Scans conversations newest first, reads each one through a new SMSReader, and compares the
	 * PersonName of its first kept message with SMSka.PersonName; returns the first matching
	 * thread id, or -1 when none match.
	 */
	public int getThreadID(String address){
		Cursor curSMS = activity.getContentResolver().query(Uri.parse(	"content://sms/conversations"), 
                null,
                null,
                null,
                "date DESC");
		int Thread_id;
		curSMS.moveToFirst();
		while (!curSMS.isAfterLast()) {
		        Thread_id = curSMS.getInt(curSMS.getColumnIndex("thread_id"));
		        SMSReader readSMS = new SMSReader(this.activity,"content://sms/conversations/"+Thread_id,null,1);
		        if(!readSMS.getData().isEmpty() && readSMS.getData().get(0).PersonName.equals(SMSka.PersonName))
		        {
		        	curSMS.close();
		        	return Thread_id;
		        }
		        curSMS.moveToNext();
		 }
		 curSMS.close();
		return -1;
	}
	/**
	 * Returns the display name of the first contact matching the number, or null. When the first
	 * lookup finds nothing, the prefix is rewritten once and the lookup retried: "89161234567"
	 * becomes "+79161234567" and "+79161234567" becomes "89161234567", while other numbers are
	 * retried unchanged. An empty number or a lone "+" throws in charAt, which is caught, so the
	 * result is null.
	 */
	public static String getContactNameFromNumber(Context context, String number) {
        String nameId = null;
        try {
                Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(number));
                Cursor c = context.getContentResolver().query(uri, null, null, null, null);

                if (c.moveToFirst()) {
                        nameId = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        c.close();
                } else {
                	String query = number;
                	c.close();
                	// Retry with the other Russian number prefix: 8... <-> +7...
                	if(query.charAt(0)=='8')
                	{
                		char[] charArray = query.toCharArray();
                		query = "+7";
                		for(int i=1; i<charArray.length; i++)
                		{
                			query+=charArray[i];
                		}
                	}
                	else
                	if(query.charAt(0)=='+' && query.charAt(1)=='7')
                	{
                		char[] charArray = query.toCharArray();
                		query = "8";
                		for(int i=2; i<charArray.length; i++)
                		{
                			query+=charArray[i];
                		}
                    }
                    uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,Uri.encode(query));
                    c = context.getContentResolver().query(uri, null, null, null, null);
                    if (c.moveToFirst()) {
                            nameId = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            c.close();
                    } else {
                    nameId = null;
                    c.close();
                    }
            }
        } catch (Exception e) {
                nameId = null;
        }
       
        return nameId;
}
	/**
	 * Returns "" both when the column is absent and when its value is null, so callers such as the
	 * address check can test length alone.
	 */
	private String getField(String name)
	{
		String tmpStr = "";
		try {
			tmpStr = curSMS.getString(curSMS.getColumnIndexOrThrow(name));
			} catch (Exception e){tmpStr = "";}
		if(tmpStr==null){tmpStr = "";}
		return tmpStr;
	}
	public ArrayList<SMSData> getData()
	{
		return Data;
	}
}
