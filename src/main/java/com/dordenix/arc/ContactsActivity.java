/*
 * Reads the phone-number rows of the contacts provider, sorted by display name, into a list shown
 * one row per number. A tap returns that row's ContactItem as a Parcelable result and closes the
 * screen.
 */
package com.dordenix.arc;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dordenix.arc.bean.ContactItem;
import com.dordenix.arc.sdk.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts with their numbers; the picked one is returned under
 * Constants.CONTACT.
 */
public class ContactsActivity extends ListActivity {
	private final List<ContactItem> mContacts = new ArrayList<ContactItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The query runs on the phone data table, so a contact with several numbers gives one row
		// per number and its name can repeat.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		// A null cursor leaves the list empty instead of failing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mContacts.add(new ContactItem(cursor.getString(0), cursor.getString(1)));
			}
			cursor.close();
		}
		setListAdapter(new ArrayAdapter<ContactItem>(this, android.R.layout.simple_list_item_1, mContacts));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent data = new Intent();
		// position indexes mContacts directly because the adapter shows that same list in the same
		// order.
		data.putExtra(Constants.CONTACT, mContacts.get(position));
		setResult(RESULT_OK, data);
		finish();
	}
}
