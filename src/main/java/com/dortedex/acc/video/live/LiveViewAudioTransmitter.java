/*
 * Manages sending microphone audio from the phone to a device during live view, moving through
 * IDLE, STARTING and ACTIVE. startAsync enters STARTING and, for administrators on devices of type
 * CAMERA, first raises the device's audio output gain. It then starts the MicAudioTransmitter and
 * enters ACTIVE. Every state change notifies java.util.Observable observers. stop, a failed gain
 * change or a transmitter error returns to IDLE, and errors are also reported to the ErrorListener
 * given to startAsync. Because stop can run while the start chain is still in flight, later steps
 * check the state before acting.
 */
package com.dortedex.acc.video.live;

import android.content.ContentResolver;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.audio.MicAudioTransmitter;
import com.dortedex.acc.database.DeviceParamDatabaseReader;
import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Collections;
import java.util.Observable;
import java.util.concurrent.Callable;

public class LiveViewAudioTransmitter extends Observable implements MicAudioTransmitter.ErrorListener {
    private static final String AUDIO_SOURCE_A0_OUTPUT_GAIN = "AudioSource.A0.OutputGain";
    private static final String AUDIO_SOURCE_OUTPUT_GAIN_VALUE = "6";

    public interface ErrorListener {
        void onLiveViewAudioTransmissionError();
    }

    private final DeviceParamDatabaseReader paramDatabaseReader;
    private final ParamClient paramClient;
    private final MicAudioTransmitter micAudioTransmitter;

    public enum LiveViewAudioTransmitterState {
        IDLE,
        STARTING,
        ACTIVE
    }

    private ErrorListener listener;

    /**
     * The state is read and written both by the start continuations and by stop, which can run on
     * different threads.
     */
    private volatile LiveViewAudioTransmitterState state = LiveViewAudioTransmitterState.IDLE;

    LiveViewAudioTransmitter(DeviceParamDatabaseReader paramDatabaseReader, ParamClient paramClient, MicAudioTransmitter micAudioTransmitter) {
        this.paramDatabaseReader = paramDatabaseReader;
        this.paramClient = paramClient;
        this.micAudioTransmitter = micAudioTransmitter;
    }

    public LiveViewAudioTransmitter(ContentResolver contentResolver) {
        this(new DeviceParamDatabaseReader(contentResolver), new ParamClient(), new MicAudioTransmitter());
    }

    @Override
    public void onMicAudioTransmissionError() {
        notifyErrorAndStop();
    }

    public LiveViewAudioTransmitterState getState() {
        return state;
    }

    /**
     * Calling this outside IDLE throws, so a new start needs a stop first. The listener is stored
     * before any async work so that a gain failure can already report to it.
     */
    Task<Void> startAsync(final VapixDevice vapixDevice, final UserRole role, ErrorListener errorListener) {
        if (state != LiveViewAudioTransmitterState.IDLE) {
            throw new IllegalStateException("Audio transmission already started. Only call start from idle state.");
        }

        listener = errorListener;
        updateStateAndNotifyObservers(LiveViewAudioTransmitterState.STARTING);
        return shouldIncreaseOutputGainAsync(vapixDevice, role)
                .onSuccessTask(new Continuation<Boolean, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Boolean> booleanTask) {
                        // Only a true result leads to the gain write; otherwise an already
                        // completed task moves straight on to transmitting.
                        return booleanTask.getResult() ? increaseOutputGainAsync(vapixDevice) : Task.<Void>forResult(null);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> voidTask) {
                        return transmitAudioAsync(vapixDevice);
                    }
                })
                .onSuccess(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        // stop may have run during transmitAudioAsync and reset the state to IDLE.
                        // Skipping the ACTIVE update keeps that stop in effect.
                        if (state == LiveViewAudioTransmitterState.IDLE) {
                            AxisLog.d("Stopped while transmitAudioAsync was executing. Don't update state.");
                        } else {
                            updateStateAndNotifyObservers(LiveViewAudioTransmitterState.ACTIVE);
                        }
                        return null;
                    }
                });
    }

    /**
     * The listener is cleared so that later errors are not reported for a finished session.
     * Observers are notified even when the state was already IDLE.
     */
    void stop() {
        micAudioTransmitter.stop();
        listener = null;
        updateStateAndNotifyObservers(LiveViewAudioTransmitterState.IDLE);
    }

    private Task<Void> increaseOutputGainAsync(VapixDevice vapixDevice) {
        return setOutputGainParameterAsync(vapixDevice).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // On failure, the error is reported and the transmitter stopped (back to IDLE),
                // then the error is rethrown. The rethrow makes the following onSuccessTask steps
                // skip and the start task fault.
                if (task.isFaulted()) {
                    AxisLog.d("Failed to increase output gain: " + task.getError().getMessage());
                    notifyErrorAndStop();
                    throw task.getError();
                }
                return null;
            }
        });
    }

    private Task<Boolean> shouldIncreaseOutputGainAsync(final VapixDevice device, final UserRole role) {
        return Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Gain is raised only when both conditions hold: the user is ADMIN and the stored
                // product type is CAMERA.
                return role == UserRole.ADMIN && paramDatabaseReader.getProductType(device.getSerialNumber()) == ProductType.CAMERA;
            }
        });
    }

    private Task<Void> setOutputGainParameterAsync(VapixDevice vapixDevice) {
        return paramClient.setParametersAsync(vapixDevice, new CancellationTokenSource().getToken(), Collections.singletonMap(AUDIO_SOURCE_A0_OUTPUT_GAIN, AUDIO_SOURCE_OUTPUT_GAIN_VALUE));
    }

    private Task<Void> transmitAudioAsync(VapixDevice vapixDevice) {
        // If stop ran during the gain step, the state is no longer STARTING. A faulted task is
        // returned so the transmitter is not started and ACTIVE is never set.
        if (state != LiveViewAudioTransmitterState.STARTING) {
            AxisLog.d("Unexpected state. Probably stopped during increase gain call. Don't try to start transmit CGI.");
            return Task.forError(new Exception("Unexpected state."));
        }

        // This object is registered as the transmitter's error listener, so its later errors reach
        // notifyErrorAndStop.
        return micAudioTransmitter.startAsync(vapixDevice, this);
    }

    private void notifyErrorAndStop() {
        // A local copy is taken because stop nulls the field. The listener is called before the
        // state returns to IDLE.
        ErrorListener listener = this.listener;
        if (listener != null) {
            listener.onLiveViewAudioTransmissionError();
        }
        stop();
    }

    private void updateStateAndNotifyObservers(LiveViewAudioTransmitterState state) {
        this.state = state;
        // Observable only delivers notifyObservers after setChanged. Observers run synchronously
        // on the calling thread.
        setChanged();
        notifyObservers();
    }
}
