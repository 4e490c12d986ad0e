/*
 * Opens the settings activity with one widget placed and drives its preferences directly. It
 * covers the enable switch, the automation checkbox, the volume mode list, a trigger's volume
 * dialog, the test alert, ringtone copying and the trigger category colours. Each test finds its
 * preference by key with preference(). Effects are read from shared preferences, component states,
 * the widget text, toasts, started activities and files on external storage. ShadowWidgetHost lets
 * provider-wide widget updates reach the placed widget.
 */
package de.melravo.android.firealert.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import de.melravo.android.firealert.FireAlertAlertActivity;
import de.melravo.android.firealert.FireAlertMMSReceiver;
import de.melravo.android.firealert.FireAlertSMSReceiver;
import de.melravo.android.firealert.FireAlertTaskerReceiver;
import de.melravo.android.firealert.FireAlertWidget;
import de.melravo.android.firealert.R;
import de.melravo.android.firealert.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The settings screen's tasks, each tested through the preference class that the screen inflates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private FireAlertMainPreferences screen;
	private int widgetId;

	@Before
	public void openSettings() {
		// Clears the widget class's static mySharedPreference field so that nothing from an
		// earlier test's application carries over.
		ReflectionHelpers.setStaticField(FireAlertWidget.class, "mySharedPreference", null);
		widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(FireAlertWidget.class, R.layout.appwidget_provider);
		// setup() takes the activity through create, start and resume, so the preferences are
		// inflated before findPreference is used.
		screen = Robolectric.buildActivity(FireAlertMainPreferences.class).setup().get();
	}

	@SuppressWarnings("deprecation")
	private <T> T preference(int key) {
		// The cast is unchecked, so a key bound to another class fails only where the result is
		// assigned.
		return (T) screen.findPreference(app.getString(key));
	}

	private String widgetText() {
		return ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.WidgetText)).getText().toString();
	}

	private int state(Class<?> receiver) {
		// COMPONENT_ENABLED_STATE_DEFAULT means the manifest's own setting, which these tests
		// treat as switched on.
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver));
	}

	@Test
	public void appEnableSwitchesTheReceiversAndTheWidget() {
		// Widget mode "2" is the mode whose cycle includes the disabled state.
		prefs.edit().putString(app.getString(R.string.preference_widget_mode_key), "2").commit();
		FireAlertAppEnablePreference enable = preference(R.string.preference_app_enable_key);
		// The switch starts checked while no value is stored.
		assertTrue(enable.isChecked());

		// Switching off stores false, disables both the SMS and MMS receivers and redraws the
		// widget as disabled; switching on restores both default states and the active text.
		enable.onClick();
		assertFalse(prefs.getBoolean(app.getString(R.string.preference_app_enable_key), true));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(FireAlertSMSReceiver.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(FireAlertMMSReceiver.class));
		assertEquals(app.getString(R.string.widget_mode_disabled), widgetText());

		enable.onClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(FireAlertSMSReceiver.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(FireAlertMMSReceiver.class));
		assertEquals(app.getString(R.string.widget_mode_active), widgetText());
	}

	@Test
	public void automationCheckboxSwitchesTheTaskerReceiver() {
		FireAlertTaskerEnablePreference tasker = preference(R.string.preference_tasker_enable_key);
		// The checkbox starts checked, so the first click disables the automation receiver and the
		// second restores its default state.
		tasker.onClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(FireAlertTaskerReceiver.class));
		tasker.onClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(FireAlertTaskerReceiver.class));
	}

	@Test
	public void volumeModeSetsItsSummaryAndTheWidget() {
		FireAlertVolumeModePreference mode = preference(R.string.preference_volume_mode_key);
		// The summary is the mode's label, then " - ", then its description.
		assertEquals("Normal - " + app.getString(R.string.preference_volume_mode_normal_summary), mode.getSummary().toString());

		// Reflection reaches onClick, which this class does not expose to the test directly.
		ReflectionHelpers.callInstanceMethod(mode, "onClick");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the list is the quiet mode, as the summary and widget text below show.
		dialog.getListView().performItemClick(null, 1, 1);
		// The choice posts the dismiss to the dialog's view, which Robolectric does not attach.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.widget_mode_quiet) + " - " + app.getString(R.string.preference_volume_mode_quiet_summary),
				mode.getSummary().toString());
		assertEquals(app.getString(R.string.widget_mode_quiet), widgetText());
	}

	@Test
	public void volumeDialogSetsTheVolumeLiveAndStoresItOnlyOnOk() {
		String sound = "content://media/internal/audio/media/7";
		// ShadowMediaPlayer needs media info for a data source before it can play it; here that is
		// a 1000 ms duration with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(sound)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Trigger 2's sound is what its volume dialog plays.
		prefs.edit().putString(app.getString(R.string.preference_trigger2_notification_sound_key), sound).commit();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		FireAlertChangeVolumePreference volume = preference(R.string.preference_trigger2_volume_key);

		// Cancel runs first, so the stored value is still unset when it is checked; after OK it
		// must be "40".
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			ReflectionHelpers.callInstanceMethod(volume, "onClick");
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			// Opening the dialog starts the trigger's sound on the preference's player.
			assertEquals(DataSource.toDataSource(app, Uri.parse(sound)), shadowOf(volume.mp).getDataSource());
			assertTrue(volume.mp.isPlaying());
			((SeekBar) dialog.findViewById(R.id.VolumeBar)).setProgress(40);
			// Setting the bar to 40 updates the label and sets the music stream at once, before
			// any button is pressed; 40% is expected to give a level of 6.
			assertEquals(app.getString(R.string.preference_trigger_volume_dialog) + " 40%",
					((TextView) dialog.findViewById(R.id.VolumeTextView)).getText().toString());
			assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Either button puts the music stream back to 0, its level before the dialog, and only
			// OK stores the percentage.
			assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "40" : null,
					prefs.getString(app.getString(R.string.preference_trigger2_volume_key), null));
		}
	}

	@Test
	public void testAlertOpensTheAlertScreenForItsTrigger() {
		FireAlertTestAlertPreference test = preference(R.string.preference_trigger3_test_key);
		// The test alert opens the alert screen with its own trigger and the fixed test message.
		test.onClick();
		Intent alert = shadowOf(screen).getNextStartedActivity();
		assertEquals(FireAlertAlertActivity.class.getName(), alert.getComponent().getClassName());
		assertEquals("TRIGGER_3", alert.getStringExtra("de.melravo.android.firealert.TRIGGER"));
		assertEquals(app.getString(R.string.preference_trigger_test_message), alert.getStringExtra("de.melravo.android.firealert.SMS_MESSAGE"));
	}

	@Test
	public void copyRingtonesWritesBothBeepsOnlyToMountedStorage() throws Exception {
		FireAlertCopyRingtonePreference copy = preference(R.string.preference_copy_ringtone_key);
		// Without mounted external storage the copy fails and reports it with a toast.
		copy.onClick();
		assertEquals(app.getString(R.string.copy_failed), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		copy.onClick();
		assertEquals(app.getString(R.string.copy_succeeded), ShadowToast.getTextOfLatestToast());
		for (int raw : new int[] { R.raw.firealert_beep_short, R.raw.firealert_beep_long }) {
			InputStream in = app.getResources().openRawResource(raw);
			// available() is taken as the whole resource size, which is then read in one call.
			byte[] expected = new byte[in.available()];
			in.read(expected);
			// Each beep is expected under media/audio/alarms, named after its resource entry with
			// an .mp3 suffix.
			File copied = new File(Environment.getExternalStorageDirectory(), "media/audio/alarms/" + app.getResources().getResourceEntryName(raw) + ".mp3");
			assertArrayEquals(expected, Files.readAllBytes(copied.toPath()));
		}
	}

	@Test
	public void triggerCategoriesTakeTheirTriggerColour() {
		int[] keys = { R.string.preference_trigger1_category_key, R.string.preference_trigger2_category_key,
				R.string.preference_trigger3_category_key, R.string.preference_trigger4_category_key, R.string.preference_trigger5_category_key };
		// Opaque ARGB values for triggers 1 to 5: red, orange, yellow, blue and green.
		int[] colours = { 0xFFFF0000, 0xFFFFA500, 0xFFFFFF00, 0xFF0000FF, 0xFF008000 };
		for (int i = 0; i < keys.length; i++) {
			// A plain view receives the binding, and its background must then be a ColorDrawable
			// in the trigger's colour.
			View header = new View(screen);
			((FireAlertTriggerPreferenceCategory) preference(keys[i])).onBindView(header);
			assertEquals(colours[i], ((ColorDrawable) header.getBackground()).getColor());
		}
	}
}
