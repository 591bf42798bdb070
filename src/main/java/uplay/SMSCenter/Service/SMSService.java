/*
 * Bound service that owns the message workers. On creation it loads preferences, initializes
 * InternetRequest, starts the NotificationTask thread, builds the RecipientCache and watches the
 * contacts provider. Clients reach it through the ISMSService binder to send SMS, start MMS
 * monitoring, change the notification step and resolve recipients. Worker threads such as
 * MMSMonitor and NewMessage report back by posting messages to the handler, which fans them out to
 * the registered chat callbacks. onDestroy interrupts the task thread and drops the observer.
 */
package uplay.SMSCenter.Service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.Date;
import java.util.List;

import uplay.SMSCenter.ISMSChatCallback;
import uplay.SMSCenter.ISMSClientCallback;
import uplay.SMSCenter.InternetRequest;
import uplay.SMSCenter.NewMessage;
import uplay.SMSCenter.Preferences_A.Preferences;
import uplay.SMSCenter.RecipientCache;
import uplay.SMSCenter.SMSData;

/**
 * Сервис работы с сообщениями.
 * 
 */
public class SMSService extends Service {
	
	private final String TAG = "СМС сервис";
	
	/**
	 * В чат обновились сообщения, обновить адаптер чата.
	 */
	public static final int MESSAGE_ADAPTER_REFRESH  = 1;
	/** 
	 * Установить шаг уведомлений NotificationTask.
	 * В arg1 хранится значение notifyStep.
	 */
	public static final int MESSAGE_NOTIFY_STEP      = 2;
	/**
	 * Handled exactly like MESSAGE_ADAPTER_REFRESH: chat callbacks get adapterRefresh with the
	 * current InternetRequest counters.
	 */
	public static final int MESSAGE_RECIPIENT_REFRESH= 3;
	/**
	 * Forwarded to chat callbacks as valueChanged(0).
	 */
	public static final int MESSAGE_SHOT			 = 0;
	
	private RemoteCallbackList<ISMSChatCallback> mCallbacks = new RemoteCallbackList<ISMSChatCallback>();
	/**
	 * Client callbacks are only registered and unregistered in this service; the handler
	 * broadcasts to mCallbacks alone.
	 */
	private RemoteCallbackList<ISMSClientCallback> mClientCallbacks = new RemoteCallbackList<ISMSClientCallback>();
	private NotificationTask notificationTask;
	MyContentObserver contentObserver = new MyContentObserver();
	private RecipientCache recipientCache;
	/**
	 * Static, so it can be read as SMSService.pref without a service instance; it is set in
	 * onCreate.
	 */
	public static Preferences pref;
	
	
	/**
	 * Обработчик сообщений от локальных потоков.
	 * Рассылает уведомления зарегистрированным callback'ам чатов
	 */
	Handler handler = new Handler(){
		
			// Runs on the thread that created this service, so MMSMonitor and NewMessage threads
			// hand their updates over by sending messages here.
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MESSAGE_ADAPTER_REFRESH:
						 // beginBroadcast must be matched by finishBroadcast below; a second
						 // beginBroadcast before that would throw IllegalStateException.
						 final int N = mCallbacks.beginBroadcast();
						 Log.i(TAG,Integer.toString(N));
						    for (int i=0; i<N; i++) {
						        try {
						            mCallbacks.getBroadcastItem(i).adapterRefresh(
						            		InternetRequest.active, 
						            		InternetRequest.smsLeft, 
						            		InternetRequest.smsLeftSNG, 
						            		InternetRequest.smsLeftFlash);
						        } catch (RemoteException e) {
						            // The RemoteCallbackList will take care of removing
						            // the dead object for us.
						        }
						    }
						    mCallbacks.finishBroadcast();
					break;
					case SMSService.MESSAGE_SHOT: 
						final int C = mCallbacks.beginBroadcast();
							Log.i(TAG,Integer.toString(C));
							for (int i=0; i<C; i++) {
								try {
									mCallbacks.getBroadcastItem(i).valueChanged(MESSAGE_SHOT);
								} catch (RemoteException e) {
								// The RemoteCallbackList will take care of removing
								// the dead object for us.
								}
							}
							mCallbacks.finishBroadcast();
					break;
                    case SMSService.MESSAGE_RECIPIENT_REFRESH:
                        final int M = mCallbacks.beginBroadcast();
			            Log.i(TAG,Integer.toString(M));
                        for (int i=0; i<M; i++) {
                            try {
                                mCallbacks.getBroadcastItem(i).adapterRefresh(
                                        InternetRequest.active,
                                        InternetRequest.smsLeft,
                                        InternetRequest.smsLeftSNG,
                                        InternetRequest.smsLeftFlash);
                            } catch (RemoteException e) {
                                // The RemoteCallbackList will take care of removing
                                // the dead object for us.
                            }
                        }
                        mCallbacks.finishBroadcast();
                    break;
					// arg1 carries the new step, which NotificationTask uses as an index into its
					// wait table.
					case SMSService.MESSAGE_NOTIFY_STEP: {
                        notificationTask.SetStep(msg.arg1);
					}
					break;
					default:break;
				}
			}
		};	
		
		/**
		 * Реализация AIDL-интерфейса ISMSService
		 */
		private final ISMSService.Stub binder = new ISMSService.Stub(){


			// Runs on a binder thread; the volatile step in NotificationTask makes the change
			// visible to its loop.
			public void SetNotifyStep(int to) throws RemoteException {
							Log.i(TAG,"SetStep");
					notificationTask.SetStep(to);
			}

			public void StartMonitor(String mMessageUri, String id)throws RemoteException {
				// Each call starts its own MMSMonitor thread, which moves the message between
				// boxes and posts MESSAGE_ADAPTER_REFRESH to handler.
				new MMSMonitor(SMSService.this, handler, mMessageUri, id).start();

			}

			// Wraps the text and number in an SMSData and hands sending to a new NewMessage
			// thread, so the binder call returns at once.
			public void Send(String Message, String phoneNo, int send_mode, boolean isFlash) throws RemoteException{

                SMSData SMSka = new SMSData();
				SMSka.Address = phoneNo;
				SMSka.setBody(Message);

                    Log.i(TAG,handler.toString());
                    new NewMessage(SMSService.this, handler, SMSka, send_mode, isFlash).start();
			}

			public void registerCallback(ISMSChatCallback cb)throws RemoteException {
				// Null callbacks are ignored rather than registered.
				if(cb != null)
					mCallbacks.register(cb);
			}

			public void unregisterCallback(ISMSChatCallback cb)throws RemoteException {
				if(cb != null)
					mCallbacks.unregister(cb);
			}


			public String getRecipientName(String param) throws RemoteException { return recipientCache.addressToName(param); }

			// The parameter is a space-separated list of recipient ids, split before lookup, e.g.
			// "3 7" becomes {"3","7"}.
			public String recipientIdToIdentifier(String param) throws RemoteException {  return recipientCache.recipientIdToIdentifier(param.split(" ")); }

			public String getFirstAddress(String param) throws RemoteException { return recipientCache.getFirstAddress(param); }

			public List<String> getIDs(String param) throws RemoteException { return recipientCache.getIDs(param); }

			public String addressTorecipientId(String param) throws RemoteException { return recipientCache.addressTorecipientId(param); }

			public long recipientIdToContactID(String param) throws RemoteException{ return recipientCache.recipientIdToContactID(param.split(" ")); }

			public String recipientIdToPhone(String param) throws RemoteException { return recipientCache.recipientIdToPhone(param); }

			public void registerClientCallback(ISMSClientCallback cb) throws RemoteException {
				if(cb != null)
					mClientCallbacks.register(cb);
			}

			public void unregisterClientCallback(ISMSClientCallback cb) throws RemoteException {
				if(cb != null)
					mClientCallbacks.unregister(cb);
			}

			// Lets a client rerun the same InternetRequest.Init that onCreate performs.
			public void InternetRequestInit() throws RemoteException {
				 InternetRequest.Init(SMSService.this);
			}
		};

		/** 
		 * Класс наблюдателя за изменениями в контактах
		 */
		private class MyContentObserver extends ContentObserver{

			/**
			 * No Handler is given, so onChange is called directly on the thread that delivers the
			 * notification.
			 */
			public MyContentObserver() { super(null);}
			@Override
			public boolean deliverSelfNotifications() { return true; }
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				Log.i(TAG,"контакты изменены");
				// Any contact change rebuilds the recipient cache, stamped with the current time.
				recipientCache.init(new Date(), getBaseContext());
			}
		}
		
		/**
		 * Вызывается, когда клиент пытается забиндиться с SMS Service
		 * return binder : через IBinder (binder) устанавливается двухсторонняя связь
		 */
		
		
		@Override
		public IBinder onBind(Intent intent) { return binder; }

		/**
		 * Вызывается при создании сервиса
		 */
		
	
		@Override
		public void onCreate() {
			Log.e(TAG,"Service starting...");
			super.onCreate();
			pref = new Preferences(this);
			InternetRequest.Init(this);
			notificationTask = new NotificationTask(this);
			// The task must exist before any SetNotifyStep or MESSAGE_NOTIFY_STEP arrives, since
			// both call it without a null check; Android runs onCreate before onBind.
			notificationTask.start();
			recipientCache = new RecipientCache(handler);
			recipientCache.init(new Date(), this);
			// With notifyForDescendants set to true, changes under any contact URI, not only the
			// root, reach contentObserver.
			getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
			Log.e(TAG,"Service created");
        }
		
		/**
		 * Вызывается при уничтожении сервиса
		 */
		
		@Override
		public void onDestroy() {
			// Interrupting breaks NotificationTask out of its sleep; its InterruptedException
			// handler returns and the thread ends.
			notificationTask.interrupt();
			getContentResolver().unregisterContentObserver(contentObserver);
			super.onDestroy();    
	        Log.i(TAG,"Service destroyed");     
		}
		
}
