/*
 * Handles a broadcast that an MMS transaction has completed. A receiver registered in onStart
 * posts each broadcast to a background handler thread. That thread fetches the newest MMS, checks
 * it against up to five configured triggers and, on the first match, stores it in the message
 * database and opens the alert screen. beginStartingService acquires a partial wake lock before
 * starting the service, and the handler calls finishStartingService after each message; the lock
 * is released only when that call stops the service. The log flag and log writer are shared
 * between the handler and isMatch, and both are set per message before matching.
 */
package de.melravo.android.firealert;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import de.melravo.android.firealert.db.contract.MessageContract;
import de.melravo.android.firealert.util.CreateManager;
import de.melravo.android.firealert.util.MessageExport;
import de.melravo.android.firealert.util.Trigger;
import de.melravo.android.firealert.util.mms.MmsMessage;
import de.melravo.android.firealert.util.mms.MmsUtils;

import java.io.FileWriter;

public class FireAlertMMSReceiverService extends Service {

	private static final String ACTION_MMS_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";
	private static final String MMS_DATA_TYPE = "application/vnd.wap.mms-message";
	/**
	 * Values of a trigger's search preference: match the trigger text in the sender address, in
	 * subject plus body, or in either.
	 */
	private static final String TRIGGER_SEARCH_SENDER = "sender";
	private static final String TRIGGER_SEARCH_MESSAGE = "message";
	private static final String TRIGGER_SEARCH_SENDER_MESSAGE = "both";
	private static final int MESSAGE_RETRY_PAUSE_FIRST = 30 * 1000; // 30 sec.
	/**
	 * Pause after each failed fetch; with MESSAGE_RETRY at 8, handleMmsReceived gives up after at
	 * most 8 pauses, about 80 seconds.
	 */
	private static final int MESSAGE_RETRY_PAUSE = 10 * 1000; // 10 sec.
	private static final int MESSAGE_RETRY = 8;
	/**
	 * Lock for the static wake lock, which beginStartingService and finishStartingService share
	 * across all instances.
	 */
	private static final Object mStartingServiceSync = new Object();
	private static PowerManager.WakeLock mStartingService;
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	private SharedPreferences mySharedPreference = null;
	private Context context;
	private BroadcastReceiver mTransactionReceiver;
	/**
	 * Start id of the most recent onStart; each posted message carries the value current when its
	 * broadcast arrived.
	 */
	private int startId;
	/**
	 * Refreshed from preferences for every handled message; isMatch checks it together with writer
	 * before logging.
	 */
	private boolean log = false;
	private FileWriter writer;
	public static final String TRANSACTION_COMPLETED_ACTION = "android.intent.action.TRANSACTION_COMPLETED_ACTION";

	@Override
	public void onCreate() {
		context = this.getApplicationContext();
		mySharedPreference = CreateManager.createSharedPreferences(context,
				mySharedPreference);
		// start handlerThread
		HandlerThread thread = new HandlerThread("FireAlert",
				Process.THREAD_PRIORITY_BACKGROUND);
		// Messages are handled one at a time on this background thread, so the blocking fetch
		// retries never hold up the main thread.
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// One receiver serves every start of this service; onDestroy unregisters it.
		if (mTransactionReceiver == null) {
			IntentFilter mTransactionReceiverFilter = new IntentFilter(
					TRANSACTION_COMPLETED_ACTION);
			mTransactionReceiver = new TransactionCompletedActionReceiver();
			this.registerReceiver(mTransactionReceiver, mTransactionReceiverFilter);
		}

		// Overwritten on every start, so a broadcast handled later finishes with the newest id,
		// not the id of the start that preceded it.
		this.startId = startId;
	}

	@Override
	public void onDestroy() {
		this.unregisterReceiver(mTransactionReceiver);
		// Ends the handler thread's loop; messages still queued are not handled.
		mServiceLooper.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class TransactionCompletedActionReceiver extends
			BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Hands the broadcast to the background thread so onReceive returns at once.
			Message msg = mServiceHandler.obtainMessage();
			msg.arg1 = startId;
			msg.obj = intent;
			mServiceHandler.sendMessage(msg);
		}
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			int serviceId = msg.arg1;
			Intent intent = (Intent) msg.obj;

			// Get Preference again for new settings
			log = mySharedPreference.getBoolean(
					context.getString(R.string.preference_log_key),
					Boolean.parseBoolean(context
							.getString(R.string.preference_log_default)));

			// Open Logfile
			if (log) {

				// The writer stays open for the whole of handleMmsReceived, which passes it to
				// MmsUtils and isMatch.
				writer = MessageExport.openLogFile("MMS");
			}

			handleMmsReceived(intent);

			// close Logfile
			if (log && writer != null) {
				MessageExport.closeLogFile(writer);
			}
			// Runs whether or not an MMS was found or matched, so the wake lock can be released
			// once the newest start is done.
			FireAlertMMSReceiverService.finishStartingService(
					FireAlertMMSReceiverService.this, serviceId);
		}
	}

	/**
	 * Polls MmsUtils.getMmsDetails until it returns a message or 8 attempts have failed, sleeping
	 * 10 seconds after each failure. Triggers 1 to 5 are tried in that order, and only the first
	 * match is stored and alerted. A message that matches none still ends the loop without any
	 * action.
	 */
	private void handleMmsReceived(Intent intent) {

		MmsMessage mMessage = null;
		int retries = 0;

		while (mMessage == null && retries < MESSAGE_RETRY) {
			mMessage = MmsUtils.getMmsDetails(context, log, writer);
			// Each trigger's text (default empty, which never matches) and search mode are read
			// from preferences at this moment, so changed settings apply to the next MMS.
			if (mMessage != null) {

				// Check triggers for alert
				if (isMatch(
						mMessage,
						mySharedPreference
								.getString(
										context.getString(R.string.preference_trigger1_text_key),
										""),
						mySharedPreference
								.getString(
										context.getString(R.string.preference_trigger1_search_key),
										context.getString(R.string.preference_trigger_search_default)))) {
					// The insert runs before the alert starts; the alert gets the same subject and
					// body text but not the database row.
					storeMessageToDb(context, mMessage, Trigger.TRIGGER_1);
					startAlertActivity(context, mMessage, Trigger.TRIGGER_1);
				} else if (isMatch(
						mMessage,
						mySharedPreference
								.getString(
										context.getString(R.string.preference_trigger2_text_key),
										""),
						mySharedPreference
								.getString(
										context.getString(R.string.preference_trigger2_search_key),
										context.getString(R.string.preference_trigger_search_default)))) {
					storeMessageToDb(context, mMessage, Trigger.TRIGGER_2);
					startAlertActivity(context, mMessage, Trigger.TRIGGER_2);
				} else if (isMatch(
						mMessage,
						mySharedPreference
								.getString(
										context.getString(R.string.preference_trigger3_text_key),
										""),
						mySharedPreference
								.getString(
										context.getString(R.string.preference_trigger3_search_key),
										context.getString(R.string.preference_trigger_search_default)))) {
					storeMessageToDb(context, mMessage, Trigger.TRIGGER_3);
					startAlertActivity(context, mMessage, Trigger.TRIGGER_3);
				} else if (isMatch(
						mMessage,
						mySharedPreference
								.getString(
										context.getString(R.string.preference_trigger4_text_key),
										""),
						mySharedPreference
								.getString(
										context.getString(R.string.preference_trigger4_search_key),
										context.getString(R.string.preference_trigger_search_default)))) {
					storeMessageToDb(context, mMessage, Trigger.TRIGGER_4);
					startAlertActivity(context, mMessage, Trigger.TRIGGER_4);
				} else if (isMatch(
						mMessage,
						mySharedPreference
								.getString(
										context.getString(R.string.preference_trigger5_text_key),
										""),

						mySharedPreference
								.getString(
										context.getString(R.string.preference_trigger5_search_key),
										context.getString(R.string.preference_trigger_search_default)))) {
					storeMessageToDb(context, mMessage, Trigger.TRIGGER_5);
					startAlertActivity(context, mMessage, Trigger.TRIGGER_5);
				}

			} else {
				// Only failed fetches count toward the limit; an interrupted sleep is ignored and
				// the next attempt follows at once.
				retries += 1;
				
				try {
					Thread.sleep(MESSAGE_RETRY_PAUSE);
				} catch (InterruptedException e) {
				}
			}
		}

	}

	/**
	 * Start/Acquire the WakeLock.
	 * 
	 * @param context
	 *            The context to use for getting the PowerManager.
	 * @param intent
	 *            The MMS intent to be handled.
	 */
	public static void beginStartingService(Context context, Intent intent) {
		// Creating the wake lock once and acquiring it before startService, all under the lock,
		// keeps the device awake until the handler finishes.
		synchronized (mStartingServiceSync) {
			if (mStartingService == null) {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				mStartingService = pm.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK,
						"FireAlert.FireAlertMMSReceiverService");
				// Not reference counted: several acquires from repeated starts are undone by a
				// single release.
				mStartingService.setReferenceCounted(false);
			}
			mStartingService.acquire();
			context.startService(intent);
		}
	}

	/**
	 * Stop/Release the WakeLock.
	 * 
	 * @param service
	 *            The service to stop.
	 * @param startId
	 *            The start id of the service request being handled.
	 */
	public static void finishStartingService(Service service, int startId) {
		synchronized (mStartingServiceSync) {
			if (mStartingService != null) {
				// stopSelfResult returns true only when startId is the most recent start id, so
				// the lock stays held while a newer start is still pending.
				if (service.stopSelfResult(startId)) {
					mStartingService.release();
				}
			}
		}
	}

	/**
	 * Returns true when the trimmed trigger text occurs in the field chosen by mTriggerOn; an
	 * empty trigger or an unknown mode gives false.
	 */
	private boolean isMatch(MmsMessage mMessage, String mTriggerText,
			String mTriggerOn) {

		// Normalize data for comparision
		mTriggerText = mTriggerText.trim();
		if (!TextUtils.isEmpty(mTriggerText)) {
			// Each text is lowercased before umlauts are replaced, so capital umlauts are caught
			// too, and line breaks become spaces.
			String mPhoneCompare = mMessage
					.getAddress()
					.toLowerCase()
					.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue")
					.replace("ß", "ss").replace("\n", " ");
			String mTitle = mMessage
					.getSubject()
					.toLowerCase()
					.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue")
					.replace("ß", "ss").replace("\n", " ");
			String mMessageCompare = mMessage
					.getMessageBody()
					.toLowerCase()
					.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue")
					.replace("ß", "ss").replace("\n", " ");
			String mTriggerTextCompare = mTriggerText
					.toLowerCase()
					.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue")
					.replace("ß", "ss").replace("\n", " ").trim();

			// Log comparision values
			mMessageCompare = mTitle + " " + mMessageCompare;
			if (log && writer != null) {
				MessageExport.writeLogFile(writer, "SenderC", mPhoneCompare);
				MessageExport.writeLogFile(writer, "MessageC", mMessageCompare);
				MessageExport
						.writeLogFile(writer, "TriggerC", mTriggerTextCompare);
			}

			// check for match
			if ((mTriggerOn.equals(TRIGGER_SEARCH_SENDER) && mPhoneCompare
					.indexOf(mTriggerTextCompare) != -1)
					|| (mTriggerOn.equals(TRIGGER_SEARCH_MESSAGE) && mMessageCompare
							.indexOf(mTriggerTextCompare) != -1)
					|| (mTriggerOn.equals(TRIGGER_SEARCH_SENDER_MESSAGE) && (mPhoneCompare
							.indexOf(mTriggerTextCompare) != -1 || mMessageCompare
							.indexOf(mTriggerTextCompare) != -1))) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private void storeMessageToDb(Context mContext, MmsMessage mMessage,
			Trigger mTrigger) {

		// Get message timestamp
		long timestamp = mMessage.getTimestamp();

		// use current time instead on preference
		if (mySharedPreference.getBoolean(
				mContext.getString(R.string.preference_timestamp_key),
				Boolean.parseBoolean(mContext
						.getString(R.string.preference_timestamp_default)))) {
			// When this preference is true, the time of handling on this device is stored instead
			// of the MMS's own timestamp.
			timestamp = System.currentTimeMillis();
		}

		// add to db
		ContentValues values = new ContentValues();
		values.put(MessageContract.MessageEntry.COLUMN_NAME_SENDER, mMessage.getAddress());
		// The stored text is subject and body joined by a space, the same text the alert screen is
		// given.
		values.put(MessageContract.MessageEntry.COLUMN_NAME_MESSAGE, mMessage.getSubject() + " " +
				mMessage.getMessageBody());
		values.put(MessageContract.MessageEntry.COLUMN_NAME_SENT_TIME, timestamp);
		// The trigger is stored by its toString name.
		values.put(MessageContract.MessageEntry.COLUMN_NAME_TRIGGER, mTrigger.toString());

		mContext.getContentResolver().insert(MessageContract.CONTENT_URI,
				values);

	}

	private void startAlertActivity(Context mContext, MmsMessage mMessage,
			Trigger mTrigger) {
		FireAlertAlertActivity.startActivity(mContext, mMessage.getSubject() + " " +
				mMessage.getMessageBody(), mTrigger);
	}
}
