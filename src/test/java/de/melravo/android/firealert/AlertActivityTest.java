package de.melravo.android.firealert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import de.melravo.android.firealert.util.Trigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

	private static final String SOUND = "content://media/internal/audio/media/5";

	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	private void put(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
	}

	private ActivityController<FireAlertAlertActivity> start(String message, Trigger trigger) {
		FireAlertAlertActivity.startActivity(app, message, trigger);
		return Robolectric.buildActivity(FireAlertAlertActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	private static MediaPlayer player(FireAlertAlertActivity activity) {
		return ReflectionHelpers.getField(activity, "myMediaPlayer");
	}

	private static String text(FireAlertAlertActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Vibrator vibrator() {
		return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void alertPlaysVibratesWakesAndIsConfirmedThenClosed() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(SOUND)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		put("trigger3_name", " Brand ");
		put("trigger3_notification_sound", SOUND);
		put("trigger3_volume", "60");
		put("trigger3_vibrate_pattern", "0, 500,250");
		putBoolean("headphone", true);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		FireAlertAlertActivity activity = start("Feuer B3", Trigger.TRIGGER_3).get();

		assertEquals("Brand", text(activity, R.id.title));
		assertEquals("Feuer B3", text(activity, R.id.message));
		assertEquals(0xFFFFFF00, ((ColorDrawable) activity.findViewById(R.id.border).getBackground()).getColor());
		assertTrue(player(activity).isPlaying());
		assertEquals(DataSource.toDataSource(app, Uri.parse(SOUND)), shadowOf(player(activity)).getDataSource());
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		assertTrue(audio.isSpeakerphoneOn());
		assertArrayEquals(new long[] { 0, 500, 250 }, shadowOf(vibrator()).getPattern());
		assertEquals(0, shadowOf(vibrator()).getRepeat());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		KeyguardManager.KeyguardLock keyguardLock = ReflectionHelpers.getField(activity, "myKeyguardLock");
		assertFalse(shadowOf(keyguardLock).isEnabled());
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		Button button = (Button) activity.findViewById(R.id.button_ok);
		button.performClick();
		assertEquals(app.getString(R.string.alertDialogClose), button.getText().toString());
		assertNull(player(activity));
		assertFalse(shadowOf(vibrator()).isVibrating());
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertFalse(audio.isSpeakerphoneOn());
		assertTrue(wakeLock.isHeld());
		assertFalse(activity.isFinishing());

		button.performClick();
		assertTrue(activity.isFinishing());
		assertFalse(wakeLock.isHeld());
		assertTrue(shadowOf(keyguardLock).isEnabled());
	}

	@Test
	public void blankNameShowsAppNameAndFailedSoundFallsBackToTheBeep() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.firealert_beep_long),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		put("trigger1_name", "   ");
		put("trigger1_notification_sound", "content://media/missing");
		putBoolean("trigger1_screen", false);
		FireAlertAlertActivity activity = start("Text", Trigger.TRIGGER_1).get();

		assertEquals(app.getString(R.string.app_name), text(activity, R.id.title));
		assertTrue(player(activity).isPlaying());
		assertEquals(R.raw.firealert_beep_long, shadowOf(player(activity)).getSourceResId());
		assertNull(ReflectionHelpers.getField(activity, "myWakeLock"));
		assertFalse(shadowOf(vibrator()).isVibrating());
	}

	@Test
	public void volumeModesSilenceOrScaleTheSound() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(SOUND)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		put("trigger2_notification_sound", SOUND);
		put("volume_mode", "2");
		FireAlertAlertActivity quiet = start("Text", Trigger.TRIGGER_2).get();
		assertTrue(player(quiet).isPlaying());
		// 100 % of 15 is 15; 30 % of that, rounded, is 5.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		put("volume_mode", "1");
		put("trigger2_vibrate_pattern", "100,200");
		FireAlertAlertActivity silent = start("Text", Trigger.TRIGGER_2).get();
		assertNull(player(silent));
		assertTrue(shadowOf(vibrator()).isVibrating());
	}

	@Test
	public void defaultOrInvalidVibratePatternsDoNotVibrate() {
		put("volume_mode", "1");
		for (String pattern : new String[] { "0", "", "1,x", "60001", "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1" }) {
			put("trigger4_vibrate_pattern", pattern);
			start("Text", Trigger.TRIGGER_4).get();
			assertFalse(pattern, shadowOf(vibrator()).isVibrating());
		}
	}

	@Test
	public void timeoutStopsSoundAndVibrationButKeepsTheScreen() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(SOUND)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		put("trigger5_notification_sound", SOUND);
		put("trigger5_vibrate_pattern", "100,200");
		put("trigger5_duration", "5000");
		FireAlertAlertActivity activity = start("Text", Trigger.TRIGGER_5).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(player(activity).isPlaying());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(player(activity));
		assertFalse(shadowOf(vibrator()).isVibrating());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(app.getString(R.string.alertDialogConfirm), ((Button) activity.findViewById(R.id.button_ok)).getText().toString());
	}

	@Test
	public void secondAlertReplacesTheFirst() {
		put("volume_mode", "1");
		put("trigger2_name", "Flood");
		ActivityController<FireAlertAlertActivity> controller = start("First", Trigger.TRIGGER_1);
		FireAlertAlertActivity.startActivity(app, "Second", Trigger.TRIGGER_2);
		controller.newIntent(shadowOf(app).getNextStartedActivity());

		FireAlertAlertActivity activity = controller.get();
		assertEquals("Flood", text(activity, R.id.title));
		assertEquals("Second", text(activity, R.id.message));
		assertEquals(0xFFFFA500, ((ColorDrawable) activity.findViewById(R.id.border).getBackground()).getColor());
	}
}
