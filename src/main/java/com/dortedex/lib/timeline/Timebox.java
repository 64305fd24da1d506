package com.dortedex.lib.timeline;

import com.dortedex.lib.timeline.content.UiEvent;
import com.dortedex.lib.timeline.listeners.TimeboxCancelListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stretch of the timeline whose recordings are fetched together. It goes from INIT to LOADING
 * to DONE (its events and the UI events drawn from them are set) or ERROR.
 */
public class Timebox {
    /**
     * Told of every status change, on the thread that made it.
     */
    interface StatusListener {
        void onStatusChanged(Timebox timebox);
    }

    public final long start;
    public final long end;
    private final boolean partial;
    private final float millisPerPixel;
    private final List<TimeboxCancelListener> cancelListeners = new CopyOnWriteArrayList<>();
    private volatile TimeboxStatus status = TimeboxStatus.INIT;
    private volatile List<EventDb> events = Collections.emptyList();
    private volatile List<UiEvent> uiEvents = Collections.emptyList();
    private volatile StatusListener statusListener;
    private volatile boolean cancelled;

    /**
     * @param partial true while the box reaches into the future and may get more recordings.
     */
    public Timebox(long start, long end, boolean partial, float millisPerPixel) {
        this.start = start;
        this.end = end;
        this.partial = partial;
        this.millisPerPixel = millisPerPixel;
    }

    public boolean isPartial() {
        return partial;
    }

    public TimeboxStatus getStatus() {
        return status;
    }

    public void loading() {
        setStatus(TimeboxStatus.LOADING);
    }

    public void done() {
        setStatus(TimeboxStatus.DONE);
    }

    public void error() {
        setStatus(TimeboxStatus.ERROR);
    }

    public List<EventDb> getEvents() {
        return events;
    }

    public void setEvents(List<EventDb> events) {
        this.events = events == null ? Collections.<EventDb>emptyList() : new ArrayList<>(events);
    }

    /**
     * Makes what the timeline draws: one bar per event, clipped to the box; bars of one type less
     * than a pixel apart are joined.
     */
    public void createUiEvents() {
        List<EventDb> sorted = new ArrayList<>(events);
        Collections.sort(sorted, new Comparator<EventDb>() {
            @Override
            public int compare(EventDb lhs, EventDb rhs) {
                return Long.compare(lhs.getStartTimeMillis(), rhs.getStartTimeMillis());
            }
        });
        List<UiEvent> created = new ArrayList<>();
        for (EventDb event : sorted) {
            long eventStart = Math.max(start, event.getStartTimeMillis());
            long eventEnd = Math.min(end, event.getEndTimeMillis());
            if (eventEnd <= eventStart) {
                continue;
            }
            UiEvent last = null;
            for (int i = created.size() - 1; i >= 0 && last == null; i--) {
                if (created.get(i).type == event.getUiEventType()) {
                    last = created.get(i);
                }
            }
            if (last != null && eventStart - last.end <= millisPerPixel) {
                created.set(created.indexOf(last), new UiEvent(last.start, Math.max(last.end, eventEnd), last.type));
            } else {
                created.add(new UiEvent(eventStart, eventEnd, event.getUiEventType()));
            }
        }
        uiEvents = created;
    }

    public List<UiEvent> getUiEvents() {
        return uiEvents;
    }

    public void addTimeboxCancelListener(TimeboxCancelListener listener) {
        cancelListeners.add(listener);
    }

    public void removeTimeboxCancelListeners() {
        cancelListeners.clear();
    }

    boolean isCancelled() {
        return cancelled;
    }

    /**
     * Stops the box's loading: every cancel listener is told.
     */
    void cancel() {
        cancelled = true;
        for (TimeboxCancelListener listener : cancelListeners) {
            listener.onTimeboxCancel();
        }
    }

    void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    private void setStatus(TimeboxStatus status) {
        this.status = status;
        StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(this);
        }
    }

    @Override
    public String toString() {
        return "Timebox[" + start + "-" + end + ", " + status + (partial ? ", partial" : "") + "]";
    }
}
