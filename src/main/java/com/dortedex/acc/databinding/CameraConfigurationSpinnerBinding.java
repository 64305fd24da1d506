/*
 * Abstract binding base for the resolution spinner row. It holds the root RelativeLayout, the
 * spinner, the text label and the bindable resolution view model, whose setter a concrete subclass
 * supplies. The inflate overloads create camera_configuration_spinner through inflateInternal, and
 * the bind overloads wrap a view that is already inflated. The short forms pass DataBindingUtil's
 * default component to the deprecated overloads that take one explicitly.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;

public abstract class CameraConfigurationSpinnerBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout resolutionSetting;
    @NonNull
    public final AppCompatSpinner resolutionSpinner;
    @NonNull
    public final TextView resolutionTextLabel;
    /**
     * Written by a subclass's setResolutionModel and returned as-is by getResolutionModel; it is
     * null until a model is set.
     */
    @Bindable
    protected com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel mResolutionModel;

    /**
     * _localFieldCount tells the base class how many observable slots updateRegistration may use;
     * the three views are stored as passed.
     */
    protected CameraConfigurationSpinnerBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RelativeLayout resolutionSetting, AppCompatSpinner resolutionSpinner, TextView resolutionTextLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.resolutionSetting = resolutionSetting;
        this.resolutionSpinner = resolutionSpinner;
        this.resolutionTextLabel = resolutionTextLabel;
    }
    public abstract void setResolutionModel(@Nullable com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel ResolutionModel);
    @Nullable
    public com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel getResolutionModel() {
        return mResolutionModel;
    }
    @NonNull
    public static CameraConfigurationSpinnerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CameraConfigurationSpinnerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates camera_configuration_spinner and returns the binding made for
        // it. root and attachToRoot are passed through unchanged.
        return (CameraConfigurationSpinnerBinding)ViewDataBinding.<CameraConfigurationSpinnerBinding>inflateInternal(inflater, R.layout.camera_configuration_spinner, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static CameraConfigurationSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CameraConfigurationSpinnerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and attachToRoot false, so the caller must add the returned root
        // view to a hierarchy itself.
        return (CameraConfigurationSpinnerBinding)ViewDataBinding.<CameraConfigurationSpinnerBinding>inflateInternal(inflater, R.layout.camera_configuration_spinner, null, false, bindingComponent);
    }
    public static CameraConfigurationSpinnerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CameraConfigurationSpinnerBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Binds a view that was already inflated from camera_configuration_spinner rather than
        // inflating a new one.
        return (CameraConfigurationSpinnerBinding)bind(bindingComponent, view, R.layout.camera_configuration_spinner);
    }
}
