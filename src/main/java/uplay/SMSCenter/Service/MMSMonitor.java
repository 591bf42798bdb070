package uplay.SMSCenter.Service;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Date;

import uplay.MMSSMS.ITransactionService;
import uplay.MMSSMS.TransactionService;
import uplay.SMSCenter.util.ServiceUtils;

/**
 * Класс, для отслеживания событий, произошедших с MMS
 * 
 */
public class MMSMonitor extends Thread {
	private Context context;
	private volatile ITransactionService transactionService;
	private String id;
	private String mMessageUri;
	private Handler handler;
	private boolean isMonitoring;
	
	public MMSMonitor(Context context,
						 Handler handler, 
						 String mMessageUri, 
						 String id){		
		this.context 	  = context;
		this.mMessageUri  = mMessageUri;
		this.id 		  = id;
		this.handler 	  = handler;
	}
	
	/**
	 * Polls the transaction service every 5 seconds until it reports state 5 or 6. Binding is
	 * asynchronous, so the first passes see no service, keep state -1 and start it directly.
	 */
	@Override
	public void run(){
		isMonitoring = true;
		//Соединение с MMS-сервисом
		context.bindService(new Intent(context, TransactionService.class), svcConn, Context.BIND_AUTO_CREATE);
		int state = -1;
		//Сообщение помещается в блок "Исходящие", после этого
		//осуществляется попытка запуска сервиса
		ContentValues cv = new ContentValues();
		// The message is moved to box 4 before polling starts, so the chat list shows it as
		// outgoing at once.
		cv.put("msg_box", 4);
		context.getContentResolver().update(Uri.parse("content://mms"), cv, "_id=?", new String[]{id});
		cv.clear();
		handler.sendMessage(handler.obtainMessage(SMSService.MESSAGE_ADAPTER_REFRESH));
		//Крутим цикл, пока не узнаем, что в нашем сообщении что-то изменилось
		//так как ничего, кроме как часто опрашивать сервис по binder'у мы не можем 
		//изобрести...
		while (isMonitoring){
			// Null until onServiceConnected runs, and again after a disconnect.
			if(transactionService != null){
				try {
					//так вот состояние
					state = transactionService.getState();
					//Проверяем. Раз...
					switch (state) {
						// States 1 and 2 only restart the service with this message's uri, and
						// polling continues.
						case 1:
							//Перезапускаем службу
							startService();
						break;
						case 2:
							startService();
						break;
						case 5:
							//Переносим сообщение в блок "Отправленные"
							cv.put("msg_box", 2);
							context.getContentResolver().update(Uri.parse("content://mms"), cv, "_id=?", new String[]{id});
							cv.clear();
							//Обновляем список и закрываем цикл
							//------------------------------------
							handler.sendMessage(handler.obtainMessage(SMSService.MESSAGE_ADAPTER_REFRESH));
							isMonitoring = false;
						break;
						// Like 5, this ends the loop once the message is filed as failed.
						case 6: //Перезапускаем службу и переносим сообщение
							    //в блок ошибок
							startService();
							Cursor cur = 
							context.getContentResolver()
							.query(Uri.parse("content://mms"), 
									new String[]{"date"}, 
									"_id=?", 
									new String[]{id}, 
									null);
							
							// The old send time moves to "exp" and "date" becomes now. If no row
							// matches, only msg_box is written.
							if (cur.moveToFirst()) {
								long d = cur.getLong(cur.getColumnIndex("date"));
								cv.put("date", (new Date()).getTime());
								cv.put("exp",d);
							}
							cur.close();
							
							cv.put("msg_box", 5);
							context.getContentResolver().update(Uri.parse("content://mms"), cv, "_id=?", new String[]{id});
							cv.clear();
							
							handler.sendMessage(handler.obtainMessage(SMSService.MESSAGE_ADAPTER_REFRESH));
							isMonitoring = false;
						break;
						case -1:
						
						break;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					// Treated as an unknown state, so the check below starts the service again.
					state = -1;
				}		
			}
			//Если состояние сервиса неизвестно - запускаем его заново
			Log.i("Монитор сервиса", "мониторит: " + Integer.toString(state));
			if (state == -1) {
				if (!ServiceUtils.isServiceRunning(context, "uplay.MMSSMS.TransactionService"))
					startService();
				else startService();
			}
			try {
				// An interrupt is only logged. It does not end monitoring.
				sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		context.unbindService(svcConn);
	}

    /**
     * Both callbacks only swap the field that run() checks for null on each pass.
     */
    private ServiceConnection svcConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
        	transactionService = ITransactionService.Stub.asInterface(binder);
        }

        public void onServiceDisconnected(ComponentName className) {
        	transactionService = null;
        }
      };
      
	
	/**
	 * Every restart passes the same uri with type 1.
	 */
	private void startService(){
		Intent svc = new Intent(context, TransactionService.class);
		svc.putExtra("uri", mMessageUri);
		svc.putExtra("type", 1);
		context.startService(svc);		
	}
}
