/*
 * Stand-in for the phone's MMS store (the platform's content://mms provider), which Robolectric
 * lacks. It keeps the rows put into it in an in-memory SQLite database and answers the queries
 * that FireAlert's MmsUtils makes. Tests register it under the authority "mms".
 *
 *   insert content://mms/inbox        a received message (_id, sub, date in seconds, read)
 *   insert content://mms/ID/part      a part of message ID (ct, text)
 *   insert content://mms/ID/addr      an address of message ID (address, type: 137 = from)
 *   query  content://mms/inbox, content://mms/part, content://mms/ID/addr
 */
package telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MmsStoreProvider extends ContentProvider {

	private static final int INBOX = 1;
	private static final int PARTS = 2;
	private static final int MESSAGE_PARTS = 3;
	private static final int MESSAGE_ADDRESSES = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("mms", "inbox", INBOX);
		MATCHER.addURI("mms", "part", PARTS);
		MATCHER.addURI("mms", "#/part", MESSAGE_PARTS);
		MATCHER.addURI("mms", "#/addr", MESSAGE_ADDRESSES);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, msg_box INTEGER, sub TEXT, date INTEGER, read INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, ct TEXT, text TEXT)");
		db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT, type INTEGER)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values = new ContentValues(values);
		String table;
		switch (MATCHER.match(uri)) {
		case INBOX:
			table = "pdu";
			values.put("msg_box", 1);
			break;
		case MESSAGE_PARTS:
			table = "part";
			values.put("mid", uri.getPathSegments().get(0));
			break;
		case MESSAGE_ADDRESSES:
			table = "addr";
			values.put("msg_id", uri.getPathSegments().get(0));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return ContentUris.withAppendedId(uri, db.insert(table, null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case INBOX:
			return db.query("pdu", projection, DatabaseUtils.concatenateWhere(selection, "msg_box = 1"), selectionArgs, null, null, sortOrder);
		case PARTS:
			return db.query("part", projection, selection, selectionArgs, null, null, sortOrder);
		case MESSAGE_ADDRESSES:
			return db.query("addr", projection, DatabaseUtils.concatenateWhere(selection, "msg_id = ?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(0) }), null, null, sortOrder);
		default:
			return null;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
