package de.melravo.android.firealert.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import de.melravo.android.firealert.db.contract.MessageContract;
import de.melravo.android.firealert.db.contract.MessageContract.MessageEntry;

/**
 * Serves the stored messages over OpenHelper: MessageContract.CONTENT_URI for all rows and
 * CONTENT_URI/id for one. Every change is notified, so loaders on these URIs reload by themselves.
 */
public class MessageProvider extends ContentProvider {

	private static final int MESSAGES = 1;
	private static final int MESSAGE_ID = 2;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(MessageContract.AUTHORITY, MessageContract.BASE_PATH, MESSAGES);
		URI_MATCHER.addURI(MessageContract.AUTHORITY, MessageContract.BASE_PATH + "/#", MESSAGE_ID);
	}

	private OpenHelper openHelper;

	@Override
	public boolean onCreate() {
		openHelper = new OpenHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = openHelper.getReadableDatabase().query(MessageEntry.TABLE_NAME, projection,
				where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != MESSAGES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Uri rowUri = ContentUris.withAppendedId(MessageContract.CONTENT_URI,
				openHelper.getWritableDatabase().insert(MessageEntry.TABLE_NAME, null, values));
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = openHelper.getWritableDatabase().delete(MessageEntry.TABLE_NAME, where(uri, selection),
				whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Messages are not updated");
	}

	@Override
	public String getType(Uri uri) {
		String subtype = "/vnd." + MessageContract.AUTHORITY + "." + MessageContract.BASE_PATH;
		switch (URI_MATCHER.match(uri)) {
		case MESSAGES:
			return ContentResolver.CURSOR_DIR_BASE_TYPE + subtype;
		case MESSAGE_ID:
			return ContentResolver.CURSOR_ITEM_BASE_TYPE + subtype;
		default:
			return null;
		}
	}

	/**
	 * A single-row URI adds "_id = ?" to the selection; an unknown URI is refused.
	 */
	private static String where(Uri uri, String selection) {
		switch (URI_MATCHER.match(uri)) {
		case MESSAGES:
			return selection;
		case MESSAGE_ID:
			return DatabaseUtils.concatenateWhere(selection, MessageEntry._ID + " = ?");
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (URI_MATCHER.match(uri) == MESSAGE_ID) {
			return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
		}
		return selectionArgs;
	}
}
