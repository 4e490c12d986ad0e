/*
 * Exercises the MMS path from the inbox store to the message list and the alert screen. putMms
 * fills the MMS provider, which is registered before each test, with an inbox row, its parts and
 * two addresses. The first test drives FireAlertMMSReceiverService through a wake-locked start,
 * two start commands and the completion broadcast. It then checks the stored row, the started
 * alert activity and that the receiver is removed on destroy. The second test calls
 * MmsUtils.getMmsDetails directly to check which message it picks and how it fills the fields.
 */
package de.melravo.android.firealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import de.melravo.android.firealert.db.contract.MessageContract;
import de.melravo.android.firealert.util.ListViewUtils;
import de.melravo.android.firealert.util.Trigger;
import de.melravo.android.firealert.util.mms.MmsMessage;
import de.melravo.android.firealert.util.mms.MmsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.List;

import telephony.MmsStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MmsAlertTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	@Before
	public void registerMmsStore() {
		Robolectric.setupContentProvider(MmsStoreProvider.class, "mms");
	}

	/**
	 * Puts a received MMS into the stand-in store: inbox row, text parts, "from" and "to" address.
	 */
	private void putMms(String sender, String subject, long dateSeconds, boolean read, String... texts) {
		ContentValues message = new ContentValues();
		message.put("sub", subject);
		// Seconds, as the store keeps them; the tests expect the reader to multiply by 1000, so
		// 1700000000 comes back as 1700000000000 ms.
		message.put("date", dateSeconds);
		message.put("read", read ? 1 : 0);
		// The returned row URI ends in the new message id, which then addresses that message's
		// part and addr tables.
		String id = resolver.insert(Uri.parse("content://mms/inbox"), message).getLastPathSegment();
		for (String text : texts) {
			ContentValues part = new ContentValues();
			part.put("ct", "text/plain");
			part.put("text", text);
			resolver.insert(Uri.parse("content://mms/" + id + "/part"), part);
		}
		// A non-text part: none of its text appears in the expected bodies, so only the text/plain
		// parts are read.
		ContentValues smil = new ContentValues();
		smil.put("ct", "application/smil");
		smil.put("text", "<smil/>");
		resolver.insert(Uri.parse("content://mms/" + id + "/part"), smil);
		// The "151" row carries "+49999" and the "137" row carries the sender; the asserted sender
		// "+49112" shows that the reader takes the "137" row.
		for (String[] address : new String[][] { { "+49999", "151" }, { sender, "137" } }) {
			ContentValues addr = new ContentValues();
			addr.put("address", address[0]);
			addr.put("type", address[1]);
			resolver.insert(Uri.parse("content://mms/" + id + "/addr"), addr);
		}
	}

	@Test
	public void matchingMmsIsStoredAndRaisesTheAlert() throws Exception {
		// Trigger 1 ("Flood") occurs nowhere, while trigger 2 ("Einsatz", searching both sender
		// and message) matches the subject, so TRIGGER_2 is expected.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("trigger1_text", "Flood")
				.putString("trigger2_text", "Einsatz").putString("trigger2_search", "both").commit();
		putMms("+49112", "Einsatz", 1700000000L, false, "B3 ", "Hauptstrasse");

		Intent push = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED").setType("application/vnd.wap.mms-message")
				.setClass(app, FireAlertMMSReceiverService.class);
		FireAlertMMSReceiverService.beginStartingService(app, push);
		// beginStartingService takes a wake lock before the service runs; it must be held here and
		// released once the work is done.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		Intent started = shadowOf(app).getNextStartedService();
		// A second MMS broadcast starts the running service again: one receiver still serves both.
		Intent completed = new Intent(FireAlertMMSReceiverService.TRANSACTION_COMPLETED_ACTION);
		// Builds the service from the intent recorded by beginStartingService, so it sees the same
		// action and type, then runs create() and start commands with ids 1 and 2.
		ServiceController<FireAlertMMSReceiverService> service = Robolectric
				.buildService(FireAlertMMSReceiverService.class, started).create().startCommand(0, 1).startCommand(0, 2);
		assertEquals(1, shadowOf(app).getReceiversForIntent(completed).size());

		app.sendBroadcast(completed);
		// Waits up to 200 rounds until the wake lock is released, each round advancing the main
		// looper by 20 ms and sleeping 10 ms of real time; the next assertion fails if the lock is
		// never let go.
		for (int i = 0; i < 200 && wakeLock.isHeld(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		assertFalse(wakeLock.isHeld());

		List<FireAlertSMSMessageObject> stored = ListViewUtils.getFireAlertSMSMessageObjectList(app, MessageContract.ASC_SORT_ORDER);
		assertEquals(1, stored.size());
		assertEquals("+49112", stored.get(0).getSenderAdress());
		// The stored text is the subject, a space, then the text parts joined as they stand:
		// "Einsatz" + " " + "B3 " + "Hauptstrasse".
		assertEquals("Einsatz B3 Hauptstrasse", stored.get(0).getMessageBody());
		assertEquals(1700000000000L, stored.get(0).getMessageTimestamp());
		assertEquals(Trigger.TRIGGER_2, stored.get(0).getTriggerType());
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(FireAlertAlertActivity.class.getName(), alert.getComponent().getClassName());
		assertEquals("Einsatz B3 Hauptstrasse", alert.getStringExtra("de.melravo.android.firealert.SMS_MESSAGE"));
		assertEquals("TRIGGER_2", alert.getStringExtra("de.melravo.android.firealert.TRIGGER"));
		// Destroying the service must unregister its completion receiver.
		service.destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(completed).isEmpty());
	}

	@Test
	public void mmsDetailsAreThoseOfTheNewestUnreadMessage() {
		// An empty inbox yields null rather than an empty message.
		assertNull(MmsUtils.getMmsDetails(app, false, null));
		putMms("+49111", "Old", 1700000000L, false, "old text");
		putMms("+49113", "Read", 1700000900L, true, "read text");
		putMms("+49112", null, 1700000600L, false, "first ", "second");

		// "Read" is the newest but is already read, and "Old" is older, so the unread message at
		// 1700000600 is the one expected.
		MmsMessage message = MmsUtils.getMmsDetails(app, false, null);
		assertEquals("+49112", message.getAddress());
		// A null subject comes back as an empty string, and the body is just the joined text parts
		// with no subject in front.
		assertEquals("", message.getSubject());
		assertEquals("first second", message.getMessageBody());
		assertEquals(1700000600000L, message.getTimestamp());
	}
}
