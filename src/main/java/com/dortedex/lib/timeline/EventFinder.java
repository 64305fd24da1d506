/*
 * Looks up timeline events and timeboxes for one serial number and video source away from the
 * calling thread, and reports the results through EventFinderListener. Play, scrub, playlist and
 * export lookups run one at a time on a shared single-thread executor, and their results are
 * posted to the main looper. Forward and backward playlist lookups each use their own lazily
 * created executor, where a new request cancels the previous one and the listener runs on that
 * worker thread. Timebox fetches run on an executor supplied by the caller and cache found rows by
 * start time. They are tracked so that cancel() can interrupt them; cancel() also interrupts both
 * playlist tasks and clears the cache.
 */
package com.dortedex.lib.timeline;

import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.content.UiTimebox;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class EventFinder {
    /**
     * Empty set for the filteredTypes parameters. Since filterEvents drops only the types in the
     * set, passing this keeps every event.
     */
    static final Set<UiEventType> NO_FILTER = new HashSet<>();

    private final String serialNumber;
    private final int videoSourceId;
    /**
     * Ranking passed to the TimelineUtil queries to order or choose among events. The same
     * instance is used for every query from this finder.
     */
    private final Comparator<EventDb> comparator;

    /**
     * Created on the first forward playlist request. nextEventFinderTask is the latest task
     * submitted to it, kept so that the next request or cancel() can interrupt it.
     */
    private ExecutorService nextEventFinderExecutor;
    private Future nextEventFinderTask;
    /**
     * Backward counterpart of the forward executor and task, with the same lifecycle.
     */
    private ExecutorService previousEventFinderExecutor;
    private Future previousEventFinderTask;

    /**
     * Timebox fetch futures, guarded by timeBoxLock because fetchTimebox and cancel may run on
     * different threads. Finished ones are pruned on each new fetch.
     */
    private List<Future> timeboxFetchTasks = new ArrayList<>();

    /**
     * A single thread, so async play, scrub, playlist and export lookups run in submission order
     * and never overlap.
     */
    private final Executor bgExecutor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Timeboxes already found, keyed by start time. It is a concurrent map because fetch tasks
     * write it from executor threads while fetchTimebox reads it on the caller's thread.
     */
    private final Map<Long, TimeboxDb> fetchTimeboxMap = new ConcurrentHashMap<>();

    private final Object timeBoxLock = new Object();


    EventFinder(String serialNumber, int videoSourceId, Comparator<EventDb> comparator) {
        this.serialNumber = serialNumber;
        this.videoSourceId = videoSourceId;
        this.comparator = comparator;
    }

    interface EventFinderListener {
        void onEventToPlayFound(EventDb event);

        void onScrubEventFound(EventDb event);

        void onEventsToExportFound(List<EventDb> events);

        void onPlaylistFound(List<EventDb> events);

        void onTimeboxFound(TimeboxDb timeboxDb);
    }


    /**
     * Runs findNextEventToPlay on bgExecutor and hands the result, which may be null, to the
     * listener on the main thread.
     */
    void findNextEventToPlayAsync(final long timebarStartTimeMillis,
                                  final long timebarEndTimeMillis,
                                  final long timeboxLengthMillis,
                                  final boolean isTimeboxLengthPositive,
                                  final EventFinderListener listener) {

        bgExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final EventDb event = findNextEventToPlay(timebarStartTimeMillis, timebarEndTimeMillis,
                        timeboxLengthMillis, isTimeboxLengthPositive);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEventToPlayFound(event);
                    }
                });
            }
        });
    }

    void findScrubEventFilteredAsync(final long startTimeMillis,
                                     final Set<UiEventType> filteredTypes,
                                     final EventFinderListener listener) {

        bgExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<EventDb> events = TimelineUtil.getCurrentEvents(
                        startTimeMillis, serialNumber, videoSourceId, comparator);

                // Skipping an empty set avoids copying the list when no type is hidden.
                if (!filteredTypes.isEmpty()) {
                    events = filterEvents(events, filteredTypes);
                }

                // The scrub event is the first remaining event in the order returned by
                // getCurrentEvents, or null when none remain.
                final EventDb scrubEvent = events.isEmpty() ? null
                        : filterEvents(events, filteredTypes).get(0);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScrubEventFound(scrubEvent);
                    }
                });
            }
        });
    }

    void findPlaylistFilteredAsync(final long startTimeMillis,
                                   final long endTimeMillis,
                                   final boolean orderByStartTime,
                                   final Set<UiEventType> filteredTypes,
                                   final EventFinderListener listener) {

        bgExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<EventDb> events = TimelineUtil.getNextEventsInSpan(
                        startTimeMillis, endTimeMillis, orderByStartTime, serialNumber,
                        videoSourceId, comparator);

                if (!filteredTypes.isEmpty()) {
                    events = filterEvents(events, filteredTypes);
                }

                final List<EventDb> playlist = events;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPlaylistFound(playlist);
                    }
                });
            }
        });
    }

    void findBackwardPlaylistFilteredAsync(final long startTimeMillis,
                                   final long endTimeMillis,
                                   final boolean orderByStartTime,
                                   final Set<UiEventType> filteredTypes,
                                   final EventFinderListener listener) {

        // A newer backward request supersedes the older one. cancel(true) interrupts the old task
        // if it is running and stops it from starting if it is still queued.
        if (previousEventFinderTask != null) {
            previousEventFinderTask.cancel(true);
        }
        previousEventFinderTask = lazyLoadExecutorPreviousEventFinder().submit(new Runnable() {

            @Override
            public void run() {
                List<EventDb> events = TimelineUtil.getNextEventsInSpan(
                        startTimeMillis, endTimeMillis, orderByStartTime, serialNumber,
                        videoSourceId, comparator);

                if (!filteredTypes.isEmpty()) {
                    events = filterEvents(events, filteredTypes);
                }

                final List<EventDb> playlist = events;

                // Unlike the bgExecutor lookups, the listener runs here on the backward executor
                // thread, not on the main thread.
                listener.onPlaylistFound(playlist);
            }
        });
    }

    void findForwardPlaylistFilteredAsync(final long startTimeMillis,
                                           final long endTimeMillis,
                                           final boolean orderByStartTime,
                                           final Set<UiEventType> filteredTypes,
                                           final EventFinderListener listener) {

        if (nextEventFinderTask != null) {
            nextEventFinderTask.cancel(true);
        }

        // Same supersede rule as the backward lookup, but on a separate executor, so forward and
        // backward requests never cancel each other.
        nextEventFinderTask = lazyLoadExecutorNextEventFinder().submit(new Runnable() {
            @Override
            public void run() {
                List<EventDb> events = TimelineUtil.getNextEventsInSpan(
                        startTimeMillis, endTimeMillis, orderByStartTime, serialNumber,
                        videoSourceId, comparator);

                if (!filteredTypes.isEmpty()) {
                    events = filterEvents(events, filteredTypes);
                }

                final List<EventDb> playlist = events;

                listener.onPlaylistFound(playlist);
            }
        });
    }

    void findExportEventsAsync(final long startTimeMillis, final long endTimeMillis,
                               final EventFinderListener listener) {

        bgExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Export events are merged by id before delivery, so each event id appears once.
                final List<EventDb> exportEvents = findExportEvents(startTimeMillis, endTimeMillis);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEventsToExportFound(exportEvents);
                    }
                });
            }
        });
    }

    /**
     * Delivers the timebox containing pointInTime, or null when no row matches. The cache is
     * checked with pointInTime as the key, but entries are stored by start time, so a hit happens
     * only when pointInTime equals a cached start time. The listener runs synchronously on a cache
     * hit and on the executor thread otherwise.
     */
    void fetchTimebox(final long pointInTime, final EventFinderListener listener, ExecutorService executor) {

        if (timeboxRetrievedFromCache(pointInTime, listener)) {
            return;
        }

        Future future = executor.submit(new Runnable() {
            @Override
            public void run() {
                List<Long> pointsInTime = new ArrayList<>();
                pointsInTime.add(pointInTime);

                // The set-based query runs the single-point query once per point, so a one-element
                // set yields at most one timebox.
                List<TimeboxDb> timeboxes = TimeboxDb.get(
                        new TreeSet<>(pointsInTime), serialNumber, videoSourceId);

                final TimeboxDb timebox = timeboxes.isEmpty() ? null : timeboxes.get(0);

                if (timebox != null) {
                    fetchTimeboxMap.put(timebox.getStartTimeMillis(), timebox);
                }

                listener.onTimeboxFound(timebox);
            }
        });

        // Pruning before adding keeps the list to unfinished tasks plus this one, so it does not
        // grow with every fetch.
        synchronized (timeBoxLock) {
            removeDoneTimeboxFetchTasks();
            timeboxFetchTasks.add(future);
        }
    }

    /**
     * Looks up the stored timebox whose start and end equal the UiTimebox bounds, and caches it
     * under timebox.start. The false flag and millisPerPixel only build the Timebox value;
     * TimeboxDb.get matches on start, end, serial number and source.
     */
    void fetchTimebox(final UiTimebox timebox, final float millisPerPixel, final EventFinderListener listener, ExecutorService executor) {

        if (timeboxRetrievedFromCache(timebox.start, listener)) {
            return;
        }

        Future future = executor.submit(new Runnable() {
            @Override
            public void run() {
                final TimeboxDb timeboxDb = TimeboxDb.get(
                        new Timebox(timebox.start, timebox.end, false, millisPerPixel),
                        serialNumber, videoSourceId);

                if (timeboxDb != null) {
                    fetchTimeboxMap.put(timebox.start, timeboxDb);
                }

                listener.onTimeboxFound(timeboxDb);
            }
        });

        synchronized (timeBoxLock) {
            removeDoneTimeboxFetchTasks();
            timeboxFetchTasks.add(future);
        }
    }

    /**
     * Interrupts every tracked timebox fetch and both playlist tasks, then empties the cache so
     * that later fetches query the provider again. Work already queued on bgExecutor is not
     * affected.
     */
    void cancel() {
        synchronized (timeBoxLock) {
            for (Future task : timeboxFetchTasks) {
                task.cancel(true);
            }
        }

        if (nextEventFinderTask != null) {
            nextEventFinderTask.cancel(true);
        }

        if (previousEventFinderTask != null) {
            previousEventFinderTask.cancel(true);
        }

        fetchTimeboxMap.clear();
    }

    /**
     * Two-stage search: first a narrow span near the timebar start; if that finds nothing,
     * findNextEventInSpan scans the whole timebar span for an anchor event.
     */
    private EventDb findNextEventToPlay(long timebarStartTimeMillis, long timebarEndTimeMillis, long timeboxLengthMillis,
                                        boolean isTimeboxLengthPositive) {

        AxisLog.v("Find next event to play.");

        long spanStartTimeMillis;
        long spanEndTimeMillis;

        if (isTimeboxLengthPositive) {

            // If span is in the positive direction, start search just after the timebar start time.
            spanStartTimeMillis = timebarStartTimeMillis + 1;
            // Example: start 10000 and length 5000 give a span from 10001 to 15001. The +1 moves
            // the span just past the current position.
            spanEndTimeMillis = spanStartTimeMillis + timeboxLengthMillis;

        } else {

            // If span is in the negative direction, search the timebox length on both sides
            // of the timebar start time.
            spanStartTimeMillis = timebarStartTimeMillis - timeboxLengthMillis;
            // Example: start 10000 and length 5000 give a span from 5000 to 15000.
            spanEndTimeMillis = timebarStartTimeMillis + timeboxLengthMillis;
        }

        EventDb event = selectEventInNarrowSpan(spanStartTimeMillis, spanEndTimeMillis);

        // A null result from the narrow span falls back to the wider search, which can still
        // return null.
        return event == null ? findNextEventInSpan(timebarStartTimeMillis, timebarEndTimeMillis,
                timeboxLengthMillis, isTimeboxLengthPositive) : event;
    }

    private List<EventDb> findExportEvents(long timebarStartTimeMillis,
                                           long timebarEndTimeMillis) {

        List<EventDb> events = EventDb.getAllEventsBetween(timebarStartTimeMillis,
                timebarEndTimeMillis, serialNumber, videoSourceId);
        return mergeDuplicates(events);
    }

    // Search for first event with start time, then choose best event in section around this event.
    private EventDb findNextEventInSpan(long timebarStartTimeMillis, long timebarEndTimeMillis,
                                      long timeboxLengthMillis, boolean isTimeboxLengthPositive) {

        AxisLog.v("Searching for next event.");

        // Anchors the second narrow search at the first event that starts within the timebar. If
        // there is none, null is returned without further queries.
        EventDb event = TimelineUtil.findFirstEventWithStartTimeInSpan(
                timebarStartTimeMillis, timebarEndTimeMillis, serialNumber, videoSourceId);

        if (event != null) {
            long spanStartTimeMillis;
            long spanEndTimeMillis;

            if (isTimeboxLengthPositive) {
                // If span is in the positive direction, start search from event start time.
                spanStartTimeMillis = event.getStartTimeMillis() + 1;
                spanEndTimeMillis = spanStartTimeMillis + timeboxLengthMillis;
            } else {
                // If span is in the negative direction, search the timebox length on both sides
                // of the event start time.
                spanStartTimeMillis = event.getStartTimeMillis() - timeboxLengthMillis;
                spanEndTimeMillis = event.getStartTimeMillis() + timeboxLengthMillis;
            }

            // The final choice comes from getBestEventMatchInSpan around the anchor, so the
            // returned event can differ from the anchor itself.
            event = selectEventInNarrowSpan(spanStartTimeMillis, spanEndTimeMillis);
        }

        return event;
    }

    private EventDb selectEventInNarrowSpan(long startTimeMillis, long endTimeMillis) {
        return TimelineUtil.getBestEventMatchInSpan(
                startTimeMillis, endTimeMillis, serialNumber, videoSourceId, comparator);
    }

    private List<EventDb> filterEvents(List<EventDb> events, Set<UiEventType> types) {
        List<EventDb> filtered = new ArrayList<>();
        for (EventDb e : events) {
            // Types in the set are dropped, not kept. The remaining events keep their input order,
            // and an empty input gives an empty list.
            if (!types.contains(e.getUiEventType())) {
                filtered.add(e);
            }
        }
        return filtered;
    }

    /**
     * Events in the list that have the same event id are
     * merged to create the real range of each event.
     *
     * @param events - to be merged
     * @return - a list of merged events
     */
    private List<EventDb> mergeDuplicates(List<EventDb> events) {
        // The result order follows HashMap iteration, not input order. Example: two rows for id
        // "a" spanning 100–200 and 150–300 merge into one event spanning 100–300.
        HashMap<String, EventDb> eventsById = new HashMap<>();
        for (EventDb event : events) {
            if (eventsById.containsKey(event.getId())) {
                EventDb thisEvent = eventsById.get(event.getId());
                // The current row is passed as event1, so when rows repeat, the later row's type,
                // timebox, metadata and dimensions replace those of earlier rows.
                eventsById.put(event.getId(), mergeEvents(event, thisEvent));
            } else {
                eventsById.put(event.getId(), event);
            }
        }
        return new ArrayList<>(eventsById.values());
    }

    private EventDb mergeEvents(EventDb event1, EventDb event2) {
        // Both the original and the current ranges widen to the outer bounds, taking the minimum
        // start and the maximum end. All other fields come from event1 only.
        return new EventDb(event1.getId(),
                Math.min(event1.getOriginalStartTimeMillis(), event2.getOriginalStartTimeMillis()),
                Math.max(event1.getOriginalEndTimeMillis(), event2.getOriginalEndTimeMillis()),
                Math.min(event1.getStartTimeMillis(), event2.getStartTimeMillis()),
                Math.max(event1.getEndTimeMillis(), event2.getEndTimeMillis()),
                event1.getUiEventType(), event1.getTimeboxDb(), event1.getMetadata(),
                event1.getWidth(), event1.getHeight(), event1.getFrameRate());

    }

    /**
     * Created on first use and then reused, so all forward requests share one worker thread and
     * run in order.
     */
    private ExecutorService lazyLoadExecutorNextEventFinder() {
        if (nextEventFinderExecutor != null) {
            return nextEventFinderExecutor;
        }
        nextEventFinderExecutor = Executors.newSingleThreadExecutor();
        return nextEventFinderExecutor;
    }

    private ExecutorService lazyLoadExecutorPreviousEventFinder() {
        if (previousEventFinderExecutor != null) {
            return previousEventFinderExecutor;
        }
        previousEventFinderExecutor = Executors.newSingleThreadExecutor();
        return previousEventFinderExecutor;
    }

    /**
     * On a hit, delivers the cached timebox synchronously on the calling thread and returns true.
     * False means the caller must query the provider.
     */
    private boolean timeboxRetrievedFromCache(long startTimeMillis, EventFinderListener listener){
        TimeboxDb cachedResult = fetchTimeboxMap.get(startTimeMillis);
        if (cachedResult != null) {
            listener.onTimeboxFound(cachedResult);
            return true;
        }
        return false;
    }

    // Must be called while holding timeBoxLock.
    private void removeDoneTimeboxFetchTasks() {
        // Iterator removal allows pruning in place without a ConcurrentModificationException.
        Iterator<Future> it = timeboxFetchTasks.iterator();
        while (it.hasNext()) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
    }
}
