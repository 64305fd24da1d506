/*
 * Holds the door station call state machine as a process-wide singleton. Each public call action
 * turns into an event, which the current State maps to its next State. transitionTo runs the old
 * state's onExit and then the new state's onEnter. Everything runs under one lock, so events are
 * handled one at a time. An event whose bundle carries a serial_number that differs from the
 * current call's door station is dropped.
 */
package com.dortedex.acc.doorstation.callhandling;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;

public class DoorStationCallManager {

    /**
     * 30000 ms is 30 seconds.
     */
    public static final int CALL_TIMEOUT_MILLIS = 30000;

    /**
     * Guards currentState and isTransitioning. Java monitors are reentrant, so the nested
     * synchronized calls made while holding it do not deadlock.
     */
    private final Object currentStateLock = new Object();

    private State currentState;
    /**
     * Set while the onExit and onEnter hooks run, to catch a state change requested from inside a
     * hook on the same thread.
     */
    private boolean isTransitioning;

    public static DoorStationCallManager getInstance() {
        return DoorStationCallManagerSingleton.INSTANCE;
    }

    /**
     * The initial state is injected here. The singleton starts in IdleState.
     */
    DoorStationCallManager(State state) {
        this.currentState = state;
    }

    public DoorStationCall getCurrentCall() {
        synchronized (currentStateLock) {
            return currentState.getCurrentCall();
        }
    }

    public void answerCall(Context context) {
        changeCallState(context, DoorStationCallEvent.ANSWERED_BY_USER);
    }

    public void declineCall(Context context) {
        changeCallState(context, DoorStationCallEvent.DECLINED_BY_USER);
    }

    public void hangUpCall(Context context) {
        changeCallState(context, DoorStationCallEvent.HANG_UP_BY_USER);
    }

    public void abandonCall(Context context) {
        changeCallState(context, DoorStationCallEvent.ABANDON_CALL);
    }

    public void failCall(Context context) {
        changeCallState(context, DoorStationCallEvent.FAILED);
    }

    public void timeoutCall(Context context) {
        changeCallState(context, DoorStationCallEvent.TIMEOUT_REACHED);
    }

    public void changeCallState(final Context context, final DoorStationCallEvent event, Bundle eventData) {
        // Logged before taking the lock, so ignored events are recorded too.
        DataAnalyticsManager.getInstance().logCrashLogMessage("Received event: " + event.name());
        synchronized (currentStateLock) {
            AxisLog.d(String.format("Received event: %s. In state: %s", event.name(), getStateName(currentState)));
            if (shouldIgnoreEventBasedOnSenderId(eventData)) {
                AxisLog.d("Event sender (" + getEventSender(eventData)
                        + ") is different than for ongoing call, event is ignored");
                return;
            }
            // Returning the current instance means no change, and transitionTo then returns
            // without running any hooks.
            State newState = currentState.transition(context, event, eventData);
            transitionTo(context, newState);
        }
    }

    private void transitionTo(Context context, State newState) {
        synchronized (currentStateLock) {
            if (newState == currentState) {
                return;
            }
            // A hook that sends an event leading to a different state ends up here and throws,
            // because the reentrant lock does not block it.
            if (isTransitioning) {
                throw new IllegalStateException("Cannot change state in the middle of a state transition");
            }
            // The finally block clears the flag even if a hook throws, so later events still work.
            // If onEnter throws, currentState has already been switched.
            try {
                isTransitioning = true;

                AxisLog.d(String.format("Transitioning from %s to %s",
                        getStateName(currentState), getStateName(newState)));

                currentState.onExit(context);
                currentState = newState;
                newState.onEnter(context);
            } finally {
                isTransitioning = false;
            }
        }
    }

    private static String getStateName(State state) {
        return state.getClass().getSimpleName();
    }

    private void changeCallState(Context context, DoorStationCallEvent event) {
        changeCallState(context, event, null);
    }

    /**
     * The event is ignored only when there is a current call, the event has data and that data
     * names a sender whose serial differs from the call's. TextUtils.equals also handles a null
     * serial.
     */
    private boolean shouldIgnoreEventBasedOnSenderId(Bundle eventData) {
        DoorStationCall currentCall = getCurrentCall();
        if (currentCall == null) {
            return false;
        }
        if (eventData == null) {
            return false;
        }
        String eventSender = getEventSender(eventData);
        if (eventSender == null) {
            return false;
        }
        return !TextUtils.equals(currentCall.getDoorStation().getSerial(), eventSender);
    }

    private String getEventSender(Bundle eventData) {
        return eventData == null ? null : eventData.getString("serial_number");
    }

    /**
     * The holder class creates the instance on the first getInstance call, and the JVM's class
     * initialisation makes that thread-safe.
     */
    private static final class DoorStationCallManagerSingleton {
        static final DoorStationCallManager INSTANCE = new DoorStationCallManager(new IdleState());
    }
}
