/*
 * Holds message templates as strings, shows them as list rows, and keeps them in the private app
 * file "template", one template per line. The constructor reads that file line by line. AddData
 * and the row delete button change mItems and then call saveFile, which refreshes the list and
 * rewrites the whole file. Row clicks pass the text and position to TemplateActivity through its
 * static fields and open its dialog, whose OK button calls AddData back with that position.
 */
package uplay.SMSCenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import uplay.common.Dialogs;

public class TemplateAdapter extends BaseAdapter {

	/** Remember our context so we can use it when constructing views. */
	private Context mContext;

	/**
	 * In-memory copy of the file's lines; an index in this list is also the row id and the
	 * position used for edits and deletes.
	 */
	private ArrayList<String> mItems;

	public TemplateAdapter(Context context) {

		mContext = context;
		InputStream in = null;
		try {
			in = context.openFileInput("template");

		} catch (FileNotFoundException e1) {

			e1.printStackTrace();
		}
		mItems = new ArrayList<String>();
		// No saved templates yet
		if (in == null) {
			return;
		}
		InputStreamReader sr = new InputStreamReader(in);
		BufferedReader reader = new BufferedReader(sr);
		String str;
		try {
			// Each line becomes one template, so a template whose text contains a line break comes
			// back as several templates after a reload.
			while ((str = reader.readLine()) != null) {
				mItems.add(str);
			}
			reader.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private void bindView(int position, View view) {
		TextView caption = (TextView) view.findViewById(R.id.template);

		caption.setText(mItems.get(position));
	}

	/**
	 * Recycled rows are rebound on every call, and both listeners are replaced so they capture
	 * this call's position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView != null) {
			view = convertView;
		} else {
			view = newView(mContext, parent);
		}

		bindView(position, view);
		ImageButton del_button = (ImageButton) view.findViewById(R.id.imageButton1);
		del_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialogs.YesNoDialog(mContext, "Внимание",
					"Вы действительно хотите удалить шаблон?", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {
							// Removes by the index captured when the row was bound; saveFile then
							// notifies the list, so rows are rebound with their new positions.
							mItems.remove(position);
							saveFile();
						}
					}, -1);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TemplateActivity.edit_data = mItems.get(position);
				TemplateActivity.edit_id = position;
				((Activity) mContext).showDialog(TemplateActivity.EDIT_TEMPLATE);

			}
		});
		return view;
	}

	public View newView(Context context, ViewGroup parent) {

		return LayoutInflater.from(mContext).inflate(R.layout.template_row, parent, false);
	}

	/**
	 * A position of 0 or more replaces that template; -1, which TemplateActivity passes for a new
	 * one, appends.
	 */
	public void AddData(String mItem, int position) {
		if (position >= 0) {
			mItems.set(position, mItem);
		} else {
			mItems.add(mItem);
		}
		saveFile();
	}

	/**
	 * The list view refreshes before the write, so it changes even if saving fails. The private
	 * mode overwrites the old file.
	 */
	private void saveFile() {
		notifyDataSetChanged();
		try {
			OutputStream outStream = mContext.openFileOutput("template", Context.MODE_PRIVATE);
			OutputStreamWriter sw = new OutputStreamWriter(outStream);
			for (int i = 0; i < mItems.size(); i++) {
				try {
					// An IOException on one line is printed, and the remaining lines are still
					// written.
					sw.write(mItems.get(i) + "\n");
				} catch (IOException e1) {

					e1.printStackTrace();
				}
			}
			try {
				sw.close();
			} catch (IOException e1) {

				e1.printStackTrace();
			}
		} catch (FileNotFoundException e1) {

			e1.printStackTrace();
		}
	}
}
