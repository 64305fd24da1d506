/*
 * Typed handle on the camera name layout. It exposes the name edit field, its text input layout,
 * the included two-button row and a bindable view model slot. Every inflate and bind method ends
 * in a call that names fragment_camera_name_configuration and casts the result to this type. The
 * overloads without a component pass the library's default component. Subclasses supply
 * setViewModel, which is how the view model reaches the views.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.camera.name.CameraNameConfigurationViewModel;
import com.dortedex.lib.ui.EditTextNoErrorText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class FragmentCameraNameConfigurationBinding extends ViewDataBinding {
  @NonNull
  public final EditTextNoErrorText editCameraName;

  @NonNull
  public final TextInputLayout editCameraNameLayout;

  @NonNull
  public final TwoBottomButtonsBinding groupCameraNameTwoBottomButtons;

  /**
   * Written by the subclass's setViewModel; it may be null, and getViewModel returns it as it is.
   */
  @Bindable
  protected CameraNameConfigurationViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observed fields the subclass tracks; the view
   * and child-binding arguments are stored as given.
   */
  protected FragmentCameraNameConfigurationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditTextNoErrorText editCameraName,
      TextInputLayout editCameraNameLayout, TwoBottomButtonsBinding groupCameraNameTwoBottomButtons) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editCameraName = editCameraName;
    this.editCameraNameLayout = editCameraNameLayout;
    this.groupCameraNameTwoBottomButtons = groupCameraNameTwoBottomButtons;
  }

  public abstract void setViewModel(
      @Nullable CameraNameConfigurationViewModel viewModel);

  @Nullable
  public CameraNameConfigurationViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentCameraNameConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, the root only supplies layout parameters and the caller adds the
    // returned view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCameraNameConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentCameraNameConfigurationBinding>inflateInternal(inflater, R.layout.fragment_camera_name_configuration, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCameraNameConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCameraNameConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the new view is not attached and gets no layout parameters from a
    // container.
    return ViewDataBinding.<FragmentCameraNameConfigurationBinding>inflateInternal(inflater, R.layout.fragment_camera_name_configuration, null, false, component);
  }

  public static FragmentCameraNameConfigurationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCameraNameConfigurationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Wraps a view already inflated from this layout instead of inflating a new one.
    return (FragmentCameraNameConfigurationBinding)bind(component, view, R.layout.fragment_camera_name_configuration);
  }
}
