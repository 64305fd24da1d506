/*
 * Maps time to screen and back around a fixed centre line, using the centre time and
 * millisPerPixel through xAt and timeAt. Scrolling, animations and playback sync all move the
 * centre through changeCenterTime, which clamps it to now, redraws and tells the time listeners.
 * When movement settles (touch up, animation end, setCenterTime, resize), updateUiTimeboxes
 * creates a Timebox for each six-hour slot in view and hands it to a FetchTimeboxTask. Status
 * changes come back on the loading thread and are reposted to the main thread, which redraws and
 * reports the status of the box under the centre. The static saved fields carry position and zoom
 * to the next instance.
 */
package com.dortedex.lib.timeline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dortedex.lib.timeline.content.UiEvent;
import com.dortedex.lib.timeline.listeners.CurrentTimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A scrollable, zoomable time axis ending now, with the recordings of one camera video source
 * drawn on it. The time under its centre line is the centre time. The visible span is covered by
 * timeboxes of fixed length, loaded through a {@link FetchTimeboxFromServer}; in punch-in/out mode
 * a span to export is marked on it.
 */
public class TimelineView extends View {
    /**
     * Six hours. Boxes start at multiples of this counted from the epoch, so they begin at 00:00,
     * 06:00, 12:00 and 18:00 UTC.
     */
    static final long TIMEBOX_LENGTH_MILLIS = 6 * 60 * 60 * 1000L;
    /**
     * At this default a 1080 px wide view spans 1080 × 60 000 ms, which is 18 hours.
     */
    private static final float DEFAULT_MILLIS_PER_PIXEL = 60 * 1000f;
    private static final float MIN_MILLIS_PER_PIXEL = 100f;
    private static final float MAX_MILLIS_PER_PIXEL = 30 * 60 * 1000f;
    private static final long DEFAULT_PUNCH_SPAN_MILLIS = 60 * 1000L;
    private static final long ANIMATION_MILLIS = 300;
    /**
     * Tick spacing candidates, smallest first: 1 minute, 5 minutes, 15 minutes, 1 hour, 3 hours, 6
     * hours, 1 day.
     */
    private static final long[] TICK_INTERVALS = {60000L, 300000L, 900000L, 3600000L, 10800000L, 21600000L, 86400000L};
    private static final float MIN_TICK_SPACING_DP = 80;

    // Restored by the next timeline, so the position survives a new screen.
    private static Long savedCenterTime;
    /**
     * Static, so shared by every instance in the process. saveCenterTimeAndWidth writes both, and
     * the constructor reads them.
     */
    private static Float savedMillisPerPixel;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by box start, so iteration for drawing and getTimeboxes runs earliest first.
     */
    private final Map<Long, Timebox> timeboxes = new ConcurrentSkipListMap<>();
    private final List<TimeChangedListener> timeChangedListeners = new CopyOnWriteArrayList<>();
    private final List<TimelineUserInteractionListener> interactionListeners = new CopyOnWriteArrayList<>();
    private final List<Timebox.StatusListener> timeboxStatusListeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final float density;

    private TimeChangedListener timeChangedListener;
    private TimelineUserInteractionListener interactionListener;
    private CurrentTimeboxStatusChangedListener currentTimeboxStatusChangedListener;
    private FetchTimeboxFromServer fetchTimeboxFromServer;
    private volatile long centerTime;
    private volatile float millisPerPixel;
    /**
     * Non-null only while playback sync is running. Any jump, animation, touch or
     * stopPlayAnimation resets it, so the next sync call takes a fresh base.
     */
    private Long syncBaseTime;
    private ValueAnimator animator;
    private boolean userInteractionOngoing;
    private boolean weekDayModeEnabled;
    private boolean punchInOutMode;
    private long punchInTime;
    private long punchOutTime;
    private TimeboxStatus currentTimeboxStatus;

    /**
     * Timebox calls this on whichever thread changed the status, usually the loading thread, so
     * all view work is posted to the main looper.
     */
    private final Timebox.StatusListener timeboxStatusListener = new Timebox.StatusListener() {
        @Override
        public void onStatusChanged(final Timebox timebox) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                    reportCurrentTimeboxStatus();
                    for (Timebox.StatusListener listener : timeboxStatusListeners) {
                        listener.onStatusChanged(timebox);
                    }
                }
            });
        }
    };

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // A saved centre that is now in the future cannot happen, but it is still clamped to now.
        centerTime = savedCenterTime != null ? Math.min(savedCenterTime, getEndTime()) : getEndTime();
        millisPerPixel = savedMillisPerPixel != null ? savedMillisPerPixel : DEFAULT_MILLIS_PER_PIXEL;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging left moves the
                // centre later. For example, 10 px at 60 000 ms/px moves it 10 minutes.
                long change = (long) (distanceX * millisPerPixel);
                changeCenterTime(centerTime + change);
                for (TimelineUserInteractionListener listener : allInteractionListeners()) {
                    // Listeners get only the direction: -1, 0 or 1.
                    listener.onTimelineScrolled(Long.signum(change));
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                long time = timeAt(e.getX());
                for (TimelineUserInteractionListener listener : allInteractionListeners()) {
                    // The clicked span is one pixel's worth of time, starting at the tapped time.
                    listener.onTimelineClick(time, time + (long) millisPerPixel);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A scale factor above 1 (pinching out) lowers millisPerPixel, zooming in. For
                // example, 60 000 / 2 gives 30 000, kept within 100 ms and 30 minutes per pixel.
                millisPerPixel = Math.max(MIN_MILLIS_PER_PIXEL,
                        Math.min(MAX_MILLIS_PER_PIXEL, millisPerPixel / detector.getScaleFactor()));
                invalidate();
                for (TimelineUserInteractionListener listener : allInteractionListeners()) {
                    listener.onTimelineZoomed();
                }
                return true;
            }
        });
    }

    // ---- listeners ----

    public void setTimeChangedListener(TimeChangedListener listener) {
        timeChangedListener = listener;
    }

    public void addTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.add(listener);
    }

    public void removeTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.remove(listener);
    }

    public void setTimelineUserInteractionListener(TimelineUserInteractionListener listener) {
        interactionListener = listener;
    }

    public void addTimelineUserInteractionListener(TimelineUserInteractionListener listener) {
        interactionListeners.add(listener);
    }

    public void removeTimelineUserInteractionListener(TimelineUserInteractionListener listener) {
        interactionListeners.remove(listener);
    }

    public void setCurrentTimeboxStatusChangedLister(CurrentTimeboxStatusChangedListener listener) {
        currentTimeboxStatusChangedListener = listener;
    }

    /** Told on the main thread when a timebox changes status. */
    void addTimeboxStatusListener(Timebox.StatusListener listener) {
        timeboxStatusListeners.add(listener);
    }

    void removeTimeboxStatusListener(Timebox.StatusListener listener) {
        timeboxStatusListeners.remove(listener);
    }

    // ---- timeboxes ----

    public void setFetchTimeboxFromServer(FetchTimeboxFromServer fetchTimeboxFromServer) {
        this.fetchTimeboxFromServer = fetchTimeboxFromServer;
    }

    /**
     * Loads the timeboxes covering the visible span that are not loaded yet; with reload, every
     * visible timebox that is not loading is loaded again.
     */
    public void updateUiTimeboxes(boolean reload) {
        // Read once, so a concurrent setFetchTimeboxFromServer cannot swap the fetcher partway
        // through the loop.
        FetchTimeboxFromServer fetcher = fetchTimeboxFromServer;
        if (fetcher == null) {
            return;
        }
        // Half the visible time span. A width of at least 1 lets a view that is not laid out yet
        // still cover the box under its centre.
        long halfSpan = (long) (Math.max(getWidth(), 1) * millisPerPixel / 2);
        // No box is created past now.
        long end = Math.min(centerTime + halfSpan, getEndTime());
        // Starts at the box holding the left edge. For example, a left edge at 07:30 UTC starts
        // the loop at 06:00 UTC.
        for (long start = boxStart(centerTime - halfSpan); start <= end; start += TIMEBOX_LENGTH_MILLIS) {
            Timebox existing = timeboxes.get(start);
            // Without reload, a present box is kept whatever its status, ERROR included. With
            // reload, only boxes still loading are kept.
            if (existing != null && (!reload || existing.getStatus() == TimeboxStatus.LOADING)) {
                continue;
            }
            if (existing != null) {
                // The replaced box is cancelled so its cancel listeners stop the old load.
                existing.cancel();
            }
            long boxEnd = start + TIMEBOX_LENGTH_MILLIS;
            // A box whose end is still in the future is marked partial.
            Timebox timebox = new Timebox(start, boxEnd, boxEnd > System.currentTimeMillis(), millisPerPixel);
            timebox.setStatusListener(timeboxStatusListener);
            timeboxes.put(start, timebox);
            // useCache is false, so this load does not take the database path.
            new FetchTimeboxTask().fetchTimebox(fetcher, timebox, false);
        }
        invalidate();
    }

    /** Stops every timebox loading and forgets them all. */
    public void cancelTimeboxes() {
        for (Timebox timebox : timeboxes.values()) {
            timebox.cancel();
        }
        timeboxes.clear();
        invalidate();
    }

    /** The timeboxes the timeline holds, earliest first. */
    List<Timebox> getTimeboxes() {
        return new ArrayList<>(timeboxes.values());
    }

    // ---- time ----

    public long getCenterTime() {
        return centerTime;
    }

    /** Now: the timeline cannot go past it. */
    public long getEndTime() {
        return System.currentTimeMillis();
    }

    public float getMillisPerPixel() {
        return millisPerPixel;
    }

    public boolean isAtEndTime() {
        // Being within one pixel's worth of time of now (at least 1 ms) counts as being at the
        // end.
        return centerTime >= getEndTime() - Math.max(millisPerPixel, 1);
    }

    public boolean isUserInteractionOngoing() {
        return userInteractionOngoing;
    }

    public void setCenterTime(long time) {
        // Stops any animation and playback sync first, so they cannot pull the centre back after
        // the jump.
        cancelAnimation();
        syncBaseTime = null;
        changeCenterTime(time);
        updateUiTimeboxes(false);
    }

    /** Moves the centre to the time in a short animation. */
    public void animateCenterTime(long time) {
        cancelAnimation();
        syncBaseTime = null;
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(ANIMATION_MILLIS);
        final long from = centerTime;
        // The target is clamped once here. The end time keeps moving during the 300 ms, but each
        // frame is clamped again by changeCenterTime.
        final long to = Math.min(time, getEndTime());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                changeCenterTime(from + (long) ((to - from) * animation.getAnimatedFraction()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after onAnimationCancel. This flag keeps a
            // cancelled animation from snapping to its target, loading boxes and reporting a stop.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                changeCenterTime(to);
                updateUiTimeboxes(false);
                for (TimeChangedListener listener : allTimeChangedListeners()) {
                    listener.onTimelineAnimationStopped();
                }
            }
        });
        animator.start();
    }

    /**
     * Follows playback: the centre is kept at the time it had when the playback offset was 0,
     * plus the offset. Reaching the end time stops it.
     */
    public void setCenterTimeSyncronizedAnimation(long millisFromStart) {
        if (syncBaseTime == null) {
            // The first call fixes the base. For example, a centre of 10:00:00 at offset 5 s gives
            // a base of 09:59:55, and a later offset of 65 s puts the centre at 10:01:00.
            syncBaseTime = centerTime - millisFromStart;
        }
        long endTime = getEndTime();
        changeCenterTime(syncBaseTime + millisFromStart);
        // changeCenterTime clamps to a now read after endTime, so a centre driven past the end
        // still ends up at or above endTime and stops the sync.
        if (centerTime >= endTime) {
            stopPlayAnimation();
            for (TimeChangedListener listener : allTimeChangedListeners()) {
                listener.onEndTimeReached();
            }
        }
    }

    public void stopPlayAnimation() {
        syncBaseTime = null;
        cancelAnimation();
    }

    public void saveCenterTimeAndWidth() {
        savedCenterTime = centerTime;
        savedMillisPerPixel = millisPerPixel;
    }

    public void setWeekDayModeEnabled(boolean enabled) {
        weekDayModeEnabled = enabled;
        invalidate();
    }

    // ---- punch-in/out ----

    /** Marks a span to export, ending at the centre. */
    public void enablePunchInOutMode() {
        punchInOutMode = true;
        punchOutTime = centerTime;
        // The default span is one minute before the centre, never below 0.
        punchInTime = Math.max(0, centerTime - DEFAULT_PUNCH_SPAN_MILLIS);
        invalidate();
    }

    public void disablePunchInOutMode() {
        punchInOutMode = false;
        invalidate();
    }

    public void setPunchInTime() {
        punchInTime = centerTime;
        // Keeps in at or before out by moving the out mark along when needed.
        punchOutTime = Math.max(punchOutTime, punchInTime);
        invalidate();
    }

    public void setPunchOutTime() {
        punchOutTime = centerTime;
        // Keeps in at or before out by moving the in mark back when needed.
        punchInTime = Math.min(punchInTime, punchOutTime);
        invalidate();
    }

    public long getPunchInTimeInMillis() {
        return punchInTime;
    }

    public long getPunchOutTimeInMillis() {
        return punchOutTime;
    }

    // ---- touch and drawing ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finger down ends playback sync and any running animation before the gesture moves the
        // centre.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            userInteractionOngoing = true;
            stopPlayAnimation();
            for (TimelineUserInteractionListener listener : allInteractionListeners()) {
                listener.onUserInteractionStarted();
            }
        }
        // Both detectors see every event, so one gesture can both pinch and scroll.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Boxes are loaded only when the gesture ends, not on each scroll step.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            userInteractionOngoing = false;
            updateUiTimeboxes(false);
            for (TimelineUserInteractionListener listener : allInteractionListeners()) {
                listener.onTimelineStopped();
            }
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Shown or resized, the timeline spans more time: load the timeboxes it now covers.
        updateUiTimeboxes(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float barTop = height * 0.45f;
        float barBottom = height * 0.9f;
        for (Timebox timebox : timeboxes.values()) {
            // A box not yet loaded is shaded over its whole span as a placeholder.
            if (timebox.getStatus() == TimeboxStatus.LOADING || timebox.getStatus() == TimeboxStatus.INIT) {
                paint.setColor(0x33FFFFFF);
                canvas.drawRect(xAt(timebox.start), barTop, xAt(timebox.end), barBottom, paint);
            }
            for (UiEvent event : timebox.getUiEvents()) {
                paint.setColor(colorOf(event.type));
                // Each event bar is drawn at least 1 px wide, so very short events stay visible
                // when zoomed out.
                canvas.drawRect(xAt(event.start), barTop, Math.max(xAt(event.end), xAt(event.start) + 1), barBottom, paint);
            }
        }
        paint.setColor(0x88000000);
        // Darkens everything right of now.
        canvas.drawRect(xAt(getEndTime()), 0, width, height, paint);
        if (punchInOutMode) {
            paint.setColor(0x5500AAFF);
            canvas.drawRect(xAt(punchInTime), 0, xAt(punchOutTime), height, paint);
        }
        drawTicks(canvas, width, barTop);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(width / 2f, 0, width / 2f, height, paint);
    }

    private void drawTicks(Canvas canvas, int width, float labelBottom) {
        long interval = TICK_INTERVALS[TICK_INTERVALS.length - 1];
        for (long candidate : TICK_INTERVALS) {
            // Picks the smallest interval whose spacing reaches 80 dp. For example, at 60 000
            // ms/px and density 2 the need is 160 px: 1 h gives 60 px, 3 h gives 180 px, so 3 h
            // wins. If none fits, it falls back to 1 day.
            if (candidate / millisPerPixel >= MIN_TICK_SPACING_DP * density) {
                interval = candidate;
                break;
            }
        }
        SimpleDateFormat format = new SimpleDateFormat(weekDayModeEnabled ? "EEE HH:mm" : "HH:mm", Locale.getDefault());
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(density);
        paint.setTextSize(11 * density);
        // The first tick is at or left of the left edge and aligned in local time by adding the
        // zone offset. In UTC+2 with 1 h ticks, they fall on whole local hours.
        long first = timeAt(0) - Math.floorMod(timeAt(0) + TimeZone.getDefault().getOffset(timeAt(0)), interval);
        for (long tick = first; xAt(tick) <= width; tick += interval) {
            float x = xAt(tick);
            canvas.drawLine(x, labelBottom * 0.7f, x, labelBottom, paint);
            canvas.drawText(format.format(new Date(tick)), x + 2 * density, labelBottom * 0.6f, paint);
        }
    }

    private static int colorOf(UiEventType type) {
        // PRIO_1 to PRIO_3 get red, orange and blue. Any other type is grey.
        switch (type) {
            case PRIO_1:
                return 0xFFE53935;
            case PRIO_2:
                return 0xFFFB8C00;
            case PRIO_3:
                return 0xFF1E88E5;
            default:
                return 0xFF9E9E9E;
        }
    }

    private float xAt(long time) {
        // Inverse of timeAt: the centre time sits at half the width, and each pixel is
        // millisPerPixel ms.
        return getWidth() / 2f + (time - centerTime) / millisPerPixel;
    }

    private long timeAt(float x) {
        return centerTime + (long) ((x - getWidth() / 2f) * millisPerPixel);
    }

    private static long boxStart(long time) {
        // floorMod rounds negative times down as well, so a time just before the epoch falls in
        // the box starting at -6 h.
        return time - Math.floorMod(time, TIMEBOX_LENGTH_MILLIS);
    }

    /** Moves the centre (never past now) and tells the listeners when it moved. */
    private void changeCenterTime(long time) {
        long clamped = Math.min(time, getEndTime());
        // An unchanged centre triggers no redraw or listener call, for example when clamping holds
        // it at now.
        if (clamped == centerTime) {
            return;
        }
        centerTime = clamped;
        invalidate();
        reportCurrentTimeboxStatus();
        for (TimeChangedListener listener : allTimeChangedListeners()) {
            listener.onTimeChanged(clamped);
        }
    }

    private void reportCurrentTimeboxStatus() {
        // The box holding the centre. Having no box there is reported as INIT, and listeners hear
        // only when the status differs from the last one reported.
        Timebox current = timeboxes.get(boxStart(centerTime));
        TimeboxStatus status = current == null ? TimeboxStatus.INIT : current.getStatus();
        if (status != currentTimeboxStatus) {
            currentTimeboxStatus = status;
            if (currentTimeboxStatusChangedListener != null) {
                currentTimeboxStatusChangedListener.onCurrentTimeboxStatusChanged(status);
            }
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private List<TimeChangedListener> allTimeChangedListeners() {
        List<TimeChangedListener> all = new ArrayList<>(timeChangedListeners);
        if (timeChangedListener != null) {
            // The listener set through the setter is called before the added ones.
            all.add(0, timeChangedListener);
        }
        return all;
    }

    private List<TimelineUserInteractionListener> allInteractionListeners() {
        List<TimelineUserInteractionListener> all = new ArrayList<>(interactionListeners);
        if (interactionListener != null) {
            all.add(0, interactionListener);
        }
        return all;
    }
}
