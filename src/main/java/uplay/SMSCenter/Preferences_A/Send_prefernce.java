/*
 * Shows the send settings screen and ties its phone number, confirmation code and number removal
 * entries to the server's registration state. onCreate loads the layout, disables all three
 * entries and starts MenuInit, whose answer decides which entries open. Entering a number hands it
 * to SMSClient.Register, entering a code runs RegisterEnd, and confirming the removal dialog runs
 * RemoveNumber. The nested classes reach the entries and context through static fields set in
 * onCreate and read each outcome from static fields of InternetRequest, so onCreate must assign
 * them before any request starts.
 */
package uplay.SMSCenter.Preferences_A;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.Toast;

import uplay.SMSCenter.InternetRequest;
import uplay.SMSCenter.ProgressThread;
import uplay.SMSCenter.ProgressThreadMainProc;
import uplay.SMSCenter.R;
import uplay.SMSCenter.SMSClient;
import uplay.SMSCenter.const_string;
import uplay.common.Dialogs;

public class Send_prefernce extends PreferenceActivity{
	
	  
	/**
	 * Id passed to showDialog and matched in onCreateDialog for the removal confirmation.
	 */
	public final static int		DIALOG_CANCEL_NUMBER =0;  
	/**
	 * Static so the static nested request classes can switch the entries on and off; they hold the
	 * entries of the most recently created screen.
	 */
	static EditTextPreference customPref;
	static EditTextPreference codePref;
	static Preference cancelPref;
	/**
	 * Set in onCreate; RemoveNumber and MenuInit build their ProgressThread and toasts with it.
	 */
	static Context context;
	PreferenceCategory vis_bar;
	SharedPreferences.Editor editor;
	ListPreference sendList;
	SharedPreferences SendPref;
	 
	  /**
	   * Passed to InternetRequest.SetToken by MenuInit, separate from the handler MenuInit posts
	   * its screen update to.
	   */
	  private static Handler emptyHandler = new Handler();

     
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.send_preference);
        context=Send_prefernce.this;
        SendPref=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        vis_bar=(PreferenceCategory)findPreference("visibile_bar");
    	// fall back to the first send type when the stored one is unknown
    	sendList=(ListPreference)findPreference("Send type");
    	String send=SendPref.getString("Send type", "oops");
    	String[] StrMode=getResources().getStringArray(R.array.send_type);
    	// Stays -1 when the stored value matches no entry of the send_type array, e.g. a missing
    	// key yields the default "oops", no entry equals it, and index 0 is then selected.
    	int send_mode=-1;
    	for(int i=0;i<StrMode.length;i++)
    	{
    		if(StrMode[i].equals(send))
    		{
    			send_mode=i; 
    			break;
    		}
    	}
    	if(send_mode==-1)
    	{
    		editor=SendPref.edit();
    		editor.putString("Send type", "Через интернет");
    		sendList.setValueIndex(0);
    	}
        // The entries are looked up before MenuInit starts, since its posted update touches them.
        customPref = (EditTextPreference) findPreference("number");
        customPref.getEditText().setInputType(InputType.TYPE_CLASS_PHONE); 
        codePref = (EditTextPreference) findPreference("code");
        codePref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER); 
        cancelPref=findPreference("number_cancel");
        Preferences p1=new Preferences(this);
        String phoneNo=SendPref.getString("number", "");
        // All three stay disabled until MenuInit's answer opens the ones that fit the server
        // state; meanwhile the summary shows the locally stored number.
        customPref.setEnabled(false);
        customPref.setSummary("Зарегистрирован номер: "+phoneNo);
        codePref.setEnabled(false);
        cancelPref.setEnabled(false);
        // Construction starts the token request; the Handler made here on the UI thread carries
        // the result back to it.
        MenuInit mi=new MenuInit(new Handler());
        
        cancelPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
        {
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				showDialog(DIALOG_CANCEL_NUMBER);
				return false;
			}

        	
        });

       
       codePref.setOnPreferenceChangeListener(
      				new Preference.OnPreferenceChangeListener()
      				{
      				        
      				        public boolean onPreferenceChange(Preference preference, Object newValue)
      				        {
      				        	// The code is sent for the number already stored, normalized by
      				        	// build_number and checked again, since the code entry carries no
      				        	// number of its own.
      				        	String phoneNo=SendPref.getString("number", "");
      				        	if(phoneNo.length()>0)
      				        	{
      				        		phoneNo=const_string.build_number(phoneNo);
      				        		if(const_string.check_phoneNo(phoneNo))
      				        		{
	      				        		String newvalue = newValue.toString();
	      				        		RegisterEnd re=new RegisterEnd(Send_prefernce.this, phoneNo);
	      				        		re.execute(newvalue);
      				        		}
      				        		else
      				        		{
	      				        		Toast.makeText(Send_prefernce.this, "Не верный номер телефона", Toast.LENGTH_SHORT).show();
      				        		}
      				        	}
      				        	else 
      				        	{
      				        		Toast.makeText(Send_prefernce.this, "Не верный номер телефона", Toast.LENGTH_SHORT).show();
      				        	}
      				        	
      				        	// Returning false keeps the typed code out of the stored
      				        	// preferences; only RegisterEnd's answer changes the screen.
      				        	return false;
      				        }
      				        
      				}
      		);
        customPref.setOnPreferenceChangeListener(
      			new Preference.OnPreferenceChangeListener()
      			{
      			        
      			        public boolean onPreferenceChange(Preference preference, Object newValue)
      			        {
      			        	if(preference.getKey().equals("number"))
      			        	{
      			        		String phoneNo=(String)newValue;
      			        		// An invalid number returns false, so the stored number keeps its
      			        		// old value.
      			        		if(!const_string.check_phoneNo(phoneNo))
      			        		{
      			        			Toast.makeText(Send_prefernce.this, "Не верный номер телефона", Toast.LENGTH_SHORT).show();
      			        			return false;
      			        		}
      			        		else
      			        		{
      			        			// The normalized form goes to the server, while returning true
      			        			// stores the number as it was typed.
      			        			phoneNo=const_string.build_number(phoneNo);
      			        			new SMSClient.Register(Send_prefernce.this, phoneNo,new Handler());
      			        		}
      			        	}
      			        	return true;
      			        }
      			        
      			}
      	);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	// Stays null for any id other than DIALOG_CANCEL_NUMBER.
    	AlertDialog dialog=null;
    	switch (id)
    	{
			case DIALOG_CANCEL_NUMBER:
			{
				AlertDialog.Builder builder=new AlertDialog.Builder(this); 
				builder.setTitle("Удаление номера"); 
				builder.setMessage("Удалить номер?"); 
				builder.setPositiveButton("ОК",new DialogInterface.OnClickListener() 
				{ 
					public void onClick(DialogInterface dialog, int which) { 
						// Constructing RemoveNumber starts the removal right away; the Handler
						// made here on the UI thread receives its result update.
						RemoveNumber rn=new RemoveNumber(new Handler());

					} });
				builder.setNegativeButton("Отмена", null);
				dialog = builder.create();
				break;
			}
    	}
    	return dialog;
    }     
    
    @Override
    protected void onPause() 
    {
    	SMSClient.isRunning=false;
    	super.onPause();
    }
    
    
    
    @Override
    public void onResume()
    {
    	SMSClient.isRunning=true;
    	super.onResume();
    	// The stored "orient" value is applied as the requested orientation, unspecified when
    	// missing.
    	int orient=SendPref.getInt("orient", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setRequestedOrientation(orient);
    }
    
	
	
	
	/**
	 * Sends the typed confirmation code for the stored number off the UI thread behind a
	 * cancelable spinner, then on the UI thread sets the entries from InternetRequest.status and
	 * info.
	 */
	static class RegisterEnd extends AsyncTask<String, Void, Boolean>
	{
		private Context context;
		private String phoneNo;
		private ProgressDialog process_dialog;
		
		

		

		public RegisterEnd(Context context, String phoneNo) 
		{
			this.context=context;
			this.phoneNo=phoneNo;
		}




		@Override
		protected Boolean doInBackground(String... params) 
		{
			Boolean b;
			try
			{
				// The outcome is read afterwards from static InternetRequest fields, not from a
				// return value; this call only has to finish without throwing.
				InternetRequest.Registration_A_PWD(phoneNo, params[0]);
				b=true;
			}
			catch (Exception e) 
			{
				// Any exception yields false, and onPostExecute then tells of the error.
				b=false;
			}
			
			return b;
		}
		
	    @Override
	    protected void onPreExecute() 
	    {
	    	process_dialog=new ProgressDialog(context);
	    	process_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	process_dialog.setMessage("Загрузка данных...");
	    	process_dialog.setCancelable(true);
	    	// Cancelling the spinner cancels the task as well.
	    	process_dialog.setOnCancelListener( new DialogInterface.OnCancelListener( ) 
	       	{
	       		@Override
				public void onCancel(DialogInterface dialog) 
				{
	       			RegisterEnd.this.cancel(true);
				}
	       			} );
	    	process_dialog.show();
	    	 
	    }

	    @Override
	    protected void onPostExecute(Boolean result) 
	    {
	    	// Only a finished, uncancelled request updates the entries.
	    	if(!isCancelled()&&result)
	        {
	    		String number=InternetRequest.usernumber;
	    		number.trim().length();
	    		// On every answer but OK the number and code fields are opened again and removal
	    		// is disabled. Only the message differs by InternetRequest.info.
	    		if(!InternetRequest.status.equals("OK"))
	    		{
	    			if(InternetRequest.info.equals("Bad Pwd"))
	    			{
	    				Toast.makeText(context, "Не верный код подтверждения", Toast.LENGTH_SHORT).show();
	    				customPref.setEnabled(true);
	    				customPref.setSummary("Введите номер телефона");
	    				codePref.setEnabled(true);
	    				cancelPref.setEnabled(false);
	    			}
	    			else if(InternetRequest.info.equals("Device limit is reached"))
	    			{
	    				Dialogs.YesDialog(context, "Ошибка", "На Вашем аккаунте уже зарегистрировано 2 устройства. Вам необходимо удалить одно из устройств, чтобы зарегистрировать новое.", null, DialogInterface.BUTTON_POSITIVE);
	    				customPref.setEnabled(true);
	    				customPref.setSummary("Введите номер телефона");
	    				codePref.setEnabled(true);
	    				cancelPref.setEnabled(false);
	    			}
	    			else
	    			{
	    				Toast.makeText(context, "Ошибка!", Toast.LENGTH_SHORT).show();
	    				customPref.setEnabled(true);
	    				customPref.setSummary("Введите номер телефона");
	    				codePref.setEnabled(true);
	    				cancelPref.setEnabled(false);
	    			}
	    		}
	    		else 
	    		{
	    			// Only status OK locks the number and code entries and opens removal; the
	    			// summary puts a "+" before the server's usernumber.
	    			Toast.makeText(context, "Номер подтвержден", Toast.LENGTH_SHORT).show();
	    			customPref.setEnabled(false);
	    			customPref.setSummary("Зарегистрирован номер: +"+number);
	    			codePref.setEnabled(false);
	    			cancelPref.setEnabled(true);
	    		}
		    	// Any exception from dismiss is swallowed so the entry states set above remain.
		    	try 
		    	{
		    		process_dialog.dismiss();
		    	}
		    	catch (Exception e) {}
	        }
	    	else
	    	{
	    		// Reached when doInBackground caught an exception or the task was cancelled.
	    		Toast.makeText(context, "Ошибка!", Toast.LENGTH_SHORT).show();
	    		process_dialog.dismiss();
	    	}
	    } 
	}
    
    
	/**
	 * Asks the server to remove this device on a ProgressThread and posts the result to the
	 * handler, reopening number and code entry on OK.
	 */
	static class RemoveNumber
	{
	    private Handler handler;
	    public RemoveNumber(Handler mHandler) 
	    {
	        this.handler = mHandler;
			ProgressThread pth = new ProgressThread(context, mHandler,"Загрузка данных...");
        	pth.init(new ProgressThreadMainProc(){
				@Override
				public boolean work() 
				{
					// The Boolean from doInBackground is discarded; work always returns false.
					doInBackground("");
					return false;
				}
        	});
        	pth.start();
		}

		protected Boolean doInBackground(final String... args) 
		{
			Boolean b;
			try
			{
				InternetRequest.DeviceDel();
        		// Screen changes go through handler.post so they run on the thread that created
        		// the handler, the UI thread when built from the dialog's click.
        		Runnable r = new Runnable() 
        		{
        			public void run() 
        			{
        				if(!InternetRequest.status.equals("OK"))
        				{
        					Toast.makeText(context, "Ошибка! Возможно стоит попробовать ещё раз", Toast.LENGTH_SHORT).show();
        				}
        				else
        				{
        					Toast.makeText(context, "Номер успешно удален", Toast.LENGTH_SHORT).show();
        					customPref.setEnabled(true);
        					customPref.setSummary("Введите номер телефона");
        					codePref.setEnabled(true);
        					cancelPref.setEnabled(false);
        				}
        			}
        		};
        		handler.post(r);  
                b=true;
			} 
			catch (Exception e) 
			{
				// If DeviceDel throws, nothing is posted and the entries stay as they were.
				b=false;
			}
			
			return b;
		}
	}
	/**
	 * Fetches the token through InternetRequest.SetToken on a ProgressThread when the screen is
	 * created and posts the entry states the answer implies.
	 */
	static class MenuInit
	{
		   private Handler handler;
		   public MenuInit(Handler mHandler) 
		    {
		        this.handler = mHandler;
				ProgressThread pth = new ProgressThread(context, mHandler,"Загрузка данных...");
	        	pth.init(new ProgressThreadMainProc(){
					@Override
					public boolean work() 
					{
						doInBackground("");
						return false;
					}
	        	});
	        	pth.start();
			}

			protected Boolean doInBackground(final String... args) 
			{
	        	Boolean b;
	            try 
	            {
	            	InternetRequest.SetToken(context, emptyHandler);
	        		Runnable r = new Runnable() 
	        		{
						@Override
						public void run() 
						{
		        			// When active is false, or the status is neither OK nor ERROR with
		        			// "Bad Auth", nothing changes and the entries stay disabled as
		        			// onCreate left them.
		        			if(InternetRequest.active)
		        			{
		        					if(InternetRequest.status.equals("OK"))
		        					{
		        						String number=InternetRequest.usernumber;
		        						// A blank usernumber means no number is registered yet, so
		        						// the number and code entries open and removal stays off.
		        						if(number.trim().length()>0)
		        						{
		        							customPref.setEnabled(false);
											customPref.setSummary("Зарегистрирован номер: +"+number);
											codePref.setEnabled(false);
											cancelPref.setEnabled(true);
		        						}
		        						else 
		        						{
											customPref.setEnabled(true);
											customPref.setSummary("Введите номер телефона");
											codePref.setEnabled(true);
											cancelPref.setEnabled(false);
		        						}
		        					}
	        					if(InternetRequest.status.equals("ERROR"))
	        					{
	        						if(InternetRequest.info.equals("Bad Auth"))
	        						{
	        							customPref.setEnabled(true);
	        							customPref.setSummary("Введите номер телефона");
	        							codePref.setEnabled(true);
	        							cancelPref.setEnabled(false);
	        						}
	        					}
		        			}
						}
	        		};
	        		handler.post(r);  
	                b=true;
	            }
	            catch (Exception e) 
	            {
	                // On failure nothing is posted, so the entries remain disabled.
	                e.printStackTrace();
	                b=false;
				}
				return b;
			}
	}

}
