/*
 * Lists saved message templates and lets the user add or edit one in a text dialog. The add button
 * and TemplateAdapter row clicks both call showDialog, and a row click first sets the static
 * edit_data and edit_id. onPrepareDialog fills the dialog's text field each time it opens. Its OK
 * button hands the text and edit_id to TemplateAdapter.AddData, which appends when edit_id is -1
 * and replaces that position otherwise.
 */
package uplay.SMSCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

public class TemplateActivity extends Activity {
	public final static int ADD_TEMPLATE = 0;
	/**
	 * Equal to ADD_TEMPLATE, so adding and editing share one dialog that the Activity creates once
	 * and reuses, while onPrepareDialog sets its title and text on each showing.
	 */
	public final static int EDIT_TEMPLATE = 0;
	TemplateAdapter adapter;
	SharedPreferences SendPref;
	/**
	 * Shared with TemplateAdapter through a static field; -1 means the next OK appends instead of
	 * replacing a template.
	 */
	public static int edit_id = -1;

	public static String edit_data = null;
	private boolean isNew = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.templateactivity);
		SendPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		Button addTemplate = (Button) findViewById(R.id.template_add);
		addTemplate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isNew = true;
				edit_id = -1;
				showDialog(ADD_TEMPLATE);
			}
		});

		ListView lv = (ListView) findViewById(R.id.listView1);
		adapter = new TemplateAdapter(this);
		lv.setAdapter(adapter);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Finds the field by the id assigned to it in onCreateDialog; the two numbers must match
		// or input is null.
		final EditText input = (EditText) dialog.findViewById(1000198645);
		if (isNew) {
			dialog.setTitle("Новый шаблон");
			input.setText("");
		} else {
			dialog.setTitle("Шаблон");
			input.setText(edit_data);
		}
		// Cleared so a later row click, which does not set isNew, shows the template text instead
		// of an empty field.
		isNew = false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Новый шаблон");
		final EditText input = new EditText(this);
		input.setId(1000198645);
		builder.setView(input);
		builder.setPositiveButton("ОК", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				adapter.AddData(input.getText().toString(), edit_id);
				// Reset after saving so no stale position is left once the dialog closes.
				edit_id = -1;
			}
		});
		builder.setNegativeButton("Отмена", null);
		switch (id) {
		case EDIT_TEMPLATE:
			input.setText(edit_data);
			break;
		}
		dialog = builder.create();
		return dialog;
	}

	@Override
	protected void onPause() {
		// SMSClient.isRunning is true only while this screen sits between onResume and onPause.
		SMSClient.isRunning = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		SMSClient.isRunning = true;
		super.onResume();
	}
}
