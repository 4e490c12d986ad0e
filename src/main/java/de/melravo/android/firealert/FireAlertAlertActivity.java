/*
 * Shows a full-screen alert for an incoming message. startActivity packs the message and trigger
 * into an intent, and onCreate saves the current stream volumes and reads the volume mode.
 * setViews fills the title, text and border colour, then startAlert plays looping sound, vibrates,
 * wakes the screen and starts an optional countdown. Every per-trigger setting is read from the
 * shared preferences by switching on mTrigger, so setViews must set it before any start method
 * runs. The OK button silences the alert on its first press and closes the screen on its second.
 * onDestroy repeats the full cleanup.
 */
package de.melravo.android.firealert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.melravo.android.firealert.preferences.FireAlertVolumeModePreference;
import de.melravo.android.firealert.util.CreateManager;
import de.melravo.android.firealert.util.Trigger;

import java.util.ArrayList;

public class FireAlertAlertActivity extends Activity {

    /**
     * Both extra keys are written by startActivity and read by setViews. The trigger travels as
     * its toString text, which Trigger.valueOf must accept when it is read back.
     */
    private static final String TRIGGER_EXTRA = "de.melravo.android.firealert.TRIGGER";
    private static final String SMS_MESSAGE_EXTRA = "de.melravo.android.firealert.SMS_MESSAGE";

    private TextView title;
    private TextView message;
    private Button okButton;
    private LinearLayout colorBorder;

    private AudioManager myAudioManager;
    private MediaPlayer myMediaPlayer;
    private Vibrator myVibrator;
    private SharedPreferences mySharedPreference = null;

    /**
     * Captured in playAlertSound just before the headphone switch. They are restored in
     * stopAlertSound only when the headphone preference is set.
     */
    private int mSaveAudioMode;
    private boolean mSaveSpeakersOn;
    /**
     * Saved once in onCreate and not again in onNewIntent. Every restore for this activity
     * instance therefore returns to the levels found when it was created.
     */
    private int mSaveVolumeMediaPlayer = 0;
    private int mSaveVolumeNotification = 0;
    /**
     * Set on each playAlertSound. It decides whether stopAlertSound restores the notification
     * volume and ringer mode.
     */
    private boolean isRingerModeNormal = false;

    private PowerManager myPowerManager = null;
    private PowerManager.WakeLock myWakeLock = null;
    private KeyguardManager myKeyguardManager = null;
    private KeyguardManager.KeyguardLock myKeyguardLock = null;
    /**
     * Non-null only while a countdown is pending. handleAlertDuration starts a new timer only when
     * this is null.
     */
    private CountDownTimer mCountDownTimer = null;

    private Trigger mTrigger;
    private CharSequence mTriggerName;
    /**
     * Holds only the first character of the stored preference, compared against the
     * FireAlertVolumeModePreference constants.
     */
    private char volumeMode = FireAlertVolumeModePreference.NORMAL;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called from a non-Activity context such as a receiver or
     * service. A null trigger throws at toString before anything starts.
     */
    public static void startActivity(Context mContext, String mMessage, Trigger mTrigger) {

        Intent startActivityIntent = new Intent(mContext, FireAlertAlertActivity.class);
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityIntent.putExtra(SMS_MESSAGE_EXTRA, mMessage);
        startActivityIntent.putExtra(TRIGGER_EXTRA, mTrigger.toString());
        mContext.startActivity(startActivityIntent);

    }

    @SuppressLint("AppCompatMethod")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alertscreen_simpledialog);

        colorBorder = (LinearLayout) findViewById(R.id.border);
        title = (TextView) findViewById(R.id.title);
        message = (TextView) findViewById(R.id.message);
        okButton = (Button) findViewById(R.id.button_ok);

        myAudioManager = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);
        // Read before any alert changes the streams, so these are the values restored later.
        mSaveVolumeMediaPlayer = myAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mSaveVolumeNotification = myAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        mySharedPreference = CreateManager.createSharedPreferences(this, mySharedPreference);
        // Only the first character of the stored string counts. An empty stored value would throw
        // here.
        volumeMode = mySharedPreference.getString(getString(R.string.preference_volume_mode_key), String.valueOf(FireAlertVolumeModePreference.NORMAL)).charAt(0);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label serves as the state. The confirm label means the alert is
                // still sounding, and pressing it silences the alert but keeps the screen open.
                if (okButton.getText().equals(getString(R.string.alertDialogConfirm))) {
                    stopAlert();
                    okButton.setText(R.string.alertDialogClose);
                } else {
                    // Both helpers null their field, so the same calls in onDestroy do nothing
                    // afterwards.
                    releaseWakeLock();
                    enableKeyguard();
                    finish();
                }
            }
        });

        // setViews ends by calling startAlert, so the alert begins as soon as the screen is built.
        setViews(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {


        super.onNewIntent(intent);

        // This must come before setViews, because setViews reads getIntent() rather than its
        // parameter.
        setIntent(intent);
        // Stops the previous sound, vibration and timer first, so the new alert does not start on
        // top of them. The wake lock and keyguard lock stay held.
        stopAlert();
        // The new alert is silenced by the first press again, as on a new screen.
        okButton.setText(R.string.alertDialogConfirm);
        setViews(intent);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Swallowing Back means the alert can only be dismissed through the button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    private void setViews(Intent intent) {

        String mMessage;
        int color = 0;

        mMessage = getIntent().getExtras().getString(SMS_MESSAGE_EXTRA);
        // valueOf throws IllegalArgumentException for text that names no Trigger constant.
        mTrigger = Trigger.valueOf(getIntent().getExtras().getString(TRIGGER_EXTRA));

        // Each case reads that trigger's name and colour. The default case leaves mTriggerName
        // from any earlier call and color at 0, which as an ARGB value is fully transparent.
        switch (mTrigger) {

            case TRIGGER_1:
                mTriggerName = mySharedPreference.getString(getString(R.string.preference_trigger1_name_key), "").trim();
                color=Trigger.TRIGGER_1.getColor(mTrigger);
                break;
            case TRIGGER_2:
                mTriggerName = mySharedPreference.getString(getString(R.string.preference_trigger2_name_key), "").trim();
                color=Trigger.TRIGGER_2.getColor(mTrigger);
                break;
            case TRIGGER_3:
                mTriggerName = mySharedPreference.getString(getString(R.string.preference_trigger3_name_key), "").trim();
                color=Trigger.TRIGGER_3.getColor(mTrigger);
                break;
            case TRIGGER_4:
                mTriggerName = mySharedPreference.getString(getString(R.string.preference_trigger4_name_key), "").trim();
                color=Trigger.TRIGGER_4.getColor(mTrigger);
                break;
            case TRIGGER_5:
                mTriggerName = mySharedPreference.getString(getString(R.string.preference_trigger5_name_key), "").trim();
                color=Trigger.TRIGGER_5.getColor(mTrigger);
                break;
            default:
                break;

        }

        // A name that is empty after trimming falls back to the app name.
        if (TextUtils.isEmpty(mTriggerName)) {
            mTriggerName = getString(R.string.app_name);
        }

        title.setText(mTriggerName);
        message.setText(mMessage);
        colorBorder.setBackgroundColor(color);

        startAlert();

    }

    private void startAlert() {

        // Silent mode skips only the sound. Vibration, wake-up and the duration timer still run.
        if (volumeMode != FireAlertVolumeModePreference.SILENT) {
            playAlertSound();
        }
        vibrate();
        screenOn();
        handleAlertDuration();

    }

    /**
     * Leaves the wake lock and keyguard lock alone. Those are released only when the screen is
     * closed or destroyed.
     */
    private void stopAlert() {

        stopAlertSound();
        stopVibrator();
        stopTimer();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        stopAlert();
        releaseWakeLock();
        enableKeyguard();

    }

    private void playAlertSound() {

        String notificationSound;
        int notificationVolume = 0;

        switch (mTrigger) {

            case TRIGGER_1:
                notificationSound = mySharedPreference.getString(getString(R.string.preference_trigger1_notification_sound_key), "");
                // The volume preference is a percentage stored as a string. Integer.valueOf throws
                // on non-numeric text, and getCalculatedVolume turns the percentage into a stream
                // index.
                notificationVolume = getCalculatedVolume(Integer.valueOf(mySharedPreference.getString(getString(R.string.preference_trigger1_volume_key), getString(R.string.preference_trigger_volume_default))));
                break;
            case TRIGGER_2:
                notificationSound = mySharedPreference.getString(getString(R.string.preference_trigger2_notification_sound_key), "");
                notificationVolume = getCalculatedVolume(Integer.valueOf(mySharedPreference.getString(getString(R.string.preference_trigger2_volume_key), getString(R.string.preference_trigger_volume_default))));
                break;
            case TRIGGER_3:
                notificationSound = mySharedPreference.getString(getString(R.string.preference_trigger3_notification_sound_key), "");
                notificationVolume = getCalculatedVolume(Integer.valueOf(mySharedPreference.getString(getString(R.string.preference_trigger3_volume_key), getString(R.string.preference_trigger_volume_default))));
                break;
            case TRIGGER_4:
                notificationSound = mySharedPreference.getString(getString(R.string.preference_trigger4_notification_sound_key), "");
                notificationVolume = getCalculatedVolume(Integer.valueOf(mySharedPreference.getString(getString(R.string.preference_trigger4_volume_key), getString(R.string.preference_trigger_volume_default))));
                break;
            case TRIGGER_5:
                notificationSound = mySharedPreference.getString(getString(R.string.preference_trigger5_notification_sound_key), "");
                notificationVolume = getCalculatedVolume(Integer.valueOf(mySharedPreference.getString(getString(R.string.preference_trigger5_volume_key), getString(R.string.preference_trigger_volume_default))));
                break;
            default:
                // An unknown trigger plays the system default notification sound at volume 0.
                notificationSound = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
                break;

        }


        // Quiet mode keeps 30 percent of the computed index but never less than 1. For example, 10
        // gives 3, and 1 gives round(0.3) = 0, which is raised to 1.
        if (volumeMode == FireAlertVolumeModePreference.QUIET) {
            notificationVolume = Math.round(((float) notificationVolume / 100) * 30);
            if (notificationVolume < 1) {
                notificationVolume = 1;
            }
        }

        // Only set the alert volume if neither BT A2DP is on nor music is playing
        if (!myAudioManager.isBluetoothA2dpOn() && !myAudioManager.isMusicActive()) {
            // The alert sound is played on the music stream, the default stream of a new
            // MediaPlayer, so this is the stream whose volume is set.
            myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, notificationVolume, 0);
        } else {
            // If Bluetooth A2DP is on or music is playing, the stream is set to the volume saved
            // in onCreate instead of the alert volume.
            myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSaveVolumeMediaPlayer, 0);
        }

        // check ringer mode
        isRingerModeNormal = myAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        if (isRingerModeNormal) {
            // This remembers whether this alert found the ringer mode normal. Only then does
            // stopAlertSound restore the notification volume muted here.
            myAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
        }

        // Taken after the volume changes but before the mode switch, so stopAlertSound can put the
        // mode and speakerphone back.
        mSaveAudioMode = myAudioManager.getMode();
        mSaveSpeakersOn = myAudioManager.isSpeakerphoneOn();

        // Switch to in-call mode with speakerphone if the headphone preference is set
        if (mySharedPreference.getBoolean(getString(R.string.preference_headphone_key), Boolean.parseBoolean(getString(R.string.preference_headphone_default)))) {
            myAudioManager.setMode(AudioManager.MODE_IN_CALL);
            myAudioManager.setSpeakerphoneOn(true);
        }

        // Any exception while setting the source, preparing or starting lands in the fallback
        // below.
        try {
            myMediaPlayer = new MediaPlayer();
            myMediaPlayer.setDataSource(this, Uri.parse(notificationSound));
            myMediaPlayer.setLooping(true);
            myMediaPlayer.prepare();
            myMediaPlayer.start();

        } catch (Exception e) {
            /** Fall back to the bundled beep sound **/
            try {
                // Frees the failed player before replacing it. MediaPlayer.create returns null on
                // failure, so start would then throw and the inner catch only logs it.
                myMediaPlayer.release();
                myMediaPlayer = MediaPlayer.create(this, R.raw.firealert_beep_long);
                myMediaPlayer.setLooping(true);
                myMediaPlayer.start();

            } catch (Exception e1) {
                android.util.Log.e(getString(R.string.app_name), "error: " + e1.getMessage(), e1);
            }
        }

    }

    /**
     * Everything here is guarded by the player being non-null. A second call is a no-op, for
     * example stopAlert after the timer's onFinish, and so is a call when silent mode never
     * created a player.
     */
    private void stopAlertSound() {

        if (myMediaPlayer != null) {

            if (myMediaPlayer.isPlaying()) {
                myMediaPlayer.stop();
            }

            myMediaPlayer.release();
            myMediaPlayer = null;

            // Puts the music stream back to the level saved in onCreate.
            myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSaveVolumeMediaPlayer, 0);
            // Only when this alert found the ringer mode normal and muted notifications. Then the
            // saved notification volume comes back and the ringer mode is set to normal again.
            if (isRingerModeNormal) {
                myAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mSaveVolumeNotification, 0);
                myAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }

            // The preference is read again here rather than taken from playAlertSound.
            if (mySharedPreference.getBoolean(getString(R.string.preference_headphone_key), Boolean.parseBoolean(getString(R.string.preference_headphone_default)))) {
                myAudioManager.setMode(mSaveAudioMode);
                myAudioManager.setSpeakerphoneOn(mSaveSpeakersOn);
            }
        }

    }

    /**
     * Maps a 0–100 percentage onto the music stream's index range. For example, with a maximum of
     * 15 and a preference of 50, 0.15 × 50 = 7.5 rounds to 8.
     */
    private int getCalculatedVolume(int prefVolume) {

        float volume = (((float) myAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100) * prefVolume);
        return Math.round(volume);

    }

    private void vibrate() {

        String stringPattern;

        switch (mTrigger) {
            case TRIGGER_1:
                stringPattern = mySharedPreference.getString(getString(R.string.preference_trigger1_vibrate_pattern_key), getString(R.string.preference_trigger_vibrate_pattern_default));
                break;
            case TRIGGER_2:
                stringPattern = mySharedPreference.getString(getString(R.string.preference_trigger2_vibrate_pattern_key), getString(R.string.preference_trigger_vibrate_pattern_default));
                break;
            case TRIGGER_3:
                stringPattern = mySharedPreference.getString(getString(R.string.preference_trigger3_vibrate_pattern_key), getString(R.string.preference_trigger_vibrate_pattern_default));
                break;
            case TRIGGER_4:
                stringPattern = mySharedPreference.getString(getString(R.string.preference_trigger4_vibrate_pattern_key), getString(R.string.preference_trigger_vibrate_pattern_default));
                break;
            case TRIGGER_5:
                stringPattern = mySharedPreference.getString(getString(R.string.preference_trigger5_vibrate_pattern_key), getString(R.string.preference_trigger_vibrate_pattern_default));
                break;
            default:
                stringPattern = getString(R.string.preference_trigger_vibrate_pattern_default);
                break;

        }


        // The default pattern string means no vibration at all, so it is never parsed.
        if (!stringPattern.equals(getString(R.string.preference_trigger_vibrate_pattern_default))) {

            long[] pattern = parseVibratePattern(stringPattern);
            // An invalid pattern yields null
            if (pattern != null) {
                myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Repeat index 0 loops the whole pattern from its start until stopVibrator cancels
                // it.
                myVibrator.vibrate(pattern, 0);
            }

        }

    }

    /**
     * Parses a comma-separated list of millisecond durations, for example "0,500,250" into {0,
     * 500, 250}. It returns null if any entry is not a number or exceeds 60000, or if there are 30
     * or more entries.
     */
    private long[] parseVibratePattern(String stringPattern) {

        long[] pattern = null;
        ArrayList<Long> arrayListPattern = new ArrayList<Long>();

        String[] splitPattern = stringPattern.split(",");
        // Upper limit for each single entry, which the vibrator reads as milliseconds, so one
        // minute.
        int VIBRATE_PATTERN_MAX_SECONDS = 60000;
        int VIBRATE_PATTERN_MAX_PATTERN = 30;

        for (int i = 0; i < splitPattern.length; i++) {
            Long l;
            try {
                l = Long.parseLong(splitPattern[i].trim());
            } catch (NumberFormatException e) {
                // The first non-numeric entry ends parsing with null, for example "500,x". An
                // empty pattern string splits into one empty entry and fails here too.
                return pattern;
            }
            if (l > VIBRATE_PATTERN_MAX_SECONDS) {
                return pattern;
            }
            arrayListPattern.add(l);
        }

        // Only proceed if array size is smaller < maxpattern
        int size = arrayListPattern.size();
        // The strict bound allows at most 29 entries. A list of exactly 30 yields null.
        if (size > 0 && size < VIBRATE_PATTERN_MAX_PATTERN) {
            pattern = new long[size];
            for (int i = 0; i < pattern.length; i++) {
                pattern[i] = arrayListPattern.get(i);
            }
        }

        return pattern;

    }

    private void stopVibrator() {

        if (myVibrator != null) {
            myVibrator.cancel();
            myVibrator = null;
        }

    }

    /**
     * Only the first alert acquires the lock. Later alerts delivered through onNewIntent find the
     * lock held and keep the screen setting of that first alert.
     */
    private void screenOn() {

        if (myWakeLock == null) {

            boolean screenOn = false;
            int flags;

            switch (mTrigger) {

                case TRIGGER_1:
                    screenOn = mySharedPreference.getBoolean(getString(R.string.preference_trigger1_screen_key), Boolean.parseBoolean(getString(R.string.preference_trigger_screen_default)));
                    // The dim preference chooses between a dimmed and a fully bright screen while
                    // the lock is held.
                    if (mySharedPreference.getBoolean(getString(R.string.preference_trigger1_dimscreen_key), Boolean.parseBoolean(getString(R.string.preference_trigger_dimscreen_default)))) {
                        flags = PowerManager.SCREEN_DIM_WAKE_LOCK;
                    } else {
                        flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
                    }
                    break;
                case TRIGGER_2:
                    screenOn = mySharedPreference.getBoolean(getString(R.string.preference_trigger2_screen_key), Boolean.parseBoolean(getString(R.string.preference_trigger_screen_default)));
                    if (mySharedPreference.getBoolean(getString(R.string.preference_trigger2_dimscreen_key), Boolean.parseBoolean(getString(R.string.preference_trigger_dimscreen_default)))) {
                        flags = PowerManager.SCREEN_DIM_WAKE_LOCK;
                    } else {
                        flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
                    }
                    break;
                case TRIGGER_3:
                    screenOn = mySharedPreference.getBoolean(getString(R.string.preference_trigger3_screen_key), Boolean.parseBoolean(getString(R.string.preference_trigger_screen_default)));
                    if (mySharedPreference.getBoolean(getString(R.string.preference_trigger3_dimscreen_key), Boolean.parseBoolean(getString(R.string.preference_trigger_dimscreen_default)))) {
                        flags = PowerManager.SCREEN_DIM_WAKE_LOCK;
                    } else {
                        flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
                    }
                    break;
                case TRIGGER_4:
                    screenOn = mySharedPreference.getBoolean(getString(R.string.preference_trigger4_screen_key), Boolean.parseBoolean(getString(R.string.preference_trigger_screen_default)));
                    if (mySharedPreference.getBoolean(getString(R.string.preference_trigger4_dimscreen_key), Boolean.parseBoolean(getString(R.string.preference_trigger_dimscreen_default)))) {
                        flags = PowerManager.SCREEN_DIM_WAKE_LOCK;
                    } else {
                        flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
                    }
                    break;
                case TRIGGER_5:
                    screenOn = mySharedPreference.getBoolean(getString(R.string.preference_trigger5_screen_key), Boolean.parseBoolean(getString(R.string.preference_trigger_screen_default)));
                    if (mySharedPreference.getBoolean(getString(R.string.preference_trigger5_dimscreen_key), Boolean.parseBoolean(getString(R.string.preference_trigger_dimscreen_default)))) {
                        flags = PowerManager.SCREEN_DIM_WAKE_LOCK;
                    } else {
                        flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
                    }
                    break;

                // An unknown trigger leaves screenOn false, so these flags are never used.
                default:
                    flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
                    break;

            }


            if (screenOn) {
                if (myPowerManager == null) {
                    myPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
                }
                if (myKeyguardManager == null) {
                    myKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                }
                // Lets the alert appear over the lock screen. enableKeyguard undoes this.
                myKeyguardLock = myKeyguardManager.newKeyguardLock(getString(R.string.app_name));
                myKeyguardLock.disableKeyguard();
                // Makes acquire turn the screen on, not merely keep an already lit screen on.
                flags |= PowerManager.ACQUIRE_CAUSES_WAKEUP;
                myWakeLock = myPowerManager.newWakeLock(flags, getString(R.string.app_name));
                // Without reference counting, the single release in releaseWakeLock frees the
                // lock.
                myWakeLock.setReferenceCounted(false);
                // Acquired without a timeout, so the lock is held until releaseWakeLock runs on
                // close or destroy.
                myWakeLock.acquire();
            }

        }

    }

    private void releaseWakeLock() {


        if (myWakeLock != null) {
            myWakeLock.release();
            myWakeLock = null;
        }

    }

    private void enableKeyguard() {

        if (myKeyguardLock != null) {

            myKeyguardLock.reenableKeyguard();
            myKeyguardLock = null;

        }

    }

    /**
     * The duration preference is a string of milliseconds, for example "30000" for 30 seconds. A
     * value of 0 means the alert sounds until the button is pressed. Long.valueOf throws on
     * non-numeric text.
     */
    private void handleAlertDuration() {


        long durationTime;

        switch (mTrigger) {

            case TRIGGER_1:
                durationTime=Long.valueOf(mySharedPreference.getString(getString(R.string.preference_trigger1_duration_key),getString(R.string.preference_trigger_duration_default)));
                break;
            case TRIGGER_2:
                durationTime=Long.valueOf(mySharedPreference.getString(getString(R.string.preference_trigger2_duration_key),getString(R.string.preference_trigger_duration_default)));
                break;
            case TRIGGER_3:
                durationTime=Long.valueOf(mySharedPreference.getString(getString(R.string.preference_trigger3_duration_key),getString(R.string.preference_trigger_duration_default)));
                break;
            case TRIGGER_4:
                durationTime=Long.valueOf(mySharedPreference.getString(getString(R.string.preference_trigger4_duration_key),getString(R.string.preference_trigger_duration_default)));
                break;
            case TRIGGER_5:
                durationTime=Long.valueOf(mySharedPreference.getString(getString(R.string.preference_trigger5_duration_key),getString(R.string.preference_trigger_duration_default)));
                break;
            default:
                durationTime=Long.valueOf(getString(R.string.preference_trigger_duration_default));
                break;

        }

        // onNewIntent calls stopTimer first, so a new alert normally gets a fresh countdown.
        if (durationTime != 0 && mCountDownTimer == null) {

            // The 1000 ms tick interval only drives onTick, which does nothing.
            mCountDownTimer = new CountDownTimer(durationTime, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // not used in this context
                }

                @Override
                public void onFinish() {

                    // Timing out stops only sound and vibration. The screen stays lit and the
                    // button keeps its confirm label, so the next press runs stopAlert, which then
                    // finds nothing to stop.
                    stopAlertSound();
                    stopVibrator();

                }

            }.start();

        }

    }

    /**
     * Cancelling and nulling lets the next handleAlertDuration start a new countdown.
     */
    private void stopTimer() {


        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

    }

}
