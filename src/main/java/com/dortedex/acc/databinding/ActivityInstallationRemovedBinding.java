/*
 * Exposes the nine views of the activity_installation_removed layout as typed, non-null final
 * fields and offers static factories that either inflate that layout or wrap a view already
 * inflated from it. Every factory ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind
 * with the same layout id, and the subclass returned fills the fields through the protected
 * constructor. No bindable variables are declared, so the view fields are the whole public
 * surface.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;

public abstract class ActivityInstallationRemovedBinding extends ViewDataBinding {
  @NonNull
  public final Button downloadButton;

  @NonNull
  public final ConstraintLayout downloadButtonArea;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView iconBackplate;

  @NonNull
  public final CardView installationCard;

  @NonNull
  public final AppCompatTextView message;

  @NonNull
  public final ImageView partialBackground;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Keeps each view already resolved from the inflated hierarchy; the count of locally observed
   * fields goes straight to ViewDataBinding.
   */
  protected ActivityInstallationRemovedBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button downloadButton, ConstraintLayout downloadButtonArea,
      ImageView icon, ImageView iconBackplate, CardView installationCard, AppCompatTextView message,
      ImageView partialBackground, AppCompatTextView title, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.downloadButton = downloadButton;
    this.downloadButtonArea = downloadButtonArea;
    this.icon = icon;
    this.iconBackplate = iconBackplate;
    this.installationCard = installationCard;
    this.message = message;
    this.partialBackground = partialBackground;
    this.title = title;
    this.toolbar = toolbar;
  }

  /**
   * Forwards with the default binding component; attachToRoot decides whether the inflated layout
   * is added to root or only takes layout parameters from it.
   */
  @NonNull
  public static ActivityInstallationRemovedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityInstallationRemovedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityInstallationRemovedBinding>inflateInternal(inflater, R.layout.activity_installation_removed, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must place the returned root view
   * itself.
   */
  @NonNull
  public static ActivityInstallationRemovedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityInstallationRemovedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityInstallationRemovedBinding>inflateInternal(inflater, R.layout.activity_installation_removed, null, false, component);
  }

  /**
   * Wraps a view tree already inflated from activity_installation_removed; the cast in the
   * overload below relies on the view coming from that layout.
   */
  public static ActivityInstallationRemovedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityInstallationRemovedBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityInstallationRemovedBinding)bind(component, view, R.layout.activity_installation_removed);
  }
}
