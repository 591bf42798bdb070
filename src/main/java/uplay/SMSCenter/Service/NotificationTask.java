/*
 * Runs as a background thread. While the ServerCheck preference is on, it collects sent SMS rows
 * whose status column is positive and sends those values to the server in one check request. It
 * then writes -2 or -3 back to each row according to the reply. Between passes it sleeps
 * times[notifyStep] seconds, and every ten passes the step advances, so checks grow sparser.
 * SMSService can reset the step at any time through SetStep from another thread.
 */
package uplay.SMSCenter.Service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import uplay.SMSCenter.InternetRequest;
import uplay.SMSCenter.Preferences_A.Preferences;
import uplay.SMSCenter.R;
import uplay.SMSCenter.xml_upaysms;

/**
 * Класс управляется из SMSService. Периодически
 * проверяет на сервере статусы доставки отправленных SMS
 * 
 *
 */

public class NotificationTask extends Thread{
	
	private final String TAG = "класс Notification Task";
	
	private Context context;
	private Preferences pref;
	/**
	 * Index into times. It is volatile because SetStep is called from the service's binder or main
	 * thread while run reads it here.
	 */
	private volatile int notifyStep=0;
	//массив времени уведомления (в секундах)
	private int[] times={3,1,3,10,60,360,1440,3600};
	
	NotificationTask(Context context){
		this.context = context;
	}

	void SetStep(int to){
		Log.i(TAG,"setting notifyStep="+Integer.toString(to));
		notifyStep=to;
	}
	
	@Override
	public void run() {
		 int i=0,j=0;
		 int substep=0;
		 xml_upaysms xml = new xml_upaysms();
		 ContentValues values = new ContentValues();
		 Log.i(TAG,"ThreadCreated"); 
		 ArrayList<String> arg=new ArrayList<String>(); 
		 ArrayList<String> ids=new ArrayList<String>();
		 ArrayList<String> address=new ArrayList<String>(); 
		 ContentResolver cr = context.getContentResolver();
		 Log.i(TAG,"content resolver" + cr.toString());

		 while (true){
			 try {
				 // Preferences are reread on every pass, so a change to ServerCheck takes effect
				 // on the next wake-up.
				 pref = new Preferences(context);
				 Log.i(TAG,Boolean.toString(pref.getBoolean(R.string.ServerCheck)));
				 if(pref.getBoolean(R.string.ServerCheck)) {
					 String posts="";
					 arg.clear();ids.clear();values.clear();address.clear();
					 //выбираем отправленные сообщения со статусом > 0
					 Cursor sent_box=cr.query(Uri.parse("content://sms/sent"),new String[] {"status,_id,address"},"(status > 0)",null,null);
					 // arg, ids and address stay index-aligned: entry i of each comes from the
					 // same row, and the reply loop relies on this.
					 if(sent_box.moveToFirst())
						 for(i=0;i<sent_box.getCount();i++){
							 //пропускаем пустые статусы и статус error
							 if(!sent_box.getString(0).equals("error") && sent_box.getString(0).length()>0){
								 posts+=","+sent_box.getString(0);//сохраняем все интересующие статусы в posts
								 arg.add(sent_box.getString(0));
								 ids.add(sent_box.getString(1));
								 address.add(sent_box.getString(2));
							 }
							 sent_box.moveToNext();
						 }
					 // posts starts with a comma from the first append, and this loop strips
					 // leading commas, e.g. ",12,15" becomes "12,15".
					 if(posts.length()>0)
						 do{
							 posts=posts.replaceFirst("\\,","");
						 }while (posts.charAt(0)==',');
					 posts=posts.replaceAll("[^0-9,\\,]","");
					 if(posts.length()!=0){
                         try {
												                         String url="?operation=check&posts="+posts+"&deviceid="+ InternetRequest.deviceId_A();
                                                 xml.URL = url;
                                                 xml.run();
												 for(i=0;i<arg.size();i++){
													 // Each reply is looked up by the same status value
													 // that was sent for that row.
													 String result = xml.getValue(arg.get(i));
													 values.clear();
													 // "delivered" and "unknown IPostID" map to -2, while
													 // "expiried" and "error" map to -3. Both values fail
													 // status > 0, so the row leaves the next query.
													 // "unknown" leaves the row untouched. Only a
													 // delivered one (-2) is reported as delivered.
													 if(result.equals("delivered"))
														 values.put("status","-2");
													 if(result.equals("unknown IPostID"))
														 values.put("status","-2");
													 if(result.equals("unknown")){values.clear();}
													 if(result.equals("expiried"))
														 values.put("status","-3");
                                                     if (result.equals("error"))
                                                         values.put("status","-3");
													 if(values.size()!=0){
														cr.update(Uri.parse("content://sms"),values,"_id = ?",new String[]{ids.get(i)});//update status
														// The broadcast carries the row id and address so a
														// receiver can tell which message was delivered.
														Intent intent=new Intent();
										 	 	 	 	intent.setAction("uplay.smsclient.delivery.TEST");
									 	 	 	 	 	intent.putExtra("DATA",new String[]{ids.get(i),address.get(i)});
														if (values.getAsString("status").equals("-2"))
															context.sendBroadcast(intent);
													 }
												 }

                         } catch (Exception e) {Log.i("NOTIFY MANAGER", "Возможно проблемы с сервером");}
					 }
					 else {
                         Log.i("NotifyManager", "Check count = 0");
                         // With nothing to check, the wait jumps to the longest step, times[7].
                         notifyStep=7;
                     }
					 sent_box.close();
                 }
				  j=0;
                 try{
					 // Sleeps one second at a time, times[notifyStep] times. An interrupt from
					 // SMSService.onDestroy throws InterruptedException, which the outer catch
					 // turns into a return.
					 while (j<times[notifyStep]) {
						 Thread.sleep(1000);
						 j++;
					 }
				 }catch (ArrayIndexOutOfBoundsException e){
					 // A step past the end of times, such as 8 after the step climbs from 7, lands
					 // here and restarts the schedule at step 0.
					 notifyStep=0;
				 }

			 } catch (InterruptedException e) {Log.e("NotifyManager","Service stopped"); return;} substep++;
			 // Example: at step 0, ten passes of three seconds each (about 30 s of waiting) move
			 // the step to 1. From step 7 it moves to 8, which the catch above resets.
			 if (substep>9) {substep=0;if(notifyStep<=7)notifyStep++;}
		 }
	 }
	
}
