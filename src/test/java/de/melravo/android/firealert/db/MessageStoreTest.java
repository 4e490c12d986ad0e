/*
 * Tests the message content provider and its database helper. insert stores a row through the
 * resolver, as the receivers do. The tests read rows back with ListViewUtils, delete one row or
 * all, and check the MIME types and the refusal of unknown URIs. They also check that a new
 * database is at version 10 and that a version 1 database is upgraded with its rows and ids kept.
 */
package de.melravo.android.firealert.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import de.melravo.android.firealert.FireAlertSMSMessageObject;
import de.melravo.android.firealert.db.contract.MessageContract;
import de.melravo.android.firealert.db.contract.MessageContract.MessageEntry;
import de.melravo.android.firealert.db.migrate.ModelVersion001;
import de.melravo.android.firealert.util.ListViewUtils;
import de.melravo.android.firealert.util.Trigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();

	/**
	 * Stores a message the way the receivers do and returns its row URI.
	 */
	public static Uri insert(Context context, String sender, String message, long sentTime, Trigger trigger) {
		ContentValues values = new ContentValues();
		values.put(MessageEntry.COLUMN_NAME_SENDER, sender);
		values.put(MessageEntry.COLUMN_NAME_MESSAGE, message);
		values.put(MessageEntry.COLUMN_NAME_SENT_TIME, sentTime);
		// The trigger is stored as text such as "TRIGGER_2", which the reader turns back into the
		// constant.
		values.put(MessageEntry.COLUMN_NAME_TRIGGER, trigger.toString());
		// Returns CONTENT_URI followed by the new row id.
		return context.getContentResolver().insert(MessageContract.CONTENT_URI, values);
	}

	@Test
	public void providerQueriesAndDeletesOneRowOrAll() {
		Uri first = insert(context, "112", "Fire", 1000L, Trigger.TRIGGER_1);
		Uri second = insert(context, "110", "Flood", 2000L, Trigger.TRIGGER_2);
		// On a fresh database ids start at 1, so the second insert gets 2.
		assertEquals(MessageContract.CONTENT_URI + "/2", second.toString());

		FireAlertSMSMessageObject one = ListViewUtils.getFireAlertSMSMessageObject(context, 2);
		assertEquals("110", one.getSenderAdress());
		assertEquals("Flood", one.getMessageBody());
		assertEquals(Trigger.TRIGGER_2, one.getTriggerType());
		assertEquals(2, one.getDbId());
		// Descending order puts the later row, "Flood", first, and ascending order puts "Fire"
		// first.
		assertEquals("Flood", ListViewUtils.getFireAlertSMSMessageObjectList(context, MessageContract.DESC_SORT_ORDER).get(0).getMessageBody());
		assertEquals("Fire", ListViewUtils.getFireAlertSMSMessageObjectList(context, MessageContract.ASC_SORT_ORDER).get(0).getMessageBody());

		// A row URI deletes just that row and reports a count of 1; that id then reads back as
		// null.
		assertEquals(1, resolver.delete(first, null, null));
		assertNull(ListViewUtils.getFireAlertSMSMessageObject(context, 1));
		assertEquals(1, ListViewUtils.getFireAlertSMSMessageObjectList(context, MessageContract.ASC_SORT_ORDER).size());
		insert(context, "110", "Storm", 3000L, Trigger.TRIGGER_3);
		// The directory URI with no selection deletes every row.
		resolver.delete(MessageContract.CONTENT_URI, null, null);
		assertTrue(ListViewUtils.getFireAlertSMSMessageObjectList(context, MessageContract.ASC_SORT_ORDER).isEmpty());

		// The directory URI has the dir MIME type and a row URI has the item type, both ending in
		// ".message".
		assertEquals("vnd.android.cursor.dir/vnd." + MessageContract.AUTHORITY + ".message", resolver.getType(MessageContract.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/vnd." + MessageContract.AUTHORITY + ".message", resolver.getType(first));
	}

	@Test
	public void providerRefusesUnknownUris() {
		Uri unknown = Uri.parse("content://" + MessageContract.AUTHORITY + "/other");
		// An unknown path has no type, and querying it throws IllegalArgumentException.
		assertNull(resolver.getType(unknown));
		try {
			resolver.query(unknown, null, null, null, null);
			fail("query of an unknown URI");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// Inserting is allowed only on the directory URI, and a row URI throws.
			resolver.insert(Uri.parse(MessageContract.CONTENT_URI + "/1"), new ContentValues());
			fail("insert into a row URI");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void newDatabaseIsCreatedAtVersionTen() {
		SQLiteDatabase db = new OpenHelper(context).getReadableDatabase();
		assertEquals(10, db.getVersion());
		Cursor cursor = db.query(MessageEntry.TABLE_NAME, null, null, null, null, null, null);
		assertTrue(cursor.getColumnIndex(MessageEntry._ID) >= 0);
		// A new table has the _ID column and no column under COLUMN_NAME_ID.
		assertEquals(-1, cursor.getColumnIndex(MessageEntry.COLUMN_NAME_ID));
		cursor.close();
		db.close();
	}

	@Test
	public void versionOneDatabaseIsUpgradedKeepingRowsAndIds() {
		// The file name must be the one OpenHelper opens, so that the next read finds this old
		// database and upgrades it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("FireAlert.db"), null);
		new ModelVersion001().applyVersion(old);
		old.execSQL("INSERT INTO SMSMessages (id, sender, message, sent_time, trigger) VALUES (7, '112', 'Old alarm', 500, 'TRIGGER_4')");
		// Version 1 makes the helper run its upgrade steps from 1 up to 10 on the next open.
		old.setVersion(1);
		old.close();

		// The first read through the provider opens the helper, which triggers the upgrade.
		FireAlertSMSMessageObject kept = ListViewUtils.getFireAlertSMSMessageObject(context, 7);
		assertEquals("Old alarm", kept.getMessageBody());
		assertEquals(Trigger.TRIGGER_4, kept.getTriggerType());
		assertEquals(500L, kept.getMessageTimestamp());
		// The id counter continues after the kept id 7, so the next row gets 8.
		assertEquals(MessageContract.CONTENT_URI + "/8", insert(context, "1", "New", 600L, Trigger.TRIGGER_1).toString());
		assertEquals(10, new OpenHelper(context).getReadableDatabase().getVersion());
	}
}
