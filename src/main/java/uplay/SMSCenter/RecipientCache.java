/*
 * Keeps in-memory maps from message recipient ids and addresses to contact display names, contact
 * ids and raw numbers or e-mail addresses, filled on a dedicated background thread. init posts one
 * job that reads the recipient ids of threads up to the query date and resolves them to canonical
 * addresses. It publishes those, then looks each address up in contacts and republishes copies as
 * it goes and at the end. Each publish swaps whole maps and calls the registered listeners; the
 * lookup methods read whatever maps are current at that moment. A Handler given to the constructor
 * also gets a refresh message when init finishes, and onDestroy stops the thread.
 */
package uplay.SMSCenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import uplay.SMSCenter.Service.SMSService;

/**
 * Класс для отображения Имен Контактов вместо номеров в SMSлистах и беседах
 * */

public final class RecipientCache {
	// Column indexes in the thread query projection.
	private static final int DATE_COLUMN_INDEX = 1;
	/**
	 * Column 3 of the thread query holds the space-separated recipient ids that init parses.
	 */
	private static final int FROM_COLUMN_INDEX = 3;
	private static final int SUBJECT_COLUMN_INDEX = 4;
	// Publish the partially filled cache after this many contact lookups.
	private static final int QUERY_THREAD_CACHE_UPDATE_COUNT = 100;
	//
	private Handler handler = null;
	
	// This map contains a mapping from the recipientId to corresponding identifier(phone, email address, contact name...):
	private HashMap<String, String> recipientIdToIdentifierMap = new HashMap<String, String>();
	// This map contains a mapping from address to identifier (for example, the contact name).
	private HashMap<String, String> addressToIdentifierMap = new HashMap<String, String>();
	// This map contains a mapping from the recipientId to corresponding Contact ID:
	private HashMap<String, Long> recipientIdToContactIDMap = new HashMap<String, Long>();
	// This map contains a mapping from address to recipientId.
	private HashMap<String, String> addressTorecipientId = new HashMap<String, String>();
	// This map contains a mapping from recipientId to phone number or email address:
	private HashMap<String, String> recipientIdToPhoneEmail = new HashMap<String, String>();
	
	// Queued Runnables perform blocking sqlite operations, so give them a handler just for them.
	private final Handler queryHandler;
	// A thread dedicated to executing the queued Runnables from above.
	private final Looper    queryLooper;

	/**
	 * Guards listeners so that add, remove and the notification loop in updateRecipientCache never
	 * run over the set at the same time.
	 */
	private final Object listenerLock = new Object();

	// Use HashSet instead of, say, ArrayList, so we can remove without having to first find the entry.
	private final HashSet<UpdateListener> listeners = new HashSet<UpdateListener>();
		
	// Query date
	private long queryDate;

	/**
	 * Plain Handler bound to the query thread's looper; it adds no message handling and only runs
	 * the Runnables that init posts.
	 */
	private static class RecipientQueryHandler extends Handler {
		public RecipientQueryHandler(Looper looper) {
			super(looper);
		}
	}

	/**
	 * A callback interface for being notified that the recipient cache has been updated and the UI should be refreshed.
	 */
	public interface UpdateListener {
		public void onRecipientCacheUpdated();
	}

	/**
	 * Used when the owner wants a MESSAGE_RECIPIENT_REFRESH message after init completes; the
	 * other constructors leave handler null.
	 */
	public RecipientCache(Handler handler) {
		this(new Date());
		this.handler = handler;
	}
	public RecipientCache() {
		this(new Date());		
	}
   /**
    * Starts the background query thread at once, so every instance owns a live thread until
    * onDestroy is called. The query date defaults to now and can be replaced by init.
    */
   public RecipientCache(Date queryDate) {
    if(queryDate==null){
    	throw new IllegalArgumentException("This method does not accept null parameters");
    }
    
	this.queryDate=queryDate.getTime();

	 recipientIdToIdentifierMap=new HashMap<String, String>();
	
	// getLooper waits until the new thread has prepared its looper, so queryHandler is usable as
	// soon as the constructor returns.
	HandlerThread queryThread = new HandlerThread(getClass().getSimpleName());
	queryThread.start();
	queryLooper  = queryThread.getLooper();
	queryHandler = new RecipientQueryHandler(queryLooper);
	   }
   /**
	 * Возвращает массив адресов (ключи) (например номеров телефонов), идентификатор которых содержит искомую строку.
	 * 
	 * @return Массив адресов 
	 */
    public ArrayList<String> getAddresses(String str) {
    	  // Matches the search text case-sensitively against identifiers (contact names once
    	  // lookups have run) and returns the addresses keyed to them, in HashMap order. An empty
    	  // str matches every entry that has a non-null value.
    	  HashMap<String, String> Map =addressToIdentifierMap;
    	  ArrayList<String> ReturnArray=new ArrayList<String>();
    	    Iterator<String> keys = Map.keySet().iterator();
    	    while(keys.hasNext()) {
    	     String tmp=keys.next();
    	     String id =Map.get(tmp);    	     
    	     if (null!=id){
    	     if (id.contains(str))
    	     {
    	    	 ReturnArray.add(tmp);
    	    	 Log.i("MAP",tmp+":"+id);
    	     } }
    	    }
	  return ReturnArray;
	 }
    //
    public String getFirstAddress(String str) {
  	  // Returns the empty string when nothing matches: get(0) on an empty list throws and the
  	  // catch keeps the default.
  	  String s="";
  	  try {
  		 s= getAddresses(str).get(0);
  	  }catch(Exception e){    }
	  return s;
	 }
    
    //
    public ArrayList<String> getIDs(String str) {
    	  // Works like getAddresses but ignores case and searches the recipient-id map, so it
    	  // returns recipient ids; for example "ab" matches a stored value "Abc".
    	  HashMap<String, String> Map =recipientIdToIdentifierMap;
    	  ArrayList<String> ReturnArray=new ArrayList<String>();

    	    Iterator<String> keys = Map.keySet().iterator();
    	    while(keys.hasNext()) {
    	     String tmp=keys.next();
    	     String id =Map.get(tmp);    	     
    	     if (null!=id){
    	     if (id.toLowerCase().contains(str.toLowerCase()))
    	     {
    	    	 ReturnArray.add(tmp);
    	    	 Log.i("MAP",tmp+":"+id);
    	     } }
    	    }

	  return ReturnArray;
	 }

    /**
	 * Получаем ContactID из thread'ов.
	 * 
	 * @param recipientIds обязательный параметр
	 * @return ContactID
	 */
    public long recipientIdToContactID(String[] recipientIds) {    	
        if (recipientIds == null) {
            throw new IllegalArgumentException("This method does not accept null parameters.");
        }
        // -1 means no contact. It is returned for an empty array or when the first id has no
        // contact entry. Only recipientIds[0] is consulted, so a group thread resolves to its
        // first recipient.
        long ContactID = -1;
        HashMap<String, Long> currentRecipientCache = recipientIdToContactIDMap;
        if (recipientIds.length != 0) {
        	String recipientId = recipientIds[0];
        	Long  ContactIDtmp = currentRecipientCache.get(recipientId);
            if (ContactIDtmp != null) {
            	ContactID = ContactIDtmp;
            }
        }
        return ContactID;
    }

    //
    public String recipientIdToPhone(String ID) {    	
        if (ID == null) {
            throw new IllegalArgumentException("This method does not accept null parameters.");
        }
            // Returns null for an id not loaded by the last init; the map holds the canonical
            // address of each id.
            return recipientIdToPhoneEmail.get(ID);

    }
    
    public String addressTorecipientId(String address) {    	
        if (address == null) {
            throw new IllegalArgumentException("This method does not accept null parameters.");
        }
            HashMap<String, String> currentRecipientCache = addressTorecipientId;
            // Filled only for addresses that matched a contact during init, so unmatched addresses
            // return null.
            return currentRecipientCache.get(address);
    }

    /**
	 * Получаем Identifier из thread'ов.
	 * 
	 * @param recipientIds обязательный параметр
	 * @return Identifier
	 */
    public String recipientIdToIdentifier(String[] recipientIds) {
        if (recipientIds == null) {
            throw new IllegalArgumentException("This method does not accept null parameters.");
        }

        // Each found value is followed by a space, so ids {"1","2"} with values "A" and "B" give
        // "A B ". Misses are logged and skipped, and an input where every id misses gives "".
        StringBuilder recipientBuilder = new StringBuilder();
        HashMap<String, String> currentRecipientCache = recipientIdToIdentifierMap;
        for (String recipientId : recipientIds) {
        	String value = currentRecipientCache.get(recipientId);
            if (value != null) {
                recipientBuilder.append(value).append(" ");
            } else {
                Log.w(getClass().getSimpleName(), "RecipientId cache miss when looking up recipientId: " + recipientId);
            }
        }
        return recipientBuilder.toString();
    }
    
    /**
	 * Возвращает идентификатор (например имя контакта) соответствующий его адресу (например номеру телефона).
	 * 
	 * @param address адрес контакта
	 * @return Идентификатор 
	 */
    public String addressToName(String address) {
        if (address!=null) {
            HashMap<String, String> currentRecipientCache;
            currentRecipientCache = addressToIdentifierMap;
            // PhoneNumberUtils.compare compares numbers loosely rather than by string equality, so
            // every key is tested instead of using a plain map get.
            for (String addressKey : currentRecipientCache.keySet()) {
                if (PhoneNumberUtils.compare(addressKey, address)) {
                	return currentRecipientCache.get(addressKey);
                }
            }
            // Retry with the "8" / "+7" prefix swapped
            try{
            	// Swaps a leading 8 for +7 or the reverse, so "89001112233" becomes
            	// "+79001112233", then scans again. An empty address, or "+" alone, throws in
            	// charAt and the catch falls through to return null.
            	if (address.charAt(0)=='8'){
            		address=address.replaceFirst("8", "+7");
            	}else if ((address.charAt(0)=='+') && (address.charAt(1)=='7')){
            		address=address.replaceFirst("\\+7", "8");            		
            	}
            	
              for (String addressKey : currentRecipientCache.keySet()) {
                  if (PhoneNumberUtils.compare(addressKey, address)) {
                  	return currentRecipientCache.get(addressKey);
                  }
            }}catch(Exception e){
            	
            }
        }
        return null;
    }

    /**
     * Publishes by replacing map references rather than editing them, so readers see either the
     * old or the new map. Only the identifier map is required; a null for any other argument keeps
     * the current map, as the first publish in init does. Listeners run on the caller's thread,
     * which in init is the query thread, while listenerLock is held.
     */
    private void updateRecipientCache(HashMap<String,String> newRecipientCache, HashMap<String,String> newAddressCache, HashMap<String,Long> newContactIDCache, HashMap<String,String> newAddressRecipientCache) {
        if (newRecipientCache == null) {
            throw new IllegalArgumentException("This method does not accept null parameters");
        }
        recipientIdToIdentifierMap = newRecipientCache;
        if (newAddressCache != null) {
        	addressToIdentifierMap = newAddressCache;
        }
        if (newContactIDCache != null) {
        	recipientIdToContactIDMap = newContactIDCache;
        }
        if (newAddressRecipientCache != null) {
        	addressTorecipientId = newAddressRecipientCache;
        }
        
        synchronized (listenerLock) {
            for (UpdateListener l : listeners) {
            	l.onRecipientCacheUpdated();
            }
        }
    }

	/**
	 * Adds a listener to be notified and updated when the recipient cache has been updated.
	 * Listeners are stored with a hard-reference so must be removed in order to be garbage collected.
	 */
	public void addListener(UpdateListener l) {
		synchronized(listenerLock) {
			listeners.add(l);
		}
	}

	/**
	 * Removes a listener.
	 */
	public void removeListener(UpdateListener l) {
		synchronized(listenerLock) {
			listeners.remove(l);
		}
	}

	/**
	 * Returns the date limit used for the thread query.
	 */
	public long getQueryDate() {
		return this.queryDate;
	}
		
	/**
	 * After quit, the query thread stops, so Runnables posted by later init calls are no longer
	 * run.
	 */
	public void onDestroy() {
		// Kill the query thread so we don't leak the looper.
		queryLooper.quit();
	}
	
/**
 * The date is set before posting, and the job reads queryDate only when it runs, so a later init
 * call's date also applies to jobs still waiting in the queue.
 */
public void init(final Date now, final Context context) {     
     if (now!=null){
      	this.queryDate=now.getTime();
     }
	queryHandler.post(new Runnable() {
		 public void run() {
			 
			 // Cleared and refilled in place on this thread, unlike the other maps, which are
			 // swapped whole.
			 recipientIdToPhoneEmail.clear();	
			 Log.i(getClass().getSimpleName(), "Update RecipientCache starting");
		     
		       Cursor cursor = null;
		       ArrayList<Long> recipientIdSet = new ArrayList<Long>();
		       String recipientIdString;
		       
		       try
		       { 
		           cursor = context.getContentResolver().query(SMSConstants.allThreadsUri,SMSConstants.smsHistoryProjection, "date <= ?", new String[]{Long.toString(queryDate)}, "date DESC");
		             // Each thread row lists its recipient ids separated by spaces, so "12 15"
		             // adds 12 and 15; blank tokens from repeated spaces are skipped. An id shared
		             // by several threads is added once per thread.
		             while (cursor.moveToNext()) {
		             	recipientIdString = cursor.getString(FROM_COLUMN_INDEX);
		             	String[] recipientIds = recipientIdString.split(" ");
		             	for (String recipientId : recipientIds) {
		             		if (recipientId.trim().length() > 0) {
		             			recipientIdSet.add(new Long(recipientId));
		             		}
		             	}
		             }    	      		        	        
		     }
		       finally
		       {
		           if (cursor != null)
		           {
		               cursor.close();
		           }
		       }
	       HashMap<String,String> newRecipientCache = new HashMap<String,String>();
	       try
	       {
	           // Canonical address rows are read as id in column 0 and address in column 1; only
	           // ids seen in the thread query are kept.
	           cursor = context.getContentResolver().query(SMSConstants.allCanonical, null, null, null, null);
	           while (cursor.moveToNext())
	           {	      		        	        
	           	  final long canonicalId = cursor.getLong(0); 
	           	  
	           	  if (recipientIdSet.contains(canonicalId)){
	           	  	final String canonicalNumber = cursor.getString(1);
	           	  	newRecipientCache.put(Long.toString(canonicalId), canonicalNumber);
	                   if (!recipientIdToPhoneEmail.containsKey(Long.toString(canonicalId))) {
	                     recipientIdToPhoneEmail.put(Long.toString(canonicalId), canonicalNumber);
	                   }
	           	  }
	           }
	       }
	       finally
	       {
	           if (cursor != null)
	           {
	               cursor.close();
	           }
	       }
	       // This first publish shows raw numbers and e-mail addresses right away. A copy is
	       // passed because newRecipientCache is edited during the lookups below.
	       updateRecipientCache(new HashMap<String,String>(newRecipientCache), null, null,null);
           //**** For correct display name of conversations
           HashMap<String,String> newAddressCache = new HashMap<String,String>();
           HashMap<String,Long> newContactIDCache = new HashMap<String,Long>();
           HashMap<String,String> newAddressRecipientCache=new  HashMap<String,String>();
           int names_count=0;
               // Each put below overwrites a key that already exists, which does not change the
               // map's structure, so putting while iterating keySet does not throw.
               for (String recipientId : newRecipientCache.keySet()) {
           	String address = newRecipientCache.get(recipientId);
           	
           	try { 
           		// Phone numbers go through the PhoneLookup filter URI; anything else is looked up
           		// as an e-mail address in the Data table with a case-insensitive match. On a hit
           		// the address is replaced by the display name, and the address, contact id and
           		// reverse mappings are recorded. On a miss the canonical address stays as the
           		// identifier.
           		if (SMSConstants.SMSHelper.isPhoneNumber(address)) {
           			final Uri uri = Uri.withAppendedPath(
           					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
           					Uri.encode(address));
           			cursor = context.getContentResolver().query(
           					uri,
           					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
           							ContactsContract.PhoneLookup._ID,ContactsContract.CommonDataKinds.Phone.PHOTO_ID},
           							null, null, null);
           			if (cursor != null && cursor.moveToFirst()) {
           				String displayName = cursor.getString(0);
           				newRecipientCache.put(recipientId, displayName);
           				newAddressCache.put(address, displayName);
           				newContactIDCache.put(recipientId, cursor.getLong(1));
           				newAddressRecipientCache.put(address, recipientId);
           			}
           		} else {
           	        cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
           	                 new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
           					ContactsContract.CommonDataKinds.Email.CONTACT_ID,
           					"mode" },
           	                 "UPPER(data1)=UPPER(?) AND mimetype='vnd.android.cursor.item/email_v2'",
           	                 new String[] { address }, null);
           	                				if (cursor != null && cursor.moveToFirst()) {
           	                					String displayName = cursor.getString(0);
           	                							newRecipientCache.put(recipientId, displayName);
           	                							newAddressCache.put(address, displayName);
           	                							newContactIDCache.put(recipientId, cursor.getLong(1));
           	                							newAddressRecipientCache.put(address, recipientId);
           	                				}
           	                				}
           	} finally {
           		if (cursor != null){
           			cursor.close();}
           		}
           	
           			// Publish intermediate results without waiting for all lookups to finish
           			if (names_count%QUERY_THREAD_CACHE_UPDATE_COUNT==0) {
            			updateRecipientCache(new HashMap<String,String>(newRecipientCache), new HashMap<String,String>(newAddressCache), new HashMap<String,Long>(newContactIDCache),new  HashMap<String,String>(newAddressRecipientCache));
            			}
              names_count++;
             }
           // The final publish covers the lookups made after the last periodic one.
           updateRecipientCache(new HashMap<String,String>(newRecipientCache), new HashMap<String,String>(newAddressCache), new HashMap<String,Long>(newContactIDCache),new  HashMap<String,String>(newAddressRecipientCache));
           
           Log.i(getClass().getSimpleName(), "Update RecipientCache complete");
		        
           // When no Handler was given, the field is null, the call throws and the catch drops the
           // error, so only the listeners are notified.
           try {
         	  handler.sendEmptyMessage(SMSService.MESSAGE_RECIPIENT_REFRESH);
       	} catch (Exception e) {
       	} 	
	     }});
}
}
