/*
 * Drives FireAlertSMSReceiver with real SMS_RECEIVED ordered broadcasts built from hand-made PDUs.
 * It checks what reaches the message store, the alert activity and a lower-priority receiver. pdu
 * encodes one part, and receive sends all parts in one broadcast with a listener registered behind
 * the app's receiver. Each test sets its trigger and boolean preferences first. The cases cover
 * case and umlaut folding, the three search modes, first-match order, blank and unmatched
 * triggers, blocking, the receive-time option and the log file.
 */
package de.melravo.android.firealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import de.melravo.android.firealert.db.contract.MessageContract;
import de.melravo.android.firealert.util.ListViewUtils;
import de.melravo.android.firealert.util.Trigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	/** The time in the PDUs below: 2023-11-14 22:13:20 UTC. */
	private static final long SENT_TIME = 1700000000000L;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by the listener that receive registers behind the app's receiver; it stays false when
	 * the app aborts the ordered broadcast, and each test gets a fresh instance, so it starts
	 * false.
	 */
	private boolean reachedNextReceiver;

	/**
	 * A GSM SMS-DELIVER PDU from a numeric sender, with the text in UCS-2.
	 */
	static byte[] pdu(String sender, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the digits are encoded; a leading "+" just selects which address-type byte is
		// written below.
		String digits = sender.replace("+", "");
		out.write(0);
		out.write(0x04);
		// The address length counts digits, not bytes: 5 for "+49112".
		out.write(digits.length());
		out.write(sender.startsWith("+") ? 0x91 : 0x81);
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2) {
			// Digits go in pairs with the two swapped, and an odd count is padded with F: "49112"
			// becomes "49112F", written as 0x94, 0x11, 0xF2.
			out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		}
		out.write(0);
		out.write(0x08);
		for (int value : new int[] { 23, 11, 14, 22, 13, 20, 0 }) {
			// Each time field is two decimal digits with the ones digit in the high nibble: 23
			// becomes 0x32, and 0 stays 0x00.
			out.write((value % 10) << 4 | value / 10);
		}
		byte[] data = text.getBytes(StandardCharsets.UTF_16BE);
		// The length is the UTF-16 byte count, two per character, and ByteArrayOutputStream keeps
		// only its low byte, so each part must stay at 127 characters or fewer.
		out.write(data.length);
		out.write(data, 0, data.length);
		return out.toByteArray();
	}

	private void setTrigger(int n, String text, String search) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("trigger" + n + "_text", text)
				.putString("trigger" + n + "_search", search).commit();
	}

	private void setBoolean(int key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), value).commit();
	}

	/**
	 * Sends SMS_RECEIVED as the platform does, with a lower-priority receiver behind the app's, and
	 * returns what was stored.
	 */
	private List<FireAlertSMSMessageObject> receive(String sender, String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = pdu(sender, parts[i]);
		}
		// Priority -1 puts this listener behind the app's receiver in the ordered broadcast, so it
		// runs only if the app lets the broadcast go on.
		IntentFilter behind = new IntentFilter(SMS_RECEIVED);
		behind.setPriority(-1);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reachedNextReceiver = true;
			}
		}, behind);
		// An ordered broadcast is needed for abortBroadcast to stop it, and "format" 3gpp makes
		// the PDUs parse as GSM messages.
		app.sendOrderedBroadcast(new Intent(SMS_RECEIVED).putExtra("pdus", pdus).putExtra("format", "3gpp"), null);
		shadowOf(Looper.getMainLooper()).idle();
		// Returns every stored row in ascending order, including rows stored by earlier calls in
		// the same test.
		return ListViewUtils.getFireAlertSMSMessageObjectList(app, MessageContract.ASC_SORT_ORDER);
	}

	@Test
	public void matchingSmsIsStoredAndRaisesTheAlert() {
		setTrigger(1, "Flood", "message");
		setTrigger(2, "Übung", "message");

		// The two parts are joined with nothing between them, and "Übung" matches "ÜBUNG" despite
		// the different case.
		List<FireAlertSMSMessageObject> stored = receive("+49112", "Einsatz: ÜBUNG ", "Feuerwehrhaus");
		assertEquals(1, stored.size());
		assertEquals("+49112", stored.get(0).getSenderAdress());
		assertEquals("Einsatz: ÜBUNG Feuerwehrhaus", stored.get(0).getMessageBody());
		assertEquals(SENT_TIME, stored.get(0).getMessageTimestamp());
		assertEquals(Trigger.TRIGGER_2, stored.get(0).getTriggerType());

		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(FireAlertAlertActivity.class.getName(), alert.getComponent().getClassName());
		assertEquals("Einsatz: ÜBUNG Feuerwehrhaus", alert.getStringExtra("de.melravo.android.firealert.SMS_MESSAGE"));
		assertEquals("TRIGGER_2", alert.getStringExtra("de.melravo.android.firealert.TRIGGER"));
		assertTrue(reachedNextReceiver);
	}

	@Test
	public void searchModesLookAtSenderMessageOrBoth() {
		setTrigger(1, "112", "message");
		setTrigger(2, "Strasse", "sender");
		setTrigger(3, "Strasse", "both");
		// Only trigger 3 matches: "Hauptstraße 1" folds to contain "strasse", trigger 2 looks only
		// at the sender, and trigger 1's "112" occurs only in the sender.
		assertEquals(Trigger.TRIGGER_3, receive("+49112", "Hauptstraße 1").get(0).getTriggerType());
		setTrigger(4, "4911", "sender");
		// This call's row is at index 1 because the previous call stored one; "4911" is in
		// "+49112", and triggers 1 to 3 all miss "Brand".
		assertEquals(Trigger.TRIGGER_4, receive("+49112", "Brand").get(1).getTriggerType());
	}

	@Test
	public void blankTriggersNeverMatchAndTheFirstMatchWins() {
		// Trigger 1 is spaces only and must not match; triggers 2 and 3 both match "FIRE"
		// regardless of case, and only the lower number is stored, once.
		setTrigger(1, "   ", "both");
		setTrigger(2, "fire", "message");
		setTrigger(3, "fire", "message");
		List<FireAlertSMSMessageObject> stored = receive("+49112", "FIRE");
		assertEquals(1, stored.size());
		assertEquals(Trigger.TRIGGER_2, stored.get(0).getTriggerType());
	}

	@Test
	public void unmatchedAndVoiceMessagesStoreNothing() {
		setTrigger(1, "fire", "both");
		assertTrue(receive("+49112", "flood").isEmpty());
		// A body starting with "//ANDROID:" is dropped even though it contains "fire".
		assertTrue(receive("+49112", "//ANDROID: fire").isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void blockAbortsTheBroadcastAndTimestampStoresTheReceiveTime() {
		setTrigger(1, "fire", "message");
		setBoolean(R.string.preference_block_sms_key, true);
		setBoolean(R.string.preference_timestamp_key, true);
		// With the timestamp option the stored time is the receive time, so it must lie between
		// the two clock reads rather than equal SENT_TIME.
		long before = System.currentTimeMillis();
		long stored = receive("+49112", "fire").get(0).getMessageTimestamp();
		// The block option aborts the broadcast, so the lower-priority listener never runs.
		assertFalse(reachedNextReceiver);
		assertTrue(stored >= before && stored <= System.currentTimeMillis());
	}

	@Test
	public void logFileRecordsWhatWasCompared() throws Exception {
		// External storage must be mounted for the log file to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setBoolean(R.string.preference_log_key, true);
		setBoolean(R.string.preference_block_sms_key, true);
		setTrigger(1, "Übung", "message");
		receive("+49112", "ÜBUNG");

		File[] logs = new File(Environment.getExternalStorageDirectory(), "firealert/logs").listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().endsWith("_SMS.log"));
		// The \A delimiter makes next() return the whole file as one string.
		String log = new Scanner(logs[0]).useDelimiter("\\A").next();
		// The log must open with a numeric stamp and a Sender entry: the sender between *#*
		// markers, then the sender's bytes printed as one hex number, then a blank line.
		assertTrue(log.matches("(?s)\\d+ - Sender\n\\*#\\*\\+49112\\*#\\*\n\\*#\\*" + String.format("%x", new BigInteger("+49112".getBytes()))
				+ "\\*#\\*\n\n.*"));
		// Message and trigger text are logged after folding, so "ÜBUNG" and "Übung" both appear as
		// "uebung".
		assertTrue(log.contains(" - MessageC\n*#*uebung*#*\n"));
		assertTrue(log.contains(" - TriggerC\n*#*uebung*#*\n"));
		assertTrue(log.contains(" - Block\n*#*Message is blocked!*#*\n"));
	}
}
