package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.TwoBottomButtonsViewModel;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Public face of two_bottom_buttons: the negative and positive buttons and the progress wheel
 * shown over the positive one. The layout is included by the configuration screens, which reach it
 * through their own binding's field and set its view model there.
 */
public abstract class TwoBottomButtonsBinding extends ViewDataBinding {
  @NonNull
  public final Button negativeBottomButton;

  @NonNull
  public final Button positiveBottomButton;

  @NonNull
  public final ProgressWheel positiveBottomButtonProgressWheel;

  /**
   * Set only through setTwoBottomButtonsViewModel, so that the subclass can observe the model and
   * its observable fields.
   */
  @Bindable
  protected TwoBottomButtonsViewModel mTwoBottomButtonsViewModel;

  protected TwoBottomButtonsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button negativeBottomButton, Button positiveBottomButton,
      ProgressWheel positiveBottomButtonProgressWheel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.negativeBottomButton = negativeBottomButton;
    this.positiveBottomButton = positiveBottomButton;
    this.positiveBottomButtonProgressWheel = positiveBottomButtonProgressWheel;
  }

  public abstract void setTwoBottomButtonsViewModel(
      @Nullable TwoBottomButtonsViewModel twoBottomButtonsViewModel);

  @Nullable
  public TwoBottomButtonsViewModel getTwoBottomButtonsViewModel() {
    return mTwoBottomButtonsViewModel;
  }

  @NonNull
  public static TwoBottomButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TwoBottomButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<TwoBottomButtonsBinding>inflateInternal(inflater, R.layout.two_bottom_buttons, root, attachToRoot, component);
  }

  @NonNull
  public static TwoBottomButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TwoBottomButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view gets no parent-supplied layout params.
    return ViewDataBinding.<TwoBottomButtonsBinding>inflateInternal(inflater, R.layout.two_bottom_buttons, null, false, component);
  }

  public static TwoBottomButtonsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TwoBottomButtonsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of two_bottom_buttons, since that layout id picks the binding
    // class.
    return (TwoBottomButtonsBinding)bind(component, view, R.layout.two_bottom_buttons);
  }
}
