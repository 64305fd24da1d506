/*
 * Plays the ringtone and vibration for a ringing call according to the device ringer mode. Silent
 * mode does nothing. Vibrate mode starts a looping pattern. Normal mode fetches the ringtone
 * asynchronously through RingtoneRetriever, plays it when it arrives, and also vibrates when the
 * system setting asks for it. stop cancels a pending retrieval and ends any ringtone and
 * vibration. The second constructor takes its collaborators as arguments so they can be supplied
 * from outside.
 */
package com.dortedex.acc.doorstation;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

import com.dortedex.lib.log.AxisLog;

/**
 * Encapsulates ringing and vibration for the door station call activity.
 */
class DoorStationRingingNotifier {

    private static final String SYSTEM_SETTING_SHOULD_VIBRATE_FOR_EVENTS = "vibrate_when_ringing";
    private static final int SYSTEM_SETTING_ENABLED = 1;
    /**
     * Waits 0 ms, vibrates 1000 ms, then pauses 1000 ms, which repeats as a one-second buzz every
     * two seconds.
     */
    private static final long[] VIBRATION_PATTERN = { 0, 1000, 1000 };
    /**
     * Repeat index into the pattern; 0 loops from its start until the vibrator is cancelled.
     */
    private static final int INFINITE_VIBRATION = 0;
    /**
     * Default returned when the setting is absent, which counts as vibration turned off.
     */
    private static final int SYSTEM_SETTING_DOES_NOT_EXIST = 0;

    private final Context context;
    private final AudioManager audioManager;
    private final Vibrator vibrator;
    private final RingtoneRetriever ringtoneRetriever;
    /**
     * Null until the asynchronous retrieval delivers a ringtone.
     */
    private Ringtone ringtone;

    DoorStationRingingNotifier(Context context) {
        this(context,
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE),
                (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE),
                new RingtoneRetriever(context));
    }

    DoorStationRingingNotifier(Context context, AudioManager audioManager, Vibrator vibrator, RingtoneRetriever ringtoneRetriever) {
        this.context = context;
        this.audioManager = audioManager;
        this.vibrator = vibrator;
        this.ringtoneRetriever = ringtoneRetriever;
    }

    /**
     * The ringer mode is read once to pick the behaviour; in the default case it is read again
     * only for the log line.
     */
    void start() {
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                startVibrationPattern();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                findRingtoneAndPlayAsync();

                if (shouldVibrateWhenRinging()) {
                    startVibrationPattern();
                }
                break;
            default:
                AxisLog.w("Unhandled ringer mode: " + audioManager.getRingerMode());
                break;
        }

    }

    /**
     * Cancels any pending retrieval first, then stops whatever is already playing. It also works
     * when start was never called or the mode was silent.
     */
    void stop() {
        ringtoneRetriever.cancel();
        if (isRingtoneAvailable()) {
            ringtone.stop();
        }

        if (hasVibrator()) {
            vibrator.cancel();
        }
    }

    private void startVibrationPattern() {
        if (hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, INFINITE_VIBRATION));
            } else {
                vibrator.vibrate(VIBRATION_PATTERN, INFINITE_VIBRATION);
            }
        }
    }

    private boolean hasVibrator() {
        return vibrator != null && vibrator.hasVibrator();
    }

    private boolean shouldVibrateWhenRinging() {
        // Only a stored value of exactly 1 enables vibration while ringing; a missing setting
        // reads as 0.
        return SYSTEM_SETTING_ENABLED == Settings.System.getInt(context.getContentResolver(), SYSTEM_SETTING_SHOULD_VIBRATE_FOR_EVENTS, SYSTEM_SETTING_DOES_NOT_EXIST);
    }

    private boolean isRingtoneAvailable() {
        return ringtone != null;
    }

    private void findRingtoneAndPlayAsync() {
        // A null ringtone leaves the field null, so the call stays silent and stop has nothing to
        // stop.
        ringtoneRetriever.retrieveRingtoneAsync(new RingtoneRetriever.RingtoneRetrieverListener() {
            @Override
            public void onRingtoneRetrieved(Ringtone retrievedRingtone) {
                ringtone = retrievedRingtone;
                if (isRingtoneAvailable()) {
                    ringtone.play();
                }
            }
        });
    }
}
