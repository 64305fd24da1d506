package com.dortedex.lib.streaming.audio;

/**
 * Where the audio path reports sound that drifted too far from the video.
 */
public final class AudioSyncHelper {
    public interface AudioSyncListener {
        void onAudioIsOutOfSync();
    }

    private static volatile AudioSyncListener listener;

    private AudioSyncHelper() {
    }

    /** One listener at a time; null removes it. */
    public static void setAudioSyncListener(AudioSyncListener audioSyncListener) {
        listener = audioSyncListener;
    }

    /** For the audio path: the sound is out of sync with the video. */
    public static void reportAudioOutOfSync() {
        AudioSyncListener current = listener;
        if (current != null) {
            current.onAudioIsOutOfSync();
        }
    }
}
