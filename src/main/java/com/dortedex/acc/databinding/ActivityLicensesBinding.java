/*
 * Typed access to the activity_licenses layout: a WebView for the content, its ConstraintLayout
 * root and a Toolbar, held as non-null final fields. The static inflate and bind overloads all
 * resolve through ViewDataBinding with that layout id, and the returned subclass fills the fields
 * through the protected constructor.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;

public abstract class ActivityLicensesBinding extends ViewDataBinding {
  @NonNull
  public final WebView licensesContent;

  @NonNull
  public final ConstraintLayout licensesView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Receives the views already pulled out of the hierarchy; the implementing subclass passes its
   * root slot as licensesView.
   */
  protected ActivityLicensesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView licensesContent, ConstraintLayout licensesView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.licensesContent = licensesContent;
    this.licensesView = licensesView;
    this.toolbar = toolbar;
  }

  /**
   * Forwards to the deprecated overload with the default component, attaching to root only when
   * attachToRoot is true.
   */
  @NonNull
  public static ActivityLicensesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLicensesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLicensesBinding>inflateInternal(inflater, R.layout.activity_licenses, root, attachToRoot, component);
  }

  /**
   * Inflates detached from any parent.
   */
  @NonNull
  public static ActivityLicensesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLicensesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityLicensesBinding>inflateInternal(inflater, R.layout.activity_licenses, null, false, component);
  }

  /**
   * Binds an existing view tree of the licenses layout instead of inflating a new one.
   */
  public static ActivityLicensesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLicensesBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityLicensesBinding)bind(component, view, R.layout.activity_licenses);
  }
}
