/*
 * Wraps an AudioRecord for 16-bit mono voice-communication capture and an optional
 * AcousticEchoCanceler on its session. init tries 16000 Hz first and falls back to 44100 Hz,
 * keeping the buffer size and rate that worked; start, read and stop then act on that recorder.
 * stop releases both native objects and nulls them, so a new init is needed before the next start.
 */
package com.dortedex.acc.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;

import com.dortedex.acc.analytics.AnalyticsAudioTransmission;
import com.dortedex.acc.audio.exception.AudioException;
import com.dortedex.acc.audio.exception.AudioReadException;
import com.dortedex.lib.log.AxisLog;

/**
 * Handles setup and reading of audio data from the mic.
 */
class MicReader {

    /**
     * Returned by read for the two AudioRecord error codes it checks; other negative codes are
     * passed through as they are.
     */
    static final int READ_FAILURE = AudioRecord.ERROR;

    private static final int AUDIO_SOURCE = AudioSource.VOICE_COMMUNICATION;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_IN_MONO;

    private static final int FALLBACK_READ_SAMPLE_RATE = 44100;
    static final int OPTIMAL_READ_SAMPLE_RATE = 16000;
    /**
     * Set only after a recorder is built successfully, so it names the rate the current recorder
     * reads at.
     */
    private int readSampleRate;

    private AudioRecord audioRecorder;
    /**
     * Minimum buffer size in bytes reported by AudioRecord for the chosen rate.
     */
    private int bufferSize;

    private AcousticEchoCanceler echoCanceler;

    MicReader() {
    }

    /**
     * Initialize audio capturing, which should be called before starting the actual audio capture.
     *
     * @throws AudioException if failed to set up audio capturing.
     */
    void init() throws AudioException {
        setupAudioRecorder();
    }

    /**
     * Called when audio capture should start.
     *
     * @throws AudioReadException if failed to start.
     */
    void start() throws AudioReadException {
        AxisLog.d("Start record audio from the mic.");
        // start and read throw IllegalStateException rather than AudioReadException when init has
        // not run or stop has already released the recorder.
        if (audioRecorder == null) {
            throw new IllegalStateException("init() must be called before start()");
        }
        audioRecorder.startRecording();
    }

    /**
     * Called when audio capture needs to be shut down.
     */
    void stop() {
        AxisLog.d("Stop record audio from the mic.");
        if (audioRecorder == null) {
            AxisLog.d("Audio recorder already shut down.");
            return;
        }
        // Nulling both fields makes repeated calls harmless and forces another init before the
        // next start.
        audioRecorder.release();
        audioRecorder = null;
        if (echoCanceler != null) {
            echoCanceler.release();
            echoCanceler = null;
        }
    }

    /**
     * Read a portion of audio data to the buffer.
     *
     * @param audioData buffer to fill audio data.
     * @param offsetInShorts the offset in shorts to use in audioData.
     * @param sizeInShorts the maximum number of shorts to write in audioData.
     * @return number of shorts that were read, or {@link #READ_FAILURE} on failure.
     */
    int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        if (audioRecorder == null) {
            throw new IllegalStateException("Audio recorder not initialized. Can't call read before start");
        }
        int bufferReadResult = audioRecorder.read(audioData, offsetInShorts, sizeInShorts);
        if (bufferReadResult == AudioRecord.ERROR_BAD_VALUE
                || bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
            AxisLog.e("Failed to read from audio recorder with error code: " + bufferReadResult);
            return READ_FAILURE;
        }
        return bufferReadResult;
    }

    /**
     * Converts bytes to 16-bit samples, so a 1280-byte buffer gives 640 shorts.
     */
    public int getRecordingBufferSizeInShorts() {
        return bufferSize / 2;
    }

    public int getReadSampleRate() {
        return readSampleRate;
    }

    private void setupAudioRecorder() throws AudioReadException {
        try {
            // An AudioReadException or an IllegalArgumentException at 16000 Hz triggers one retry
            // at 44100 Hz. From the retry, only an AudioReadException is logged and reported to
            // analytics before it propagates.
            setupAudioRecorder(OPTIMAL_READ_SAMPLE_RATE);
        } catch (AudioReadException | IllegalArgumentException e) {
            try {
                setupAudioRecorder(FALLBACK_READ_SAMPLE_RATE);
            } catch (AudioReadException recorderException) {
                AxisLog.w("AudioRecord could not be initialized correctly with the specified parameters.");
                AnalyticsAudioTransmission.logAudioTransmitFailure("audio_record_setup_failure");
                throw recorderException;
            }
        }
    }

    private void setupAudioRecorder(int sampleRate) throws AudioReadException {
        bufferSize = calculateRecordingBufferSize(sampleRate);
        initializeAudioRecorder(bufferSize, sampleRate);
        readSampleRate = sampleRate;
    }

    private void initializeAudioRecorder(int bufferSize, int sampleRate) throws AudioReadException {
        audioRecorder = new AudioRecord(AUDIO_SOURCE, sampleRate, CHANNEL_CONFIGURATION,
                AUDIO_FORMAT, bufferSize);
        int sessionId = audioRecorder.getAudioSessionId();
        // Echo cancellation is attached before the state check, so it is tried even for a recorder
        // that then fails and is released.
        tryEnableEchoCancellation(sessionId);
        // A constructed AudioRecord can still be unusable; only STATE_INITIALIZED counts as
        // success, and a failed instance is released here.
        if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecorder.release();
            audioRecorder = null;
            throw new AudioReadException("Failed to initialize mic audio recording");
        }
    }

    private void tryEnableEchoCancellation(int sessionId) {
        if (!AcousticEchoCanceler.isAvailable()) {
            AxisLog.w("Echo cancellation not available");
            return;
        }

        // Releases the canceler from an earlier attempt, such as the 16000 Hz try, before creating
        // one for the new session.
        if (echoCanceler != null) {
            echoCanceler.release();
        }
        echoCanceler = AcousticEchoCanceler.create(sessionId);
        if (echoCanceler == null) {
            AxisLog.d("Device does not implement AcousticEchoCanceler");
            return;
        }

        // An effect that already reports itself on is left alone. An enable failure is only
        // logged, and capture goes on without the effect.
        if (echoCanceler.getEnabled()) {
            AxisLog.d("Echo cancellation already enabled");
            return;
        }

        int error = echoCanceler.setEnabled(true);
        if (error != AudioEffect.SUCCESS) {
            AxisLog.e("Failed to enable echo cancellation, error: " + error);
            return;
        }

        AxisLog.d("Echo cancellation enabled successfully");
    }

    private int calculateRecordingBufferSize(int sampleRate) throws AudioReadException {
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, CHANNEL_CONFIGURATION, AUDIO_FORMAT);

        // getMinBufferSize signals an unsupported rate or format with these codes instead of a
        // size. Both become an AudioReadException, which setupAudioRecorder treats as a reason to
        // fall back.
        if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            throw new AudioReadException("Failed to determine minimum audio recorder buffer size with error code: " + bufferSize);
        }
        return bufferSize;
    }
}
