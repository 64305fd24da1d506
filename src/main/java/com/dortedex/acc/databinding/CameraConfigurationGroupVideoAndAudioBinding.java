/*
 * Declares the binding type for the camera_configuration_group_video_and_audio layout. It holds an
 * included audio toggle binding, a video-quality TextView and three bindable variables: a group
 * view model, a video-quality item view model and a fragment used as the click handler. Callers
 * set the variables through the abstract setters, which a subclass implements, and read them back
 * through getters that return the protected fields. Each inflate and bind overload ends in
 * inflateInternal or bind with this layout id, using the default component when none is given.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.configuration.camera.CameraConfigurationFragment;
import com.dortedex.acc.configuration.camera.videoaudio.VideoAudioGroupViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityItemViewModel;

@SuppressWarnings("unchecked")
public abstract class CameraConfigurationGroupVideoAndAudioBinding extends ViewDataBinding {
    /**
     * Child binding for the audio toggle; its views belong to the included layout.
     */
    @NonNull
    public final CameraConfigurationToggleBinding audioSetting;
    /**
     * TextView that shows the video-quality setting.
     */
    @NonNull
    public final TextView videoQualityConfig;
    /**
     * Protected so a subclass setter can store the value; it holds whatever was last set and
     * starts as null.
     */
    @Bindable
    protected VideoAudioGroupViewModel mVideoAudioGroupViewModel;
    @Bindable
    protected VideoQualityItemViewModel mVideoQualityItemViewModel;
    /**
     * The fragment is kept as a plain reference and serves as the click handler for the
     * video-quality entry.
     */
    @Bindable
    protected CameraConfigurationFragment mVideoQualityClickListener;
    protected CameraConfigurationGroupVideoAndAudioBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CameraConfigurationToggleBinding audioSetting
        , TextView videoQualityConfig
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.audioSetting = audioSetting;
        this.videoQualityConfig = videoQualityConfig;
    }
    /**
     * A subclass implements this and is expected to record the value in mVideoAudioGroupViewModel,
     * which the getter below returns.
     */
    public abstract void setVideoAudioGroupViewModel(@Nullable VideoAudioGroupViewModel videoAudioGroupViewModel);
    @Nullable
    public VideoAudioGroupViewModel getVideoAudioGroupViewModel() {
        return mVideoAudioGroupViewModel;
    }
    public abstract void setVideoQualityItemViewModel(@Nullable VideoQualityItemViewModel videoQualityItemViewModel);
    @Nullable
    public VideoQualityItemViewModel getVideoQualityItemViewModel() {
        return mVideoQualityItemViewModel;
    }
    /**
     * Passing null clears the stored click handler.
     */
    public abstract void setVideoQualityClickListener(@Nullable CameraConfigurationFragment videoQualityClickListener);
    @Nullable
    public CameraConfigurationFragment getVideoQualityClickListener() {
        return mVideoQualityClickListener;
    }
    @NonNull
    public static CameraConfigurationGroupVideoAndAudioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CameraConfigurationGroupVideoAndAudioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true the new view is added to root. Otherwise root only provides
        // layout parameters.
        return ViewDataBinding.<CameraConfigurationGroupVideoAndAudioBinding>inflateInternal(inflater, com.dortedex.acc.R.layout.camera_configuration_group_video_and_audio, root, attachToRoot, component);
    }
    @NonNull
    public static CameraConfigurationGroupVideoAndAudioBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CameraConfigurationGroupVideoAndAudioBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and no attachment.
        return ViewDataBinding.<CameraConfigurationGroupVideoAndAudioBinding>inflateInternal(inflater, com.dortedex.acc.R.layout.camera_configuration_group_video_and_audio, null, false, component);
    }
    public static CameraConfigurationGroupVideoAndAudioBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CameraConfigurationGroupVideoAndAudioBinding bind(@NonNull View view, @Nullable Object component) {
        // Casts the result of binding an existing view that was inflated from this layout.
        return (CameraConfigurationGroupVideoAndAudioBinding)bind(component, view, com.dortedex.acc.R.layout.camera_configuration_group_video_and_audio);
    }
}
