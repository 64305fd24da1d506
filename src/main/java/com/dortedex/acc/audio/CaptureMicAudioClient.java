/*
 * Reads PCM samples from a MicReader on a background task, resamples each chunk to
 * MicReader.OPTIMAL_READ_SAMPLE_RATE, mu-law encodes it and writes the bytes to a caller's
 * OutputStream. init must run before captureAudioAsync, since the loop starts the reader that init
 * prepared. stopAudioCapture only flags the shared CancellationTokenSource; the loop polls it
 * after each read, then closes the stream and stops the reader itself. A faulted capture is
 * reported to the ErrorListener when one is given.
 */
package com.dortedex.acc.audio;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.analytics.AnalyticsAudioTransmission;
import com.dortedex.acc.audio.exception.AudioException;
import com.dortedex.acc.audio.exception.AudioReadException;
import com.dortedex.lib.log.AxisLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Encapsulate abstraction of capturing audio from mic.
 */
class CaptureMicAudioClient {

    /**
     * Held for the whole capture loop, so init cannot reconfigure the reader while a capture is
     * reading from it.
     */
    final private Object micReaderLock = new Object();
    private final MicReader micReader;
    /**
     * Replaced on every captureAudioAsync call; the token is not passed to the task but polled by
     * captureMicAudio.
     */
    private CancellationTokenSource cts;

    CaptureMicAudioClient(MicReader micReader) {
        this.micReader = micReader;
    }

    CaptureMicAudioClient() {
        this(new MicReader());
    }

    /**
     * Initialize audio capturing, which should be called before starting the actual audio capture.
     *
     * @throws AudioException if failed to set up audio capturing.
     */
    void init() throws AudioException {
        synchronized (micReaderLock) {
            micReader.init();
        }
    }

    /**
     * Capture audio from the mic asynchronously.
     *
     * @param audioOutputStream the stream to write the resulting stream from mic into.
     */
    Task<Void> captureAudioAsync(final OutputStream audioOutputStream,
                                 final ErrorListener listener) {
        AxisLog.d("Start capturing audio from the microphone.");
        cts = new CancellationTokenSource();

        return Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() throws AudioReadException, IOException {
                captureMicAudio(audioOutputStream);
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Read failures and write IOExceptions both arrive here as a faulted task; a
                // cancelled capture returns normally and is not reported.
                if (task.isFaulted()) {
                    if (listener != null) {
                        AxisLog.w("Failed to capture mic audio");
                        listener.onCaptureMicAudioError();
                    }
                }
                return null;
            }
        });
    }

    void stopAudioCapture() {
        if (cts == null) {
            AxisLog.d("Stop called but audio capture is not started.");
            return;
        }

        if (!cts.isCancellationRequested()) {
            AxisLog.d("Stop capturing audio from the microphone by cancelling the task.");
            cts.cancel();
        } else {
            AxisLog.d("Tried to stop but the audio capture task is already cancelled.");
        }
    }

    /**
     * Has three exits. A READ_FAILURE ends in cleanup and an AudioReadException. A cancellation
     * ends in cleanup and a normal return. A failed write ends in cleanup and the rethrown
     * IOException. Every exit closes the stream and stops the reader before leaving.
     */
    private void captureMicAudio(OutputStream audioOutputStream)
            throws AudioReadException, IOException {
        synchronized (micReaderLock) {
            micReader.start();
            int bufferSize = this.micReader.getRecordingBufferSizeInShorts();
            short[] audioData = new short[bufferSize];

            int bufferReadResult;
            while (true) {
                bufferReadResult = micReader.read(audioData, 0, bufferSize);

                AxisLog.v("Read " + bufferReadResult + " sample(s) of audio data.");

                if (bufferReadResult == MicReader.READ_FAILURE) {
                    break;
                }

                // Checked after the read, so the samples from the read that saw the cancellation
                // are dropped, not written.
                if (cts.isCancellationRequested()) {
                    AxisLog.d("Task has been cancelled - capture no more audio data.");
                    cleanup(audioOutputStream);
                    return;
                }

                // At 16000 Hz resample hands back the same array. At the 44100 Hz fallback the
                // ratio is about 0.363, so 1024 samples become 371. Mu-law then yields one byte
                // per sample.
                short[] readAudioData = getAudioDataFromBuffer(audioData, bufferReadResult);
                byte[] encodedData = MuLawEncoder.encode(AudioResampler.resample(readAudioData,
                        readAudioData.length, this.micReader.getReadSampleRate(), MicReader.OPTIMAL_READ_SAMPLE_RATE));

                try {
                    audioOutputStream.write(encodedData, 0, encodedData.length);
                } catch (IOException e) {
                    AxisLog.e("Failed to write to output stream: " + e);
                    cleanup(audioOutputStream);
                    throw e;
                }
            }
            cleanup(audioOutputStream);
            AnalyticsAudioTransmission.logAudioTransmitFailure("mic_read_failure");
            throw new AudioReadException("Failed to read audio from the mic.");
        }
    }

    int getBufferSizeInShorts() {
        return micReader.getRecordingBufferSizeInShorts();
    }

    private void cleanup(OutputStream audioOutputStream) throws IOException {
        AxisLog.d("Clean up the audio capturing. Close stream and stop/release the mic reader");
        audioOutputStream.close();
        micReader.stop();
    }

    /**
     * Trims the buffer to the count actually read. A full read passes the buffer itself on, which
     * works because the chunk is encoded into a new byte array before the next read overwrites it.
     */
    private short[] getAudioDataFromBuffer(short[] audioData, int bufferReadResult) {
        if (bufferReadResult < audioData.length) {
            return Arrays.copyOf(audioData, bufferReadResult);
        } else {
            return audioData;
        }
    }

    interface ErrorListener {

        /**
         * Called when capturing audio from the mic failed.
         */
        void onCaptureMicAudioError();
    }
}
