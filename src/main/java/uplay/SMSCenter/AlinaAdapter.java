/*
 * Backs a list of payment offers: each row shows a label and a pay button, with label, access code
 * and product id read from three parallel arrays at the row's position. Buttons start disabled
 * when saved payments already exist. A YES click starts a purchase through BillingHelper, while NO
 * and BUSY show a warning dialog.
 */
package uplay.SMSCenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import uplay.SMSCenter.Preferences_A.Preferences;
import uplay.common.Dialogs;

public class AlinaAdapter extends BaseAdapter {
	private String[] product_id;
	private String[] items;
	private String[] buyaccsess;
	public boolean enabled=true;
	private Context context;
	
	public AlinaAdapter(Context context, String[] items, String[] buyaccsess, String[] product_id){
		super();
		this.context = context;
		this.items = items;
		this.buyaccsess = buyaccsess;
		this.product_id = product_id;
		// Any non-null result from readPayments turns off every row's button, since getView
		// applies this flag to each row.
		UpdatePayments up = new UpdatePayments(context);
		if(up.readPayments() != null)
			enabled = false;
	}

	/**
	 * Only items sets the row count, so buyaccsess and product_id need at least as many entries.
	 */
	public int getCount() {
		return items.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null){
			view = View.inflate(context, R.layout.payment_row, null);
		}
		TextView text = (TextView) view.findViewById(R.id.textView1);
		text.setText(items[position]);
		
		Button pay = (Button) view.findViewById(R.id.button1);
		pay.setEnabled(enabled);
		pay.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Each code is compared separately, so a value other than YES, NO or BUSY makes
				// the click do nothing.
				if(buyaccsess[position].equals("YES")){ //если YES то можно покупать
					if(BillingHelper.isBillingSupported()){
						Preferences pref = new Preferences(context);
						// Records the local time of the purchase attempt under log_byat before the
						// request is sent.
						pref.setString("log_byat", new Date().toLocaleString());
						String productID = product_id[position];
						BillingHelper.requestPurchase(context, productID);
						((Activity)context).finish();
					}
					else
						Toast.makeText(context, "Нет доступа к Google Market", Toast.LENGTH_SHORT).show();
				}
				
				if(buyaccsess[position].equals("NO"))
					Dialogs.YesDialog(context, "Внимание!", "Оплату можно произвести только за 5 дней до конца текущего периода", null, -1);
				
				if(buyaccsess[position].equals("BUSY"))
					Dialogs.YesDialog(context, "Внимание!", "По техническим причинам покупка не позможна. Попробуте позже.", null, -1);
			}
		});
		
		return view;
	}

}
