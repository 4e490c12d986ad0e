/*
 * Rebuilds the message table so its key column is BaseColumns._ID instead of id, keeping existing
 * rows. The four statements run in order: the old table is renamed to temp, a new table is created
 * under the original name, every row is copied across, and temp is dropped.
 */
package de.melravo.android.firealert.db.migrate;

import android.database.sqlite.SQLiteDatabase;

import de.melravo.android.firealert.db.contract.MessageContract.MessageEntry;

public class ModelVersion010 implements MigrationStep {

	/**
	 * The old table has to be moved aside first because the new one takes the same name.
	 */
	private static final String SQL_RENAME_TABLE = "ALTER TABLE " + MessageEntry.TABLE_NAME + " RENAME TO temp";
	
	private static final String SQL_CREATE_TABLE = "CREATE TABLE "
			+ MessageEntry.TABLE_NAME + "(" + MessageEntry._ID
			+ INTEGER_PRIMARY_KEY + COMMA_SEP + MessageEntry.COLUMN_NAME_SENDER
			+ TEXT_TYPE + COMMA_SEP + MessageEntry.COLUMN_NAME_MESSAGE
			+ TEXT_TYPE + COMMA_SEP + MessageEntry.COLUMN_NAME_SENT_TIME
			+ INTEGER_TYPE + COMMA_SEP + MessageEntry.COLUMN_NAME_TRIGGER
			+ TEXT_TYPE + ")";
	
	/**
	 * Copies the old id value into _ID, so each row keeps its key.
	 */
	private static final String SQL_COPY_TABLE = "INSERT INTO "
			+ MessageEntry.TABLE_NAME + "(" + MessageEntry._ID + COMMA_SEP + MessageEntry.COLUMN_NAME_SENDER
			+ COMMA_SEP + MessageEntry.COLUMN_NAME_MESSAGE + COMMA_SEP + MessageEntry.COLUMN_NAME_SENT_TIME
			+ COMMA_SEP + MessageEntry.COLUMN_NAME_TRIGGER + ")"
			+ " SELECT " + MessageEntry.COLUMN_NAME_ID + COMMA_SEP + MessageEntry.COLUMN_NAME_SENDER 
			+ COMMA_SEP + MessageEntry.COLUMN_NAME_MESSAGE + COMMA_SEP + MessageEntry.COLUMN_NAME_SENT_TIME 
			+ COMMA_SEP + MessageEntry.COLUMN_NAME_TRIGGER + " FROM temp";
	
	 private static final String SQL_DROP_TABLE = "DROP TABLE temp";
	 
	@Override
	public void applyVersion(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate and onUpgrade inside a transaction, so a failing
		// statement rolls back the earlier ones as well.
		db.execSQL(SQL_RENAME_TABLE);
		db.execSQL(SQL_CREATE_TABLE);
		db.execSQL(SQL_COPY_TABLE);
	    db.execSQL(SQL_DROP_TABLE);
	}

}
