package de.melravo.android.firealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import de.melravo.android.firealert.db.MessageStoreTest;
import de.melravo.android.firealert.preferences.FireAlertMainPreferences;
import de.melravo.android.firealert.util.Trigger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * FireAlertMainActivity keeps its own list screen below API 7.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyMainActivityTest {

	private final String sdk = Build.VERSION.SDK;

	@After
	public void restoreSdk() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", sdk);
	}

	@Test
	public void legacyListExportsAndDeletesTheChosenMessage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "6");
		MessageStoreTest.insert(app, "112", "Old fire", 1700000000000L, Trigger.TRIGGER_1);
		MessageStoreTest.insert(app, "110", "New flood", 1700000600000L, Trigger.TRIGGER_4);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		FireAlertMainActivity activity = Robolectric.buildActivity(FireAlertMainActivity.class).setup().get();
		assertFalse(activity.isFinishing());
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(6, menu.size());
		activity.onOptionsItemSelected(menu.findItem(2));
		assertEquals(FireAlertMainPreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		MessageListTest.waitForRows(list, 2);
		assertEquals("New flood", ((TextView) list.getChildAt(0).findViewById(R.id.tvMessage)).getText().toString());

		// Row 0 is the newest message, whose database id is 2.
		MessageListTest.chooseFromContextMenu(list, 0, 0);
		assertEquals(app.getString(R.string.export_succeeded), ShadowToast.getTextOfLatestToast());
		assertTrue(MessageListTest.exported(1700000600000L, Trigger.TRIGGER_4).exists());
		assertFalse(MessageListTest.exported(1700000000000L, Trigger.TRIGGER_1).exists());

		MessageListTest.chooseFromContextMenu(list, 1, 1);
		MessageListTest.answerYes();
		list = (ListView) activity.findViewById(android.R.id.list);
		MessageListTest.waitForRows(list, 1);
		assertEquals("New flood", ((TextView) list.getChildAt(0).findViewById(R.id.tvMessage)).getText().toString());
	}
}
