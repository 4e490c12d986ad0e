/*
 * Holds the names that the message store is addressed by: the content URI built from authority and
 * path, the table and column names, and the two sort orders on sent time.
 */
package de.melravo.android.firealert.db.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public class MessageContract {

	public static final String AUTHORITY = "de.melravo.android.firealert.db.message.provider";
	public static final String BASE_PATH = "message";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + BASE_PATH);

	public static final String ASC_SORT_ORDER = MessageEntry.COLUMN_NAME_SENT_TIME + " ASC";
	public static final String DESC_SORT_ORDER = MessageEntry.COLUMN_NAME_SENT_TIME + " DESC";
	
	/* Inner class that defines the table contents */
	public static abstract class MessageEntry implements BaseColumns {
		public static final String TABLE_NAME = "SMSMessages";
		/**
		 * The version-1 table is keyed on this column, and the version-10 table on
		 * BaseColumns._ID; ModelVersion010 reads this name when copying the old rows across.
		 */
		public static String COLUMN_NAME_ID = "id";
		public static String COLUMN_NAME_SENDER = "sender";
		public static String COLUMN_NAME_MESSAGE = "message";
		public static String COLUMN_NAME_SENT_TIME = "sent_time";
		public static String COLUMN_NAME_TRIGGER = "trigger";
	}

}
