/*
 * Template for activities: onCreate refreshes the static Preferences shared by all subclasses,
 * inflates the layout id the subclass returns and sets it as content. It then stores the activity
 * as context and calls InitViews before InitHandlers, so handlers can use the views found earlier.
 */
package uplay.SMSCenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import uplay.SMSCenter.Preferences_A.Preferences;

public abstract class BaseActivity extends Activity {
	protected View baseView;
	private View Layout(){
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(getLayout(), null);
	}
	public abstract int getLayout();
	protected static Preferences pref;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		pref = new Preferences(getBaseContext());
		super.onCreate(savedInstanceState);
		baseView = this.Layout();
		setContentView(baseView);
		context = this;
		InitViews();
		InitHandlers();
	}
	public abstract void InitViews();
	public abstract void InitHandlers();
	protected Context context;
}
