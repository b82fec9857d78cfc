/*
 * load rebuilds the adapter and mContactIds together. A default row comes first when a default
 * path is stored, then one row for each contact that has its own ringtone key, each labelled with
 * the title that titleOf finds. A tap opens a menu; clearing calls NetUtils for the default or for
 * that contact, then reloads so that rows and ids stay in step.
 */
package me.akb.mmringtone;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.akb.mmringtone.data.Downloaded;
import me.akb.mmringtone.utils.NetUtils;

/**
 * Shows the default video ringtone and each contact's own one, and clears the one chosen.
 */
public class RingtoneAssignmentActivity extends ListActivity {
	/** Parallel to the rows: the contact id of each row, or null for the default ringtone. */
	private List<String> mContactIds = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load();
	}

	private void load() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		// Emptying the ids alongside the new adapter keeps the two aligned; without it a reload
		// would append after stale ids.
		mContactIds.clear();

		if (NetUtils.getAsRingtonePath(this) != null) {
			String key = getSharedPreferences(NetUtils.MMRT_SETTING, MODE_PRIVATE).getString(NetUtils.MMRT_SETTING_RINGTONEKEY, null);
			adapter.add(getString(R.string.ManageDefaultRingtone, titleOf(key)));
			mContactIds.add(null);
		}

		// Every contact is scanned, and each one costs a NetUtils.getAsContactRingtoneKey call
		// plus, when a key is set, a titleOf query.
		Cursor c = getContentResolver().query(Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME },
				null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				String contactId = c.getString(0);
				String key = NetUtils.getAsContactRingtoneKey(this, contactId);
				if (key != null) {
					adapter.add(getString(R.string.ManageAssignedRingtone, c.getString(1), titleOf(key)));
					mContactIds.add(contactId);
				}
			}
			c.close();
		}
		setListAdapter(adapter);
	}

	/** The title that Downloaded holds for the key, or the key itself. */
	private String titleOf(String key) {
		String title = key;
		// String.valueOf turns a null key into the text null, so the query never gets a null
		// argument; when no row matches, the key itself is returned.
		Cursor c = getContentResolver().query(Downloaded.CONTENT_URI, new String[] { "title" }, "key = ?",
				new String[] { String.valueOf(key) }, null);
		if (c != null) {
			if (c.moveToFirst())
				title = c.getString(0);
			c.close();
		}
		return title;
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		new AlertDialog.Builder(this).setTitle((String) getListAdapter().getItem(position))
				.setItems(R.array.RINGTONE_ASSIGNMENT_POPMENU_LIST, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 clears the ringtone; item 1 cancels.
						if (which == 0) {
							// position indexes mContactIds directly, because load added rows and
							// ids in the same order.
							String contactId = mContactIds.get(position);
							if (contactId == null)
								NetUtils.clearRingtone(RingtoneAssignmentActivity.this);
							else
								NetUtils.clearContactRingtone(RingtoneAssignmentActivity.this, contactId);
							load();
						}
					}
				}).show();
	}
}
