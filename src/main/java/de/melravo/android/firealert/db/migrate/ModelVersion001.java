/*
 * Creates the first message table, keyed on id, with sender, message, sent time and trigger
 * columns. OpenHelper runs it from onCreate before any upgrade step, and the fragments expand to
 * text such as "sender TEXT".
 */
package de.melravo.android.firealert.db.migrate;

import android.database.sqlite.SQLiteDatabase;

import de.melravo.android.firealert.db.contract.MessageContract.MessageEntry;

public class ModelVersion001 implements MigrationStep {

	private static final String SQL_CREATE_TABLE = "CREATE TABLE "
			+ MessageEntry.TABLE_NAME + "(" + MessageEntry.COLUMN_NAME_ID
			+ INTEGER_PRIMARY_KEY + COMMA_SEP + MessageEntry.COLUMN_NAME_SENDER
			+ TEXT_TYPE + COMMA_SEP + MessageEntry.COLUMN_NAME_MESSAGE
			+ TEXT_TYPE + COMMA_SEP + MessageEntry.COLUMN_NAME_SENT_TIME
			+ INTEGER_TYPE + COMMA_SEP + MessageEntry.COLUMN_NAME_TRIGGER
			+ TEXT_TYPE + ")";

	@Override
	public void applyVersion(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);

	}

}
