/*
 * Exposes the camera configuration fragment's layout through three nested bindings held in the
 * fields groupName, groupRecording and groupVideoAndAudio. Instances come from the inflate
 * overloads, which build the tree from fragment_camera_configuration, or from bind on an existing
 * view. The shorter overloads fill in the default component and delegate to the deprecated forms
 * that take a component.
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

public abstract class FragmentCameraConfigurationBinding extends ViewDataBinding {
  @NonNull
  public final CameraConfigurationGroupNameBinding groupName;

  @NonNull
  public final CameraConfigurationGroupRecordingBinding groupRecording;

  @NonNull
  public final CameraConfigurationGroupVideoAndAudioBinding groupVideoAndAudio;

  protected FragmentCameraConfigurationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CameraConfigurationGroupNameBinding groupName,
      CameraConfigurationGroupRecordingBinding groupRecording,
      CameraConfigurationGroupVideoAndAudioBinding groupVideoAndAudio) {
    super(_bindingComponent, _root, _localFieldCount);
    this.groupName = groupName;
    this.groupRecording = groupRecording;
    this.groupVideoAndAudio = groupVideoAndAudio;
  }

  @NonNull
  public static FragmentCameraConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default component so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCameraConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentCameraConfigurationBinding>inflateInternal(inflater, R.layout.fragment_camera_configuration, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCameraConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCameraConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the root to a parent.
    // With a null parent, LayoutInflater also ignores the root's layout parameters.
    return ViewDataBinding.<FragmentCameraConfigurationBinding>inflateInternal(inflater, R.layout.fragment_camera_configuration, null, false, component);
  }

  public static FragmentCameraConfigurationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCameraConfigurationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only for a view built from fragment_camera_configuration. The layout id is
    // passed so the matching binding is chosen.
    return (FragmentCameraConfigurationBinding)bind(component, view, R.layout.fragment_camera_configuration);
  }
}
