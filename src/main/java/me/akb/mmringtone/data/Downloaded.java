/*
 * A content provider over a single SQLite table in downloaded.db. Queries and inserts go straight
 * to the table and ignore the Uri passed in. Both use CONTENT_URI for notifications, so open list
 * cursors refresh after an insert; delete and update always throw.
 */
package me.akb.mmringtone.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The downloaded and homemade ringtones: one row each, found again by its key.
 */
public class Downloaded extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://me.akb.mmringtone.downloaded/downloaded");
	private static final String TABLE = "downloaded";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// The database opens on the first query or insert, not here; version 1 creates the table
		// on that first open.
		mHelper = new SQLiteOpenHelper(getContext(), "downloaded.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
						+ " key TEXT, rating INTEGER, cdate INTEGER, videouri TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		// Registering the cursor on CONTENT_URI lets managed lists requery when insert notifies
		// that Uri.
		c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure, and that -1 still becomes the id of the
		// returned Uri.
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.me.akb.downloaded";
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
