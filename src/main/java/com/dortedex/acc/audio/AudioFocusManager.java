/*
 * Requests and gives back transient audio focus for the music stream through the Android
 * AudioManager. requestFocus stores a fresh listener that only logs focus changes. abandonFocus
 * hands that same listener back to the manager and clears it, so the two calls are meant to be
 * paired in that order.
 */
package com.dortedex.acc.audio;

import android.media.AudioManager;

import com.dortedex.lib.log.AxisLog;

/**
 * Global audio focus manager.
 */
public class AudioFocusManager {
    private final AudioManager audioManager;
    /**
     * Set by each requestFocus call and cleared by abandonFocus; null means there is nothing to
     * abandon.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;

    public AudioFocusManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    /**
     * Request transient audio focus for the music stream.
     * @return true if audio focus was obtained, else false.
     */
    public boolean requestFocus() {
        audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                AxisLog.v("Audio focus change: " + focusChange);
            }
        };

        // The listener is stored before the request is made, so a denied request still leaves it
        // set, and a later abandonFocus still passes it back.
        if (audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            AxisLog.w("Failed to obtain audio focus");
            return false;
        }
        AxisLog.i("Obtained audio focus");
        return true;
    }

    /**
     * Abandon the audio focus obtained by {@link #requestFocus()}.
     */
    public void abandonFocus() {
        if (audioFocusChangeListener == null) {
            AxisLog.d("No audio focus changed listener to report a change to.");
            return;
        }
        if (audioManager.abandonAudioFocus(audioFocusChangeListener) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            AxisLog.w("Failed to abandon audio focus");
        } else {
            AxisLog.i("Audio focus abandoned");
        }
        audioFocusChangeListener = null;
    }
}
