/*
 * Shows a checkable list of labelled values. The tick state of each row is kept in an array rather
 * than in the recycled views, and listSelection is rebuilt from that array on every change.
 */
package uplay.SMSCenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of a picked contact's data, a label and a value each. The values the user ticks, in row
 * order and one per line, are in listSelection.
 */
public class ContactAddSimpleAdapter extends BaseAdapter {
	public StringBuilder listSelection = new StringBuilder();
	private final Context context;
	private final ArrayList<String> labels;
	private final ArrayList<String> values;
	/**
	 * One flag per value. labels must have at least as many entries as values, because getView
	 * reads both lists by position.
	 */
	private final boolean[] ticked;

	public ContactAddSimpleAdapter(Context context, ArrayList<String> labels, ArrayList<String> values) {
		this.context = context;
		this.labels = labels;
		this.values = values;
		ticked = new boolean[values.size()];
	}

	public int getCount() {
		return values.size();
	}

	public Object getItem(int position) {
		return values.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null)
			view = View.inflate(context, R.layout.contact_data, null);
		((TextView) view.findViewById(R.id.text_contact_label)).setText(labels.get(position));
		((TextView) view.findViewById(R.id.text_contact_data)).setText(values.get(position));
		CheckBox box = (CheckBox) view.findViewById(R.id.contact_cb);
		// A recycled row still has the previous position's listener, so it is detached before
		// setChecked. Otherwise, restoring this row's state would overwrite the other position's
		// flag.
		box.setOnCheckedChangeListener(null);
		// Restores the tick from the array, not from the recycled view.
		box.setChecked(ticked[position]);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				ticked[position] = isChecked;
				// Rebuilt from scratch each time. For example, ticking row 2 and then row 0 of a,
				// b, c gives a and c on separate lines.
				listSelection.setLength(0);
				for (int i = 0; i < ticked.length; i++)
					if (ticked[i])
						listSelection.append(listSelection.length() > 0 ? "\n" : "").append(values.get(i));
			}
		});
		return view;
	}
}
