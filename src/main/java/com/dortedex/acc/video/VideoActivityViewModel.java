/*
 * Data-binding view model for the video screen. It derives the visibility, enabled state, colours,
 * titles and icons of the overlay controls from the player state, the timeline, the event
 * provider, the PTZ preference and the live or playback mode. It registers listeners with the
 * player, the updating-event flag, the timeline, the PTZ preferences and, once set, the event
 * provider. Each of those callbacks calls notifyChange, so every bindable getter is re-evaluated.
 * Button clicks go to the supplied action listener, and cleanup must be called to detach every
 * registration.
 */
package com.dortedex.acc.video;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.R;
import com.dortedex.acc.enums.VideoMode;
import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.EventProvider;
import com.dortedex.lib.timeline.TimelineView;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;

public class VideoActivityViewModel extends BaseObservable implements VideoPlayer.StateChangedListener {

    public interface VideoViewActionButtonListener {
        void onJumpToNextPressed();

        void onJumpToPreviousPressed();

        void onPlayPressed();

        void onPausePressed();
    }

    private final TimelineView timeline;
    private final SettingsPrefsHelper settingsPrefsHelper;
    private final VideoPlayer videoPlayer;
    private final VideoViewActionButtonListener videoViewActionButtonListener;

    private EventProvider eventProvider;
    private final ObservableBoolean isUpdatingEventBeforePlayingIt;

    /**
     * Keeps the video view visible while paused, because the player is then no longer PLAYING. Its
     * setter does not notify, so a change only shows at the next refresh.
     */
    private boolean isManuallyPaused = false;
    private boolean isOverlayVisible = true;
    /**
     * The single source for the play/pause title, icon and click behaviour. It is only read or
     * written while holding isStreamPlayingLock.
     */
    private boolean isStreamPlaying;
    private final Object isStreamPlayingLock = new Object();
    private boolean ptzSupported;
    /**
     * Stays null unless the mode-taking constructor or setVideoMode sets it. Null counts as not
     * live, so the controls behave as in playback.
     */
    private VideoMode videoMode;

    private final Observable.OnPropertyChangedCallback isUpdatingEventBeforePlaybackChangedCallback = new OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // A flip of the shared updating flag triggers a full refresh, so the progress
            // indicator follows it.
            notifyChange();
        }
    };

    // EventProviderListener
    private final EventProvider.EventProviderListener eventProviderListener = new EventProvider.EventProviderListener() {
        @Override
        public void onJumpPlaylistUpdated() {
            // A new jump playlist can change whether forward or backward jump targets exist, which
            // drives the jump buttons.
            notifyChange();
        }

        @Override
        public void onJumpPlaylistLoadingChanged() {
        }

        @Override
        public void onCurrentEventChanged(EventDb event) {
            // The current event decides whether play/pause is enabled.
            notifyChange();
        }

        @Override
        public void onScrubEventChanged(EventDb event) {
        }

        @Override
        public void onEventsToExportUpdated() {
        }
    };

    // Timeline listeners
    private TimelineUserInteractionListener timelineUserInteractionListener = new TimelineUserInteractionListener() {
        @Override
        public void onTimelineScrolled(int distanceScrolled) {
        }

        @Override
        public void onTimelineClick(long clickX, long clickY) {
        }

        @Override
        public void onUserInteractionStarted() {
            // Jump and play buttons are disabled while the user interacts with the timeline, so
            // both the start and the stop of an interaction refresh the bindings.
            notifyChange();
        }

        @Override
        public void onTimelineStopped() {
            notifyChange();
        }

        @Override
        public void onTimelineZoomed() {
        }
    };

    private TimeChangedListener timeChangedListener = new TimeChangedListener() {
        @Override
        public void onEndTimeReached() {
            // Reaching the end time disables play/pause, so the bindings must be refreshed.
            notifyChange();
        }

        @Override
        public void onTimeChanged(long newTime) {
        }

        @Override
        public void onTimelineAnimationStopped() {
        }
    };

    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the PTZ mode key affects the bindings; other keys in the same file, such as the
            // dialog setting, are ignored.
            if (key.equals(PtzPrefsHelper.KEY_SETTING_PTZ_MODE)) {
                notifyChange();
            }
        }
    };

    VideoActivityViewModel(VideoPlayer player, SettingsPrefsHelper settingsPrefHelper, ObservableBoolean updatingEventBeforePlaying,
                           TimelineView timeline, VideoViewActionButtonListener actionButtonListener, boolean manuallyPaused) {

        this(player, settingsPrefHelper, updatingEventBeforePlaying, timeline, actionButtonListener);
        // Set after the delegated constructor has registered all listeners, and without a notify.
        // ptzSupported stays false and videoMode stays null on this path.
        isManuallyPaused = manuallyPaused;
    }

    VideoActivityViewModel(VideoPlayer player, SettingsPrefsHelper settingsPrefHelper, ObservableBoolean updatingEventBeforePlaying,
                           TimelineView timeline, VideoViewActionButtonListener actionButtonListener) {
        this.videoPlayer = player;
        this.timeline = timeline;
        // The registrations below are exactly the ones cleanup removes. The event provider is
        // attached separately through setEventProvider.
        this.videoPlayer.addStateChangedListener(this);

        this.settingsPrefsHelper = settingsPrefHelper;
        this.videoViewActionButtonListener = actionButtonListener;
        this.isUpdatingEventBeforePlayingIt = updatingEventBeforePlaying;
        this.isUpdatingEventBeforePlayingIt.addOnPropertyChangedCallback(isUpdatingEventBeforePlaybackChangedCallback);

        this.timeline.addTimelineUserInteractionListener(timelineUserInteractionListener);
        this.timeline.addTimeChangedListener(timeChangedListener);
        PtzPrefsHelper.registerPtzPrefsListener(prefsListener);
    }

    VideoActivityViewModel(VideoPlayer player, SettingsPrefsHelper settingsPrefsHelper,
                           TimelineView timeline, VideoViewActionButtonListener videoViewActionButtonListener,
                           boolean isPtzSupported, boolean userInLiveView) {

        // Creates a private updating flag that starts false and that nothing else holds, so the
        // progress indicator then depends on the player state alone.
        this(player, settingsPrefsHelper, new ObservableBoolean(false), timeline, videoViewActionButtonListener);
        this.ptzSupported = isPtzSupported;
        this.videoMode = (userInLiveView ? VideoMode.LIVE : VideoMode.PLAYBACK);
    }

    public void cleanup() {
        videoPlayer.removeStateChangedListener(this);
        isUpdatingEventBeforePlayingIt.removeOnPropertyChangedCallback(isUpdatingEventBeforePlaybackChangedCallback);
        // The provider may never have been set, so it is only detached when present.
        if (hasEventProvider()) {
            eventProvider.removeEventProviderListener(eventProviderListener);
        }
        timeline.removeTimelineUserInteractionListener(timelineUserInteractionListener);
        timeline.removeTimeChangedListener(timeChangedListener);
        PtzPrefsHelper.unregisterterPtzPrefsListener(prefsListener);
    }

    public void setEventProvider(EventProvider newEventProvider) {
        // The argument must not be null, because it is dereferenced at once. The refresh
        // re-evaluates the jump and play buttons against the new provider.
        this.eventProvider = newEventProvider;
        this.eventProvider.addEventProviderListener(eventProviderListener);
        notifyChange();
    }

    @Bindable
    public boolean isVideoProgressVisible() {
        // Progress shows while the player is starting, or while an event is being updated before
        // it plays.
        return videoPlayer.getState() == VideoPlayerState.STARTING || isUpdatingEventBeforePlayingIt.get();
    }

    @Bindable
    public boolean isSnapshotVisible() {
        // The snapshot is shown only in live view while no video is displayed.
        return !isVideoViewVisible() && isUserInLiveView();
    }

    @Bindable
    public boolean isVideoViewVisible() {
        return videoPlayer.getState() == VideoPlayerState.PLAYING || isManuallyPaused;
    }

    @Bindable
    public boolean isPtzViewVisible() {
        // Requires device support, the PTZ preference (true by default) and live view. When it is
        // true, isNoVideoViewClickable turns false.
        return ptzSupported && PtzPrefsHelper.usePtz() && isUserInLiveView();
    }

    @Bindable
    public boolean isNoVideoViewClickable() {
        return !isPtzViewVisible();
    }

    @Bindable
    public boolean isVideoViewControllerViewVisible() {
        // The playback controller appears only outside live view, and only while the overlay is
        // on.
        return isOverlayVisible && !isUserInLiveView();
    }

    @Bindable
    public boolean isPlayPauseButtonEnabled() {
        // hasEventProvider is checked before getCurrentEvent, so the && short-circuit avoids
        // dereferencing a null provider.
        return !timeline.isUserInteractionOngoing() &&
                !timeline.isAtEndTime() &&
                hasEventProvider() &&
                eventProvider.getCurrentEvent() != null;
    }

    @Bindable
    public boolean isJumpToNextButtonEnabled() {
        return hasEventProvider() && eventProvider.forwardJumpEventExists() && !timeline.isUserInteractionOngoing();
    }

    @Bindable
    public boolean isJumpToPreviousButtonEnabled() {
        return hasEventProvider() && eventProvider.backwardJumpEventExists() && !timeline.isUserInteractionOngoing();
    }

    @Bindable
    public String getPlayButtonTitle() {
        // The title names the action a press would take: pause while the stream is playing, play
        // otherwise.
        return AccApplication.getContext().getString(isInPlayingState() ? R.string.playback_action_pause : R.string.playback_action_play);
    }

    @Bindable
    public int getPlayButtonVisibility() {
        // INVISIBLE keeps the button's space in the layout, whereas the jump buttons use GONE and
        // collapse in live view.
        return isUserInLiveView() || isVideoProgressVisible() ? View.INVISIBLE : View.VISIBLE;
    }

    @Bindable
    public int getPlayButtonColor() {
        // Each button colour mirrors its enabled check, so colour and enabled state stay in step.
        return getActionButtonColor(isPlayPauseButtonEnabled());
    }

    @Bindable
    public int getJumpToPreviousButtonColor() {
        return getActionButtonColor(isJumpToPreviousButtonEnabled());
    }

    @Bindable
    public int getJumpToNextButtonColor() {
        return getActionButtonColor(isJumpToNextButtonEnabled());
    }

    @Bindable
    public int getJumpButtonsVisibility() {
        return isUserInLiveView() ? View.GONE : View.VISIBLE;
    }

    @Bindable
    public Drawable getPlayButtonIcon() {
        return getDrawableIcon(isInPlayingState() ? R.drawable.ic_action_pause : R.drawable.ic_action_play);
    }

    @Override
    public void onStateChanged(VideoPlayerState state) {
        notifyChange();
    }

    public void onJumpToPreviousButtonClicked(View view) {
        videoViewActionButtonListener.onJumpToPreviousPressed();
    }

    public void onJumpToNextButtonClicked(View view) {
        videoViewActionButtonListener.onJumpToNextPressed();
    }

    public void onPlayButtonClicked(View view) {
        // Decided by isStreamPlaying rather than the player state, so the action matches the title
        // and icon currently shown.
        if (isInPlayingState()) {
            videoViewActionButtonListener.onPausePressed();
        } else {
            videoViewActionButtonListener.onPlayPressed();
        }
    }

    boolean isPtzPresetButtonVisible() {
        return ptzSupported && isUserInLiveView();
    }

    boolean arePtzPresetsAvailable() {
        return ptzSupported;
    }

    boolean isInPlayingState() {
        synchronized(isStreamPlayingLock) {
            return isStreamPlaying;
        }
    }

    void setPtzSupported(boolean enabled) {
        // Returning early on an unchanged value avoids refreshing every binding for nothing.
        if (ptzSupported == enabled) {
            return;
        }

        this.ptzSupported = enabled;
        notifyChange();
    }

    void setVideoMode(VideoMode inVideoMode) {
        videoMode = inVideoMode;
        notifyChange();
    }

    void setIsManuallyPaused(boolean manuallyPaused) {
        // No notifyChange here, so isVideoViewVisible picks up the new value at the next refresh.
        isManuallyPaused = manuallyPaused;
    }

    void setIsOverlayVisible(boolean visible) {
        this.isOverlayVisible = visible;
        notifyChange();
    }

    void setIsStreamPlaying(boolean playingState) {
        synchronized(isStreamPlayingLock) {
            this.isStreamPlaying = playingState;
        }
        // notifyChange runs only after the lock is released.
        notifyChange();
    }

    int getResolutionButtonIcon() {
        // Icon and checked state both come from the same resolution setting, so they always agree.
        return settingsPrefsHelper.useHighResolution() ? R.drawable.ic_high_resolution : R.drawable.ic_low_resolution;
    }

    public boolean isOverlayVisible() {
        return isOverlayVisible;
    }

    boolean isResolutionButtonChecked() {
        return settingsPrefsHelper.useHighResolution();
    }

    public boolean isUserInLiveView() {
        // Only LIVE counts as live; PLAYBACK and an unset mode both return false.
        return videoMode == VideoMode.LIVE;
    }

    private static Drawable getDrawableIcon(int iconId) {
        return ResourcesCompat.getDrawable(AccApplication.getContext().getResources(), iconId, null);
    }

    private int getActionButtonColor(boolean buttonState) {
        // Picks the enabled or disabled overlay colour, so all action buttons share one colour
        // scheme.
        return AccApplication.getContext().getResources().getColor(
                buttonState ? R.color.video_overlay_item_enabled : R.color.video_overlay_item_disabled
        );
    }

    private boolean hasEventProvider() {
        return eventProvider != null;
    }
}
