package com.dortedex.acc.audio;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixHttpClient;

import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Sends audio to a device's speaker: the mu-law stream (audio/basic) is POSTed to transmit.cgi
 * for as long as it lasts.
 */
class AudioTransmitClient {
    private static final String TRANSMIT_PATH = "/axis-cgi/audio/transmit.cgi";
    private static final String CONTENT_TYPE_MU_LAW = "audio/basic";

    private final VapixHttpClient httpClient = new VapixHttpClient();
    private volatile CancellationTokenSource cts;

    /**
     * Transmits the stream until it ends or stopTransmission is called; any other end is an
     * error told to the listener.
     */
    Task<Void> transmitAudioAsync(final VapixDevice device, final InputStream audioStream,
                                  final ErrorListener listener) {
        final CancellationTokenSource source = new CancellationTokenSource();
        cts = source;
        AxisLog.d("Start transmitting audio to " + device);
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                httpClient.postStream(device, TRANSMIT_PATH, CONTENT_TYPE_MU_LAW, audioStream, source.getToken());
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                if (task.isFaulted() && !source.isCancellationRequested()) {
                    AxisLog.w("Audio transmission failed: " + task.getError());
                    if (listener != null) {
                        listener.onAudioTransmissionError();
                    }
                }
                return null;
            }
        });
    }

    void stopTransmission() {
        CancellationTokenSource source = cts;
        if (source != null) {
            AxisLog.d("Stop transmitting audio");
            source.cancel();
        }
    }

    interface ErrorListener {
        /**
         * Called when transmitting audio to the device failed.
         */
        void onAudioTransmissionError();
    }
}
