package com.dortedex.lib.timeline;

import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Picks the events of one camera video source to play from a timeline: the current event (the
 * best event at or next after the centre), the events to jump to before and after it, the event
 * under the centre while the user scrolls, and the events in the punch-in/out span to export.
 * Filtered event types are left out of the jumps, the scrub event and the export. Listeners are
 * called on the main thread.
 */
public class EventProvider {
    public interface EventProviderListener {
        void onCurrentEventChanged(EventDb event);

        void onScrubEventChanged(EventDb event);

        void onJumpPlaylistUpdated();

        void onJumpPlaylistLoadingChanged();

        void onEventsToExportUpdated();
    }

    private final TimelineView timeline;
    private final EventFinder eventFinder;
    private final Set<UiEventType> scrubFilter;
    private final Set<UiEventType> exportFilter;
    private final Set<UiEventType> jumpFilter;
    private final List<EventProviderListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile EventDb currentEvent;
    private List<EventDb> forwardPlaylist = Collections.emptyList();
    private List<EventDb> backwardPlaylist = Collections.emptyList();
    private List<EventDb> exportEvents = Collections.emptyList();
    private int playlistsLoading;
    private boolean scrubSearchPending;

    private final Timebox.StatusListener timeboxStatusListener = new Timebox.StatusListener() {
        @Override
        public void onStatusChanged(Timebox timebox) {
            if (timebox.getStatus() != TimeboxStatus.DONE) {
                return;
            }
            long center = timeline.getCenterTime();
            if (currentEvent == null && !timeline.isUserInteractionOngoing()
                    && timebox.start <= center && center < timebox.end) {
                findNextEventAsync();
            } else {
                updateJumpPlaylists();
            }
        }
    };

    private final TimelineUserInteractionListener interactionListener = new TimelineUserInteractionListener() {
        @Override
        public void onTimelineClick(long startTime, long endTime) {
        }

        @Override
        public void onTimelineScrolled(int direction) {
        }

        @Override
        public void onTimelineZoomed() {
        }

        @Override
        public void onUserInteractionStarted() {
        }

        @Override
        public void onTimelineStopped() {
            updateJumpPlaylists();
        }
    };

    private final TimeChangedListener timeChangedListener = new TimeChangedListener() {
        @Override
        public void onEndTimeReached() {
        }

        @Override
        public void onTimeChanged(long time) {
            if (timeline.isUserInteractionOngoing() && !scrubSearchPending) {
                scrubSearchPending = true;
                eventFinder.findScrubEventFilteredAsync(time, scrubFilter, new Found() {
                    @Override
                    public void onScrubEventFound(EventDb event) {
                        scrubSearchPending = false;
                        for (EventProviderListener listener : listeners) {
                            listener.onScrubEventChanged(event);
                        }
                    }
                });
            }
        }

        @Override
        public void onTimelineAnimationStopped() {
            // A jump moves the centre after the playlists were found from where it stood.
            updateJumpPlaylists();
        }
    };

    /**
     * @param comparator orders events best first, where several are candidates.
     * @param scrubFilter, exportFilter, jumpFilter event types left out; null leaves none out.
     * @param listener a first listener, or null.
     */
    public EventProvider(String serialNumber, int videoSource, TimelineView timeline, Comparator<EventDb> comparator,
                         Set<UiEventType> scrubFilter, Set<UiEventType> exportFilter, EventProviderListener listener,
                         Set<UiEventType> jumpFilter) {
        this.timeline = timeline;
        this.eventFinder = new EventFinder(serialNumber, videoSource, comparator);
        this.scrubFilter = scrubFilter == null ? EventFinder.NO_FILTER : scrubFilter;
        this.exportFilter = exportFilter == null ? EventFinder.NO_FILTER : exportFilter;
        this.jumpFilter = jumpFilter == null ? EventFinder.NO_FILTER : jumpFilter;
        if (listener != null) {
            listeners.add(listener);
        }
        timeline.addTimeboxStatusListener(timeboxStatusListener);
        timeline.addTimelineUserInteractionListener(interactionListener);
        timeline.addTimeChangedListener(timeChangedListener);
    }

    public void addEventProviderListener(EventProviderListener listener) {
        listeners.add(listener);
    }

    public void removeEventProviderListener(EventProviderListener listener) {
        listeners.remove(listener);
    }

    public void cleanup() {
        timeline.removeTimeboxStatusListener(timeboxStatusListener);
        timeline.removeTimelineUserInteractionListener(interactionListener);
        timeline.removeTimeChangedListener(timeChangedListener);
        eventFinder.cancel();
        listeners.clear();
    }

    public EventDb getCurrentEvent() {
        return currentEvent;
    }

    /**
     * Finds the best event at the centre, else the next one after it, and makes it the current
     * event (null when there is none).
     */
    public void findNextEventAsync() {
        long narrowSpan = (long) Math.max(1, timeline.getMillisPerPixel());
        eventFinder.findNextEventToPlayAsync(timeline.getCenterTime(), timeline.getEndTime(), narrowSpan, true,
                new Found() {
                    @Override
                    public void onEventToPlayFound(EventDb event) {
                        setCurrentEvent(event);
                    }
                });
    }

    /** Makes the first event starting after the centre, and after the current event, the current event. */
    public void jumpToNextEvent() {
        eventFinder.findForwardPlaylistFilteredAsync(forwardReference() + 1, timeline.getEndTime(), true,
                jumpFilter, jumpTarget());
    }

    /** Makes the last event starting before the centre, and before the current event, the current event. */
    public void jumpToPreviousEvent() {
        eventFinder.findBackwardPlaylistFilteredAsync(0, backwardReference() - 1, false, jumpFilter, jumpTarget());
    }

    public boolean forwardJumpEventExists() {
        return !forwardPlaylist.isEmpty();
    }

    public boolean backwardJumpEventExists() {
        return !backwardPlaylist.isEmpty();
    }

    /** Finds the events in the timeline's punch-in/out span. */
    public void findEventsToExportAsync() {
        eventFinder.findExportEventsAsync(timeline.getPunchInTimeInMillis(), timeline.getPunchOutTimeInMillis(),
                new Found() {
                    @Override
                    public void onEventsToExportFound(List<EventDb> events) {
                        List<EventDb> kept = new ArrayList<>();
                        for (EventDb event : events) {
                            if (!exportFilter.contains(event.getUiEventType())) {
                                kept.add(event);
                            }
                        }
                        exportEvents = kept;
                        for (EventProviderListener listener : listeners) {
                            listener.onEventsToExportUpdated();
                        }
                    }
                });
    }

    public Iterable<EventDb> getExportEvents() {
        return exportEvents;
    }

    private long forwardReference() {
        EventDb current = currentEvent;
        long center = timeline.getCenterTime();
        return current == null ? center : Math.max(center, current.getStartTimeMillis());
    }

    private long backwardReference() {
        EventDb current = currentEvent;
        long center = timeline.getCenterTime();
        return current == null ? center : Math.min(center, current.getStartTimeMillis());
    }

    /** Takes the first event of a jump search as the current event; none keeps the current one. */
    private EventFinder.EventFinderListener jumpTarget() {
        return new Found() {
            @Override
            public void onPlaylistFound(final List<EventDb> events) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentEvent(events.isEmpty() ? currentEvent : events.get(0));
                    }
                });
            }
        };
    }

    private void setCurrentEvent(EventDb event) {
        currentEvent = event;
        for (EventProviderListener listener : listeners) {
            listener.onCurrentEventChanged(event);
        }
        updateJumpPlaylists();
    }

    private void updateJumpPlaylists() {
        changePlaylistsLoading(2);
        eventFinder.findPlaylistFilteredAsync(forwardReference() + 1, timeline.getEndTime(), true, jumpFilter,
                new Found() {
                    @Override
                    public void onPlaylistFound(List<EventDb> events) {
                        forwardPlaylist = events;
                        changePlaylistsLoading(-1);
                    }
                });
        eventFinder.findPlaylistFilteredAsync(0, backwardReference() - 1, false, jumpFilter, new Found() {
            @Override
            public void onPlaylistFound(List<EventDb> events) {
                backwardPlaylist = events;
                changePlaylistsLoading(-1);
            }
        });
    }

    private void changePlaylistsLoading(int change) {
        boolean wasLoading = playlistsLoading > 0;
        playlistsLoading += change;
        if (wasLoading != playlistsLoading > 0) {
            for (EventProviderListener listener : listeners) {
                listener.onJumpPlaylistLoadingChanged();
            }
        }
        if (change < 0) {
            for (EventProviderListener listener : listeners) {
                listener.onJumpPlaylistUpdated();
            }
        }
    }

    /** An EventFinder listener for one kind of answer. */
    private abstract static class Found implements EventFinder.EventFinderListener {
        @Override
        public void onEventToPlayFound(EventDb event) {
        }

        @Override
        public void onScrubEventFound(EventDb event) {
        }

        @Override
        public void onEventsToExportFound(List<EventDb> events) {
        }

        @Override
        public void onPlaylistFound(List<EventDb> events) {
        }

        @Override
        public void onTimeboxFound(TimeboxDb timeboxDb) {
        }
    }
}
