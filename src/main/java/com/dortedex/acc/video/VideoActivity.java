/*
 * Plays one camera's video in one of two modes: live streaming, or playback of recorded events
 * placed along a timeline. A single VideoPlayer is driven either by LiveVideoStreamer or by
 * PlaybackVideoStreamer. Its state and error callbacks are moved to the UI thread, where they
 * decide retries, overlay visibility and toolbar contents. In playback, an EventProvider chooses
 * the current event from the timeline position; its listener starts the stream, and the player's
 * presentation timestamps then move the timeline center. Export mode lets the user set punch-in
 * and punch-out times and save the matching clips to the phone or to a discovered NVR.
 */
package com.dortedex.acc.video;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.analytics.AnalyticsExportMode;
import com.dortedex.acc.analytics.AnalyticsTimelineDatePicker;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.databinding.ActivityVideoBinding;
import com.dortedex.acc.device.lightcontrol.LightControlHandler;
import com.dortedex.acc.discovery.NvrDiscoverer;
import com.dortedex.acc.doorstation.DoorStationDoorClient;
import com.dortedex.acc.doorstation.permission.MicPermissionPreferences;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.enums.VideoMode;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.helpers.PermissionHelper;
import com.dortedex.acc.helpers.PostNotificationPermissionRequester;
import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.acc.notifications.AccNotificationChannelHelper;
import com.dortedex.acc.snapshot.SnapshotRequestHandler;
import com.dortedex.acc.timeline.TimeboxFetcher;
import com.dortedex.acc.timeline.TimeboxUpdater;
import com.dortedex.acc.video.datetimepicker.DateTimePicker;
import com.dortedex.acc.video.live.LivePossibleFeatures;
import com.dortedex.acc.video.live.LiveVideoStreamer;
import com.dortedex.acc.video.live.LiveViewAudioTransmitter;
import com.dortedex.acc.video.live.LiveViewModel;
import com.dortedex.acc.video.live.TwoWayAudioDialog;
import com.dortedex.acc.video.live.ptz.AccPtzCommunicator;
import com.dortedex.acc.video.live.ptz.AccPtzModeCommunicator;
import com.dortedex.acc.video.live.ptz.PtzAdapter;
import com.dortedex.acc.video.playback.EventStreamRequestBuilder;
import com.dortedex.acc.video.playback.PlaybackVideoStreamer;
import com.dortedex.acc.video.saveclips.SaveClipsDialogFragment;
import com.dortedex.acc.video.saveclips.SaveClipsFragment;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.MediaHelper;
import com.dortedex.lib.ptz.presets.PtzPresetsFragment;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;
import com.dortedex.lib.remoteaccess.proxy.PeerToPeerUnstableHelper;
import com.dortedex.lib.remoteaccess.turn.DataChannel;
import com.dortedex.lib.remoteaccess.turn.TurnStreamWarner;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.ui.OnTapListener;
import com.dortedex.lib.streaming.ui.SaveVideoSnapshotTask;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.EventProvider;
import com.dortedex.lib.timeline.TimeboxDb;
import com.dortedex.lib.timeline.TimeboxStatus;
import com.dortedex.lib.timeline.UiEventType;
import com.dortedex.lib.timeline.listeners.CurrentTimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;
import com.dortedex.lib.ui.NotificationHelper;
import com.dortedex.lib.ui.fragments.OkDialogFragment;
import com.dortedex.lib.ui.fragments.OkDialogWithCheckboxFragment;
import com.dortedex.lib.ui.fragments.TwoButtonsDialogFragment;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.timebox.TimeboxClient;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

public class VideoActivity extends BaseActivity implements OnTapListener, TimeboxUpdater.UpdateEventListener,
        CurrentTimeboxStatusChangedListener, VideoActivityViewModel.VideoViewActionButtonListener
{
    /**
     * Checked before saving snapshots and clips; a missing grant sends the request through
     * onRequestPermissionsResult, which resumes the matching save.
     */
    public static final String WRITE_EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Passed as the item count to show() on both the normal and the export bottom toolbar.
     */
    private static final int MAX_BOTTOM_TOOLBAR_ITEMS = 5;

    /**
     * retryStream restarts at most this many times between resets; the next failure shows the
     * connection-lost dialog instead. The UNSUPPORTED_MEDIA error sets the counter straight to
     * this value so no restart happens.
     */
    private static final int MAX_STREAMING_RETRIES = 3;
    /**
     * Request codes let onRequestPermissionsResult tell which action to resume, so each value must
     * be distinct.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CLIP = 1;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SNAPSHOT = 2;
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 3;

    /**
     * Tags under which the dialog fragments are shown, keeping each dialog identifiable in its
     * fragment manager.
     */
    private static final String SAVE_CLIPS_DIALOG_FRAGMENT_TAG = "save_clips_dialog";
    private static final String SAVE_CLIPS_PERMISSION_DIALOG_FRAGMENT_TAG = "save_clips_permission_dialog";
    private static final String SAVE_SNAPSHOT_PERMISSION_DIALOG_FRAGMENT_TAG = "save_snapshot_permission_dialog";
    private static final String RECORD_AUDIO_PERMISSION_DIALOG_FRAGMENT_TAG = "record_audio_permission_dialog";

    private static final String SNAPSHOT_FILE_EXTENSION = ".png";

    private static final long PIXEL_MARGIN = 1;

    /**
     * The amount of time to wait from when timeline animation stopped before initiating search for new data.
     */
    private static final long TIMELINE_STOPPED_TIMEOUT_MILLIS = 100;

    // Delay before the current event is played when playback is started with a delay.
    private static final long PLAY_CURRENT_EVENT_DELAY_MILLIS = 200;

    /**
     * 3 * 1000 = 3000 ms after playback reaches PLAYING or the user taps, the overlays are hidden
     * again (see scheduleDelayedOverlayFadeout).
     */
    private static final long OVERLAY_ANIMATION_DELAY_MILLIS = 3 * 1000;

    private static final String PTZ_BETA_DIALOG_TAG = "ptz_beta_dialog_tag";

    // Time in milliseconds among which the TURN-warning will show up
    private static final long TIME_UNTIL_TURN_WARNING = 15 * 60 * 1000;

    /**
     * Set of UI event types passed as the last argument when the EventProvider is created in
     * initPlaybackViews; the static block fills it with PRIO_3 and PRIO_4.
     */
    private static final HashSet<UiEventType> MOTION_FILTER = new HashSet<>();

    /**
     * Static, so the chosen mode is shared by every instance and kept when the activity is
     * recreated; onCreate resumes in playback if the last instance left it there, unless the user
     * is a viewer.
     */
    private static VideoMode videoMode = VideoMode.LIVE;

    /**
     * Fills MOTION_FILTER once per class load, before any instance can build an EventProvider.
     */
    static
    {
        MOTION_FILTER.add(UiEventType.PRIO_3);
        MOTION_FILTER.add(UiEventType.PRIO_4);
    }

    /**
     * Handles all events and view interaction from data binding
     */
    private VideoActivityViewModel videoActivityViewModel;

    /**
     * Toolbar on the bottom of the screen.
     */
    private DynamicToolbar bottomToolbar;
    /**
     * Bottom toolbar used when in export clip mode.
     */
    private DynamicToolbar exportBottomToolbar;
    /**
     * Action button to take a snapshot.
     */
    private MenuItem snapshotActionButton;
    /**
     * Light control button in bottom toolbar.
     */
    private MenuItem lightControlActionButton;
    /**
     * Mic button in bottom toolbar. Only accessible for certain users.
     */
    private MenuItem micActionButton;
    /**
     * Door unlock button in bottom toolbar. Only accessible for certain users.
     */
    private MenuItem unlockDoorActionButton;
    /**
     * PTZ button in bottom toolbar. Only accessible for certain users.
     */
    private MenuItem ptzPresetsButton;
    /**
     * Action button to toggle resolution.
     */
    private MenuItem resolutionActionButton;
    /**
     * Action button to export clips.
     */
    private MenuItem exportClipActionButton;
    /**
     * Action button to open the date time picker.
     */
    private MenuItem showCalendarActionButton;
    /**
     * Bottom toolbar button for downloading the selected clips.
     */
    private MenuItem exportDownloadButton;

    /**
     * Created lazily in initPlaybackViews the first time playback is entered and reused after
     * that; it stays null in a pure live session, which is why onDestroy checks it.
     */
    private EventProvider eventProvider;
    private LiveVideoStreamer liveVideoStreamer;
    private PlaybackVideoStreamer playbackVideoStreamer;
    private TimeboxFetcher timeboxFetcher;

    /**
     * exportMode is true while the user picks punch-in/out times: the top menu is not inflated,
     * the export toolbar replaces the normal one, and overlay runnables do nothing.
     * progressExportMode is true while SaveClipsFragment shows save progress; back then cancels
     * the save.
     */
    private boolean exportMode;
    private boolean progressExportMode;
    /**
     * Set while a TimeboxUpdater fetches a fresher copy of a truncated event. onEventUpdateDone
     * and onEventUpdateError act only if it is still set, so pausing or touching the timeline
     * clears it to drop a result that came too late. It is observable because the view model also
     * receives it.
     */
    private ObservableBoolean isUpdatingEventBeforePlayingIt = new ObservableBoolean(false);
    /**
     * Set when the timestamp listener stops the stream itself at an event's end; the STOPPED
     * handler treats it like END_REACHED, moves on to the next event, and clears it.
     */
    private boolean forcedDone;

    private Camera camera;
    private VideoPlayer videoPlayer;
    private VideoUrlHelper videoUrlHelper;
    private String password;
    private TimeboxClient timeboxClient;
    private SettingsPrefsHelper settingsPrefsHelper;
    /**
     * Reassigned by event provider callbacks, timeline runnables and the STOPPED handler, so
     * methods copy it into a local before a null check and use only that copy.
     */
    private EventDb currentEvent;
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Reset to 0 by startStreaming(true) and raised by retryStream; compared against
     * MAX_STREAMING_RETRIES.
     */
    private int nbrOfConnectionRetries = 0;
    /**
     * True while any error or warning dialog is up; retryStream checks it so a second
     * connection-lost dialog is not stacked on top.
     */
    private boolean isErrorDialogShowing = false;
    /**
     * isJumping blocks a second jump until the first one's event arrives and makes
     * onCurrentEventChanged animate the timeline to it. isJumpingBack makes getTargetTime start at
     * the event's beginning and lets animateCenterTime move the center backwards. User interaction
     * with the timeline clears both flags.
     */
    private boolean isJumping = false;
    private boolean isJumpingBack = false;
    private PermissionHelper permissionHelper;
    private LightControlHandler lightControlHandler;
    private LivePossibleFeatures livePossibleFeatures;
    /**
     * Written from the data channel callback under the activity's lock; logRestart reads it to log
     * restarts of P2P connections only.
     */
    private DataChannel.ConnectionType connectionType;
    private AccPtzCommunicator accPtzCommunicator;
    private MicPermissionPreferences micPermissionPreferences;
    private DoorStationDoorClient doorStationDoorClient;
    private LiveViewAudioTransmitter audioTransmitter;
    private LiveViewModel liveViewModel;
    private TurnStreamWarner turnStreamWarner;
    private AlertDialog turnStreamWarningDialog;
    private NvrDiscoverer nvrDiscoverer;

    /**
     * Latest state of the "don't show again" checkbox in the PTZ info dialog, read when OK is
     * pressed.
     */
    private boolean isPtzInfoCheckboxChecked;
    private PtzPresetsFragment ptzPresetsFragment;

    private PtzAdapter ptzAdapter;

    private ActivityVideoBinding binding;

    /**
     * Only the start and stop of a user gesture matter here: a start cancels jumps and stops the
     * stream, and a stop schedules a debounced event lookup.
     */
    private TimelineUserInteractionListener timelineUserInteractionListener = new TimelineUserInteractionListener()
    {
        @Override
        public void onTimelineClick(long startTime, long endTime)
        {
            // Not used
        }

        @Override
        public void onTimelineScrolled(int direction)
        {
            // Not used
        }

        @Override
        public void onTimelineZoomed()
        {
            // Not used
        }

        @Override
        public void onUserInteractionStarted()
        {
            // Clearing the jump flags keeps a pending jump result from pulling the timeline away
            // from where the user dragged it or from forcing playback to the event's start.
            isJumping = false;
            isJumpingBack = false;
            handleTimeLineInteraction();
        }

        @Override
        public void onTimelineStopped()
        {
            handleTimeLineStopped();
        }
    };

    private TimeChangedListener timeChangedListener = new TimeChangedListener()
    {
        @Override
        public void onEndTimeReached()
        {
            // The timeline reached its end time, so there is no more recorded video to follow; the
            // stream is stopped and the toolbars are refreshed to show the stopped state.
            AxisLog.d("End of timeline reached - stop playback.");
            stopPlayback();
            updateToolbars();
        }

        @Override
        public void onTimeChanged(long time)
        {
            // When the timeline passes the current event's original end while the player is
            // PLAYING and the user is not touching it, the center is pinned to that end and the
            // play animation stops. Example: with an original end of 40,000 and time 40,050, the
            // center is set back to 40,000.
            EventDb tempCurrentAtEndOfPlayback = currentEvent;
            if (!binding.videoTimeline.isUserInteractionOngoing() && tempCurrentAtEndOfPlayback != null &&
                    videoPlayer.getState() == VideoPlayerState.PLAYING && time >= tempCurrentAtEndOfPlayback.getOriginalEndTimeMillis())
            {
                binding.videoTimeline.setCenterTime(tempCurrentAtEndOfPlayback.getOriginalEndTimeMillis());
                binding.videoTimeline.stopPlayAnimation();
            }
        }

        @Override
        public void onTimelineAnimationStopped() { }
    };

    /**
     * Runs TIMELINE_STOPPED_TIMEOUT_MILLIS after the timeline settles. At the timeline's end time
     * it clears currentEvent so nothing is played; anywhere else it asks the event provider for an
     * event, whose answer comes back through eventProviderListener.
     */
    private Runnable timelineStoppedRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (binding.videoTimeline.isAtEndTime())
            {
                AxisLog.d("User moved to end of timeline.");
                currentEvent = null;
            }
            else
            {
                eventProvider.findNextEventAsync();
            }
        }
    };

    /**
     * Receives the event provider's results. Only event changes and export-list updates do
     * anything here; the other callbacks are empty.
     */
    private final EventProvider.EventProviderListener eventProviderListener = new EventProvider.EventProviderListener()
    {
        @Override
        public void onCurrentEventChanged(EventDb event)
        {
            // In live view the provider's answers are ignored so a late playback result cannot
            // take over the player.
            if (videoActivityViewModel.isUserInLiveView())
            {
                return;
            }

            // Detached before currentEvent changes so timestamps still coming from the old stream
            // cannot move the timeline for the new event; the PLAYING state re-adds it.
            videoPlayer.removeTimeChangedListener(onTimeChangedListener);

            currentEvent = event;
            // No event was found for the position, so the stream is stopped and the UI leaves the
            // playing state.
            if (event == null)
            {
                AxisLog.d("Couldn't find an event - current event is null.");
                stopPlayback();
                return;
            }

            AxisLog.d("New current event with id: " + event.getId());

            // startPlayback(true) waits PLAY_CURRENT_EVENT_DELAY_MILLIS before streaming; nothing
            // starts when the user has paused.
            if (videoActivityViewModel.isInPlayingState())
            {
                // Start playing at correct position.
                startPlayback(true);
            }

            if (isJumping)
            {
                animateCenterTime(event);
            }

            isJumping = false;
        }

        @Override
        public void onJumpPlaylistUpdated() {}

        @Override
        public void onScrubEventChanged(EventDb event) {}

        @Override
        public void onEventsToExportUpdated()
        {
            // Export events were recomputed, so the download button's enabled state is
            // re-evaluated.
            invalidateExportBottomToolbar();
        }

        @Override
        public void onJumpPlaylistLoadingChanged() {}
    };

    /**
     * Records how the remote data channel connected. It is registered only while in live mode
     * (onResume and toggleLiveViewPlayback) and removed when leaving it.
     */
    private LocalProxy.DataChannelListener dataChannelListener = new LocalProxy.DataChannelListener()
    {
        @Override
        public void onDataChannelConnected(final DataChannel.ConnectionType type, Uri uri)
        {
            // The callback runs off the UI thread, which is why the view update below goes through
            // runOnUiThread; the lock guards connectionType, which logRestart reads on the UI
            // thread.
            synchronized (VideoActivity.this)
            {
                connectionType = type;

                // Tint the video background by connection type when logging is enabled.
                if (AxisLog.isEnabled())
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Debug aid only: red for a TURN relay, green for any other type;
                            // resetBackgroundColor restores the normal color when live view ends.
                            binding.videoView.setBackgroundColor(type == DataChannel.ConnectionType.TURN
                                    ? Color.RED : Color.GREEN);
                        }
                    });
                }
            }
        }

        @Override
        public void onDataChannelDisconnected(Uri uri) {}
    };

    /**
     * A single instance, so startPlayback and stopPlayback can cancel a delayed start with
     * removeCallbacks and only the latest request runs.
     */
    private final Runnable playCurrentEventRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            playCurrentEvent();
        }
    };

    /**
     * Fixed instances so cancelOngoingOverlayAnimations can remove pending show or hide posts by
     * identity.
     */
    private final OverlayRunnable hideOverLaysRunnable = new OverlayRunnable(false);

    private final OverlayRunnable showOverLaysRunnable = new OverlayRunnable(true);

    /**
     * Handles the date/time picker's choice by replaying a timeline drag at that time: interaction
     * start (stop the stream), a timebox refresh, then interaction stop (a lookup after 100 ms).
     */
    private final DateTimePicker.DateTimePickerListener dateTimePickerListener = new DateTimePicker.DateTimePickerListener()
    {
        @Override
        public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int min)
        {
            // Calendar.set with five fields leaves seconds and milliseconds at the current time's
            // values, and the fields are read in the device's default time zone.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, min);
            long selectedTime = calendar.getTimeInMillis();
            long currentTime = System.currentTimeMillis();

            // Make user not scroll in the future.
            if (selectedTime > currentTime)
            {
                selectedTime = currentTime;
            }

            binding.videoTimeline.setCenterTime(selectedTime);
            handleTimeLineInteraction();
            binding.videoTimeline.updateUiTimeboxes(true);
            handleTimeLineStopped();

            AnalyticsTimelineDatePicker.logCalendarTimePicked(selectedTime);
        }
    };

    /**
     * Restarts the playback stream when audio drifts too far; in live mode the report is ignored.
     * startStreaming runs on the UI thread and resets the retry count.
     */
    private AudioSyncHelper.AudioSyncListener audioSyncListener = new AudioSyncHelper.AudioSyncListener()
    {
        @Override
        public void onAudioIsOutOfSync()
        {
            if (videoMode == VideoMode.PLAYBACK)
            {
                AxisLog.d("Audio was to much out of sync. Restarting the stream.");
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startStreaming();
                    }
                });
            }
        }
    };

    /**
     * Light status changes from the device only change how the light button looks.
     */
    private final LightControlHandler.LightControlStatusListener controlLightStatusListener = new LightControlHandler.LightControlStatusListener()
    {
        @Override
        public void onLightStateChanged()
        {
            updateLightControlButton();
        }
    };

    /**
     * Feature support arrives asynchronously after onCreate, so PTZ setup and bottom toolbar
     * contents are redone whenever it updates.
     */
    private final LivePossibleFeatures.LiveViewFeaturesListener liveViewFeaturesListener = new LivePossibleFeatures.LiveViewFeaturesListener()
    {
        @Override
        public void onLiveViewFeaturesUpdated()
        {
            checkForPtzSupportAndPrepare();
            invalidateBottomToolbar();
        }
    };

    /**
     * The presets fragment asks to be hidden; popping it from the back stack also brings back the
     * bottom toolbar.
     */
    private final PtzPresetsFragment.PtzPresetsFragmentListener ptzPresetListener = new PtzPresetsFragment.PtzPresetsFragmentListener()
    {
        @Override
        public void onHide()
        {
            hidePtzPresetsFragment();
        }
    };

    /**
     * Disables the PTZ presets button while the bottom toolbar is animating.
     */
    private final Animation.AnimationListener bottomToolbarAnimationListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation)
        {
            ptzPresetsButton.setEnabled(false);
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            ptzPresetsButton.setEnabled(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    };

    /**
     * java.util.Observer on the audio transmitter. Each change turns the player's audio off while
     * transmitting (ACTIVE) and back on when IDLE, and refreshes the mic button, all on the UI
     * thread.
     */
    private final Observer liveAudioTransmitterObserver = new Observer()
    {
        @Override
        public void update(Observable o, Object arg)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateVideoPlayerAudioState();
                    invalidateBottomToolbar();
                }
            });
        }
    };

    /**
     * Two-way audio errors show the transmitter's error dialog; the callback may run off the UI
     * thread, so it is posted there.
     */
    private final LiveViewAudioTransmitter.ErrorListener audioTransmissionErrorListener = new LiveViewAudioTransmitter.ErrorListener() {
        @Override
        public void onLiveViewAudioTransmissionError()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    TwoWayAudioDialog.showErrorDialog(VideoActivity.this, getFragmentManager());
                }
            });
        }
    };

    /**
     * Door unlock progress changes are shown by refreshing the unlock button's icon, color and
     * enabled state.
     */
    private final DoorStationDoorClient.UnlockListener unlockDoorListener = new DoorStationDoorClient.UnlockListener()
    {
        @Override
        public void onUnlockingStateChanged()
        {
            invalidateBottomToolbar();
        }
    };

    /**
     * Fired by the TurnStreamWarner built in onCreate with TIME_UNTIL_TURN_WARNING; it stops the
     * stream and shows the warning.
     */
    private TurnStreamWarner.TurnStreamWarningListener turnStreamWarningListener = new TurnStreamWarner.TurnStreamWarningListener() {
        @Override
        public void onTurnStreamWarning() {
            showTurnStreamWarning();
        }
    };

    /**
     * The player reports state changes from its own threads. Each report posts one reusable
     * runnable that reads the player's state when it runs, not the passed value, so several quick
     * changes all act on the latest state.
     */
    private final VideoPlayer.StateChangedListener stateChangedListener = new VideoPlayer.StateChangedListener()
    {
        private final Runnable onStateChangedRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                VideoPlayerState state = videoPlayer.getState();

                AxisLog.d("state=" + state);

                // Any pending show/hide is dropped first; the state below decides the overlays
                // anew.
                cancelOngoingOverlayAnimations();
                updateToolbars();
                boolean streamStoppedAtEnd;

                switch (state)
                {
                    case STOPPED:
                        // In playback the overlays come back on every stop. If the user still
                        // wants playback and the stop came from the stream's end or from
                        // forcedDone, the next event is requested, unless the timeline is at its
                        // end. In live mode an END_REACHED stop counts as a failure and goes
                        // through retryStream.
                        streamStoppedAtEnd = videoPlayer.getStreamStopReason() == VideoPlayer.StreamStopReason.END_REACHED;
                        if (videoMode == VideoMode.PLAYBACK)
                        {
                            postOverlayRunnableAnimated(true);
                            if (videoActivityViewModel.isInPlayingState() && (streamStoppedAtEnd || forcedDone))
                            {
                                AxisLog.d("Finished playing an event.");
                                forcedDone = false;

                                if (binding.videoTimeline.isAtEndTime())
                                {
                                    AxisLog.d("Playback stopped at end of timeline.");
                                    currentEvent = null;
                                    // Returning here also skips scheduleDelayedOverlayFadeout, so
                                    // the overlays stay visible at the end of the timeline.
                                    return;
                                }
                                else
                                {
                                    AxisLog.d("Trying to find and start next event.");
                                    eventProvider.findNextEventAsync();
                                }
                            }
                        }
                        else if (streamStoppedAtEnd)
                        {
                            retryStream();
                        }
                        break;
                    case PLAYING:
                        // The timestamp listener is removed on every event change and stop, so it
                        // is re-attached whenever playing starts; the case then falls into
                        // default's break.
                        videoPlayer.addTimeChangedListener(onTimeChangedListener);
                    default:
                        break;
                }

                // Posts a hide only if the player is PLAYING in playback outside export mode; in
                // any other state the overlays stay.
                scheduleDelayedOverlayFadeout();
            }
        };

        @Override
        public void onStateChanged(final VideoPlayerState state)
        {
            runOnUiThread(onStateChangedRunnable);
        }
    };

    /**
     * Same single-runnable pattern as stateChangedListener: the error is read from the player on
     * the UI thread. Errors are handled only if the user wants playback or the mode is live.
     */
    private final VideoPlayer.ErrorListener errorListener = new VideoPlayer.ErrorListener()
    {
        private final Runnable onErrorRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                VideoPlayerError error = videoPlayer.getError();

                AxisLog.d("onError(" + error + ")");

                updateToolbars();

                if (isFinishing())
                {
                    return;
                }

                if (videoActivityViewModel.isInPlayingState() || videoMode == VideoMode.LIVE)
                {
                    switch (error)
                    {
                        case UNSUPPORTED_MEDIA:
                            showUnsupportedVideoResolutionDialog();
                            // We should not retry stream if the video resolution is unsupported
                            nbrOfConnectionRetries = MAX_STREAMING_RETRIES;
                            break;

                        case RENDER_TIMEOUT:
                            logRestart();

                            // A render timeout at high resolution switches to low resolution;
                            // toggleResolution restarts the stream itself, so the return skips the
                            // counted retry. At low resolution it falls through to an ordinary
                            // retry.
                            if (settingsPrefsHelper.useHighResolution())
                            {
                                AxisLog.d("Render timeout. Try again with lower resolution.");
                                toggleResolution();
                                return;
                            }
                            break;

                        case STREAM_SETUP_TIMEOUT:
                            logRestart();

                            // A setup timeout flips the camera between HTTP and RTSP stream
                            // authentication before the retry below uses it.
                            toggleStreamAuthentication();
                            break;
                    }
                    // Every other error, and the two timeouts above when they don't return, end in
                    // one counted restart.
                    retryStream();
                }
            }
        };

        @Override
        public void onError(final VideoPlayerError error)
        {
            // Handle the error on the UI thread.
            runOnUiThread(onErrorRunnable);
        }
    };

    /**
     * Registered in onResume and removed in onPause. Any change to the PTZ preferences re-checks
     * the PTZ mode and, when it is on, shows the overlays and resets the zoom.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener ptzModeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
        {
            if (PtzPrefsHelper.usePtz())
            {
                prepareLiveViewForPtz();
            }
        }
    };

    /**
     * Turns the player's presentation timestamps into timeline positions during playback. The
     * first usable timestamp after reset() snaps the timeline center to the recording time; later
     * ones send the offset from that first timestamp to the timeline's synchronized animation.
     */
    private class VideoActivityOnTimeChangedListener implements VideoPlayer.TimeChangedListener
    {
        /**
         * Both fields describe the current stream only and must be cleared by reset() before a new
         * stream starts.
         */
        private boolean isFirstTimestamp = true;
        private long firstPresentationTimeInTimebox = 0;

        private final Runnable onPresentationTimestampChangedRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // We need these to be valid.
                EventDb event = currentEvent;
                if (event == null
                        || binding.videoTimeline.isUserInteractionOngoing()
                        || videoPlayer.getState() != VideoPlayerState.PLAYING)
                {
                    return;
                }

                // Example: originalStart 10,000, start 12,000, length 30,000, presentation 3,000
                // ms. The recording time is 13,000, the start difference is 2,000 and the expected
                // presentation is 1,000. A later presentation of 4,000 gives 2,000, which is an
                // offset of 1,000 from the first.
                long presentationTimeMillis = videoPlayer.getPresentationTimestampMicros() / 1000L;
                long expectedRecordingTime = presentationTimeMillis + event.getOriginalStartTimeMillis();
                long expectedPresentationTime = (presentationTimeMillis - startTimeOriginalStartTimeDiff(event));

                // Before the first timestamp the base is 0, so this also drops values that fall
                // before the event's start: a presentation of 1,500 with a start difference of
                // 2,000 gives -500, which is ignored.
                if (expectedPresentationTime < firstPresentationTimeInTimebox)
                {
                    // Can occur when changing events as the video player occasionally reports
                    // outlier timestamps from the previous event. These should not be used as they
                    // will mess up the animation.
                    AxisLog.v("Video player seems to still be playing an outdated event. Ignore.");
                    return;
                }

                // Compares the raw presentation time with the event length: at 30,000 of a 30,000
                // ms event the stream is stopped and forcedDone makes the STOPPED handler advance
                // to the next event.
                if (event.getLengthMillis() <= presentationTimeMillis)
                {
                    AxisLog.v("Playing past the end of an event. Stopping stream.");
                    videoPlayer.stopStreamAsync();
                    forcedDone = true;
                    updateToolbars();
                    return;
                }

                if (isFirstTimestamp)
                {
                    isFirstTimestamp = false;
                    firstPresentationTimeInTimebox = expectedPresentationTime;
                    AxisLog.d("firstPresentationTimeInTimebox=" + firstPresentationTimeInTimebox);
                    binding.videoTimeline.setCenterTime(expectedRecordingTime);
                }
                long centerTimeFromStart = expectedPresentationTime - firstPresentationTimeInTimebox;
                binding.videoTimeline.setCenterTimeSyncronizedAnimation(centerTimeFromStart);
            }
        };

        /**
         * Called by playCurrentEventAsync and startLiveViewAsync before each new stream; without
         * it, a new event would be measured against the previous event's first timestamp.
         */
        private void reset()
        {
            isFirstTimestamp = true;
            firstPresentationTimeInTimebox = 0;
        }

        @Override
        public void onPresentationTimestampChanged(long presentationTimestampMicros)
        {
            // Live streams have no timeline to move.
            if (videoMode != VideoMode.PLAYBACK)
            {
                return;
            }

            runOnUiThread(onPresentationTimestampChangedRunnable);
        }
    }

    /**
     * One instance for the activity's lifetime; it is removed and re-added on the player rather
     * than replaced, and it is the object reset() is called on.
     */
    private VideoActivityOnTimeChangedListener onTimeChangedListener = new VideoActivityOnTimeChangedListener();

    private Toolbar.OnMenuItemClickListener bottomToolbarClickListener = new Toolbar.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            return onBottomToolbarItemClicked(item);
        }
    };

    private Toolbar.OnMenuItemClickListener exportBottomToolbarClickListener = new Toolbar.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            return onExportBottomToolbarItemClicked(item);
        }
    };

    /**
     * Builds the whole object graph. camera comes from the "camera" parcelable extra and is used
     * right away, so it must be present. The view model must be bound before setVideoMode is
     * called, and livePossibleFeatures must exist before LiveViewModel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_video);
        SaveClipsFragment saveClipsFragment = getSaveClipsFragment();
        // The save-clips fragment lives in the layout and starts hidden; saveClipsToFile and
        // saveClipsToNvr show it.
        saveClipsFragment.hide();

        // Hide the status bar if landscape
        configureStatusBar();

        camera = getIntent().getParcelableExtra("camera");
        password = getIntent().getStringExtra("password");

        settingsPrefsHelper = new SettingsPrefsHelper(this);

        videoUrlHelper = new VideoUrlHelper(camera, password);

        initLiveViewPossibleFeatures();

        lightControlHandler = new LightControlHandler(camera, password, controlLightStatusListener);

        turnStreamWarner = new TurnStreamWarner(TIME_UNTIL_TURN_WARNING, turnStreamWarningListener);

        binding.videoTimeline.setTimeChangedListener(timeChangedListener);
        binding.videoTimeline.setTimelineUserInteractionListener(timelineUserInteractionListener);
        binding.videoTimeline.setCurrentTimeboxStatusChangedLister(this);

        binding.videoView.setOnTapListener(this);

        getSupportActionBar().setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.video_actionbar_background, null));
        getSupportActionBar().setTitle(camera.getName());

        // Both stream helpers share this one player; only one of them feeds it at a time,
        // depending on videoMode.
        videoPlayer = new VideoPlayer(binding.videoView);
        videoPlayer.addStateChangedListener(stateChangedListener);
        videoPlayer.addErrorListener(errorListener);

        liveVideoStreamer = new LiveVideoStreamer(videoPlayer, camera, password, this);
        playbackVideoStreamer = new PlaybackVideoStreamer(videoPlayer,
                new EventStreamRequestBuilder(camera, videoUrlHelper));

        // Receives the observable update flag, so layout bindings can show when an event is being
        // refreshed before playback.
        videoActivityViewModel = new VideoActivityViewModel(videoPlayer,
                                                            settingsPrefsHelper,
                                                            isUpdatingEventBeforePlayingIt,
                                                            binding.videoTimeline,
                                                            this);

        binding.setVideoActivityViewModel(videoActivityViewModel);

        // Updates to videoActivityViewModel require the videoActivityViewModel to be bound, hence
        // the call here.
        videoActivityViewModel.setVideoMode(videoMode);

        accPtzCommunicator = new AccPtzCommunicator(camera, password);
        ptzAdapter = new PtzAdapter(videoPlayer, binding.videoView, binding.ptzView);
        binding.ptzView.setPtzCommunicator(accPtzCommunicator);

        timeboxClient = new TimeboxClient();
        timeboxFetcher = new TimeboxFetcher(camera, timeboxClient, camera.toVapixDevice(password));

        // A viewer is always forced into live mode, which also overwrites the static mode for
        // later instances. Other roles re-enter playback if the static mode says so.
        if (UserRole.VIEWER == camera.getUserRole())
        {
            videoMode = VideoMode.LIVE;
            videoActivityViewModel.setVideoMode(videoMode);
        }
        else
        {
            if (VideoMode.PLAYBACK == videoMode)
            {
                initPlaybackViews();
            }
        }

        // Loads a still image of the camera into the snapshot view.
        setSnapshot();

        permissionHelper = new PermissionHelper();
        micPermissionPreferences = new MicPermissionPreferences(this);
        audioTransmitter = new LiveViewAudioTransmitter(getContentResolver());
        audioTransmitter.addObserver(liveAudioTransmitterObserver);
        doorStationDoorClient = new DoorStationDoorClient();
        doorStationDoorClient.addListener(unlockDoorListener);

        // Important that the livePossibleFeatures is initiated before liveViewModel is created,
        // the model relies on the live view features to determine what it can do.
        liveViewModel = new LiveViewModel(
                camera.toVapixDevice(password),
                camera.getUserRole(),
                permissionHelper,
                micPermissionPreferences,
                livePossibleFeatures,
                lightControlHandler,
                audioTransmitter,
                audioTransmissionErrorListener,
                doorStationDoorClient);

        // Static registration, so the most recently created activity receives audio drift reports.
        AudioSyncHelper.setAudioSyncListener(audioSyncListener);

        // Started here and stopped in onStop; saveClips reads the devices it has found.
        nvrDiscoverer = new NvrDiscoverer();
        nvrDiscoverer.start();

        // The toolbars must exist before updateToolbars, which reads their menu items.
        createBottomToolbars();

        updateToolbars();
    }

    /**
     * Live mode registers the connection listeners and starts streaming on every resume. In
     * playback, streaming is not restarted here; the user presses play.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        PtzPrefsHelper.registerPtzPrefsListener(ptzModeListener);

        if (videoMode == VideoMode.LIVE)
        {
            registerDataChannelListener();
            registerTurnStreamWarner();

            startStreaming();

            // A new stream replaces the one that was warned about, so a leftover TURN warning
            // dialog is dismissed and its flag cleared, letting retries show dialogs again.
            if (turnStreamWarningDialog != null && turnStreamWarningDialog.isShowing())
            {
                isErrorDialogShowing = false;
                turnStreamWarningDialog.dismiss();
            }
        }

        logCurrentScreenForAnalytics();
    }

    /**
     * Undoes onResume: the stream stops in either mode, the live listeners are removed, the
     * timeline position is saved and every live-only action stops.
     */
    @Override
    protected void onPause()
    {
        AxisLog.i("onPause()");

        PtzPrefsHelper.unregisterterPtzPrefsListener(ptzModeListener);

        stopPlayback();

        if (videoMode == VideoMode.LIVE)
        {
            resetBackgroundColor();
            unregisterDataChannelListener();
            unregisterTurnStreamWarner();
        }

        // Save the timeline position so it can be restored
        binding.videoTimeline.saveCenterTimeAndWidth();

        liveViewModel.stopAll();

        super.onPause();
    }

    @Override
    protected void onStop()
    {
        AxisLog.i("onStop");
        super.onStop();

        if (nvrDiscoverer != null)
        {
            nvrDiscoverer.stop();
        }
    }

    /**
     * Detaches every listener this activity added to longer-lived objects, then starts deleting
     * cached timeboxes in the background.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (eventProvider != null)
        {
            eventProvider.removeEventProviderListener(eventProviderListener);
            eventProvider.cleanup();
        }
        doorStationDoorClient.removeListener(unlockDoorListener);
        audioTransmitter.deleteObserver(liveAudioTransmitterObserver);
        videoActivityViewModel.cleanup();
        videoPlayer.removeStateChangedListener(stateChangedListener);
        videoPlayer.removeErrorListener(errorListener);
        livePossibleFeatures.clearListeners();
        ptzAdapter.cleanup();
        invalidateNewTimeBoxesAsync();
    }

    /**
     * Reapplies the timeline height, overlays and status bar for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);

        AxisLog.d("Configuration Changed");

        setupOverlayViews();

        // Hide the status bar if landscape
        configureStatusBar();
    }

    /**
     * In export mode the action bar shows the custom export view, so the normal menu is left out.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (!exportMode)
        {
            getMenuInflater().inflate(R.menu.video_top, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Both items must be present. setActionButtonsVisibility also sets visibility on bottom
     * toolbar items, so it depends on createBottomToolbars having run.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (!exportMode)
        {
            final MenuItem playbackActionButton = menu.findItem(R.id.video_playback_action_button);
            final MenuItem liveViewActionButton = menu.findItem(R.id.video_live_action_button);

            if (playbackActionButton != null && liveViewActionButton != null)
            {
                setActionButtonsVisibility(playbackActionButton, liveViewActionButton);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only one of the two mode buttons is visible at a time, and either one switches to the
        // other mode.
        switch (item.getItemId())
        {
            case R.id.video_playback_action_button:
            case R.id.video_live_action_button:
                toggleLiveViewPlayback();
                break;

            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back first cancels a running export, then leaves export mode, then closes the PTZ presets,
     * and only then leaves the activity.
     */
    @Override
    public void onBackPressed()
    {
        if (progressExportMode)
        {
            cancelExportProgress();
        }
        else if (exportMode)
        {
            closeExportView();
        }
        else if (isPtzFragmentVisible())
        {
            hidePtzPresetsFragment();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * A tap toggles the overlays; showing them also restarts the fade-out timer. In export mode
     * overlays don't change.
     */
    @Override
    public void onTap()
    {
        cancelOngoingOverlayAnimations();

        if (!exportMode)
        {
            if (videoActivityViewModel.isOverlayVisible())
            {
                postOverlayRunnableAnimated(false);
            }
            else
            {
                postOverlayRunnableAnimated(true);
                scheduleDelayedOverlayFadeout();
            }
        }
    }

    /**
     * TimeboxUpdater callback. It plays the refreshed event only if nothing cleared the flag while
     * the fetch ran.
     */
    @Override
    public void onEventUpdateDone()
    {
        if (isUpdatingEventBeforePlayingIt.get())
        {
            isUpdatingEventBeforePlayingIt.set(false);
            playCurrentEventAsync();
        }
        else
        {
            AxisLog.d("Event is updated but playback is no longer in playing mode. Don't play the event.");
        }
    }

    /**
     * A failed refresh counts as a stream failure through retryStream, again only if the flag is
     * still set.
     */
    @Override
    public void onEventUpdateError()
    {
        if (isUpdatingEventBeforePlayingIt.get())
        {
            isUpdatingEventBeforePlayingIt.set(false);
            retryStream();
        }
        else
        {
            AxisLog.d("Event update failed but playback is no longer in playing mode. Don't retry.");
        }
    }

    @Override
    public void onPlayPressed()
    {
        startStreaming();
    }

    @Override
    public void onPausePressed()
    {
        // Clearing the flag first makes a pending TimeboxUpdater result be ignored instead of
        // starting playback after the pause.
        isUpdatingEventBeforePlayingIt.set(false);
        pausePlayback();
    }

    @Override
    public void onJumpToNextPressed()
    {
        jumpToEvent(JumpType.NEXT);
    }

    @Override
    public void onJumpToPreviousPressed()
    {
        jumpToEvent(JumpType.PREVIOUS);
    }

    /**
     * Bound from the layout; taps on overlay views would otherwise not reach the video view's tap
     * listener.
     */
    public void onNoVideoViewClicked(View view)
    {
        // Workaround to be able to toggle overlay visibility when the overlay views are clicked.
        onTap();
    }

    /**
     * Asks the playback streamer to play the current event from the offset that getTargetTime
     * computes, then resets the timestamp listener so the first timestamp of this stream sets the
     * timeline base.
     */
    private void playCurrentEventAsync()
    {
        final EventDb currentEvent = this.currentEvent;
        if (currentEvent == null)
        {
            AxisLog.e("No current event to play!");
            return;
        }

        AxisLog.i("Playing event: " + currentEvent);

        long desiredTimestampInEvent = getTargetTime(currentEvent);
        playbackVideoStreamer.playEventAsync(currentEvent.getId(), desiredTimestampInEvent, currentEvent);
        onTimeChangedListener.reset();
    }

    /**
     * Only the export action bar's cancel button reaches this handler.
     */
    public void onExportClipActionBarButtonClicked(View view)
    {
        if (view.getId() == R.id.export_clip_cancel_image_button)
        {
            closeExportView();
        }
    }

    public void onCancelExportProgressButtonClicked(View view)
    {
        cancelExportProgress();
    }

    public void onExportDoneOkButtonClicked(View view)
    {
        closeSaveClipsFragment();
    }

    public void onExportFailedOkButtonClicked(View view)
    {
        closeSaveClipsFragment();
    }

    public void onTryAgainButtonClicked(View view)
    {
        startStreaming();
    }

    private void createBottomToolbars()
    {
        createBottomToolbar();
        createExportBottomToolbar();
    }

    /**
     * Finishes the activity if the layout lacks the toolbar. Otherwise it caches the menu items
     * that the update methods change.
     */
    private void createBottomToolbar()
    {
        bottomToolbar = (DynamicToolbar) findViewById(R.id.bottom_toolbar);

        if (bottomToolbar == null)
        {
            finish();
            return;
        }

        bottomToolbar.inflateMenu(R.menu.video_bottom);
        bottomToolbar.setOnMenuItemClickListener(bottomToolbarClickListener);

        Menu menu = bottomToolbar.getMenu();

        snapshotActionButton = menu.findItem(R.id.video_snapshot_action_button);
        lightControlActionButton = menu.findItem(R.id.video_control_light_action_button);
        micActionButton = menu.findItem(R.id.video_mic_button);
        unlockDoorActionButton = menu.findItem(R.id.video_unlock_door_button);
        ptzPresetsButton = menu.findItem(R.id.video_ptz_presets_action_button);
        resolutionActionButton = menu.findItem(R.id.video_resolution_action_button);
        exportClipActionButton = menu.findItem(R.id.video_export_clip_action_button);
        showCalendarActionButton = menu.findItem(R.id.video_calendar_action_button);
    }

    private void createExportBottomToolbar()
    {
        exportBottomToolbar = (DynamicToolbar) findViewById(R.id.export_bottom_toolbar);

        if (exportBottomToolbar == null)
        {
            finish();
            return;
        }

        exportBottomToolbar.inflateMenu(R.menu.video_export_bottom);
        exportBottomToolbar.setOnMenuItemClickListener(exportBottomToolbarClickListener);

        Menu menu = exportBottomToolbar.getMenu();

        exportDownloadButton = menu.findItem(R.id.export_clip_download_image_button);
    }

    /**
     * Every path returns false, and the toolbar is refreshed after any click so button states
     * follow the action.
     */
    private boolean onBottomToolbarItemClicked(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case R.id.video_snapshot_action_button:
                trySaveSnapshot();
                break;

            case R.id.video_calendar_action_button:
                stopPlayback();
                showDateTimePicker();
                break;

            case R.id.video_ptz_presets_action_button:
                showPtzPresetsFragment();
                break;

            case R.id.video_export_clip_action_button:
                // Entering export mode stops playback, lets the timeline take punch-in/out marks,
                // swaps in the export action bar (which sets exportMode) and starts computing the
                // exportable events.
                stopPlayback();
                AnalyticsExportMode.logExportModeEntered();
                binding.videoTimeline.enablePunchInOutMode();
                loadExportClipActionBar();
                findEventsToExportAsync();
                break;

            case R.id.video_resolution_action_button:
                toggleResolution();
                break;

            case R.id.video_control_light_action_button:
                // The token is passed to the light request as-is; the source is not kept after
                // this click.
                CancellationTokenSource cts = new CancellationTokenSource();
                CancellationToken ct = cts.getToken();
                liveViewModel.onLightButtonPressed(ct);
                break;

            case R.id.video_mic_button:
                tryStartMicTransmission();
                break;

            case R.id.video_unlock_door_button:
                liveViewModel.onUnlockDoorButtonPressed();
                break;

            default:
                break;
        }
        invalidateBottomToolbar();
        return false;
    }

    private void showDateTimePicker()
    {
        // The picker opens at the timeline's current center and is limited by the
        // timelineLengthInDays resource.
        DateTimePicker dt = new DateTimePicker(
            getFragmentManager(),
            dateTimePickerListener,
            binding.videoTimeline.getCenterTime(),
            getResources().getInteger(R.integer.timelineLengthInDays));

        dt.show();
    }

    private boolean onExportBottomToolbarItemClicked(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            // Each new punch mark recomputes the exportable events, which disables the download
            // button until the result arrives.
            case R.id.export_clip_start_time_image_button:
                binding.videoTimeline.setPunchInTime();
                findEventsToExportAsync();
                break;

            case R.id.export_clip_end_time_image_button:
                binding.videoTimeline.setPunchOutTime();
                findEventsToExportAsync();
                break;

            case R.id.export_clip_download_image_button:
                // If the player is not yet STOPPED, a one-shot listener removes itself on STOPPED
                // and starts saveClips on the UI thread; stopPlayback then triggers that state. An
                // already stopped player saves at once.
                if (videoPlayer.getState() != VideoPlayerState.STOPPED)
                {
                    videoPlayer.addStateChangedListener(new VideoPlayer.StateChangedListener()
                    {
                        @Override
                        public void onStateChanged(VideoPlayerState state)
                        {
                            if (state == VideoPlayerState.STOPPED)
                            {
                                videoPlayer.removeStateChangedListener(this);
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        saveClips();
                                    }
                                });
                            }
                        }
                    });
                    stopPlayback();
                }
                else
                {
                    saveClips();
                }
                break;
        }

        invalidateExportBottomToolbar();
        return false;
    }

    /**
     * Runs on the UI thread because callers include background callbacks. The export and calendar
     * buttons are shown only in playback.
     */
    private void invalidateBottomToolbar()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                updateSnapshotButton();
                updateLightControlButton();
                updateMicActionButton();
                updateUnlockDoorActionButton();
                updatePtzPresetsButton();
                updateResolutionButton();

                exportClipActionButton.setVisible(videoMode == VideoMode.PLAYBACK);

                showCalendarActionButton.setVisible(videoMode == VideoMode.PLAYBACK);

                bottomToolbar.show(MAX_BOTTOM_TOOLBAR_ITEMS);
            }
        });
    }

    /**
     * Exactly one of the two bottom toolbars is visible at a time.
     */
    private void setBottomToolbarsVisibility(boolean exportMode)
    {
        if (exportMode)
        {
            bottomToolbar.setVisibility(View.GONE);
            exportBottomToolbar.setVisibility(View.VISIBLE);
        }
        else
        {
            exportBottomToolbar.setVisibility(View.GONE);
            bottomToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignored while finishing. Otherwise the stream stops, the try-again view appears and the
     * warning dialog is shown.
     */
    private void showTurnStreamWarning()
    {
        if (isFinishing())
        {
            return;
        }
        AxisLog.i("Show turn stream warning");
        updateToolbars();
        stopPlayback();
        showTryAgainView();
        showTurnStreamWarningDialog();
    }

    /**
     * Cancels the save in progress, then hides the progress fragment.
     */
    private void cancelExportProgress()
    {
        SaveClipsFragment saveClipsFragment = getSaveClipsFragment();
        saveClipsFragment.cancel();
        closeSaveClipsFragment();
    }

    /**
     * Ends only the progress stage; exportMode stays on so the user can export again.
     */
    private void closeSaveClipsFragment()
    {
        progressExportMode = false;
        SaveClipsFragment saveClipsFragment = getSaveClipsFragment();
        saveClipsFragment.hide();

        invalidateExportBottomToolbar();

        showOverlays();
    }

    /**
     * Leaves export mode completely: playback stops, punch marks are disabled and the normal
     * action bar returns.
     */
    private void closeExportView()
    {
        stopPlayback();
        exportMode = false;
        binding.videoTimeline.disablePunchInOutMode();
        loadVideoActionBar();
    }

    /**
     * In playback the timeline's height is reset from R.dimen.timeline_height, for example after
     * rotation. Overlays come back unless an export is in progress, and the fade-out timer
     * restarts.
     */
    private void setupOverlayViews()
    {
        if (videoMode == VideoMode.PLAYBACK)
        {
            int timelineHeightInPixels = getResources().getDimensionPixelSize(R.dimen.timeline_height);
            LinearLayout.LayoutParams timelineLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, timelineHeightInPixels);
            binding.videoTimeline.setLayoutParams(timelineLayoutParams);
        }

        if (!progressExportMode)
        {
            showOverlays();
        }

        cancelOngoingOverlayAnimations();
        scheduleDelayedOverlayFadeout();
    }

    /**
     * Touching outside doesn't dismiss it. OK clears the error flag, stops the stream and, in live
     * mode, offers the try-again view.
     */
    private void showUnsupportedVideoResolutionDialog()
    {
        isErrorDialogShowing = true;

        AlertDialog alertDialog = new AlertDialog.Builder(VideoActivity.this)
                .setMessage(R.string.live_view_unsupported_video_resolution)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                isErrorDialogShowing = false;
                stopPlayback();
                dialog.dismiss();

                if (videoMode == VideoMode.LIVE)
                {
                    showTryAgainView();
                }
            }
        }).create();

        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();
    }

    /**
     * Shown by retryStream once restarts are used up, with the same OK behavior as the unsupported
     * resolution dialog.
     */
    private void showConnectionLostDialog()
    {
        isErrorDialogShowing = true;
        AlertDialog alertDialog = new AlertDialog.Builder(VideoActivity.this)
                .setMessage(R.string.live_view_d_connection_lost_message)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                isErrorDialogShowing = false;
                stopPlayback();
                dialog.dismiss();

                if (videoMode == VideoMode.LIVE)
                {
                    showTryAgainView();
                }
            }
        }).create();

        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();
    }

    /**
     * Kept in a field so onResume can dismiss it when a new live stream starts.
     */
    private void showTurnStreamWarningDialog()
    {
        isErrorDialogShowing = true;

        turnStreamWarningDialog = new AlertDialog.Builder(VideoActivity.this)
                .setMessage(R.string.live_view_d_turn_stream_warning)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        isErrorDialogShowing = false;
                        dialog.dismiss();
                    }
                }).create();

        turnStreamWarningDialog.setCanceledOnTouchOutside(false);
        turnStreamWarningDialog.show();
    }

    /**
     * The positive button opens this app's settings page, where the microphone permission can be
     * granted by hand.
     */
    private void showRequestForMicPermissionDialog()
    {
        TwoButtonsDialogFragment.showDialog(
                getString(R.string.live_view_request_for_mic_permission_title),
                getString(R.string.live_view_request_for_mic_permission_message),
                getString(R.string.app_go_to_permissions),
                getString(android.R.string.cancel),
                RECORD_AUDIO_PERMISSION_DIALOG_FRAGMENT_TAG,
                getFragmentManager(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentHelper.startApplicationSettings(VideoActivity.this);
                    }
                },
                null
        );
    }

    /**
     * The view model's flag makes show and hide idempotent, so repeated calls don't restart the
     * toolbar animation.
     */
    private void showOverlays()
    {
        if (videoActivityViewModel.isOverlayVisible())
        {
            return;
        }

        getSupportActionBar().show();
        showBottomToolbar(true);
        videoActivityViewModel.setIsOverlayVisible(true);
    }

    private void hideOverlays()
    {
        if (!videoActivityViewModel.isOverlayVisible())
        {
            return;
        }

        getSupportActionBar().hide();
        showBottomToolbar(false);

        videoActivityViewModel.setIsOverlayVisible(false);
    }

    /**
     * The animation starts before the visibility changes. bottomToolbarAnimationListener disables
     * the PTZ presets button while it runs.
     */
    private void showBottomToolbar(boolean show)
    {
        int animationResId;
        int visibility;
        if (show)
        {
            animationResId = R.anim.fade_and_slide_in_bottom;
            visibility = View.VISIBLE;
        }
        else
        {
            animationResId = R.anim.fade_and_slide_out_bottom;
            visibility = View.GONE;
        }

        Animation toolbarAnimation = AnimationUtils.loadAnimation(this, animationResId);
        toolbarAnimation.setAnimationListener(bottomToolbarAnimationListener);
        binding.bottomToolArea.startAnimation(toolbarAnimation);

        binding.bottomToolArea.setVisibility(visibility);
    }

    private boolean isOrientationLandscape()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The live streamer's result string is passed to turnStreamWarner.prepareForStream once the
     * start task completes. The timestamp listener is reset for the new stream.
     */
    private void startLiveViewAsync()
    {
        hideTryAgainView();

        liveVideoStreamer.startLiveVideoAsync().continueWith(new Continuation<String, Void>()
        {
            @Override
            public Void then(Task<String> task) throws Exception
            {
                turnStreamWarner.prepareForStream(task.getResult());
                return null;
            }
        });
        onTimeChangedListener.reset();
    }

    /**
     * Any delayed start still queued is removed first, so repeated calls leave at most one pending
     * start. The timeline is moved to the event before the stream starts.
     */
    private synchronized void startPlayback(boolean shouldDelay)
    {
        mainThreadHandler.removeCallbacks(playCurrentEventRunnable);

        EventDb tempCurrentEvent = currentEvent;
        if (tempCurrentEvent == null)
        {
            AxisLog.d("No current event to start playback for!");
            return;
        }

        animateCenterTime(tempCurrentEvent);

        if (shouldDelay)
        {
            // Start the player after a short delay.
            mainThreadHandler.postDelayed(playCurrentEventRunnable, PLAY_CURRENT_EVENT_DELAY_MILLIS);
        }
        else
        {
            playCurrentEvent();
        }
    }

    /**
     * The playing flag is set before the null check so the toolbars show playback at once; a
     * missing event reverts it. A truncated event is first refreshed by TimeboxUpdater, which
     * answers through onEventUpdateDone or onEventUpdateError.
     */
    private void playCurrentEvent()
    {
        videoActivityViewModel.setIsStreamPlaying(true);
        updateToolbars();

        EventDb tempCurrentEvent = currentEvent;

        if (tempCurrentEvent == null)
        {
            AxisLog.d("No events found. Exiting play state.");
            videoActivityViewModel.setIsStreamPlaying(false);
            updateToolbars();
            return;
        }

        // Fetch updated timebox version if the event has a truncated start time.
        isUpdatingEventBeforePlayingIt.set(tempCurrentEvent.isStartTimeTruncated());

        if (isUpdatingEventBeforePlayingIt.get())
        {
            AxisLog.d("currentEvent is truncated. Fetching an updated version from server.");
            CancellationTokenSource cts = new CancellationTokenSource();
            CancellationToken ct = cts.getToken();
            TimeboxUpdater timeboxUpdater = new TimeboxUpdater(this, timeboxClient,
                    camera.toVapixDevice(password), ct);
            timeboxUpdater.execute(tempCurrentEvent);
        }
        else
        {
            playCurrentEventAsync();
        }
    }

    /**
     * Cancels both queued runnables and detaches the timestamp listener before stopping, so
     * neither a pending lookup nor late timestamps act after the stop.
     */
    private void stopPlayback()
    {
        videoActivityViewModel.setIsStreamPlaying(false);
        updateToolbars();

        mainThreadHandler.removeCallbacks(timelineStoppedRunnable);
        mainThreadHandler.removeCallbacks(playCurrentEventRunnable);

        videoPlayer.removeTimeChangedListener(onTimeChangedListener);
        videoPlayer.stopStreamAsync();
    }

    /**
     * A snapshot needs the video view to be visible according to the view model.
     */
    private boolean canTakeSnapshot()
    {
        return videoActivityViewModel.isVideoViewVisible();
    }

    /**
     * Picasso caches the image under the camera identifier and tags the request with the serial
     * number.
     */
    private void setSnapshot()
    {
        Uri snapshotUri = SnapshotRequestHandler.createSnapShotUriFromCamera(camera, password);
        Picasso.with(this)
                .load(snapshotUri)
                .fit()
                .centerInside()
                .noFade()
                .stableKey(camera.getIdentifier())
                .tag(camera.getSerialNumber())
                .into(binding.videoSnapshot);
    }

    /**
     * The manual-pause flag tells the view model the user stopped playback, as opposed to a stop
     * at an event's end.
     */
    private void pausePlayback()
    {
        setManuallyPaused(true);

        stopPlayback();
    }

    private void setManuallyPaused(boolean isManuallyPaused)
    {
        videoActivityViewModel.setIsManuallyPaused(isManuallyPaused);
        updateToolbars();
    }

    /**
     * HTTP becomes RTSP; any other value, RTSP included, becomes HTTP.
     */
    private void toggleStreamAuthentication()
    {
        AxisLog.d("Toggling streaming authentication method, was: " + camera.getStreamAuthenticationMethod());

        if (camera.getStreamAuthenticationMethod() == StreamAuthenticationMethod.HTTP)
        {
            camera.setStreamAuthenticationMethod(StreamAuthenticationMethod.RTSP);
        }
        else
        {
            camera.setStreamAuthenticationMethod(StreamAuthenticationMethod.HTTP);
        }
    }

    /**
     * Restarts are logged for the camera's serial number only when the last data channel was P2P.
     */
    private void logRestart()
    {
        if (connectionType == DataChannel.ConnectionType.P2P)
        {
            PeerToPeerUnstableHelper.logRestart(camera.getSerialNumber());
        }
    }

    /**
     * Switches modes. Live to playback stops every live-only feature, removes the connection
     * listeners and sets up the timeline. Playback to live cancels timebox work, hides the
     * timeline and starts streaming with the retry count reset. The view model is told the new
     * mode last.
     */
    private void toggleLiveViewPlayback()
    {
        stopPlayback();

        if (videoMode == VideoMode.LIVE)
        {
            liveViewModel.stopAll();
            unregisterDataChannelListener();
            unregisterTurnStreamWarner();
            resetBackgroundColor();
            videoMode = VideoMode.PLAYBACK;
            binding.videoInformationView.setVisibility(View.GONE);

            hidePtzPresetsFragment();

            initPlaybackViews();
        }
        else
        {
            registerDataChannelListener();
            registerTurnStreamWarner();
            videoMode = VideoMode.LIVE;
            binding.videoTimeline.cancelTimeboxes();
            binding.videoTimeline.setVisibility(View.GONE);
            startStreaming();
        }

        updateToolbars();

        // Updates to videoActivityViewModel require the videoActivityViewModel to be bound, hence
        // the call here.
        videoActivityViewModel.setVideoMode(videoMode);

        logCurrentScreenForAnalytics();
    }

    /**
     * The EventProvider is built once, with a quality comparator that follows the resolution
     * setting, and is reused on later switches. The timeline gets its server fetcher, is refreshed
     * and shown, and a first event lookup starts.
     */
    private void initPlaybackViews()
    {
        setupOverlayViews();

        if (eventProvider == null)
        {
            Comparator<EventDb> qualityComparator = new EventQualityComparator();
            eventProvider = new EventProvider(camera.getSerialNumber(), camera.getVideoSource(),
                    binding.videoTimeline, qualityComparator, null, null, null, MOTION_FILTER);
            eventProvider.addEventProviderListener(eventProviderListener);
            videoActivityViewModel.setEventProvider(eventProvider);
        }

        binding.videoTimeline.setFetchTimeboxFromServer(timeboxFetcher);

        binding.videoTimeline.updateUiTimeboxes(true);
        binding.videoTimeline.setWeekDayModeEnabled(true);
        binding.videoTimeline.setVisibility(View.VISIBLE);

        eventProvider.findNextEventAsync();
    }

    /**
     * Nothing happens while no video is visible. A missing storage permission is requested, and
     * onRequestPermissionsResult resumes the save.
     */
    private void trySaveSnapshot()
    {
        if (!canTakeSnapshot())
        {
            return;
        }

        if (isMissingWriteExternalStoragePermission())
        {
            requestExternalStoragePermission(PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SNAPSHOT);
        }
        else
        {
            saveSnapshotToFile();
        }
    }

    /**
     * First asks the system for RECORD_AUDIO, then explains it if the system refuses, and starts
     * transmitting only once neither applies.
     */
    private void tryStartMicTransmission()
    {
        if (liveViewModel.shouldRequestMicPermission(this))
        {
            permissionHelper.requestPermission(this, android.Manifest.permission.RECORD_AUDIO, PERMISSIONS_REQUEST_RECORD_AUDIO);
        }
        else if (liveViewModel.shouldShowMicPermissionRationaleDialog(this))
        {
            showRequestForMicPermissionDialog();
        }
        else
        {
            liveViewModel.onMicButtonPressed();
        }
    }

    /**
     * Playback snapshots are named by recording time: the player's presentation time plus the
     * event's original start, e.g. 5000 + 10000 = 15000. Live snapshots use the phone's current time.
     */
    private void saveSnapshotToFile()
    {
        long recordingTimeInMillis;
        if (videoMode == VideoMode.PLAYBACK)
        {
            EventDb event = currentEvent;
            if (event == null)
            {
                AxisLog.e("No current event to save snapshot from!");
                return;
            }
            long recordingTimeOffsetInMillis = videoPlayer.getPresentationTimestampMicros() / 1000L;
            recordingTimeInMillis = recordingTimeOffsetInMillis + event.getOriginalStartTimeMillis();
        }
        else
        {
            recordingTimeInMillis = System.currentTimeMillis();
        }

        String snapshotFilename = MediaHelper.getFilenameForRecording(camera.getName(), recordingTimeInMillis) + SNAPSHOT_FILE_EXTENSION;

        MediaHelper mediaHelper = new MediaHelper("com.dortedex.acc.fileprovider", "AXIS Camera Companion");

        binding.videoView.takeSnapshot(mediaHelper, snapshotFilename, new SaveVideoSnapshotTask.SaveVideoSnapshotTaskListener()
        {
            @Override
            public void onSaveSnapshotSuccess(Uri uri)
            {
                // The intent opens the saved image for viewing with read access to its URI;
                // FLAG_ONE_SHOT and FLAG_IMMUTABLE make the notification's PendingIntent usable
                // once and not changeable.
                Intent openImageIntent = new Intent(new Intent(Intent.ACTION_VIEW, uri));
                openImageIntent.setDataAndType(uri, "image/*");
                openImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, openImageIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                // Without notification permission the file is still saved, but no notification is
                // posted.
                if(!PostNotificationPermissionRequester.INSTANCE.hasPermission(getApplicationContext())){
                    AxisLog.w("Did not show save snapshot notification due to missing permissions");
                    return;
                }

                NotificationHelper notificationHelper = new NotificationHelper();
                notificationHelper.showNotification(getApplicationContext(), R.drawable.ic_notification,
                        getString(R.string.app_name), getString(R.string.snapshot_saved_notification_text),
                        intent, 0, AccNotificationChannelHelper.Channel.SNAPSHOT.channelId);
            }

            @Override
            public void onSaveSnapshotError()
            {
                // The error callback may not be on the main thread, so the toast is posted to the
                // main looper.
                Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                mainThreadHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(VideoActivity.this, R.string.snapshot_saved_notification_text_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Phone storage is used directly when no NVR has been found. Otherwise a dialog lists the NVR
     * MAC addresses, and a chosen address is looked up in the map to build a VapixDevice from its
     * host and port, using this camera's username and password.
     */
    private void saveClips()
    {
        final List<String> nvrDeviceMacAddresses = new ArrayList<>();

        // Used for later lookup
        final Map<String, NvrDiscoverer.NvrDiscoveredDevice> nvrMacToDeviceMap = new HashMap<>();

        NvrDiscoverer discoverer = this.nvrDiscoverer;
        if (discoverer != null)
        {
            List<NvrDiscoverer.NvrDiscoveredDevice> discoveredDevices = discoverer.getDiscoveredDevices();

            for (NvrDiscoverer.NvrDiscoveredDevice nvrDevice : discoveredDevices)
            {
                String macAddress = nvrDevice.getMacAddress();
                // For duplicate MAC addresses the map keeps the last device, while the list shows
                // the address once per device.
                nvrMacToDeviceMap.put(macAddress, nvrDevice);
                nvrDeviceMacAddresses.add(macAddress);
            }
        }

        int nbrOfNvrDevices = nvrDeviceMacAddresses.size();
        if (nbrOfNvrDevices == 0)
        {
            trySaveClipsToFile();
        }
        else
        {
            SaveClipsDialogFragment fragment = new SaveClipsDialogFragment();

            SaveClipsDialogFragment.ArgumentsBuilder builder = new SaveClipsDialogFragment.ArgumentsBuilder();
            builder.nvrMacAddresses(nvrDeviceMacAddresses);

            fragment.setArguments(builder.build());

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            fragment.setSelectionListener(new SaveClipsDialogFragment.SelectionListener()
            {
                @Override
                public void onSaveToPhoneSelected()
                {
                    trySaveClipsToFile();
                }

                @Override
                public void onSaveToNvrSelected(int nvrPosition, String nvrMacAddress)
                {
                    NvrDiscoverer.NvrDiscoveredDevice nvrDiscoveredDevice = nvrMacToDeviceMap.get(nvrMacAddress);
                    if (nvrDiscoveredDevice != null)
                    {
                        VapixDevice device = new VapixDevice(nvrDiscoveredDevice.getHost(), nvrDiscoveredDevice.getPort(),
                                camera.getUsername(), password, nvrMacAddress);
                        saveClipsToNvr(device);
                    }
                }
            });

            fragment.show(transaction, SAVE_CLIPS_DIALOG_FRAGMENT_TAG);
        }

    }

    /**
     * Same permission flow as snapshots, with its own request code so the clip save resumes
     * afterwards.
     */
    private void trySaveClipsToFile()
    {
        if (isMissingWriteExternalStoragePermission())
        {
            requestExternalStoragePermission(PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CLIP);
        }
        else
        {
            saveClipsToFile();
        }
    }

    /**
     * Hides the overlays and enters the progress stage, then hands the sorted events and
     * punch-in/out times to the fragment, which does the save.
     */
    private void saveClipsToFile()
    {
        hideOverlays();
        progressExportMode = true;

        SaveClipsFragment saveClipsFragment = getSaveClipsFragment();
        saveClipsFragment.show();

        saveClipsFragment.saveClipsToMedia(camera,
                password,
                getExportEvents(),
                binding.videoTimeline.getPunchInTimeInMillis(),
                binding.videoTimeline.getPunchOutTimeInMillis());
    }

    /**
     * Same as saveClipsToFile, with the chosen NVR as the target.
     */
    private void saveClipsToNvr(VapixDevice device)
    {
        hideOverlays();
        progressExportMode = true;

        SaveClipsFragment saveClipsFragment = getSaveClipsFragment();
        saveClipsFragment.show();

        saveClipsFragment.saveClipsToNvr(camera,
                password,
                getExportEvents(),
                binding.videoTimeline.getPunchInTimeInMillis(),
                binding.videoTimeline.getPunchOutTimeInMillis(), device);
    }

    /**
     * Builds a new list on each call from the provider's export events, leaving out PRIO_4 events
     * and sorting the rest by start time, earliest first.
     */
    private List<EventDb> getExportEvents()
    {
        List<EventDb> exportEvents = new ArrayList<>();

        for (EventDb event : eventProvider.getExportEvents())
        {
            if (event.getUiEventType() != UiEventType.PRIO_4)
            {
                exportEvents.add(event);
            }
        }

        Collections.sort(exportEvents, new Comparator<EventDb>()
        {
            @Override
            public int compare(EventDb lhs, EventDb rhs)
            {
                return Long.compare(lhs.getStartTimeMillis(), rhs.getStartTimeMillis());
            }
        });

        return exportEvents;
    }

    /**
     * Uses the framework fragment manager, while the PTZ presets fragment uses the support one.
     */
    private SaveClipsFragment getSaveClipsFragment()
    {
        return (SaveClipsFragment) getFragmentManager().findFragmentById(R.id.export_progress_container);
    }

    /**
     * Restores the title, up arrow and logo in place of the export view, and shows the normal
     * toolbars again.
     */
    private void loadVideoActionBar()
    {
        exportMode = false;
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_TITLE
                        | ActionBar.DISPLAY_HOME_AS_UP
                        | ActionBar.DISPLAY_USE_LOGO);

        updateToolbars();
    }

    /**
     * Replaces the action bar contents with a custom view showing the camera name; updateToolbars
     * then swaps in the export toolbar.
     */
    private void loadExportClipActionBar()
    {
        exportMode = true;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflater = LayoutInflater.from(this);
        View actionBarView = inflater.inflate(R.layout.action_bar_export_clip, null);

        TextView cameraTitle = ((TextView) actionBarView.findViewById(R.id.export_clip_action_bar_title));
        cameraTitle.setText(camera.getName());

        getSupportActionBar().setCustomView(actionBarView);

        updateToolbars();
    }

    /**
     * The title is rebuilt as plain text each time, since toString drops earlier spans, and gets a
     * gray span only while disabled; re-enabling therefore gives back the normal color.
     */
    private void updateSnapshotButton()
    {
        final Spannable spannable = new SpannableString(snapshotActionButton.getTitle().toString());

        if (canTakeSnapshot())
        {
            snapshotActionButton.setEnabled(true);
        }
        else
        {
            snapshotActionButton.setEnabled(false);
            spannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        snapshotActionButton.setTitle(spannable);
    }
    /**
     * Download is enabled only with at least one exportable event and no save in progress.
     */
    private void invalidateExportBottomToolbar()
    {
        exportDownloadButton.setEnabled(!getExportEvents().isEmpty() && !progressExportMode);
        exportBottomToolbar.show(MAX_BOTTOM_TOOLBAR_ITEMS);
    }

    /**
     * Live mode hides the playback button for viewers and shows the light, mic and door buttons as
     * the live model allows. Playback hides all live-only buttons. The PTZ button is then set
     * again from the view model in both modes.
     */
    private void setActionButtonsVisibility(MenuItem playbackActionButton, MenuItem liveViewActionButton)
    {
        if (videoMode == VideoMode.LIVE)
        {
            playbackActionButton.setVisible(UserRole.VIEWER == camera.getUserRole() ? false : true);

            liveViewActionButton.setVisible(false);
            lightControlActionButton.setVisible(liveViewModel.shouldShowLightControlButton());
            micActionButton.setVisible(liveViewModel.shouldShowMicButton());
            unlockDoorActionButton.setVisible(liveViewModel.shouldShowUnlockDoorButton());
        }
        else
        {
            playbackActionButton.setVisible(false);

            liveViewActionButton.setVisible(true);
            lightControlActionButton.setVisible(false);
            micActionButton.setVisible(false);
            unlockDoorActionButton.setVisible(false);
            ptzPresetsButton.setVisible(false);
        }

        updatePtzPresetsButton();
    }

    /**
     * In live mode the stream restarts at the new resolution. In playback a new event lookup runs,
     * and EventQualityComparator reads the setting on every compare.
     */
    private void toggleResolution()
    {
        settingsPrefsHelper.setUseHighResolution(!settingsPrefsHelper.useHighResolution());

        if (VideoMode.LIVE == videoMode)
        {
            stopPlayback();
            updateToolbars();
            startStreaming();
        }
        else
        {
            eventProvider.findNextEventAsync();
        }
    }

    /**
     * Export mode only refreshes the export toolbar; otherwise the top menu and the normal bottom
     * toolbar are both rebuilt.
     */
    private void updateToolbars()
    {
        setBottomToolbarsVisibility(exportMode);
        if (exportMode)
        {
            invalidateExportBottomToolbar();
        }
        else
        {
            invalidateOptionsMenu();
            invalidateBottomToolbar();
        }
    }

    private void showTryAgainView()
    {
        binding.videoInformationView.setVisibility(View.VISIBLE);
    }

    private void hideTryAgainView()
    {
        binding.videoInformationView.setVisibility(View.GONE);
    }

    /**
     * The download button stays disabled until onEventsToExportUpdated reports the new result.
     */
    private void findEventsToExportAsync()
    {
        getExportEvents().clear();
        exportDownloadButton.setEnabled(false);
        eventProvider.findEventsToExportAsync();
    }

    private void startStreaming()
    {
        startStreaming(true);
    }

    /**
     * Clears the manual pause. In playback the current stream is stopped and the current event
     * restarted without the delay. Only retryStream passes false, so its count survives the
     * restart.
     */
    private void startStreaming(boolean setNbrOfRetriesToZero)
    {
        setManuallyPaused(false);

        if (setNbrOfRetriesToZero)
        {
            nbrOfConnectionRetries = 0;
        }

        if (videoMode == VideoMode.LIVE)
        {
            startLiveViewAsync();
        }
        else
        {
            stopPlayback();
            startPlayback(false);
        }
    }

    /**
     * Example: counts 0, 1 and 2 each lead to a restart and raise the count to 3; the next failure
     * shows the connection-lost dialog unless another error dialog is already up.
     */
    private void retryStream()
    {
        AxisLog.d("Stream restart number: " + nbrOfConnectionRetries + "/3");

        if (nbrOfConnectionRetries >= MAX_STREAMING_RETRIES)
        {
            if (!isErrorDialogShowing)
            {
                showConnectionLostDialog();
            }
        }
        else
        {
            nbrOfConnectionRetries++;
            startStreaming(false);
        }
    }

    private void requestExternalStoragePermission(int permissionConstant)
    {
        permissionHelper.requestPermission(this, WRITE_EXTERNAL_STORAGE_PERMISSION, permissionConstant);
    }

    private boolean isMissingWriteExternalStoragePermission()
    {
        return !permissionHelper.hasPermission(this, WRITE_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * Resumes the action that asked for the permission, or explains a denial with an OK dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CLIP:
                if (permissionHelper.wasPermissionsRequestGranted(permissions, grantResults))
                {
                    saveClipsToFile();
                }
                else
                {
                    OkDialogFragment.showDialog(getString(R.string.error_clip_permission_denied),
                            SAVE_CLIPS_PERMISSION_DIALOG_FRAGMENT_TAG, getFragmentManager());
                }
                break;

            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SNAPSHOT:
                if (permissionHelper.wasPermissionsRequestGranted(permissions, grantResults))
                {
                    saveSnapshotToFile();
                }
                else
                {
                    OkDialogFragment.showDialog(getString(R.string.error_snapshot_permission_denied),
                            SAVE_SNAPSHOT_PERMISSION_DIALOG_FRAGMENT_TAG, getFragmentManager());
                }
                break;

            case PERMISSIONS_REQUEST_RECORD_AUDIO:
                // User interacted with permission request dialog
                micPermissionPreferences.setPermissionDecisionMade(true);
                if (permissionHelper.wasPermissionsRequestGranted(permissions, grantResults))
                {
                    liveViewModel.onMicButtonPressed();
                }
                break;
        }
    }

    /**
     * Can run from listeners before the toolbar exists, hence the null check.
     */
    private void updateLightControlButton()
    {
        if (lightControlActionButton == null)
        {
            return;
        }

        lightControlActionButton.setIcon(liveViewModel.getLightControlIcon());
        lightControlActionButton.setChecked(liveViewModel.isLightControlButtonChecked());
        setColorFilter(lightControlActionButton, liveViewModel.getLightControlButtonColor(), this);
        lightControlActionButton.setEnabled(liveViewModel.isLightControlButtonEnabled());
    }

    /**
     * Icon, checked state and tint all come from the live model.
     */
    private void updateMicActionButton()
    {
        if (micActionButton == null)
        {
            return;
        }

        micActionButton.setIcon(liveViewModel.getMicIcon());
        micActionButton.setChecked(liveViewModel.isMicButtonChecked());
        setColorFilter(micActionButton, liveViewModel.getMicButtonColor(), this);
    }

    private void updateUnlockDoorActionButton()
    {
        if (unlockDoorActionButton == null)
        {
            return;
        }

        unlockDoorActionButton.setIcon(liveViewModel.getUnlockDoorIcon());
        setColorFilter(unlockDoorActionButton, liveViewModel.getUnlockDoorButtonColor(), this);
        unlockDoorActionButton.setEnabled(liveViewModel.isUnlockDoorButtonEnabled());
    }

    /**
     * Checked state and icon come from the view model's view of the resolution setting.
     */
    private void updateResolutionButton()
    {
        resolutionActionButton.setChecked(videoActivityViewModel.isResolutionButtonChecked());
        resolutionActionButton.setIcon(videoActivityViewModel.getResolutionButtonIcon());
    }

    private void updatePtzPresetsButton()
    {
        ptzPresetsButton.setVisible(videoActivityViewModel.isPtzPresetButtonVisible());
    }

    /**
     * The per-session flag is set before the dialog shows. On OK the "show again" preference is
     * stored as the opposite of the checkbox.
     */
    private void showPtzInfoDialog()
    {
        // Only show dialog one time per session
        PtzPrefsHelper.setHasShownPtzDialogThisSession();

        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                isPtzInfoCheckboxChecked = isChecked;
            }
        };

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                PtzPrefsHelper.setShouldShowPtzInfoDialog(!isPtzInfoCheckboxChecked);
            }
        };

        String title = getString(R.string.live_view_ptz_dialog_information_title);
        String checkboxText = getString(R.string.live_view_ptz_dialog_checkbox_do_not_show_again);

        OkDialogWithCheckboxFragment.showDialog(title, getPtzBetaDialogMessage(),
                checkboxText, PTZ_BETA_DIALOG_TAG, getFragmentManager(), clickListener, checkedChangeListener);
    }

    /**
     * States other than IDLE and ACTIVE leave the player's audio as it is.
     */
    private void updateVideoPlayerAudioState()
    {
        switch (audioTransmitter.getState())
        {
            case IDLE:
                AxisLog.d("Enabling audio");
                videoPlayer.setAudioOn(true);
                break;
            case ACTIVE:
                AxisLog.d("Disabling audio");
                videoPlayer.setAudioOn(false);
                break;
        }
    }

    /**
     * Tints the item's current icon drawable with the resolved color using SRC_IN.
     */
    private void setColorFilter(MenuItem menuItem, int colorResource, Context context)
    {
        Drawable icon = menuItem.getIcon();
        icon.setColorFilter(ContextCompat.getColor(context, colorResource), PorterDuff.Mode.SRC_IN);
    }

    private void registerDataChannelListener()
    {
        LocalProxy.registerDataChannelListener(dataChannelListener);
    }

    /**
     * The warner is registered as a data channel listener on LocalProxy; unregistering also calls
     * abort() on it.
     */
    private void registerTurnStreamWarner()
    {
        LocalProxy.registerDataChannelListener(turnStreamWarner);
    }

    private void unregisterDataChannelListener()
    {
        LocalProxy.unregisterDataChannelListener(dataChannelListener);
    }

    private void unregisterTurnStreamWarner()
    {
        LocalProxy.unregisterDataChannelListener(turnStreamWarner);
        turnStreamWarner.abort();
    }

    /**
     * The listener is added before the fetch so no update is missed. On success, on the UI thread,
     * the light status is requested when the camera supports light control.
     */
    private void initLiveViewPossibleFeatures()
    {
        livePossibleFeatures = new LivePossibleFeatures(getContentResolver());
        livePossibleFeatures.addListener(liveViewFeaturesListener);
        livePossibleFeatures.fetchFeatureSupportAsync(camera.getVideoSource(), camera.toVapixDevice(password))
                .onSuccess(new Continuation<Void, Void>()
                {
                    @Override
                    public Void then(Task<Void> task) throws Exception
                    {
                        if (livePossibleFeatures.isLightControlSupported())
                        {
                            CancellationTokenSource cts = new CancellationTokenSource();
                            CancellationToken ct = cts.getToken();
                            lightControlHandler.requestLightStatusFromDeviceAsync(ct);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * The screen name is the mode's name in lower case with Locale.US, for example "live" or
     * "playback".
     */
    private void logCurrentScreenForAnalytics()
    {
        String currentScreen = videoMode.name().toLowerCase(Locale.US);
        DataAnalyticsManager.getInstance().setCurrentScreen(this, currentScreen);
    }

    /**
     * Full screen in landscape, status bar visible in portrait.
     */
    private void configureStatusBar()
    {
        if (isOrientationLandscape())
        {
            // Hide the status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            // Show status bar
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCurrentTimeboxStatusChanged(TimeboxStatus timeboxStatus)
    {
    }

    /**
     * Joins the tap and zoom help texts with a blank line between them.
     */
    private String getPtzBetaDialogMessage()
    {
        return getString(R.string.live_view_ptz_dialog_tap_message)
                + "\n\n"
                + getString(R.string.live_view_ptz_dialog_zoom_message);
    }

    /**
     * Shows the overlays; the zoom level is reset only while the player is PLAYING.
     */
    private void prepareLiveViewForPtz()
    {
        // User should be able to use the buttons
        showOverlays();

        if (videoPlayer.getState() == VideoPlayerState.PLAYING)
        {
            binding.videoView.resetZoomLevel();
        }
    }

    /**
     * Updates PTZ support in the view model and creates the presets fragment if needed. If the PTZ
     * view is visible it prepares the live view and may show the info dialog.
     */
    private void checkForPtzSupportAndPrepare()
    {
        videoActivityViewModel.setPtzSupported(livePossibleFeatures.isPtzSupported());
        initPtzPresetsFragment();

        if (videoActivityViewModel.isPtzViewVisible())
        {
            prepareLiveViewForPtz();

            if (PtzPrefsHelper.shouldShowPtzInfoDialog())
            {
                showPtzInfoDialog();
            }
        }
    }

    /**
     * The fragment is created at most once, and only when presets are available.
     */
    private void initPtzPresetsFragment()
    {
        if (videoActivityViewModel.arePtzPresetsAvailable() && ptzPresetsFragment == null)
        {
            AccPtzModeCommunicator modeCommunicator = new AccPtzModeCommunicator();
            ptzPresetsFragment = PtzPresetsFragment.newInstance(accPtzCommunicator, modeCommunicator);
            ptzPresetsFragment.setPtzPresetListener(ptzPresetListener);
        }
    }

    /**
     * The toolbar is hidden first in either case. The tag lookup keeps a second copy of the
     * fragment from being added; the back stack entry lets back and hidePtzPresetsFragment remove
     * it.
     */
    private void showPtzPresetsFragment()
    {
        // Hide bottom tool bar
        showBottomToolbar(false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("PTZ_PRESETS_FRAGMENT") != null)
        {
            AxisLog.e("PTZ fragment is already on the back stack");
        }
        else
        {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fade_and_slide_in_bottom, R.anim.fade_and_slide_out_bottom,
                            R.anim.fade_and_slide_in_bottom, R.anim.fade_and_slide_out_bottom)
                    .add(R.id.fragment_camera_control_container, ptzPresetsFragment, "PTZ_PRESETS_FRAGMENT")
                    .addToBackStack("PTZ_PRESETS_FRAGMENT")
                    .commit();
        }
    }

    /**
     * True only when the back stack is non-empty and the tagged fragment is present.
     */
    private boolean isPtzFragmentVisible()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.getBackStackEntryCount() > 0
                && fragmentManager.findFragmentByTag("PTZ_PRESETS_FRAGMENT") != null;
    }

    /**
     * Pops up to and including the presets entry, then always shows the bottom toolbar again, even
     * if nothing was popped.
     */
    private void hidePtzPresetsFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0)
        {
            fragmentManager.popBackStack("PTZ_PRESETS_FRAGMENT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        showBottomToolbar(true);
    }

    /**
     * Posted to the UI thread because it undoes the debug tint that the data channel callback
     * sets.
     */
    private void resetBackgroundColor()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                binding.videoView.setBackgroundColor(ContextCompat.getColor(VideoActivity.this, R.color.video_background));
            }
        });
    }

    /**
     * Debounces lookups: each stop replaces the pending runnable, so stops at 0 ms and 60 ms lead
     * to one lookup at 160 ms.
     */
    private void handleTimeLineStopped()
    {
        mainThreadHandler.removeCallbacks(timelineStoppedRunnable);
        mainThreadHandler.postDelayed(timelineStoppedRunnable, TIMELINE_STOPPED_TIMEOUT_MILLIS);
    }

    /**
     * Drops any pending refresh result and lookup, and stops the stream while the user moves the
     * timeline.
     */
    private void handleTimeLineInteraction()
    {
        isUpdatingEventBeforePlayingIt.set(false);

        mainThreadHandler.removeCallbacks(timelineStoppedRunnable);
        videoPlayer.stopStreamAsync();
    }

    /**
     * Calculates and returns the relative timestamp from the event to play at.
     * @param currentEvent The current event.
     * @return The relative (to the event's video file, not recording start time) timestamp to play.
     */
    private long getTargetTime(EventDb currentEvent)
    {
        long target;

        // A backwards jump always starts at the event's beginning and clears the flag, so it
        // affects one play only.
        if (isJumpingBack)
        {
            target = startTimeOriginalStartTimeDiff(currentEvent);
            isJumpingBack = false;
            return target;
        }
        else if (binding.videoTimeline.getCenterTime() >= currentEvent.getStartTimeMillis())
        {
            target = binding.videoTimeline.getCenterTime() - currentEvent.getOriginalStartTimeMillis();
        }
        else
        {
            target = startTimeOriginalStartTimeDiff(currentEvent);
        }

        // With a center of 50,000 the target is 40,000, more than 30,000, so it becomes 2,000 +
        // 30,000 minus the timeline's millis per pixel, e.g. 100, which is 31,900. A negative
        // result is clamped to 0.
        if (target > currentEvent.getLengthMillis())
        {
            AxisLog.d("Target time is after current event, moving one pixel into event from end.");
            target = (long) (startTimeOriginalStartTimeDiff(currentEvent) +
                    currentEvent.getLengthMillis() - binding.videoTimeline.getMillisPerPixel());
            if (target < 0)
            {
                target = 0;
            }
        }

        return target;
    }

    /**
     * Ignored while a jump is pending. The stream stops, the direction is recorded for
     * getTargetTime and animateCenterTime, and the new event arrives through
     * onCurrentEventChanged.
     */
    private void jumpToEvent(JumpType type)
    {
        if (isJumping)
        {
            return;
        }

        videoPlayer.stopStreamAsync();
        isJumping = true;

        switch (type)
        {
            case NEXT:
                isJumpingBack = false;
                eventProvider.jumpToNextEvent();
                break;
            case PREVIOUS:
                isJumpingBack = true;
                eventProvider.jumpToPreviousEvent();
                break;
        }
    }

    /**
     * Moves the center to the event's start when it lies outside the event, or when jumping back
     * and it lies after the start. Example: event 12,000–42,000, center 50,000 animates to 12,000;
     * center 20,000 moves only on a backward jump.
     */
    private void animateCenterTime(EventDb event)
    {
        if (binding.videoTimeline.getCenterTime() < event.getStartTimeMillis()
                | binding.videoTimeline.getCenterTime() > event.getEndTimeMillis()
                | (isJumpingBack && binding.videoTimeline.getCenterTime() > event.getStartTimeMillis()))
        {
            binding.videoTimeline.animateCenterTime(event.getStartTimeMillis());
        }
    }

    /**
     *
     * @param event The event to be played.
     * @return The difference between the video's start time and the recording's start time.
     */
    private long startTimeOriginalStartTimeDiff(EventDb event)
    {
        // Example: start 12,000 minus original start 10,000 gives 2,000 ms into the video file.
        return event.getStartTimeMillis() - event.getOriginalStartTimeMillis();
    }

    // All overlay animations that are triggered by user interaction are posted to the main
    // thread handler. Ongoing ones are cancelled through cancelOngoingOverlayAnimations().
    private void postOverlayRunnableAnimated(boolean show)
    {
        mainThreadHandler.post(show ? showOverLaysRunnable : hideOverLaysRunnable);
    }

    private void cancelOngoingOverlayAnimations()
    {
        mainThreadHandler.removeCallbacks(showOverLaysRunnable);
        mainThreadHandler.removeCallbacks(hideOverLaysRunnable);
    }

    /**
     * Hides the overlays after 3 s only while the player is PLAYING in playback outside export
     * mode.
     */
    private void scheduleDelayedOverlayFadeout()
    {
        if (videoPlayer.getState() == VideoPlayerState.PLAYING && !videoActivityViewModel.isUserInLiveView() && !exportMode)
        {
            mainThreadHandler.postDelayed(hideOverLaysRunnable, OVERLAY_ANIMATION_DELAY_MILLIS);
        }
    }

    enum JumpType
    {
        PREVIOUS,
        NEXT
    }

    /**
     * Reads the resolution setting on every compare: high resolution orders by UiEventType's
     * declaration order, low resolution by the reverse.
     */
    private class EventQualityComparator implements Comparator<EventDb>
    {
        @Override
        public int compare(EventDb lhs, EventDb rhs)
        {
            if (settingsPrefsHelper.useHighResolution())
            {
                return lhs.getUiEventType().compareTo(rhs.getUiEventType());
            }

            return rhs.getUiEventType().compareTo(lhs.getUiEventType());
        }
    }

    private class OverlayRunnable implements Runnable
    {
        private final boolean show;

        OverlayRunnable(boolean show)
        {
            this.show = show;
        }

        @Override
        public void run()
        {
            // In export mode the overlays stay as they are, whatever was posted.
            if (exportMode)
            {
                return;
            }

            if (show)
            {
                showOverlays();
            }
            else
            {
                hideOverlays();
            }
        }
    }

    /**
     * Runs on a background thread after onDestroy. It deletes stored timeboxes for this camera's
     * serial number and video source, using the timeline's end time as the time argument.
     */
    private void invalidateNewTimeBoxesAsync()
    {
        Task.callInBackground(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                TimeboxDb.deleteAll(
                        binding.videoTimeline.getEndTime(),
                        camera.getSerialNumber(),
                        camera.getVideoSource());

                return null;
            }
        });
    }
}
