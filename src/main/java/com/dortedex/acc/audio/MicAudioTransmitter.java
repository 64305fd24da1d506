/*
 * Connects mic capture to network transmission through a pipe. A background start task prepares
 * the capture client, joins a PipedOutputStream to a PipedInputStream, and starts capture writing
 * into one end and transmission reading from the other. Both clients report failures back to this
 * object, and the first failure stops both sides and notifies the caller's ErrorListener. stop may
 * run before the start task does; the stopped flag, read under the same lock, makes that task
 * return without starting anything.
 */
package com.dortedex.acc.audio;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.audio.exception.AudioException;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MIC audio capture and transmission handler.
 */
public class MicAudioTransmitter implements CaptureMicAudioClient.ErrorListener,
        AudioTransmitClient.ErrorListener {

    /**
     * Reset by startAsync. getAndSet in handleError lets only the first failure, whether from
     * either client or from the start task, stop and notify.
     */
    private final AtomicBoolean hasError = new AtomicBoolean(false);
    private boolean isAudioTransmitStopped = false;
    private final Object audioTransmitLock = new Object();

    private final AudioTransmitClient audioTransmitClient;
    private final CaptureMicAudioClient captureMicAudioClient;
    private ErrorListener listener;

    MicAudioTransmitter(AudioTransmitClient audioTransmitClient,
                        CaptureMicAudioClient captureMicAudioClient) {
        this.audioTransmitClient = audioTransmitClient;
        this.captureMicAudioClient = captureMicAudioClient;
    }

    public MicAudioTransmitter() {
        this(new AudioTransmitClient(), new CaptureMicAudioClient());
    }

    /**
     * Transmit the audio from the mic to the provided Axis device.
     *
     * @param device the Axis device to transmit the audio to.
     * @param listener the listener to be notified when transmission fails.
     */
    public Task<Void> startAsync(final VapixDevice device, ErrorListener listener) {
        synchronized (audioTransmitLock) {
            AxisLog.d("Start capture and transmission of audio");
            this.listener = listener;
            // startAsync clears the stopped flag, so a stop only cancels a start that was begun
            // before it.
            this.hasError.set(false);
            this.isAudioTransmitStopped = false;
        }

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws AudioException, IOException {
                synchronized (audioTransmitLock) {
                    if (isAudioTransmitStopped) {
                        AxisLog.d("Capture and transmission of audio cancelled during startAsync.");
                        return null;
                    }

                    captureMicAudioClient.init();
                    PipedOutputStream captureStream = new PipedOutputStream();
                    // The pipe capacity in bytes equals the reader's buffer length in samples.
                    // Since each sample is encoded to one byte, the pipe holds one full read at
                    // 16000 Hz.
                    PipedInputStream transmitStream =
                            new PipedInputStream(captureMicAudioClient.getBufferSizeInShorts());
                    captureStream.connect(transmitStream);

                    // captureAudioAsync returns its background task at once, so the lock covers
                    // the launch of the capture, not the capture itself.
                    captureMicAudioClient.captureAudioAsync(captureStream, MicAudioTransmitter.this);
                    audioTransmitClient.transmitAudioAsync(device, transmitStream, MicAudioTransmitter.this);
                    return null;
                }
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // The error is reported and then rethrown, so the returned task still ends faulted
                // for the caller.
                if (task.isFaulted()) {
                    AxisLog.e("Starting capture and transmission of audio failed!");
                    handleError();
                    throw task.getError();
                }
                return null;
            }
        });
    }

    /** Stop transmitting the audio from microphone. */
    public void stop() {
        synchronized (audioTransmitLock) {
            AxisLog.d("Stop capture and transmission of audio.");
            audioTransmitClient.stopTransmission();
            captureMicAudioClient.stopAudioCapture();
            isAudioTransmitStopped = true;
        }
    }

    @Override
    public void onCaptureMicAudioError() {
        handleError();
    }

    @Override
    public void onAudioTransmissionError() {
        handleError();
    }

    private void handleError() {
        if (!hasError.getAndSet(true)) {
            AxisLog.d("Report mic audio transmission error and stop the transmission.");
            // stop takes audioTransmitLock, so a failure reported while the start task is still
            // inside its synchronized block waits until that block ends.
            stop();
            if (listener != null) {
                listener.onMicAudioTransmissionError();
            }
        }
    }

    public interface ErrorListener {
        /**
         * Called when transmitting MIC audio over the network failed.
         */
        void onMicAudioTransmissionError();
    }
}
