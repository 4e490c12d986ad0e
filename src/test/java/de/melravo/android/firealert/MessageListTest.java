package de.melravo.android.firealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.melravo.android.firealert.db.MessageStoreTest;
import de.melravo.android.firealert.util.Trigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

	private static final long OLD_TIME = 1700000000000L;
	private static final long NEW_TIME = 1700000600000L;

	private final Application app = RuntimeEnvironment.getApplication();

	private ListView startList(int expectedRows) throws InterruptedException {
		FireAlertMainListActivity activity = Robolectric.buildActivity(FireAlertMainListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitForRows(list, expectedRows);
		return list;
	}

	/**
	 * The support CursorLoader loads on a background thread; the main looper delivers its result.
	 */
	static void waitForRows(ListView list, int expectedRows) throws InterruptedException {
		for (int i = 0; i < 100 && list.getAdapter().getCount() != expectedRows; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertEquals(expectedRows, list.getAdapter().getCount());
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/**
	 * Long-presses a row and picks an entry of its context menu, as a user would.
	 */
	static void chooseFromContextMenu(ListView list, int row, int entry) {
		assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app().getString(R.string.contextMenuHeader), shadowOf(menu).getTitle().toString());
		assertEquals(3, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void answerYes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsRowsNewestFirstInTheTriggerColours() throws Exception {
		MessageStoreTest.insert(app, "112", "Old fire", OLD_TIME, Trigger.TRIGGER_1);
		MessageStoreTest.insert(app, "110", "New flood", NEW_TIME, Trigger.TRIGGER_4);

		ListView list = startList(2);
		View row = list.getChildAt(0);
		assertEquals("110", text(row, R.id.tvSender));
		assertEquals("New flood", text(row, R.id.tvMessage));
		assertEquals(app.getString(R.string.list_sent), text(row, R.id.tvSent));
		assertEquals(DateFormat.getDateFormat(app).format(new Date(NEW_TIME)) + " " + DateFormat.getTimeFormat(app).format(new Date(NEW_TIME)),
				text(row, R.id.tvTimestamp));
		assertEquals(0xFF0000FF, ((TextView) row.findViewById(R.id.triggerColor)).getCurrentTextColor());
		assertEquals(0xCC191919, ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.tvMessage)).getCurrentTextColor());
		assertEquals("Old fire", text(list.getChildAt(1), R.id.tvMessage));
	}

	@Test
	public void otherOrderShowsOldestFirstAndWhiteBackground() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.preference_order_key), "asc")
				.putString(app.getString(R.string.preference_background_color_key), "White").commit();
		MessageStoreTest.insert(app, "112", "Old fire", OLD_TIME, Trigger.TRIGGER_1);
		MessageStoreTest.insert(app, "110", "New flood", NEW_TIME, Trigger.TRIGGER_4);

		View row = startList(2).getChildAt(0);
		assertEquals("Old fire", text(row, R.id.tvMessage));
		assertEquals(0xCCFFFFFF, ((ColorDrawable) row.getBackground()).getColor());
		assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.tvSender)).getCurrentTextColor());
	}

	@Test
	public void deleteFromContextMenuAsksThenRemovesTheRow() throws Exception {
		MessageStoreTest.insert(app, "112", "Old fire", OLD_TIME, Trigger.TRIGGER_1);
		MessageStoreTest.insert(app, "110", "New flood", NEW_TIME, Trigger.TRIGGER_4);
		ListView list = startList(2);

		chooseFromContextMenu(list, 0, 1);
		answerYes();
		waitForRows(list, 1);
		assertEquals("Old fire", text(list.getChildAt(0), R.id.tvMessage));

		chooseFromContextMenu(list, 0, 2);
		answerYes();
		waitForRows(list, 0);
	}

	@Test
	public void actionBarDeleteAllEmptiesTheList() throws Exception {
		MessageStoreTest.insert(app, "112", "Old fire", OLD_TIME, Trigger.TRIGGER_1);
		FireAlertMainListActivity activity = Robolectric.buildActivity(FireAlertMainListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitForRows(list, 1);

		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_delete_all));
		shadowOf(Looper.getMainLooper()).idle();
		answerYes();
		waitForRows(list, 0);
	}

	@Test
	public void exportWritesOneFilePerMessageOnlyOnMountedStorage() throws Exception {
		MessageStoreTest.insert(app, "112", "Old fire", OLD_TIME, Trigger.TRIGGER_1);
		MessageStoreTest.insert(app, "110", "New flood", NEW_TIME, Trigger.TRIGGER_4);
		FireAlertMainListActivity activity = Robolectric.buildActivity(FireAlertMainListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitForRows(list, 2);

		shadowOf(activity).clickMenuItem(R.id.action_export_all);
		assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chooseFromContextMenu(list, 0, 0);
		assertEquals(app.getString(R.string.export_succeeded), ShadowToast.getTextOfLatestToast());
		File newFile = exported(NEW_TIME, Trigger.TRIGGER_4);
		assertEquals("***\n" + new SimpleDateFormat("dd.MM.yyyy - HH:mm").format(NEW_TIME) + "\n"
				+ app.getString(R.string.export_sender) + " 110\n" + app.getString(R.string.export_message) + "\nNew flood\n***",
				new Scanner(newFile).useDelimiter("\\A").next());
		assertFalse(exported(OLD_TIME, Trigger.TRIGGER_1).exists());

		shadowOf(activity).clickMenuItem(R.id.action_export_all);
		assertEquals(app.getString(R.string.export_succeeded), ShadowToast.getTextOfLatestToast());
		assertTrue(exported(OLD_TIME, Trigger.TRIGGER_1).exists());
	}

	@Test
	public void exportAllOfNothingFails() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FireAlertMainListActivity activity = Robolectric.buildActivity(FireAlertMainListActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.action_export_all);
		assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
	}

	static File exported(long time, Trigger trigger) {
		return new File(Environment.getExternalStorageDirectory(), "firealert/messages/"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(time) + "_" + trigger + ".txt");
	}
}
