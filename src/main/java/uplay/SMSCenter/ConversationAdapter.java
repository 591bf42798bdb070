/*
 * Feeds conversation rows into a list. newView inflates main_row, and bindView builds a new
 * Conversation for each bind, which fills the views and runs its lookups. The tap handlers pass
 * the bound Conversation to SMSClient through the static SMSClient.conv before asking the Activity
 * to show a dialog. The context must be an Activity for those dialogs.
 */
package uplay.SMSCenter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import uplay.SMSCenter.Service.ISMSService;

public class ConversationAdapter extends CursorAdapter
{
	private LayoutInflater mInflater;
	/**
	 * Set only in the constructor.
	 */
	public Cursor cursor;
	private ISMSService ismsService;
	/**
	 * The contact address of the row at position 0. It stays "" until that row is bound and is
	 * refreshed each time it is rebound.
	 */
	public String FirstNo = "";
	private Context context;

	public ConversationAdapter(Context context, Cursor c, ISMSService ismsService)
	{
		super(context, c);
		cursor = c;
		mInflater = LayoutInflater.from(context);
		this.ismsService = ismsService;
		this.context = context;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor)
	{
		// Built on every bind, including when recycled views are rebound while scrolling, so each
		// bind repeats the queries and service calls.
		final Conversation conv = new Conversation(context, cursor, view, ismsService);
		if (cursor.getPosition() == 0) FirstNo = conv.DATA_CONTACTADDRESS;

		// A long tap removes the popup dialog before showing it, so the dialog is created again for
		// the tapped row.
		view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{

				// The static field must be set before showDialog so the dialog reads the tapped
				// row. Any exception from showDialog is swallowed.
				SMSClient.conv = conv;
				try
				{
					((Activity) context).showDialog(SMSClient.DIALOG_NO);
				}
				catch (Exception ex)
				{
					;
				}

			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View arg0)
			{
				try
				{
					((Activity) context).removeDialog(SMSClient.DIALOG_POPUP);
				}
				catch (Exception ex)
				{
					;
				}

				SMSClient.conv = conv;

				((Activity) context).showDialog(SMSClient.DIALOG_POPUP);
				return true;
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return mInflater.inflate(R.layout.main_row, parent, false);
	}

}
