/*
 * Binds a video-and-audio settings group layout to three variables: a group view model, a
 * video-quality item view model and a fragment that handles clicks. It pushes the title, the two
 * subtitles, the enabled state, the click handler and the audio row visibility into the views.
 * Setters and observable-field callbacks OR bits into one shared dirty mask under the instance
 * lock and request a rebind. executeBindings takes and clears that mask, reads only the values
 * whose bits are set, re-registers observers on the observable fields it read, updates the
 * matching views, and finally runs the nested toggle binding. invalidateAll sets bit 0x200, which
 * is part of every mask tested, so the first pass refreshes everything.
 */
package com.dortedex.acc.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;

public class CameraConfigurationGroupVideoAndAudioBindingImpl extends CameraConfigurationGroupVideoAndAudioBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Eight view slots are bound; slot 6 (audioLayout) includes the
        // camera_configuration_toggle layout, whose binding is placed in slot 7.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(6, 
            new String[] {"camera_configuration_toggle"},
            new int[] {7},
            new int[] {R.layout.camera_configuration_toggle});
        // Null means no view is found by id alone, so every slot comes from tagged views or the
        // include.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout containerLayout;
    @NonNull
    private final android.widget.TextView titleView;
    @NonNull
    private final android.widget.LinearLayout videoQualityLayout;
    @NonNull
    private final android.widget.TextView resolutionSubtitleView;
    @NonNull
    private final android.widget.TextView fpsSubtitleView;
    @NonNull
    private final android.widget.LinearLayout audioLayout;
    /**
     * Cached listener reused across rebinds and re-pointed at the current fragment through
     * setValue.
     */
    private OnClickListenerImpl mVideoQualityClickListenerOnClickVideoQualityAndroidViewViewOnClickListener;
    /**
     * Starts with all bits set; the constructor's invalidateAll then replaces this with 0x200.
     */
    private long mDirtyFlags = -1L;

    public CameraConfigurationGroupVideoAndAudioBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills an 8-entry array whose indices match the casts in
        // the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private CameraConfigurationGroupVideoAndAudioBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of observable slots (0 to 5) used by updateRegistration and
        // onFieldChange; slots 7 and 3 are passed to the superclass as the toggle binding and a
        // TextView.
        super(bindingComponent, root, 6
            , (com.dortedex.acc.databinding.CameraConfigurationToggleBinding) bindings[7]
            , (android.widget.TextView) bindings[3]
            );
        // Links the nested toggle binding to this one so that it takes part in this binding's
        // lifecycle.
        setContainedBinding(this.audioSetting);
        this.containerLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that was used to locate this view while mapping.
        this.containerLayout.setTag(null);
        this.titleView = (android.widget.TextView) bindings[1];
        this.titleView.setTag(null);
        this.videoQualityLayout = (android.widget.LinearLayout) bindings[2];
        this.videoQualityLayout.setTag(null);
        this.resolutionSubtitleView = (android.widget.TextView) bindings[4];
        this.resolutionSubtitleView.setTag(null);
        this.fpsSubtitleView = (android.widget.TextView) bindings[5];
        this.fpsSubtitleView.setTag(null);
        this.audioLayout = (android.widget.LinearLayout) bindings[6];
        this.audioLayout.setTag(null);
        this.videoQualityConfig.setTag(null);
        // Attaches this binding to the root so it can be found from the view later.
        setRootTag(root);
        // Marks everything dirty so that the first executeBindings fills every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x200 alone already satisfies every mask
                // checked in executeBindings.
                mDirtyFlags = 0x200L;
        }
        // The nested toggle is invalidated as well, so that executeBindingsOn refreshes it too.
        audioSetting.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending if any own bit is set or if the nested toggle still has work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (audioSetting.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 38, 41 and 40 select the setter; a value of the wrong type throws ClassCastException
        // at the cast, and an unknown id returns false so the caller knows the variable was not
        // taken.
        if (38 == variableId) {
            setVideoAudioGroupViewModel((com.dortedex.acc.configuration.camera.videoaudio.VideoAudioGroupViewModel) variable);
        }
        else if (41 == variableId) {
            setVideoQualityItemViewModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityItemViewModel) variable);
        }
        else if (40 == variableId) {
            setVideoQualityClickListener((com.dortedex.acc.configuration.camera.CameraConfigurationFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVideoAudioGroupViewModel(@Nullable com.dortedex.acc.configuration.camera.videoaudio.VideoAudioGroupViewModel VideoAudioGroupViewModel) {
        this.mVideoAudioGroupViewModel = VideoAudioGroupViewModel;
        // No observer is registered on the group model itself, only on its title and
        // audioVisibility fields; bit 0x40 makes executeBindings reread both.
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }
    public void setVideoQualityItemViewModel(@Nullable com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityItemViewModel VideoQualityItemViewModel) {
        // Moves the slot 3 observer from the previous item model to this one, so that its property
        // changes reach onFieldChange case 3.
        updateRegistration(3, VideoQualityItemViewModel);
        this.mVideoQualityItemViewModel = VideoQualityItemViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }
    public void setVideoQualityClickListener(@Nullable com.dortedex.acc.configuration.camera.CameraConfigurationFragment VideoQualityClickListener) {
        this.mVideoQualityClickListener = VideoQualityClickListener;
        // Bit 0x80 is in mask 0x388 only, so a new fragment rebuilds the click listener and its
        // clickable state but not the texts.
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the nested toggle observes with the same owner.
        audioSetting.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field id is the slot given to updateRegistration, and each slot n sets bit
        // 1<<n; a true return tells the base class that a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeVideoQualityItemViewModelCurrentFpsSubtitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeVideoAudioGroupViewModelTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeVideoQualityItemViewModelCurrentResolutionSubtitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeVideoQualityItemViewModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityItemViewModel) object, fieldId);
            case 4 :
                return onChangeAudioSetting((com.dortedex.acc.databinding.CameraConfigurationToggleBinding) object, fieldId);
            case 5 :
                return onChangeVideoAudioGroupViewModelAudioVisibility((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVideoQualityItemViewModelCurrentFpsSubtitle(androidx.databinding.ObservableField<java.lang.String> VideoQualityItemViewModelCurrentFpsSubtitle, int fieldId) {
        // Field id 0 is the catch-all meaning the whole observable changed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVideoAudioGroupViewModelTitle(androidx.databinding.ObservableField<java.lang.String> VideoAudioGroupViewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVideoQualityItemViewModelCurrentResolutionSubtitle(androidx.databinding.ObservableField<java.lang.String> VideoQualityItemViewModelCurrentResolutionSubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVideoQualityItemViewModel(com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityItemViewModel VideoQualityItemViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAudioSetting(com.dortedex.acc.databinding.CameraConfigurationToggleBinding AudioSetting, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVideoAudioGroupViewModelAudioVisibility(androidx.databinding.ObservableInt VideoAudioGroupViewModelAudioVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the mask under the lock, so that changes arriving during the pass
            // set fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String videoQualityItemViewModelCurrentFpsSubtitleGet = null;
        com.dortedex.acc.configuration.camera.videoaudio.VideoAudioGroupViewModel videoAudioGroupViewModel = mVideoAudioGroupViewModel;
        androidx.databinding.ObservableInt videoAudioGroupViewModelAudioVisibility = null;
        java.lang.String videoAudioGroupViewModelTitleGet = null;
        androidx.databinding.ObservableField<java.lang.String> videoAudioGroupViewModelTitle = null;
        com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityItemViewModel videoQualityItemViewModel = mVideoQualityItemViewModel;
        java.lang.String videoQualityItemViewModelCurrentResolutionSubtitleGet = null;
        int videoAudioGroupViewModelAudioVisibilityGet = 0;
        androidx.databinding.ObservableField<java.lang.String> videoQualityItemViewModelCurrentFpsSubtitle = null;
        androidx.databinding.ObservableField<java.lang.String> videoQualityItemViewModelCurrentResolutionSubtitle = null;
        com.dortedex.acc.configuration.camera.CameraConfigurationFragment videoQualityClickListener = mVideoQualityClickListener;
        android.view.View.OnClickListener videoQualityClickListenerOnClickVideoQualityAndroidViewViewOnClickListener = null;
        boolean videoQualityItemViewModelIsViewEnabledVideoQualityItemViewModel = false;

        // 0x262 groups the group model, title and visibility bits plus 0x200.
        if ((dirtyFlags & 0x262L) != 0) {

                if ((dirtyFlags & 0x242L) != 0) {

                    if (videoAudioGroupViewModel != null) {
                        // read videoAudioGroupViewModel.title
                        videoAudioGroupViewModelTitle = videoAudioGroupViewModel.title;
                    }
                    // Re-points slot 1 at the current title field, or drops the observer when the
                    // field or the model is null.
                    updateRegistration(1, videoAudioGroupViewModelTitle);


                    // With a null model or field the title stays null, and the text view is
                    // cleared.
                    if (videoAudioGroupViewModelTitle != null) {
                        // read videoAudioGroupViewModel.title.get()
                        videoAudioGroupViewModelTitleGet = videoAudioGroupViewModelTitle.get();
                    }
                }
                if ((dirtyFlags & 0x260L) != 0) {

                    if (videoAudioGroupViewModel != null) {
                        // read videoAudioGroupViewModel.audioVisibility
                        videoAudioGroupViewModelAudioVisibility = videoAudioGroupViewModel.audioVisibility;
                    }
                    // With a null model the visibility stays 0, which is View.VISIBLE.
                    updateRegistration(5, videoAudioGroupViewModelAudioVisibility);


                    if (videoAudioGroupViewModelAudioVisibility != null) {
                        // read videoAudioGroupViewModel.audioVisibility.get()
                        videoAudioGroupViewModelAudioVisibilityGet = videoAudioGroupViewModelAudioVisibility.get();
                    }
                }
        }
        // 0x38d covers the item model, its fps and resolution fields, property 44, the fragment
        // bit and 0x200.
        if ((dirtyFlags & 0x38dL) != 0) {

                if ((dirtyFlags & 0x388L) != 0) {


                    // A null item model leaves the enabled value false, so the row is disabled and
                    // not clickable.
                    if (videoQualityItemViewModel != null) {
                        // read videoQualityItemViewModel.isViewEnabled()
                        videoQualityItemViewModelIsViewEnabledVideoQualityItemViewModel = videoQualityItemViewModel.isViewEnabled();
                    }
                }
                // 0x209 means the fps field changed or the item model was replaced; for example,
                // setting a new model ORs 0x8, and 0x8 & 0x209 is nonzero.
                if ((dirtyFlags & 0x209L) != 0) {
                        // read videoQualityItemViewModel != null ? videoQualityItemViewModel.currentFpsSubtitle : null
                        videoQualityItemViewModelCurrentFpsSubtitle = ((videoQualityItemViewModel != null) ? videoQualityItemViewModel.currentFpsSubtitle : null);

                    // Re-registers slot 0 so that later set() calls on the fps field raise bit
                    // 0x1.
                    updateRegistration(0, videoQualityItemViewModelCurrentFpsSubtitle);


                    if (videoQualityItemViewModelCurrentFpsSubtitle != null) {
                        // read videoQualityItemViewModel.currentFpsSubtitle.get()
                        videoQualityItemViewModelCurrentFpsSubtitleGet = videoQualityItemViewModelCurrentFpsSubtitle.get();
                    }
                }
                if ((dirtyFlags & 0x20cL) != 0) {
                        // read videoQualityItemViewModel != null ? videoQualityItemViewModel.currentResolutionSubtitle : null
                        videoQualityItemViewModelCurrentResolutionSubtitle = ((videoQualityItemViewModel != null) ? videoQualityItemViewModel.currentResolutionSubtitle : null);

                    // Slot 2 tracks the resolution field the same way, raising bit 0x4.
                    updateRegistration(2, videoQualityItemViewModelCurrentResolutionSubtitle);


                    if (videoQualityItemViewModelCurrentResolutionSubtitle != null) {
                        // read videoQualityItemViewModel.currentResolutionSubtitle.get()
                        videoQualityItemViewModelCurrentResolutionSubtitleGet = videoQualityItemViewModelCurrentResolutionSubtitle.get();
                    }
                }
        }
        // The listener is built only for a non-null fragment; otherwise null is passed to
        // setOnClick below.
        if (((dirtyFlags & 0x388L) != 0) && (videoQualityClickListener != null)) {
                // read videoQualityClickListener::onClickVideoQuality
                videoQualityClickListenerOnClickVideoQualityAndroidViewViewOnClickListener = (((mVideoQualityClickListenerOnClickVideoQualityAndroidViewViewOnClickListener == null) ? (mVideoQualityClickListenerOnClickVideoQualityAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mVideoQualityClickListenerOnClickVideoQualityAndroidViewViewOnClickListener).setValue(videoQualityClickListener));
        }
        if ((dirtyFlags & 0x242L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, videoAudioGroupViewModelTitleGet);
        }
        if ((dirtyFlags & 0x388L) != 0) {
            // Sets the listener and makes the row clickable only when the item model reports it is
            // enabled.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.videoQualityLayout, videoQualityClickListenerOnClickVideoQualityAndroidViewViewOnClickListener, videoQualityItemViewModelIsViewEnabledVideoQualityItemViewModel);
        }
        // 0x308 leaves out 0x80, so swapping the fragment alone does not touch the enabled states.
        if ((dirtyFlags & 0x308L) != 0) {
            this.resolutionSubtitleView.setEnabled(videoQualityItemViewModelIsViewEnabledVideoQualityItemViewModel);
            this.fpsSubtitleView.setEnabled(videoQualityItemViewModelIsViewEnabledVideoQualityItemViewModel);
            this.videoQualityConfig.setEnabled(videoQualityItemViewModelIsViewEnabledVideoQualityItemViewModel);
        }
        if ((dirtyFlags & 0x20cL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.resolutionSubtitleView, videoQualityItemViewModelCurrentResolutionSubtitleGet);
        }
        if ((dirtyFlags & 0x209L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fpsSubtitleView, videoQualityItemViewModelCurrentFpsSubtitleGet);
        }
        if ((dirtyFlags & 0x260L) != 0) {
            // The int from the model is applied directly, so it must be a View visibility
            // constant.
            this.audioLayout.setVisibility(videoAudioGroupViewModelAudioVisibilityGet);
        }
        // Runs after this binding's own views so that the nested toggle applies its pending
        // changes in the same pass.
        executeBindingsOn(audioSetting);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.dortedex.acc.configuration.camera.CameraConfigurationFragment value;
        /**
         * Returns null for a null fragment, so the caller then passes no listener; otherwise it
         * returns this instance.
         */
        public OnClickListenerImpl setValue(com.dortedex.acc.configuration.camera.CameraConfigurationFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the fragment's onClickVideoQuality.
            this.value.onClickVideoQuality(arg0); 
        }
    }
    /* flag mapping
        flag 0 (0x1L): videoQualityItemViewModel.currentFpsSubtitle
        flag 1 (0x2L): videoAudioGroupViewModel.title
        flag 2 (0x4L): videoQualityItemViewModel.currentResolutionSubtitle
        flag 3 (0x8L): videoQualityItemViewModel
        flag 4 (0x10L): audioSetting
        flag 5 (0x20L): videoAudioGroupViewModel.audioVisibility
        flag 6 (0x40L): videoAudioGroupViewModel
        flag 7 (0x80L): videoQualityClickListener
        flag 8 (0x100L): videoQualityItemViewModel property change (field id 44)
        flag 9 (0x200L): null
    flag mapping end*/
}
