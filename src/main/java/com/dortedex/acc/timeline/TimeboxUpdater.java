/*
 * Re-reads one recorded event from the camera by its id and, when the server's version differs,
 * copies its start time into the stored event as the original start and saves it. The fetch and
 * update run on the background executor, and the listener is called afterwards on the UI thread:
 * error on any fault, done only when no cancellation was requested.
 */
package com.dortedex.acc.timeline;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.timebox.TimeboxClient;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;

import java.util.List;

@Deprecated
public class TimeboxUpdater {

    private final UpdateEventListener doneListener;
    private final TimeboxClient timeboxClient;
    private final VapixDevice device;
    private final CancellationToken cancellationToken;

    public TimeboxUpdater(UpdateEventListener doneListener, TimeboxClient timeboxClient,
                          VapixDevice device, CancellationToken cancellationToken) {
        this.doneListener = doneListener;
        this.timeboxClient = timeboxClient;
        this.device = device;
        this.cancellationToken = cancellationToken;
    }

    public void execute(final EventDb currentEvent) {
        timeboxClient.fetchEventByIdAsync(currentEvent.getId(), device, cancellationToken)
                .onSuccess(new Continuation<List<Recording>, Void>() {
                    @Override
                    public Void then(Task<List<Recording>> task) {
                        // An empty result list throws IndexOutOfBoundsException here, which faults
                        // the task and leads to onEventUpdateError.
                        Recording recording = task.getResult().get(0);
                        EventDb changedEvent = EventUtil.createEventDb(currentEvent.getTimeboxDb(),
                                recording);
                        // Only the start time is carried over, even when other fields made the
                        // events unequal.
                        if (!currentEvent.equals(changedEvent)) {
                            AxisLog.i("Adjusting current event start time.");
                            currentEvent.setOriginalStartTimeMillis(changedEvent.getStartTimeMillis
                                    ());
                            currentEvent.save();
                        }
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR, cancellationToken)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        // A cancelled task is not faulted, and the cancellation check then
                        // suppresses onEventUpdateDone, so a cancel calls neither listener method.
                        if (task.isFaulted()) {
                            AxisLog.d("Failed to fetch and update event: " + task.getError()
                                    .getMessage());
                            doneListener.onEventUpdateError();
                        } else if (!cancellationToken.isCancellationRequested()) {
                            doneListener.onEventUpdateDone();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    public interface UpdateEventListener {
        void onEventUpdateDone();

        void onEventUpdateError();
    }
}
