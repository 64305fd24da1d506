/*
 * Tracks one call's lifecycle. The state is derived each time from a failed flag and which of the
 * connect and end dates are set, not stored as a field. connect, end and fail are package-private
 * and synchronized. Each one stamps a date and notifies the registered listeners. Getters return
 * copies of the dates, and durations are computed in whole seconds.
 */
package com.dortedex.acc.doorstation.callhandling;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DoorStationCall {

    public enum CallState {
        RINGING,
        ONGOING,
        ENDED,
        FAILED
    }

    public interface DoorStationCallStateListener {
        void onDoorStationCallStateChanged(CallState newState);
    }

    /**
     * Copy-on-write lets listeners be added or removed without the call's lock, even while
     * notifyListeners is iterating.
     */
    private final List<DoorStationCallStateListener> listeners = new CopyOnWriteArrayList<>();

    private final DoorStation doorStation;
    /**
     * Milliseconds since the epoch. The single-argument constructor passes 0.
     */
    private final long initiatedByRemoteReceivedTime;

    /**
     * Ringing is timed from when the object is created, unless the restoring constructor supplies
     * a start date.
     */
    private Date ringingStartDate = new Date();
    private Date connectDate;
    private Date endDate;
    private boolean isCallFailed = false;

    DoorStationCall(DoorStation doorStation) {
        this(doorStation, 0);
    }

    DoorStationCall(DoorStation doorStation, long initiatedByRemoteReceivedTime) {
        this.doorStation = doorStation;
        this.initiatedByRemoteReceivedTime = initiatedByRemoteReceivedTime;
    }

    /**
     * Rebuilds a call from stored values. Its ringing start date replaces the one taken at
     * construction.
     */
    DoorStationCall(DoorStation doorStation, boolean isCallFailed, Date ringingStartDate,
                    Date connectDate, Date endDate) {
        this(doorStation);
        this.isCallFailed = isCallFailed;
        this.ringingStartDate = ringingStartDate;
        this.connectDate = connectDate;
        this.endDate = endDate;
    }

    public DoorStation getDoorStation() {
        return doorStation;
    }

    public synchronized CallState getState() {
        // The order sets precedence. fail() sets both the flag and endDate, and the flag makes it
        // FAILED rather than ENDED.
        if (isCallFailed) {
            return CallState.FAILED;
        } else if (endDate != null) {
            return CallState.ENDED;
        } else if (connectDate != null) {
            return CallState.ONGOING;
        } else {
            return CallState.RINGING;
        }
    }

    public int getDurationSinceInitiatedByRemoteReceived() {
        // With the default time of 0, the result is seconds since the epoch rather than a call
        // duration.
        long duration = System.currentTimeMillis() - initiatedByRemoteReceivedTime;
        return (int) (duration / 1000);
    }

    public synchronized Date getConnectDate() {
        //Safe copy
        return connectDate == null ? null : new Date(connectDate.getTime());
    }

    public synchronized Date getEndDate() {
        //Safe copy
        return endDate == null ? null : new Date(endDate.getTime());
    }

    /**
     * The end point is now while ringing and the connect time once answered. An ended or failed
     * call uses the connect time if it was answered, else its end date. Example: a call answered
     * 12.7 s after ringing started returns 12, because the division truncates.
     */
    public synchronized int getRingingDuration() {
        Date timeToUse;
        switch (getState()) {
            case RINGING:
                timeToUse = new Date();
                break;
            case ENDED:
            case FAILED:
                timeToUse = connectDate != null ? connectDate : endDate;
                break;
            case ONGOING:
                timeToUse = connectDate;
                break;
            default:
                timeToUse = new Date();
                break;
        }
        long ringingTimeInMs = timeToUse.getTime() - ringingStartDate.getTime();
        return (int) (ringingTimeInMs / 1000);
    }

    public synchronized boolean isDisconnected() {
        CallState state = getState();
        return state == CallState.ENDED || state == CallState.FAILED;
    }

    public void addListener(DoorStationCallStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DoorStationCallStateListener listener) {
        listeners.remove(listener);
    }

    synchronized void connect() {
        // Only a ringing call can connect. A second connect, or one after end or fail, throws.
        if (getState() != CallState.RINGING) {
            throw new IllegalStateException("Invalid state: " + getState());
        }
        connectDate = new Date();
        notifyListeners();
    }

    synchronized void end() {
        // End is allowed from RINGING or ONGOING, so ending twice or after a failure throws.
        if (getState() != CallState.RINGING && getState() != CallState.ONGOING) {
            throw new IllegalStateException("Invalid state: " + getState());
        }
        endDate = new Date();
        notifyListeners();
    }

    /**
     * Has no state guard. It can run in any state and overwrites any earlier end date.
     */
    synchronized void fail() {
        isCallFailed = true;
        endDate = new Date();
        notifyListeners();
    }

    /**
     * Runs inside the synchronized callers, so listener callbacks run while holding the call's
     * lock. Each listener gets the state computed afresh.
     */
    private void notifyListeners() {
        for (DoorStationCallStateListener listener : listeners) {
            listener.onDoorStationCallStateChanged(getState());
        }
    }
}
