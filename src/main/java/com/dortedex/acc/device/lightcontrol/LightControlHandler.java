/*
 * Tracks the on/off state of one light on a VAPIX device and switches it between level 0 and 100
 * through LightControlClient, using Bolts tasks. Toggling starts disabled: a status request must
 * first return a "light1" value, and only then does finishRequest enable it. Each toggle disables
 * further toggles, tells the listener, and sends the new level. When the send completes, whether
 * it succeeded or failed, toggling is enabled again and the listener is told again. The stored
 * state flips only if the send succeeded, and the success continuations run on the UI thread
 * executor.
 */
package com.dortedex.acc.device.lightcontrol;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.analytics.AccAnalyticsLogger;
import com.dortedex.acc.analytics.AccCategory;
import com.dortedex.acc.analytics.AccEvent;
import com.dortedex.acc.data.Camera;
import com.dortedex.lib.analytics.events.constants.EventType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.lightcontrol.LightControlClient;

import java.util.Map;

public class LightControlHandler {

    /**
     * Key in the map returned by the status request that holds the current level of the light.
     */
    private static final String LIGHT_CHECK_KEY = "light1";
    /**
     * Same light id for reading and setting the level, so only this one light is ever controlled.
     */
    private static final int LIGHT_ID = 1;

    /**
     * Off sends 0 and on sends 100, while any level read back above 0 counts as ON.
     */
    private static final int MIN_LIGHT_LEVEL = 0;
    private static final int MAX_LIGHT_LEVEL = 100;

    private final LightControlStatusListener listener;
    private LightControlClient lightControlClient;
    private VapixDevice vapixDevice;

    public enum LightSwitch {ON, OFF}

    /**
     * Stays OFF until a status read or a successful level change updates it.
     */
    private LightSwitch state = LightSwitch.OFF;
    /**
     * False until the first status read succeeds, and false again while a level change is in
     * flight.
     */
    private boolean isToggleable = false;

    /**
     * Takes the client as a parameter so callers in this package can pass in their own
     * LightControlClient.
     */
    LightControlHandler(VapixDevice vapixDevice, LightControlStatusListener listener, LightControlClient lightControlClient) {
        this.vapixDevice = vapixDevice;
        this.listener = listener;
        this.lightControlClient = lightControlClient;
    }

    /**
     * Builds the device from the camera's address, port, user and serial, with the password
     * supplied separately.
     */
    public LightControlHandler(Camera camera, String password, LightControlStatusListener listener) {
        this(new VapixDevice(
                camera.getAddress(),
                camera.getPort(),
                camera.getUsername(),
                password,
                camera.getSerialNumber()
        ), listener);
    }

    public LightControlHandler(VapixDevice vapixDevice, LightControlStatusListener listener) {
        this(vapixDevice, listener, new LightControlClient());
    }

    public void requestLightStatusFromDeviceAsync(CancellationToken token) {
        lightControlClient.getLightControlLevelAsync(vapixDevice, LIGHT_ID, token)
        .onSuccess(new Continuation<Map<String, String>, Void>() {
            @Override
            public Void then(Task<Map<String, String>> task) {
                // If the key is absent, state and toggleability stay as they were and the listener
                // is not called.
                if(task.getResult().containsKey(LIGHT_CHECK_KEY)) {
                    // For example "50" parses to 50.0, so the state becomes ON; a non-numeric
                    // value throws, which faults the task and is logged below.
                    float level = Float.valueOf(task.getResult().get(LIGHT_CHECK_KEY));
                    state = getLightSwitchStatus(level);
                    finishRequest();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, token)
        .continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Only logs, so a failed first read leaves toggling disabled.
                if(task.isFaulted()) {
                    AxisLog.exception(task.getError());
                }
                return null;
            }
        });
    }

    public boolean isLightToggleable() {
        return isToggleable;
    }

    public LightSwitch getLightSwitchState() {
        return state;
    }

    public void toggleLight(CancellationToken token) {
        if(!isToggleable) {
            return;
        }
        switch (state) {
            case ON:
                // Disabling before sending blocks a second toggle while this request is still
                // running, and the listener can show the light as busy.
                isToggleable = false;
                listener.onLightStateChanged();
                updateLightLevelOnCameraAsync(MIN_LIGHT_LEVEL, token);
                break;
            case OFF:
                // Analytics are logged only when turning the light on.
                AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.LIVE_VIEW, AccEvent.LIGHT_ON, EventType.FEATURE);
                isToggleable = false;
                listener.onLightStateChanged();
                updateLightLevelOnCameraAsync(MAX_LIGHT_LEVEL, token);
                break;
        }
    }

    private LightSwitch getLightSwitchStatus(float level) {
        // For example 0.0 gives OFF and 0.5 gives ON.
        return level > 0 ? LightSwitch.ON : LightSwitch.OFF;
    }

    private LightSwitch toggleLightSwitchStatus(LightSwitch currentStatus) {
        return currentStatus == LightSwitch.ON ? LightSwitch.OFF : LightSwitch.ON;
    }

    private void updateLightLevelOnCameraAsync(int level, CancellationToken token) {
        lightControlClient.setLightControlLevelAsync(vapixDevice, LIGHT_ID, level, token)
        .onSuccess(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Flips the known state instead of reading it back from the device, so it is
                // correct only if the state was in step before the send.
                state = toggleLightSwitchStatus(state);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, token)
        .continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                if(task.isFaulted()) {
                    AxisLog.exception(task.getError());
                }
                // Runs after success, fault or cancellation, so toggling is always enabled again;
                // after a failure the state is left unchanged.
                finishRequest();
                return null;
            }
        });
    }

    private void finishRequest() {
        isToggleable = true;
        listener.onLightStateChanged();
    }

    public interface LightControlStatusListener {
        void onLightStateChanged();
    }
}
