/*
 * Abstract binding for a slider row that exposes a SeekBar, its RelativeLayout container and a
 * title and a value label, and holds an FPS slider model and an FPS switch model that concrete
 * subclasses bind through the abstract setters. The static inflate and bind overloads all resolve
 * to the camera_configuration_slider layout, and the shorter forms pass DataBindingUtil's default
 * component.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSwitchViewModel;

public abstract class CameraConfigurationSliderBinding extends ViewDataBinding {
    @NonNull
    public final SeekBar slider;
    @NonNull
    public final RelativeLayout sliderSetting;
    @NonNull
    public final TextView sliderTitleLabel;
    @NonNull
    public final TextView sliderValueLabel;
    @Bindable
    protected FpsSliderViewModel mSliderModel;
    @Bindable
    protected FpsSwitchViewModel mSwitchViewModel;

    /**
     * _localFieldCount is how many observable slots the concrete subclass tracks.
     */
    protected CameraConfigurationSliderBinding(Object _bindingComponent, View _root, int _localFieldCount
        , SeekBar slider
        , RelativeLayout sliderSetting
        , TextView sliderTitleLabel
        , TextView sliderValueLabel
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.slider = slider;
        this.sliderSetting = sliderSetting;
        this.sliderTitleLabel = sliderTitleLabel;
        this.sliderValueLabel = sliderValueLabel;
    }
    public abstract void setSliderModel(@Nullable FpsSliderViewModel sliderModel);
    @Nullable
    public FpsSliderViewModel getSliderModel() {
        return mSliderModel;
    }

    public abstract void setSwitchViewModel(@Nullable FpsSwitchViewModel switchViewModel);
    @Nullable
    public FpsSwitchViewModel getSwitchViewModel() {
        return mSwitchViewModel;
    }

    @NonNull
    public static CameraConfigurationSliderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the default component so that the custom binding adapters configured for the app
        // are used.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CameraConfigurationSliderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<CameraConfigurationSliderBinding>inflateInternal(inflater, R.layout.camera_configuration_slider, root, attachToRoot, component);
    }
    @NonNull
    public static CameraConfigurationSliderBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and attachToRoot false, so the root is returned detached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CameraConfigurationSliderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<CameraConfigurationSliderBinding>inflateInternal(inflater, R.layout.camera_configuration_slider, null, false, component);
    }
    @NonNull
    public static CameraConfigurationSliderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CameraConfigurationSliderBinding bind(@NonNull View view, @Nullable Object component) {
        // The base bind returns a generic binding for this layout, which is cast to the slider
        // type.
        return (CameraConfigurationSliderBinding)bind(component, view, R.layout.camera_configuration_slider);
    }
}
