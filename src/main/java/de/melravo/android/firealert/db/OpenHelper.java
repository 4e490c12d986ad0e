/*
 * Creates and upgrades the message database through numbered migration steps. A new database gets
 * the version-1 table from ModelVersion001 and then goes through onUpgrade from 1 to the target,
 * so new installs and upgraded ones end on the same schema. onUpgrade walks each version above the
 * old one up to the new one and applies the step registered under that number.
 */
package de.melravo.android.firealert.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import de.melravo.android.firealert.db.migrate.MigrationStep;
import de.melravo.android.firealert.db.migrate.ModelVersion001;
import de.melravo.android.firealert.db.migrate.ModelVersion010;

public class OpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "FireAlert.db";
	private static final int INITIAL_DATABASE_VERSION = 1;
	// Increase TARGET_DATABASE_VERSION if you add another migration step
	private static final int TARGET_DATABASE_VERSION = 10;

	// Implement and add further migrations steps here (see initial table
	// creation what big steps could look like).
	private static SparseArray<MigrationStep> upgradeSteps = new SparseArray<MigrationStep>();
	static {
		// Only version 10 has a step, so upgrading from 1 to 10 runs ModelVersion010 alone and
		// versions 2 to 9 are skipped.
		upgradeSteps.put(10, new ModelVersion010());
	}

	public OpenHelper(Context mContext) {
		super(mContext, DATABASE_NAME, null, TARGET_DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		new ModelVersion001().applyVersion(db);
		this.onUpgrade(db, INITIAL_DATABASE_VERSION, TARGET_DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			MigrationStep step = upgradeSteps.get(i);
			if (step != null) {
				step.applyVersion(db);
			}
		}
	}

}
