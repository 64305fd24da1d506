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
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel;

/**
 * Public face of spinner_row, the row layout of the resolution spinner. Its root is the TextView
 * row_text, the text view ResolutionViewModel's ArrayAdapter fills with a resolution name.
 */
public abstract class SpinnerRowBinding extends ViewDataBinding {
  @NonNull
  public final TextView rowText;

  /**
   * Set only through setResolutionModel, so that the subclass can observe the model.
   */
  @Bindable
  protected ResolutionViewModel mResolutionModel;

  protected SpinnerRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView rowText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rowText = rowText;
  }

  public abstract void setResolutionModel(@Nullable ResolutionViewModel resolutionModel);

  @Nullable
  public ResolutionViewModel getResolutionModel() {
    return mResolutionModel;
  }

  @NonNull
  public static SpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the root is only used for layout params, and the row is not added
    // to it.
    return ViewDataBinding.<SpinnerRowBinding>inflateInternal(inflater, R.layout.spinner_row, root, attachToRoot, component);
  }

  @NonNull
  public static SpinnerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SpinnerRowBinding>inflateInternal(inflater, R.layout.spinner_row, null, false, component);
  }

  public static SpinnerRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SpinnerRowBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of spinner_row, since that layout id picks the binding class.
    return (SpinnerRowBinding)bind(component, view, R.layout.spinner_row);
  }
}
