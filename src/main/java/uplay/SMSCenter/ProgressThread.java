/*
 * Runs a ProgressThreadMainProc's work on a background thread, with a spinner dialog shown before
 * it and dismissed after it. Both dialog steps are posted to the given handler, so they run on its
 * thread. init must be called before start, otherwise only the dialog appears.
 */
package uplay.SMSCenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class ProgressThread extends Thread {
	private ProgressThreadMainProc mainProc = null;
	
	private Handler handler = null;
	private Context context = null;
	private ProgressDialog process_dialog = null;
	private String message = null;
	
	public ProgressThread(Context context, Handler handler, String message) {
		this.handler = handler;
		this.message = message;
		this.context = context;
	}
	
	public void init(ProgressThreadMainProc mainProc) {
		this.mainProc = mainProc;  
	}
	
	private void DialogInit(){
		Runnable r = new Runnable(){
			public void run() {
				try {
					process_dialog = new ProgressDialog(context);
					process_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					process_dialog.setMessage(message);
					process_dialog.setCancelable(true);
					
					process_dialog.show();	
				} catch ( Exception e) { }
			}
		};

		handler.post ( r );
	}

	private void DialogFinish(){
		Runnable r = new Runnable(){
			public void run() {
				process_dialog.dismiss();
			}
		};

		// Posted to the same handler as the show step, so the dismissal is queued after it.
		handler.post ( r );
	}

	@Override
	public void run() { 
		// message must be non-null; a blank or whitespace-only message runs the work with no
		// dialog.
		if ( message.trim().length()>0 ) DialogInit();
		
		if (mainProc!=null)
			mainProc.work();

		if ( message.trim().length()>0 ) {
			try {
				DialogFinish();
			} catch (Exception e) { }
		}
	}
}
