/*
 * Exposes the elapsed time of a door station call, in whole seconds, as a data-binding property.
 * It listens for call state changes: while the call is ongoing, a Timer fires every second and
 * posts a change notification through a Handler. In any other state the timer is cancelled and one
 * final notification is sent. cleanup must be called to stop the timer and detach the listener.
 */
package com.dortedex.acc.doorstation;

import android.os.Handler;
import android.text.format.DateUtils;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.dortedex.acc.doorstation.callhandling.DoorStationCall;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

class CallDurationProvider extends BaseObservable implements DoorStationCall.DoorStationCallStateListener {
    private static final int ONGOING_CALL_UPDATE_PERIOD = 1000; //ms
    private final DoorStationCall call;
    private Timer ongoingCallTimer;
    /**
     * Bound to the looper of the thread that builds this object, so notifications posted from the
     * Timer thread run there.
     */
    private final Handler timerHandler = new Handler();
    private final Runnable notifyChangeRunnable = new Runnable() {
        @Override
        public void run() {
            // Binding id of the callDuration property
            notifyPropertyChanged(1);
        }
    };

    public CallDurationProvider(DoorStationCall call) {
        this.call = call;
        call.addListener(this);
        updateFromCallState();
    }

    @Bindable
    int getCallDuration() {
        Date connectDate = call.getConnectDate();
        if (connectDate == null) {
            return 0;
        }

        Date endDate = call.getEndDate();
        if (endDate == null) {
            endDate = new Date();
        }

        return (int)((endDate.getTime() - connectDate.getTime()) / DateUtils.SECOND_IN_MILLIS);
    }

    public void cleanup() {
        cancelOngoingTimer();
        call.removeListener(this);
    }

    private void updateFromCallState() {
        if (call.getState() == DoorStationCall.CallState.ONGOING) {
            startTimer();
        } else {
            cancelOngoingTimer();
        }
        // Notifies once even when the timer is cancelled, so the final duration of an ended call
        // is shown.
        notifyChangeRunnable.run();
    }

    private void startTimer() {
        cancelOngoingTimer();
        ongoingCallTimer = new Timer();
        ongoingCallTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.post(notifyChangeRunnable);
            }
        }, 0, ONGOING_CALL_UPDATE_PERIOD);
    }

    private void cancelOngoingTimer() {
        if (ongoingCallTimer != null) {
            ongoingCallTimer.cancel();
        }
    }

    @Override
    public void onDoorStationCallStateChanged(DoorStationCall.CallState callState) {
        updateFromCallState();
    }
}
