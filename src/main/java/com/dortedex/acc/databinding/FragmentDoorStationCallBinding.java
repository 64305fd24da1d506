/*
 * Declares the typed handle for the door-station call screen. It exposes the layout's three
 * buttons, two text views, snapshot images and video view as final fields, and keeps the call view
 * model that drives them. Callers get an instance from the static inflate methods, which build a
 * new view tree from R.layout.fragment_door_station_call, or from bind, which attaches to a view
 * already inflated from that layout. Setting the model is abstract, so the subclass can register
 * for change notifications and schedule view updates.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.doorstation.DoorStationCallViewModel;
import com.dortedex.lib.streaming.ui.VideoView;

public abstract class FragmentDoorStationCallBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton btnDoorStationAcceptCall;

  @NonNull
  public final ImageButton btnDoorStationDismissCall;

  @NonNull
  public final ImageButton btnDoorStationUnlockDoor;

  @NonNull
  public final TextView doorStationCallStatus;

  @NonNull
  public final TextView doorStationCallingName;

  @NonNull
  public final ImageView doorStationSnapshot;

  @NonNull
  public final ImageView doorStationSnapshotPlaceholder;

  @NonNull
  public final VideoView doorStationTextureView;

  @Bindable
  protected DoorStationCallViewModel mCallViewModel;

  /**
   * The constructor only stores the views it is handed; the subclass finds and casts them first.
   * _localFieldCount tells the base class how many observed objects it will track.
   */
  protected FragmentDoorStationCallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnDoorStationAcceptCall, ImageButton btnDoorStationDismissCall,
      ImageButton btnDoorStationUnlockDoor, TextView doorStationCallStatus,
      TextView doorStationCallingName, ImageView doorStationSnapshot,
      ImageView doorStationSnapshotPlaceholder, VideoView doorStationTextureView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDoorStationAcceptCall = btnDoorStationAcceptCall;
    this.btnDoorStationDismissCall = btnDoorStationDismissCall;
    this.btnDoorStationUnlockDoor = btnDoorStationUnlockDoor;
    this.doorStationCallStatus = doorStationCallStatus;
    this.doorStationCallingName = doorStationCallingName;
    this.doorStationSnapshot = doorStationSnapshot;
    this.doorStationSnapshotPlaceholder = doorStationSnapshotPlaceholder;
    this.doorStationTextureView = doorStationTextureView;
  }

  public abstract void setCallViewModel(@Nullable DoorStationCallViewModel callViewModel);

  @Nullable
  public DoorStationCallViewModel getCallViewModel() {
    return mCallViewModel;
  }

  @NonNull
  public static FragmentDoorStationCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with DataBindingUtil's default component. When
    // attachToRoot is false, root only supplies layout parameters and the returned view is not
    // added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDoorStationCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDoorStationCallBinding>inflateInternal(inflater, R.layout.fragment_door_station_call, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDoorStationCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDoorStationCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attaching, so the root view has no parent layout parameters
    // until the caller adds it somewhere.
    return ViewDataBinding.<FragmentDoorStationCallBinding>inflateInternal(inflater, R.layout.fragment_door_station_call, null, false, component);
  }

  public static FragmentDoorStationCallBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDoorStationCallBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from fragment_door_station_call, because the
    // base bind resolves the binding for that layout id.
    return (FragmentDoorStationCallBinding)bind(component, view, R.layout.fragment_door_station_call);
  }
}
