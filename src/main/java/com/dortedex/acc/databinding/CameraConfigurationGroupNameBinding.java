/*
 * Declares the typed binding for the camera_configuration_group_name layout. It exposes the
 * layout's name TextView and two bindable variables, a CameraNameViewModel and a
 * CameraConfigurationFragment used as a click listener, whose setters are abstract. The static
 * inflate and bind overloads create or attach the binding, using DataBindingUtil's default
 * component when none is given.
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

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.camera.CameraConfigurationFragment;
import com.dortedex.acc.configuration.camera.name.CameraNameViewModel;

public abstract class CameraConfigurationGroupNameBinding extends ViewDataBinding {
  @NonNull
  public final TextView cameraNameTextView;

  @Bindable
  protected CameraNameViewModel mTextFieldViewModel;

  @Bindable
  protected CameraConfigurationFragment mCameraNameClickListener;

  protected CameraConfigurationGroupNameBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView cameraNameTextView) {
    // _localFieldCount is how many observables the concrete binding will track.
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraNameTextView = cameraNameTextView;
  }

  public abstract void setTextFieldViewModel(@Nullable CameraNameViewModel textFieldViewModel);

  @Nullable
  public CameraNameViewModel getTextFieldViewModel() {
    return mTextFieldViewModel;
  }

  public abstract void setCameraNameClickListener(
      @Nullable CameraConfigurationFragment cameraNameClickListener);

  @Nullable
  public CameraConfigurationFragment getCameraNameClickListener() {
    return mCameraNameClickListener;
  }

  @NonNull
  public static CameraConfigurationGroupNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraConfigurationGroupNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // inflateInternal inflates the layout resource and returns the binding created for it.
    return ViewDataBinding.<CameraConfigurationGroupNameBinding>inflateInternal(inflater, R.layout.camera_configuration_group_name, null, false, bindingComponent);
  }

  @NonNull
  public static CameraConfigurationGroupNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraConfigurationGroupNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // attachToRoot follows LayoutInflater: when true the inflated view is added to root.
    return ViewDataBinding.<CameraConfigurationGroupNameBinding>inflateInternal(inflater, R.layout.camera_configuration_group_name, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static CameraConfigurationGroupNameBinding bind(@NonNull View view) {
    // Expects a view already inflated from camera_configuration_group_name.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraConfigurationGroupNameBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The cast assumes the binding found or created for this layout id is of this type.
    return (CameraConfigurationGroupNameBinding)bind(bindingComponent, view, R.layout.camera_configuration_group_name);
  }
}
