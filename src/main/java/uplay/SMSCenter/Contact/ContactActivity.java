/*
 * Lets the user tick phone contacts and returns the picked names and numbers to the caller.
 * onCreate queries every phone row sorted by display name and hands the cursor, plus the
 * contactCount limit from the intent, to ContactAdapter, which keeps the picks. Typing in the
 * search box rebuilds a LIKE filter over display_name and the number column and swaps the
 * adapter's cursor. The OK button copies the adapter's names into two parallel lists in the result
 * intent; Cancel just finishes.
 */
package uplay.SMSCenter.Contact;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Map;

import uplay.SMSCenter.R;
import uplay.SMSCenter.SMSBaseActivity;

public class ContactActivity extends SMSBaseActivity {

	/**
	 * setResult below passes the platform's RESULT_OK, not this constant.
	 */
	public static final int RESULT_OK = 3490286;
	private Button closeBtn;
	private Button okBtn;
	private AutoCompleteTextView contactSearch;
	private ListView contactList;
	private ContactAdapter adapter;

	private RelativeLayout searchPanel;
	private RelativeLayout footer;
	/**
	 * How many more contacts may be ticked; -1 when the extra is absent.
	 */
	private int contactCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contactCount = getIntent().getIntExtra("contactCount",-1);

		// Each row of the phone content URI is one number, so a contact with two numbers is listed
		// twice.
		Cursor c = managedQuery(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, "display_name asc");

		adapter = new ContactAdapter(this, c,contactCount);

		contactList.setAdapter(adapter);
	}

	@Override
	public void InitViews() {
		super.InitViews();
		// Calls the parent first, then colours the base view and both panels with the colour
		// fields it provides.
		baseView.setBackgroundColor(backGround);
		closeBtn = (Button) findViewById(R.id.cancel);
		okBtn = (Button) findViewById(R.id.ok);
		searchPanel = (RelativeLayout) findViewById(R.id.relativeLayout1);
		searchPanel.setBackgroundColor(panel_backGround);
		footer = (RelativeLayout) findViewById(R.id.footer);
		footer.setBackgroundColor(panel_backGround);
		contactList = (ListView) findViewById(R.id.contactList);
		contactSearch = (AutoCompleteTextView) findViewById(R.id.contactSearch);
	}

	@Override
	public void InitHandlers() {
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				ArrayList<Map<String, String>> names = adapter.names;
				ArrayList<String> name = new ArrayList<String>();
				ArrayList<String> phone = new ArrayList<String>();
				// Each entry is a one-entry map of name to number, so element 0 of its keys and of
				// its values gives the pair; both lists keep the same index.
				for (int i = 0; i < names.size(); i++) {
					name.add((String) names.get(i).keySet().toArray()[0]);
					phone.add((String) names.get(i).values().toArray()[0]);
				}

				intent.putStringArrayListExtra("name", name);
				intent.putStringArrayListExtra("phone", phone);

				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED.
				finish();
			}
		});
		contactSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String nameStarts = "";
				String wordStarts = "";
				// quotes are doubled so the text stays inside the SQL literals
				String name = s.toString().toLowerCase().replace("'", "''");

				ArrayList<String> names = new ArrayList<String>();

				names.add(name);

				// variants of the search text with the tail upper-cased from each position
				for (int i = 0; i < name.length(); i++) {

					// A fresh copy for each start position, so upper-casing from an earlier i does
					// not carry over.
					char[] c_name = name.toCharArray();

					for (int j = i; j < c_name.length; j++) {
						c_name[j] = Character.toUpperCase(c_name[j]);
						// One variant is added after each changed char, so "ab" yields ab, Ab, AB
						// and aB: 1 + n(n+1)/2 strings for n chars.
						names.add(String.valueOf(c_name));
					}
				}
				// nameStarts matches names that start with any variant.
				for (int i = 0; i < names.size(); i++) {

					if (i == 0)
						nameStarts = nameStarts + "display_name like '" + names.get(i)
								+ "%'";
					else
						nameStarts = nameStarts + " or display_name like '"
								+ names.get(i) + "%'";

				}
				// wordStarts matches a variant at the start of any later word, after a space.
				for (int i = 0; i < names.size(); i++) {

					if (i == 0)
						wordStarts = wordStarts + "display_name like '% " + names.get(i)
								+ "%'";
					else
						wordStarts = wordStarts + " or display_name like '% "
								+ names.get(i) + "%'";

				}

				// Empty text gives "like '%'", which matches every row. The adapter keeps its
				// ticks and the count left to pick.
				Cursor c = managedQuery(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						nameStarts + "or " + wordStarts + " or data1 like '%"
								+ s.toString().toUpperCase().replace("'", "''") + "%'", null,
						"display_name asc");
				// The filter ORs name starts, word starts after a space, and data1 (the phone
				// number column) containing the upper-cased text; changeCursor replaces the
				// adapter's cursor and closes the old one.
				adapter.changeCursor(c);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public int getLayout() {
		return R.layout.contects;
	}

}
