/*
 * Lists the contacts and, on a tap, stores the bundle's ringtone fields for the chosen contact
 * through NetUtils. When the intent carries a Uri, it also writes that Uri into the contact row's
 * CUSTOM_RINGTONE column, then shows a toast and closes.
 */
package me.akb.mmringtone;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import me.akb.mmringtone.utils.NetUtils;

/**
 * Picks the contact that gets the video ringtone in the "MMRingtone" bundle. The intent's data is
 * the video's MediaStore Uri, which becomes the contact's own ringtone too.
 */
public class ChooseContactActivity extends ListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_contact);

		// managedQuery ties the cursor to the activity's lifecycle; the sort puts starred contacts
		// first, then those contacted most often, then the most recently contacted.
		Cursor cursor = managedQuery(Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME,
				Contacts.STARRED }, null, null, "STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC");
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.contact_row, cursor, new String[] {
				Contacts.DISPLAY_NAME, Contacts.STARRED }, new int[] { R.id.row_display_name, R.id.row_starred });
		// The star shows only for starred contacts.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			public boolean setViewValue(View view, Cursor c, int column) {
				if (view.getId() != R.id.row_starred)
					return false;
				// Any non-zero STARRED value counts as starred; INVISIBLE rather than GONE keeps
				// the row's space, so rows line up either way.
				view.setVisibility(c.getInt(column) != 0 ? View.VISIBLE : View.INVISIBLE);
				return true;
			}
		});
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Bundle bundle = getIntent().getBundleExtra("MMRingtone");
		// The list id is the contact's _ID, because the adapter's cursor supplies the _id column.
		String contactId = String.valueOf(id);
		NetUtils.assignAsContactRingtonePath(this, contactId, bundle.getString("ringtonekey"),
				bundle.getString("ringtonepath"), bundle.getString("imagepath"), bundle.getInt("type"),
				bundle.getInt("Id"));

		Uri videoUri = getIntent().getData();
		if (videoUri != null) {
			ContentValues values = new ContentValues();
			values.put(Contacts.CUSTOM_RINGTONE, videoUri.toString());
			getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), values, null, null);
		}
		Toast.makeText(this, R.string.success_contact_ringtone, Toast.LENGTH_SHORT).show();
		finish();
	}
}
