/*
 * Tests assigning a downloaded ringtone to contacts and managing those assignments.
 * ContactsStub.register() provides a contacts provider whose add() returns the new contact's id.
 * NetUtils records each assignment by contact id, and the contact's custom-ringtone column
 * receives the video URI. The second test seeds Downloaded rows so that the assignment screen can
 * show titles, then clears entries one at a time through each row's Clear/Cancel dialog.
 */
package me.akb.mmringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.akb.mmringtone.data.Downloaded;
import me.akb.mmringtone.utils.NetUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ContactsStub;

public class ContactsTest extends AppTestBase {
	/**
	 * Prefix for the file paths handed to the app; these tests never create the files.
	 */
	static final String DIR = "/sdcard/.MusicStar/";
	Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void pickingAContactGivesItTheRingtone() {
		// The third argument of add() marks the contact as starred; the returned id is what
		// NetUtils lookups take as a string.
		ContactsStub contacts = ContactsStub.register();
		long bob = contacts.add("Bob", "5550001", false);
		long ann = contacts.add("Ann", "5551234", true);
		Bundle b = new Bundle();
		b.putString("ringtonepath", DIR + "a1b2c3d4.mp4");
		b.putString("imagepath", DIR + "a1b2c3d4.png");
		b.putString("ringtonekey", "a1b2c3d4");
		b.putInt("type", 1);
		b.putInt("Id", 0);
		Uri video = Uri.parse("content://media/external/video/media/7");
		// The ringtone details travel as a bundle under the extra name "MMRingtone", and the
		// video's content URI travels as the intent data.
		Intent intent = new Intent(ctx, ChooseContactActivity.class).putExtra("MMRingtone", b).setData(video);
		ChooseContactActivity choose = Robolectric.buildActivity(ChooseContactActivity.class, intent).setup().get();

		ListView list = choose.getListView();
		String[] names = { "Ann", "Bob" };
		int[] stars = { View.VISIBLE, View.INVISIBLE };
		for (int i = 0; i < 2; i++) {
			// Rows come straight from the adapter, so the check does not depend on layout. The
			// contact added second is expected at position 0, so the shown order is not insertion
			// order.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.row_display_name)).getText().toString());
			assertEquals(stars[i], row.findViewById(R.id.row_starred).getVisibility());
		}
		// Picking position 0 assigns the ringtone to the starred contact only; the other contact's
		// path must stay null.
		shadowOf(list).performItemClick(0);

		assertEquals(DIR + "a1b2c3d4.mp4", NetUtils.getAsContactRingtonePath(ctx, String.valueOf(ann)));
		assertEquals("a1b2c3d4", NetUtils.getAsContactRingtoneKey(ctx, String.valueOf(ann)));
		assertNull(NetUtils.getAsContactRingtonePath(ctx, String.valueOf(bob)));
		// Rows are sorted by display name, so the first cursor row is the starred contact and the
		// second is the unassigned one.
		Cursor c = ctx.getContentResolver().query(Contacts.CONTENT_URI,
				new String[] { Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE }, null, null, Contacts.DISPLAY_NAME);
		c.moveToFirst();
		assertEquals(video.toString(), c.getString(1));
		c.moveToNext();
		assertNull(c.getString(1));
		c.close();
		assertEquals("Ringtone assigned to the contact", ShadowToast.getTextOfLatestToast());
		assertTrue(choose.isFinishing());
	}

	@Test
	public void assignmentsListTitlesAndClearOneAtATime() {
		ContactsStub contacts = ContactsStub.register();
		String ann = String.valueOf(contacts.add("Ann", "5551234", true));
		String bob = String.valueOf(contacts.add("Bob", "5550001", false));
		contacts.add("Cid", "5550002", false);
		// Each key is paired with a title in Downloaded; the assignment screen shows these titles
		// rather than keys.
		String[][] rows = { { "a1b2c3d4", "Summer Breeze" }, { "b7e41f09", "Midnight Drive" }, { "c03d9a5e", "Blue Room" } };
		for (String[] r : rows) {
			ContentValues v = new ContentValues();
			v.put("key", r[0]);
			v.put("title", r[1]);
			ctx.getContentResolver().insert(Downloaded.CONTENT_URI, v);
		}
		// Sets the default ringtone; the screen lists it first, as "Default ringtone: " followed
		// by its title.
		NetUtils.setAsRingtone(ctx, DIR + "a1b2c3d4.mp4", DIR + "a1b2c3d4.png", "a1b2c3d4", 1, 0);
		NetUtils.assignAsContactRingtonePath(ctx, ann, "b7e41f09", DIR + "b7e41f09.mp4", null, 1, 0);
		NetUtils.assignAsContactRingtonePath(ctx, bob, "c03d9a5e", DIR + "c03d9a5e.mp4", null, 1, 0);

		RingtoneAssignmentActivity manage = Robolectric.setupActivity(RingtoneAssignmentActivity.class);
		assertEquals(List.of("Default ringtone: Summer Breeze", "Ann: Midnight Drive", "Bob: Blue Room"), rows(manage));

		// Choosing Cancel must leave all three entries in place. The contact without an assignment
		// never appears.
		choose(manage, 1, 1); // Cancel
		assertEquals(3, rows(manage).size());
		// Clearing row 1 removes only that contact's key; the other contact's key must survive.
		choose(manage, 1, 0);
		assertNull(NetUtils.getAsContactRingtoneKey(ctx, ann));
		assertEquals("c03d9a5e", NetUtils.getAsContactRingtoneKey(ctx, bob));
		assertEquals(List.of("Default ringtone: Summer Breeze", "Bob: Blue Room"), rows(manage));
		// Clearing the default row drops the default ringtone path while keeping the contact
		// entry.
		choose(manage, 0, 0);
		assertNull(NetUtils.getAsRingtonePath(ctx));
		assertEquals(List.of("Bob: Blue Room"), rows(manage));
	}

	/**
	 * Clicks a row, checks that the newest dialog offers exactly Clear and Cancel in that order,
	 * then clicks item 0 for Clear or item 1 for Cancel.
	 */
	static void choose(RingtoneAssignmentActivity manage, int row, int item) {
		shadowOf(manage.getListView()).performItemClick(row);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(List.of("Clear", "Cancel"), List.of(dialog.getListView().getAdapter().getItem(0).toString(),
				dialog.getListView().getAdapter().getItem(1).toString()));
		shadowOf(dialog).clickOnItem(item);
	}

	static List<String> rows(RingtoneAssignmentActivity manage) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < manage.getListAdapter().getCount(); i++)
			rows.add((String) manage.getListAdapter().getItem(i));
		return rows;
	}
}
