/*
 * Binds one toggle cell layout to a SwitchViewModel. It holds final references to the cell's seven
 * views and to the current view model, and a concrete subclass supplies setSwitchViewModel and the
 * actual view updates. Callers get an instance from the static inflate overloads, which build the
 * view tree from the camera_configuration_toggle layout. They can also use bind, which attaches to
 * a view that already exists. Both paths end in ViewDataBinding's inflateInternal or bind, called
 * with that same layout id.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.camera.SwitchViewModel;
import com.pnikosis.materialishprogress.ProgressWheel;

public abstract class CameraConfigurationToggleBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout toggleCell;

  @NonNull
  public final TextView toggleCellLabel;

  @NonNull
  public final ProgressWheel toggleCellProgress;

  @NonNull
  public final RelativeLayout toggleCellProgressAndWarningContainer;

  @NonNull
  public final TextView toggleCellSubtitle;

  @NonNull
  public final SwitchCompat toggleCellSwitch;

  @NonNull
  public final ImageView toggleCellWarning;

  /**
   * Read by getSwitchViewModel and by the subclass's bindings. It stays null until
   * setSwitchViewModel is called, so everything that reads it must handle a null model.
   */
  @Bindable
  protected SwitchViewModel mSwitchViewModel;

  protected CameraConfigurationToggleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout toggleCell, TextView toggleCellLabel, ProgressWheel toggleCellProgress,
      RelativeLayout toggleCellProgressAndWarningContainer, TextView toggleCellSubtitle,
      SwitchCompat toggleCellSwitch, ImageView toggleCellWarning) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toggleCell = toggleCell;
    this.toggleCellLabel = toggleCellLabel;
    this.toggleCellProgress = toggleCellProgress;
    this.toggleCellProgressAndWarningContainer = toggleCellProgressAndWarningContainer;
    this.toggleCellSubtitle = toggleCellSubtitle;
    this.toggleCellSwitch = toggleCellSwitch;
    this.toggleCellWarning = toggleCellWarning;
  }

  /**
   * The subclass implements this by storing the model in mSwitchViewModel, registering it for
   * change events and scheduling a rebind.
   */
  public abstract void setSwitchViewModel(@Nullable SwitchViewModel switchViewModel);

  @Nullable
  public SwitchViewModel getSwitchViewModel() {
    return mSwitchViewModel;
  }

  @NonNull
  public static CameraConfigurationToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the process-wide default component, and the four-argument overload does the actual
    // inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraConfigurationToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CameraConfigurationToggleBinding>inflateInternal(inflater, R.layout.camera_configuration_toggle, root, attachToRoot, component);
  }

  @NonNull
  public static CameraConfigurationToggleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraConfigurationToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false means the inflated root is attached nowhere, so the
    // caller must add getRoot() to a parent itself.
    return ViewDataBinding.<CameraConfigurationToggleBinding>inflateInternal(inflater, R.layout.camera_configuration_toggle, null, false, component);
  }

  public static CameraConfigurationToggleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CameraConfigurationToggleBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view built from camera_configuration_toggle. The layout id is
    // passed so the library picks the binding that matches it.
    return (CameraConfigurationToggleBinding)bind(component, view, R.layout.camera_configuration_toggle);
  }
}
