/*
 * A dialog setting for one trigger's alert volume, stored under the preference key as a percentage
 * in string form. While the dialog is open, the music stream volume follows the seek bar and the
 * trigger's sound loops, so the user hears the level as it is picked. onBindDialogView saves the
 * current stream volume, shows the stored value and starts playback. onDialogClosed saves the
 * bar's value only on confirm, and on every close it restores the saved volume and releases the
 * player.
 */
package de.melravo.android.firealert.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.DialogPreference;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import de.melravo.android.firealert.R;
import de.melravo.android.firealert.util.CreateManager;

public class FireAlertChangeVolumePreference extends DialogPreference implements
		OnSeekBarChangeListener {

	private TextView volumeTV;
	private SeekBar volumeSeekBar;
	private Context mContext;
	private AudioManager audioMgr;
	MediaPlayer mp;
	private SharedPreferences mySharedPreference;
	private int saveVolume = 0;

	public FireAlertChangeVolumePreference(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;

		setDialogLayoutResource(R.layout.changevolumedialog);
		setDialogIcon(android.R.drawable.ic_dialog_info);

		audioMgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		mySharedPreference = CreateManager.createSharedPreferences(mContext,
				mySharedPreference);
	}

	@Override
	public void onBindDialogView(View view) {
		// Captured when the dialog opens, before the seek bar changes it. onDialogClosed restores
		// this value.
		saveVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);

		// The value is stored as a string and parsed here. A stored value that isn't a whole
		// number makes Integer.valueOf throw NumberFormatException.
		int prefVolume = Integer.valueOf(mySharedPreference.getString(getKey(),
				mContext
						.getString(R.string.preference_trigger_volume_default)));

		volumeTV = (TextView) view.findViewById(R.id.VolumeTextView);

		volumeSeekBar = (SeekBar) view.findViewById(R.id.VolumeBar);
		volumeSeekBar.setOnSeekBarChangeListener(this);
		// setProgress calls onProgressChanged only when the value differs from the bar's current
		// progress. The two calls below set the label and the volume in case it doesn't differ.
		volumeSeekBar.setProgress(prefVolume);

		updateSeekBarTextView(volumeSeekBar, prefVolume);
		updateVolume(prefVolume);

		try {
			mp = new MediaPlayer();
			// Plays the sound set for this trigger. The system default notification sound is used
			// when the key matches no trigger or the trigger has no stored sound.
			mp.setDataSource(mContext, Uri.parse(getRingtone(Settings.System.DEFAULT_NOTIFICATION_URI.toString())));
			// Looping keeps the sound going for as long as the dialog is open, until
			// onDialogClosed releases the player.
			mp.setLooping(true);
			mp.prepare();
			mp.start();

		} catch (Exception e) {
			// Playback errors are only logged, so the volume can still be picked without sound.
			Log.e(" ", "error: " + e.getMessage(), e);
		}

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			SharedPreferences.Editor settings = mySharedPreference.edit();
			int volume = volumeSeekBar.getProgress();
			// Written as a string to match how onBindDialogView reads it.
			settings.putString(getKey(), Integer.toString(volume));
			settings.commit();
		}

		// Reset the volume to the state saved when the dialog opened
		audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, saveVolume, 0);
		mp.release();

		super.onDialogClosed(positiveResult);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		updateSeekBarTextView(seekBar, progress);
		updateVolume(progress);
	}

	private void updateSeekBarTextView(SeekBar seekbar, int progress) {
		if (seekbar.equals(volumeSeekBar)) {
			volumeTV.setText(mContext
					.getString(R.string.preference_trigger_volume_dialog) + " "
					+ progress + "%");
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void updateVolume(int progress) {
		// Maps a 0–100 percentage onto the stream's own range. With a maximum of 15, progress 40
		// gives 15/100*40 = 6.0, so index 6, and progress 50 gives 7.5, which Math.round turns
		// into 8. The flag 0 shows no volume panel and plays no sound.
		float streamValue = ((float) audioMgr
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100) * progress;
		audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC,
				Math.round(streamValue), 0);
	}

	private String getRingtone(String defaultRingtone) {
		String result = defaultRingtone;
		// Each trigger's volume key picks that trigger's sound setting. Any other key keeps the
		// default that was passed in.
		if (getKey().equals(mContext.getString(R.string.preference_trigger1_volume_key))) {
			result = mySharedPreference.getString(mContext
					.getString(R.string.preference_trigger1_notification_sound_key),
					defaultRingtone);
		} else if (getKey().equals(mContext.getString(R.string.preference_trigger2_volume_key))) {
			result = mySharedPreference.getString(mContext.getString(R.string.preference_trigger2_notification_sound_key),
					defaultRingtone);
		} else if (getKey().equals(mContext.getString(R.string.preference_trigger3_volume_key))) {
			result = mySharedPreference.getString(mContext.getString(R.string.preference_trigger3_notification_sound_key),
					defaultRingtone);
		} else if (getKey().equals(mContext.getString(R.string.preference_trigger4_volume_key))) {
			result = mySharedPreference.getString(mContext.getString(R.string.preference_trigger4_notification_sound_key),
					defaultRingtone);
		} else if (getKey().equals(mContext.getString(R.string.preference_trigger5_volume_key))) {
			result = mySharedPreference.getString(mContext.getString(R.string.preference_trigger5_notification_sound_key),
					defaultRingtone);
		}

		return result;
	}
}
