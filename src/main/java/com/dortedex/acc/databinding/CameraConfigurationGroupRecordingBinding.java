/*
 * Declares the binding type for the camera_configuration_group_recording layout and exposes its
 * two included toggle bindings, one for motion recording and one for continuous recording. A
 * subclass supplies the views through the protected constructor. Each static inflate and bind
 * overload ends in ViewDataBinding.inflateInternal or bind with this layout id. Overloads without
 * a component argument use DataBindingUtil's default component.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

@SuppressWarnings("unchecked")
public abstract class CameraConfigurationGroupRecordingBinding extends ViewDataBinding {
    /**
     * Child binding for the continuous-recording toggle; it is final and set once by the
     * constructor.
     */
    @NonNull
    public final CameraConfigurationToggleBinding continuousSetting;
    @NonNull
    public final CameraConfigurationToggleBinding motionSetting;
    /**
     * _localFieldCount is the number of observable slots the subclass will track.
     */
    protected CameraConfigurationGroupRecordingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CameraConfigurationToggleBinding continuousSetting
        , CameraConfigurationToggleBinding motionSetting
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.continuousSetting = continuousSetting;
        this.motionSetting = motionSetting;
    }
    @NonNull
    public static CameraConfigurationGroupRecordingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component, so callers need not provide one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CameraConfigurationGroupRecordingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true the inflated view is added to root. Otherwise root only
        // supplies layout parameters.
        return ViewDataBinding.<CameraConfigurationGroupRecordingBinding>inflateInternal(inflater, com.dortedex.acc.R.layout.camera_configuration_group_recording, root, attachToRoot, component);
    }
    @NonNull
    public static CameraConfigurationGroupRecordingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CameraConfigurationGroupRecordingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent, so the result is not attached to any view group.
        return ViewDataBinding.<CameraConfigurationGroupRecordingBinding>inflateInternal(inflater, com.dortedex.acc.R.layout.camera_configuration_group_recording, null, false, component);
    }
    public static CameraConfigurationGroupRecordingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CameraConfigurationGroupRecordingBinding bind(@NonNull View view, @Nullable Object component) {
        // Expects a view whose layout is camera_configuration_group_recording; the result is cast
        // to this type.
        return (CameraConfigurationGroupRecordingBinding)bind(component, view, com.dortedex.acc.R.layout.camera_configuration_group_recording);
    }
}
