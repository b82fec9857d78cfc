package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's contacts (the com.android.contacts provider), which Robolectric does
 * not have. It keeps the contacts in memory, one number each, and answers the contact list, one
 * contact's update and PhoneLookup by number.
 */
public class ContactsStub extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT = 2, PHONE_LOOKUP = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase db;

    /** Registers the stand-in under the contacts authority of the running Robolectric app. */
    public static ContactsStub register() {
        return Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact as the phone's own Contacts app would; returns its id. */
    public long add(String name, String number, boolean starred) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("number", number);
        values.put("starred", starred ? 1 : 0);
        return db.insert("contacts", null, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " starred INTEGER DEFAULT 0, custom_ringtone TEXT, times_contacted INTEGER DEFAULT 0,"
                + " last_time_contacted INTEGER DEFAULT 0, number TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, args, null, null, sortOrder);
            case CONTACT:
                return db.query("contacts", projection, "_id = ?", new String[] {uri.getLastPathSegment()}, null, null, null);
            case PHONE_LOOKUP:
                return db.query("contacts", projection, "number = ?", new String[] {uri.getLastPathSegment()}, null, null, null);
            default:
                throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if (MATCHER.match(uri) != CONTACT)
            throw new IllegalArgumentException("unknown uri " + uri);
        return db.update("contacts", values, "_id = ?", new String[] {uri.getLastPathSegment()});
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
