/*
 * Typed handle on the video quality layout. It exposes four included setting bindings: a
 * resolution spinner, an fps auto toggle, an fps slider and the two-button row. It declares no
 * variables. Every inflate and bind method resolves fragment_camera_video_quality_configuration
 * and casts the result to this type, and the overloads without a component use the library's
 * default component.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;

public abstract class FragmentCameraVideoQualityConfigurationBinding extends ViewDataBinding {
  @NonNull
  public final CameraConfigurationToggleBinding fpsAutoSetting;

  @NonNull
  public final CameraConfigurationSliderBinding fpsSliderSetting;

  @NonNull
  public final TwoBottomButtonsBinding groupVideoQualityTwoBottomButtons;

  @NonNull
  public final CameraConfigurationSpinnerBinding resolutionSetting;

  /**
   * Child bindings are stored in the order given; the subclass decides which mapped slot feeds
   * each parameter.
   */
  protected FragmentCameraVideoQualityConfigurationBinding(Object _bindingComponent,
      View _root, int _localFieldCount, CameraConfigurationToggleBinding fpsAutoSetting,
      CameraConfigurationSliderBinding fpsSliderSetting,
      TwoBottomButtonsBinding groupVideoQualityTwoBottomButtons,
      CameraConfigurationSpinnerBinding resolutionSetting) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fpsAutoSetting = fpsAutoSetting;
    this.fpsSliderSetting = fpsSliderSetting;
    this.groupVideoQualityTwoBottomButtons = groupVideoQualityTwoBottomButtons;
    this.resolutionSetting = resolutionSetting;
  }

  @NonNull
  public static FragmentCameraVideoQualityConfigurationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, the root only supplies layout parameters and the caller adds the
    // view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCameraVideoQualityConfigurationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentCameraVideoQualityConfigurationBinding>inflateInternal(inflater, R.layout.fragment_camera_video_quality_configuration, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCameraVideoQualityConfigurationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCameraVideoQualityConfigurationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is passed, so the new view is neither attached nor given layout parameters from a
    // container.
    return ViewDataBinding.<FragmentCameraVideoQualityConfigurationBinding>inflateInternal(inflater, R.layout.fragment_camera_video_quality_configuration, null, false, component);
  }

  public static FragmentCameraVideoQualityConfigurationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCameraVideoQualityConfigurationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Wraps a view already inflated from this layout rather than inflating a new one.
    return (FragmentCameraVideoQualityConfigurationBinding)bind(component, view, R.layout.fragment_camera_video_quality_configuration);
  }
}
