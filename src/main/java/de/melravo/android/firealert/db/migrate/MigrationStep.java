/*
 * Defines one schema change applied to an open database, plus SQL type fragments that begin with a
 * space so steps can append them directly after column names.
 */
package de.melravo.android.firealert.db.migrate;

import android.database.sqlite.SQLiteDatabase;

public interface MigrationStep {

	public static final String TEXT_TYPE = " TEXT";
	public static final String INTEGER_TYPE = " INTEGER";
	public static final String INTEGER_PRIMARY_KEY = INTEGER_TYPE
			+ " PRIMARY KEY";
	public static final String COMMA_SEP = ",";

	public abstract void applyVersion(SQLiteDatabase db);

}
