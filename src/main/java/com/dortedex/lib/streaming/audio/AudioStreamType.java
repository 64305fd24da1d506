package com.dortedex.lib.streaming.audio;

/**
 * The Android audio stream a stream's sound plays on.
 */
public enum AudioStreamType {
    STREAM_MUSIC,
    STREAM_VOICE_CALL
}
