/*
 * Lists SMSData drafts in rows built from draft_row. The constructor binds to SMSService; until
 * the connection arrives, names come from the contacts lookup or the raw address. Each bind writes
 * the resolved name back into the item's PersonName. setActList swaps the list and refreshes the
 * view.
 */
package uplay.SMSCenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uplay.SMSCenter.Service.ISMSService;
import uplay.SMSCenter.Service.SMSService;

public class DraftListAdapter extends BaseAdapter {

	private ArrayList<SMSData> list = null;

	private Context context = null;

	public DraftListAdapter(Context context, ArrayList<SMSData> list)
	{
		this.list = list;
		this.context = context;

		// Binding is asynchronous, so ismsService stays null until onServiceConnected runs and
		// becomes null again on disconnect.
		context.bindService(new Intent(context, SMSService.class), svcConn,
				Context.BIND_AUTO_CREATE);
	}

	private ISMSService ismsService;
	private ServiceConnection svcConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			ismsService = ISMSService.Stub.asInterface(binder);

		}

		public void onServiceDisconnected(ComponentName className) {
			ismsService = null;

		}
	};

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		// Returns null for a null list or an out-of-range position.
		return ((list != null) && (position >= 0) && (position < list.size())) ? list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View newView(Context context, ViewGroup parent)
	{
		return LayoutInflater.from(this.context).inflate(R.layout.draft_row, parent, false);
	}

	/**
	 * When the list is null, the views keep their old text, but the touch listener is still set.
	 */
	private void bindView(final int position, View view) {
		TextView AddressView;
		TextView BodyView;
		TextView DateView;

		if (list != null)
		{
			AddressView = (TextView) view.findViewById(R.id.textView1);
			BodyView = (TextView) view.findViewById(R.id.textView2);
			DateView = (TextView) view.findViewById(R.id.textView3);

			String name = null;
			try {
				if (ismsService != null)
					name = ismsService.getRecipientName(list.get(position).Address);
			} catch (RemoteException e) {

				e.printStackTrace();
			}

			if (name == null)
			{
				name = SMSReader.getContactNameFromNumber(context, list.get(position).Address);

				if (name == null)
					name = list.get(position).Address;
			}

			list.get(position).PersonName = name;

			AddressView.setText(list.get(position).PersonName);
			BodyView.setText(list.get(position).getBody());
			DateView.setText(list.get(position).Date);

		}

		view.setOnTouchListener(new View.OnTouchListener() {

			// ACTION_DOWN switches the background to the selector. Returning false lets normal
			// click handling continue.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(android.R.drawable.list_selector_background);
				}
				return false;
			}

		});
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView != null)
			view = convertView;
		else
			view = newView(context, parent);

		// The background is reset on every bind, which undoes the selector left by the touch
		// listener on a recycled view. The tag stores the resource id.
		view.setBackgroundResource(R.color.RowBackground);
		view.setTag(R.color.RowBackground);

		bindView(position, view);

		return view;
	}

	/**
	 * Replaces the list without copying it and redraws the rows. A null list makes getCount return
	 * 0.
	 */
	public void setActList(ArrayList<SMSData> newlist) {

		this.list = newlist;
		notifyDataSetChanged();
	}
}
