/*
 * Binds the video screen's views to a VideoActivityViewModel. The constructor maps the inflated
 * layout into a slot array, casts the slots into typed view fields and queues a full bind. Model
 * changes reach onFieldChange, which turns each property id into one bit of mDirtyFlags.
 * executeBindings later takes and clears those bits under the lock, rereads only the properties
 * whose bit (or the model bit 0x1, or the full-refresh bit 0x20000) is set, and pushes them into
 * the views. Boolean flags become View visibilities (0 visible, 8 gone), int colors become tint
 * lists, and three cached listener objects forward button clicks to the model.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import com.dortedex.acc.R;

/**
 * Tracks one observable, the view model at local field 0, and every dirty mask in executeBindings
 * includes its bit 0x1.
 */
public class ActivityVideoBindingImpl extends ActivityVideoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included sub-layouts, so mapBindings only has to resolve the views listed below.
        sIncludes = null;
        // Views that have ids but no bound expressions go in slots 10 to 17, after the root (slot
        // 0) and the tagged views (slots 1 to 9).
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.bottom_toolbar, 10);
        sViewsWithIds.put(R.id.export_bottom_toolbar, 11);
        sViewsWithIds.put(R.id.video_view, 12);
        sViewsWithIds.put(R.id.video_information_view, 13);
        sViewsWithIds.put(R.id.video_information_text_view, 14);
        sViewsWithIds.put(R.id.video_information_image_button, 15);
        sViewsWithIds.put(R.id.video_timeline, 16);
        sViewsWithIds.put(R.id.fragment_camera_control_container, 17);
    }
    // views
    @Nullable
    private final android.widget.FrameLayout mboundView0;
    /**
     * Listener objects are created on first need and reused on later binds. Only their target
     * model is swapped through setValue.
     */
    private OnClickListenerImpl mVideoActivityViewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl1 mVideoActivityViewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mVideoActivityViewModelOnPlayButtonClickedAndroidViewViewOnClickListener;
    /**
     * Bits 0x1 to 0x10000 stand one per model property (0x1 also for the whole model), and 0x20000
     * forces every view to refresh. Starting at -1 marks everything pending until the
     * constructor's invalidateAll replaces it.
     */
    private long mDirtyFlags = -1L;

    public ActivityVideoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 18 slots cover the root, the nine tagged views and the eight id-only views from
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ActivityVideoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields. Each cast fixes which slot feeds which
        // superclass field, so these slot numbers must agree with sViewsWithIds and the layout.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[9]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[11]
            , (android.widget.LinearLayout) bindings[17]
            , (com.dortedex.lib.ptz.PtzView) bindings[1]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageButton) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.pnikosis.materialishprogress.ProgressWheel) bindings[8]
            , (android.widget.ImageView) bindings[3]
            , (com.dortedex.lib.timeline.TimelineView) bindings[16]
            , (com.dortedex.lib.streaming.ui.VideoView) bindings[12]
            );
        // Clears the tags on the views this binding writes to. setRootTag then stores the binding
        // on the root view.
        this.bottomToolArea.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.ptzView.setTag(null);
        this.videoControllerContainer.setTag(null);
        this.videoControllerJumpToNextButton.setTag(null);
        this.videoControllerJumpToPreviousButton.setTag(null);
        this.videoControllerPlayButton.setTag(null);
        this.videoNoVideoView.setTag(null);
        this.videoProgressWheel.setTag(null);
        this.videoSnapshot.setTag(null);
        setRootTag(root);
        // Queues a first full bind, so the views get values even before any model is set. With a
        // null model the flag-driven visibilities come out as 8 and the listeners as null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x20000 is in every mask of executeBindings and
                // by itself refreshes every view.
                mDirtyFlags = 0x20000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set, including the forcing bit, means executeBindings has work left.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // videoActivityViewModel
        if (37 == variableId) {
            setVideoActivityViewModel((com.dortedex.acc.video.VideoActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVideoActivityViewModel(@Nullable com.dortedex.acc.video.VideoActivityViewModel VideoActivityViewModel) {
        // Registers the new model in local field 0, in place of any earlier one, so its property
        // callbacks arrive in onFieldChange with localFieldId 0.
        updateRegistration(0, VideoActivityViewModel);
        this.mVideoActivityViewModel = VideoActivityViewModel;
        synchronized(this) {
            // 0x1 is part of every mask, so a new model, or null, rereads every property and
            // rewrites every view.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that variable 37 changed, then schedules the bind.
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists, and any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeVideoActivityViewModel((com.dortedex.acc.video.VideoActivityViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVideoActivityViewModel(com.dortedex.acc.video.VideoActivityViewModel VideoActivityViewModel, int fieldId) {
        // all properties
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // ptzViewVisible
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // noVideoViewClickable
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // videoViewVisible
        else if (fieldId == 43) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // snapshotVisible
        else if (fieldId == 32) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // videoViewControllerViewVisible
        else if (fieldId == 42) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // playButtonTitle
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // playPauseButtonEnabled
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // playButtonIcon
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // playButtonColor
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // playButtonVisibility
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // jumpToPreviousButtonEnabled
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        // jumpToPreviousButtonColor
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        // jumpButtonsVisibility
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        // jumpToNextButtonEnabled
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        // jumpToNextButtonColor
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        // videoProgressVisible
        else if (fieldId == 39) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        // Unknown property ids leave the dirty bits unchanged and return false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags in one locked step means a change that arrives while the
        // views are updating sets fresh bits for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each read mask below equals the mask that writes the same view. So these defaults (null,
        // false, 0 = visible) reach a view only when the model is null and the read is skipped.
        java.lang.String videoActivityViewModelPlayButtonTitle = null;
        android.view.View.OnClickListener videoActivityViewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener = null;
        boolean videoActivityViewModelNoVideoViewClickable = false;
        int videoActivityViewModelPlayButtonVisibility = 0;
        android.view.View.OnClickListener videoActivityViewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener = null;
        int videoActivityViewModelVideoViewControllerViewVisible = 0;
        int videoActivityViewModelSnapshotVisible = 0;
        boolean videoActivityViewModelIsPlayPauseButtonEnabled = false;
        int videoActivityViewModelPlayButtonColor = 0;
        boolean videoActivityViewModelIsJumpToPreviousButtonEnabled = false;
        int videoActivityViewModelJumpToPreviousButtonColor = 0;
        int videoActivityViewModelVideoViewVisible = 0;
        int videoActivityViewModelJumpButtonsVisibility = 0;
        int videoActivityViewModelPtzViewVisible = 0;
        int videoActivityViewModelJumpToNextButtonColor = 0;
        com.dortedex.acc.video.VideoActivityViewModel videoActivityViewModel = mVideoActivityViewModel;
        android.graphics.drawable.Drawable videoActivityViewModelPlayButtonIcon = null;
        boolean videoActivityViewModelIsJumpToNextButtonEnabled = false;
        int videoActivityViewModelVideoProgressVisible = 0;
        android.view.View.OnClickListener videoActivityViewModelOnPlayButtonClickedAndroidViewViewOnClickListener = null;

        // 0x3ffff covers bits 0 through 17: the model bit, all sixteen property bits and the
        // forcing bit.
        if ((dirtyFlags & 0x3ffffL) != 0) {


            // The click listeners depend only on the model itself, hence a mask with no property
            // bit.
            if (((dirtyFlags & 0x20001L) != 0) && (videoActivityViewModel != null)) {
                    // read videoActivityViewModel::onJumpToNextButtonClicked
                if (mVideoActivityViewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener == null) {
                    mVideoActivityViewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener = new OnClickListenerImpl();
                }
                videoActivityViewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener = mVideoActivityViewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener.setValue(videoActivityViewModel);
                    // read videoActivityViewModel::onJumpToPreviousButtonClicked
                if (mVideoActivityViewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener == null) {
                    mVideoActivityViewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1();
                }
                videoActivityViewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener = mVideoActivityViewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener.setValue(videoActivityViewModel);
                    // read videoActivityViewModel::onPlayButtonClicked
                if (mVideoActivityViewModelOnPlayButtonClickedAndroidViewViewOnClickListener == null) {
                    mVideoActivityViewModelOnPlayButtonClickedAndroidViewViewOnClickListener = new OnClickListenerImpl2();
                }
                videoActivityViewModelOnPlayButtonClickedAndroidViewViewOnClickListener = mVideoActivityViewModelOnPlayButtonClickedAndroidViewViewOnClickListener.setValue(videoActivityViewModel);
            }
            // noVideoViewClickable (16) sets 0x4, so 0x20005 = 0x20000 | 0x4 | 0x1. The same mask
            // guards setClickable further down.
            if (((dirtyFlags & 0x20005L) != 0) && (videoActivityViewModel != null)) {
                // read videoActivityViewModel.noVideoViewClickable
                videoActivityViewModelNoVideoViewClickable = videoActivityViewModel.isNoVideoViewClickable();
            }
            if (((dirtyFlags & 0x20041L) != 0) && (videoActivityViewModel != null)) {
                // read videoActivityViewModel.playButtonTitle
                videoActivityViewModelPlayButtonTitle = videoActivityViewModel.getPlayButtonTitle();
            }
            // jumpToNextButtonEnabled (11) sets 0x4000, giving 0x24001 for both this read and
            // setEnabled.
            if (((dirtyFlags & 0x24001L) != 0) && (videoActivityViewModel != null)) {
                // read videoActivityViewModel.jumpToNextButtonEnabled
                videoActivityViewModelIsJumpToNextButtonEnabled = videoActivityViewModel.isJumpToNextButtonEnabled();
            }
            if (((dirtyFlags & 0x20101L) != 0) && (videoActivityViewModel != null)) {
                // read videoActivityViewModel.playButtonIcon
                videoActivityViewModelPlayButtonIcon = videoActivityViewModel.getPlayButtonIcon();
            }
            // The model already supplies this as a visibility int, which passes through unchanged
            // to both jump buttons.
            if (((dirtyFlags & 0x22001L) != 0) && (videoActivityViewModel != null)) {
                // read videoActivityViewModel.jumpButtonsVisibility
                videoActivityViewModelJumpButtonsVisibility = videoActivityViewModel.getJumpButtonsVisibility();
            }
            if ((dirtyFlags & 0x20011L) != 0) {
                    // Unlike the guarded reads, this block runs even for a null model.
                    // snapshotVisible then stays false and the snapshot becomes 8 (gone).
                    boolean snapshotVisible = false;
                    if (videoActivityViewModel != null) {
                        // read videoActivityViewModel.snapshotVisible
                        snapshotVisible = videoActivityViewModel.isSnapshotVisible();
                    }
                    dirtyFlags |= snapshotVisible ? 0x2000000L : 0x1000000L;
                    videoActivityViewModelSnapshotVisible = snapshotVisible ? 0 : 8;
            }
            if (((dirtyFlags & 0x20201L) != 0) && (videoActivityViewModel != null)) {
                // read videoActivityViewModel.playButtonColor
                videoActivityViewModelPlayButtonColor = videoActivityViewModel.getPlayButtonColor();
            }
            if (((dirtyFlags & 0x21001L) != 0) && (videoActivityViewModel != null)) {
                // read videoActivityViewModel.jumpToPreviousButtonColor
                videoActivityViewModelJumpToPreviousButtonColor = videoActivityViewModel.getJumpToPreviousButtonColor();
            }
            if (((dirtyFlags & 0x28001L) != 0) && (videoActivityViewModel != null)) {
                // read videoActivityViewModel.jumpToNextButtonColor
                videoActivityViewModelJumpToNextButtonColor = videoActivityViewModel.getJumpToNextButtonColor();
            }
            // Same pattern as the snapshot: a null model hides the controller container.
            if ((dirtyFlags & 0x20021L) != 0) {
                    boolean videoViewControllerViewVisible = false;
                    if (videoActivityViewModel != null) {
                        // read videoActivityViewModel.videoViewControllerViewVisible
                        videoViewControllerViewVisible = videoActivityViewModel.isVideoViewControllerViewVisible();
                    }
                    dirtyFlags |= videoViewControllerViewVisible ? 0x80000L : 0x40000L;
                    videoActivityViewModelVideoViewControllerViewVisible = videoViewControllerViewVisible ? 0 : 8;
            }
            // 0x30001 = 0x20000 | 0x10000 (videoProgressVisible, id 39) | 0x1.
            if ((dirtyFlags & 0x30001L) != 0) {
                    boolean videoProgressVisible = false;
                    if (videoActivityViewModel != null) {
                        // read videoActivityViewModel.videoProgressVisible
                        videoProgressVisible = videoActivityViewModel.isVideoProgressVisible();
                    }
                    dirtyFlags |= videoProgressVisible ? 0x8000000L : 0x4000000L;
                    videoActivityViewModelVideoProgressVisible = videoProgressVisible ? 0 : 8;
            }
            // With a null model videoViewVisible stays false, so the no-video view is set to 0 and
            // shown.
            if ((dirtyFlags & 0x20009L) != 0) {
                    boolean videoViewVisible = false;
                    if (videoActivityViewModel != null) {
                        // read videoActivityViewModel.videoViewVisible
                        videoViewVisible = videoActivityViewModel.isVideoViewVisible();
                    }
                    dirtyFlags |= videoViewVisible ? 0x800000L : 0x400000L;
                    // the "no video" view is hidden while the video view is visible
                    videoActivityViewModelVideoViewVisible = videoViewVisible ? 8 : 0;
            }
            // A visibility int from the model. With a null model it stays 0, so the play button
            // remains visible.
            if (((dirtyFlags & 0x20401L) != 0) && (videoActivityViewModel != null)) {
                // read videoActivityViewModel.playButtonVisibility
                videoActivityViewModelPlayButtonVisibility = videoActivityViewModel.getPlayButtonVisibility();
            }
            if (((dirtyFlags & 0x20081L) != 0) && (videoActivityViewModel != null)) {
                // read videoActivityViewModel.playPauseButtonEnabled
                videoActivityViewModelIsPlayPauseButtonEnabled = videoActivityViewModel.isPlayPauseButtonEnabled();
            }
            if (((dirtyFlags & 0x20801L) != 0) && (videoActivityViewModel != null)) {
                // read videoActivityViewModel.jumpToPreviousButtonEnabled
                videoActivityViewModelIsJumpToPreviousButtonEnabled = videoActivityViewModel.isJumpToPreviousButtonEnabled();
            }
            // Example: if ptzViewVisible changes to true, the 0x2 bit gives 0x20002, this block
            // yields 0, and the PTZ view below becomes visible.
            if ((dirtyFlags & 0x20003L) != 0) {
                    boolean ptzViewVisible = false;
                    if (videoActivityViewModel != null) {
                        // read videoActivityViewModel.ptzViewVisible
                        ptzViewVisible = videoActivityViewModel.isPtzViewVisible();
                    }
                    dirtyFlags |= ptzViewVisible ? 0x200000L : 0x100000L;
                    videoActivityViewModelPtzViewVisible = ptzViewVisible ? 0 : 8;
            }
        }
        if ((dirtyFlags & 0x20003L) != 0) {
            this.ptzView.setVisibility(videoActivityViewModelPtzViewVisible);
        }
        if ((dirtyFlags & 0x20021L) != 0) {
            this.videoControllerContainer.setVisibility(videoActivityViewModelVideoViewControllerViewVisible);
        }
        if ((dirtyFlags & 0x24001L) != 0) {
            this.videoControllerJumpToNextButton.setEnabled(videoActivityViewModelIsJumpToNextButtonEnabled);
        }
        if ((dirtyFlags & 0x20001L) != 0) {
            // With a null model all three listeners are null, which removes any earlier click
            // handling from the buttons.
            this.videoControllerJumpToNextButton.setOnClickListener(videoActivityViewModelOnJumpToNextButtonClickedAndroidViewViewOnClickListener);
            this.videoControllerJumpToPreviousButton.setOnClickListener(videoActivityViewModelOnJumpToPreviousButtonClickedAndroidViewViewOnClickListener);
            this.videoControllerPlayButton.setOnClickListener(videoActivityViewModelOnPlayButtonClickedAndroidViewViewOnClickListener);
        }
        // setImageTintList needs API 21, so on older builds the color is not applied. Converters
        // wraps the int color in a ColorStateList.
        if ((dirtyFlags & 0x28001L) != 0 && getBuildSdkInt() >= 21) {
            this.videoControllerJumpToNextButton.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(videoActivityViewModelJumpToNextButtonColor));
        }
        if ((dirtyFlags & 0x22001L) != 0) {
            this.videoControllerJumpToNextButton.setVisibility(videoActivityViewModelJumpButtonsVisibility);
            this.videoControllerJumpToPreviousButton.setVisibility(videoActivityViewModelJumpButtonsVisibility);
        }
        if ((dirtyFlags & 0x20801L) != 0) {
            this.videoControllerJumpToPreviousButton.setEnabled(videoActivityViewModelIsJumpToPreviousButtonEnabled);
        }
        if ((dirtyFlags & 0x21001L) != 0 && getBuildSdkInt() >= 21) {
            this.videoControllerJumpToPreviousButton.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(videoActivityViewModelJumpToPreviousButtonColor));
        }
        if ((dirtyFlags & 0x20041L) != 0 && getBuildSdkInt() >= 4) {
            // The play button title is used as its content description, not as visible text.
            this.videoControllerPlayButton.setContentDescription(videoActivityViewModelPlayButtonTitle);
        }
        if ((dirtyFlags & 0x20081L) != 0) {
            this.videoControllerPlayButton.setEnabled(videoActivityViewModelIsPlayPauseButtonEnabled);
        }
        if ((dirtyFlags & 0x20101L) != 0) {
            // A null icon, as with a null model, clears the button's image.
            ImageViewBindingAdapter.setImageDrawable(this.videoControllerPlayButton, videoActivityViewModelPlayButtonIcon);
        }
        if ((dirtyFlags & 0x20201L) != 0 && getBuildSdkInt() >= 21) {
            this.videoControllerPlayButton.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(videoActivityViewModelPlayButtonColor));
        }
        if ((dirtyFlags & 0x20401L) != 0) {
            this.videoControllerPlayButton.setVisibility(videoActivityViewModelPlayButtonVisibility);
        }
        if ((dirtyFlags & 0x20005L) != 0) {
            this.videoNoVideoView.setClickable(videoActivityViewModelNoVideoViewClickable);
        }
        if ((dirtyFlags & 0x20009L) != 0) {
            this.videoNoVideoView.setVisibility(videoActivityViewModelVideoViewVisible);
        }
        if ((dirtyFlags & 0x30001L) != 0) {
            this.videoProgressWheel.setVisibility(videoActivityViewModelVideoProgressVisible);
        }
        if ((dirtyFlags & 0x20011L) != 0) {
            this.videoSnapshot.setVisibility(videoActivityViewModelSnapshotVisible);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.dortedex.acc.video.VideoActivityViewModel value;
        /**
         * Returns this listener, or null when given a null model, so the result can go straight to
         * setOnClickListener.
         */
        public OnClickListenerImpl setValue(com.dortedex.acc.video.VideoActivityViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Forwards the click with its view to the model. It is attached only after setValue
            // received a non-null model.
            this.value.onJumpToNextButtonClicked(view); 
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.dortedex.acc.video.VideoActivityViewModel value;
        /**
         * Same contract as OnClickListenerImpl.setValue: null in, null out.
         */
        public OnClickListenerImpl1 setValue(com.dortedex.acc.video.VideoActivityViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Forwards to the previous-jump handler.
            this.value.onJumpToPreviousButtonClicked(view); 
        }
    }
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.dortedex.acc.video.VideoActivityViewModel value;
        public OnClickListenerImpl2 setValue(com.dortedex.acc.video.VideoActivityViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Forwards to the play handler, for both play and pause presses.
            this.value.onPlayButtonClicked(view); 
        }
    }
}
