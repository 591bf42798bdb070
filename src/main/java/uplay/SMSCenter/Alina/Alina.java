/*
 * Shows the user's SMS balance above a list of purchase items, with a menu to refresh or to email
 * a payment log. onCreate and the refresh item build the same balance text from static fields of
 * InternetRequest: a non-empty activeTo selects the unlimited-until message, an empty smsLeft
 * shows question marks, and otherwise the counts are printed. Both also create an UpdatePayments
 * and call Sync(). The list rows come from three parallel string arrays passed as intent extras
 * and handed to AlinaAdapter. The log mail is assembled from values stored in pref under log_*
 * keys.
 */
package uplay.SMSCenter.Alina;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import uplay.SMSCenter.AlinaAdapter;
import uplay.SMSCenter.BaseActivity;
import uplay.SMSCenter.InternetRequest;
import uplay.SMSCenter.R;
import uplay.SMSCenter.UpdatePayments;

public class Alina extends BaseActivity {

	/**
	 * Row source for listView; refresh clears its enabled flag and asks it to redraw.
	 */
	private AlinaAdapter adapter;
	private ListView listView;
	/**
	 * Balance text; assigned only in InitViews, so InitViews must have run before onCreate writes
	 * to it.
	 */
	private TextView info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The three extras go unchanged to AlinaAdapter as its row data.
		String[] items = getIntent().getStringArrayExtra("items");
		String[] buyaccsess = getIntent().getStringArrayExtra("buyaccsess");
		String[] product_id = getIntent().getStringArrayExtra("product_id");
		// An empty activeTo means no unlimited period, so the per-type counts are shown instead.
		if (InternetRequest.activeTo.length()==0) {
		if(InternetRequest.smsLeft.equals("")){
			info.setText(String.format(
					"У Вас осталось %s СМС\n" +
						"У вас осталось %s flash СМС\n" +
						"У Вас осталось %s СМС в СНГ(исключая Россию)", "?","?","?"));
		}
		else{
			// Both strings must hold decimal integers here, or parseInt throws. The flash line
			// shows the smaller of the two: with smsLeft 5 and smsLeftFlash 8 the else branch
			// prints 5 for both.
			if(Integer.parseInt(InternetRequest.smsLeft)>=Integer.parseInt(InternetRequest.smsLeftFlash))
			info.setText(String.format(
				"У Вас осталось %s СМС\n" +
				"У вас осталось %s flash СМС\n" +
				"У Вас осталось %s СМС в СНГ(исключая Россию)",
				InternetRequest.smsLeft, InternetRequest.smsLeftFlash, InternetRequest.smsLeftSNG));
			else
				info.setText(String.format(
						"У Вас осталось %s СМС\n" +
							"У вас осталось %s flash СМС\n" +
							"У Вас осталось %s СМС в СНГ(исключая Россию)",
							InternetRequest.smsLeft, InternetRequest.smsLeft, InternetRequest.smsLeftSNG));
			}}
		else{
		info.setText(String.format(
				"У Вас неограниченное количество СМС и flash-СМС до: %s\n" +
					"У Вас осталось %s СМС в СНГ(исключая Россию)",
				InternetRequest.activeTo, InternetRequest.smsLeftSNG));}

		adapter = new AlinaAdapter(context, items, buyaccsess, product_id);

		listView.setAdapter(adapter);

		// Starts a payment sync each time the screen is created; the balance text above is built
		// before this call.
		UpdatePayments up = new UpdatePayments(context);
		up.Sync();
	}

	public void InitViews() {
		info = (TextView) findViewById(R.id.textView2);
		listView = (ListView) findViewById(R.id.listView1);
	}

	public void InitHandlers() {
		
		
	}

	@Override
	public int getLayout() {
		return R.layout.payment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pay_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handled items report true; unknown ones take the parent's answer.
		boolean result = true;

		switch (item.getItemId()) {

		case R.id.refresh:
			UpdatePayments up = new UpdatePayments(context);
			up.Sync();
			// Same balance text as in onCreate, rebuilt right after Sync() returns from the static
			// fields as they stand then.
			if (InternetRequest.activeTo.length()==0) {
				if(InternetRequest.smsLeft.equals("")){
					info.setText(String.format(
							"У Вас осталось %s СМС\n" +
								"У вас осталось %s flash СМС\n" +
								"У Вас осталось %s СМС в СНГ(исключая Россию)", "?","?","?"));
				}
				else{
					if(Integer.parseInt(InternetRequest.smsLeft)>=Integer.parseInt(InternetRequest.smsLeftFlash))
					info.setText(String.format(
						"У Вас осталось %s СМС\n" +
								"У вас осталось %s flash СМС\n" +
								"У Вас осталось %s СМС в СНГ(исключая Россию)",
								InternetRequest.smsLeft, InternetRequest.smsLeftFlash, InternetRequest.smsLeftSNG));
					else
						info.setText(String.format(
								"У Вас осталось %s СМС\n" +
									"У вас осталось %s flash СМС\n" +
									"У Вас осталось %s СМС в СНГ(исключая Россию)",
									InternetRequest.smsLeft, InternetRequest.smsLeft, InternetRequest.smsLeftSNG));}
				}
			else{
			info.setText(String.format(
					"У Вас неограниченное количество СМС и flash-СМС до: %s\n" +
						"У Вас осталось %s СМС в СНГ(исключая Россию)",
					InternetRequest.activeTo, InternetRequest.smsLeftSNG));}

			// When readPayments returns anything non-null the adapter's enabled flag is cleared,
			// and notifyDataSetChanged redraws the rows with it.
			if(up.readPayments()!=null)
				adapter.enabled=false;
			
			adapter.notifyDataSetChanged();
			
			Toast.makeText(context, "Загрузка данных...", Toast.LENGTH_SHORT).show();
			
			break;
		case R.id.send_log:

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			emailIntent.setType("plain/text");

			// EXTRA_EMAIL takes an array of addresses, here a single one.
			String[] sendTo = { "support@mail.example" };

			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, sendTo);

			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Android payment log");

			// One line per log_* preference, in fixed order, each prefixed by its label.
			String message_text = "By at:" + pref.getString("log_byat")
					+ "\nCallback status:" + pref.getString("log_callback")
					+ "\nCallback at:"
					+ pref.getString("log_callback_date") + "\nOrderID:"
					+ pref.getString("log_order") + "\nProductID:"
					+ pref.getString("log_product") + "\nStart reqest:"
					+ pref.getString("log_start_reqest") + "\nEnd reqest:"
					+ pref.getString("log_end_reqest")
					+ "\nEncoding & write status:"
					+ pref.getString("log_write") + "\nStart sync:"
					+ pref.getString("log_start_sync") + "\nEnd sync:"
					+ pref.getString("log_end_sync");

			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					message_text);
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));

			break;

		// Для всех неизвестных пунктов меню вызываем метод-родитель
		default:
			result = super.onOptionsItemSelected(item);

		}

		return result;
	}

}
