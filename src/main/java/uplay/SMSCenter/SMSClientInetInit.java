/*
 * Starts token setup on a ProgressThread unless a server check is already running.
 * InternetRequest.isCheckServer is set around SetToken, so an instance created while it runs skips
 * starting its own thread.
 */
package uplay.SMSCenter;

import android.content.Context;
import android.os.Handler;

public class SMSClientInetInit {
	private Context context;							// Контекст
	private Handler handler;
	
	/**
	 * Конструктор, запускает установку токена в фоновом потоке, если проверка сервера ещё не выполняется
	 */
	
	SMSClientInetInit(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
		if (!InternetRequest.isCheckServer) {
			 ProgressThread pth = new ProgressThread(context, handler, "");
			 pth.init(new ProgressThreadMainProc(){		
				@Override
				public boolean work()
				{
					doInBackground("");
					// Returns false once SetToken has finished; the thread does no other work.
					return false;
				}
			});
			pth.start();	
		}	
	}	
		protected String doInBackground(String... params) {	
           InternetRequest.isCheckServer=true;
		 InternetRequest.SetToken(context, handler);
		 InternetRequest.isCheckServer=false;
		return null;
	}	
}
