/*
 * Holds the views of the activity_site_configuration layout and two bindable variables: a
 * SiteConfigurationActivity used as the site-name click listener and a SiteConfigurationViewModel.
 * The setters are abstract, so storing a variable, registering for its changes and scheduling a
 * rebind happen in the implementing subclass, while the getters only return the protected fields
 * that subclass writes. The static factories inflate or bind that layout through ViewDataBinding
 * with its layout id.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.site.SiteConfigurationActivity;
import com.dortedex.acc.configuration.site.SiteConfigurationViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class ActivitySiteConfigurationBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton addTvFab;

  @NonNull
  public final TextView cameraGroupLabel;

  @NonNull
  public final RecyclerView confCameraListView;

  @NonNull
  public final View horizontalSeparator;

  @NonNull
  public final RelativeLayout scrollViewContainer;

  @NonNull
  public final LinearLayout siteNameContainer;

  @NonNull
  public final TextView siteNameGroupLabel;

  @NonNull
  public final View siteNameSeparator;

  /**
   * Stays null until setSiteNameClickListener runs; while it is null the binding attaches no click
   * listener to the site name container.
   */
  @Bindable
  protected SiteConfigurationActivity mSiteNameClickListener;

  /**
   * Source of the site name text and of whether the site name container is clickable; null leaves
   * the text empty and the container not clickable.
   */
  @Bindable
  protected SiteConfigurationViewModel mViewModel;

  /**
   * Keeps each view resolved from the hierarchy; the local field count tells ViewDataBinding how
   * many observable objects the binding can register.
   */
  protected ActivitySiteConfigurationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FloatingActionButton addTvFab, TextView cameraGroupLabel,
      RecyclerView confCameraListView, View horizontalSeparator, RelativeLayout scrollViewContainer,
      LinearLayout siteNameContainer, TextView siteNameGroupLabel, View siteNameSeparator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addTvFab = addTvFab;
    this.cameraGroupLabel = cameraGroupLabel;
    this.confCameraListView = confCameraListView;
    this.horizontalSeparator = horizontalSeparator;
    this.scrollViewContainer = scrollViewContainer;
    this.siteNameContainer = siteNameContainer;
    this.siteNameGroupLabel = siteNameGroupLabel;
    this.siteNameSeparator = siteNameSeparator;
  }

  /**
   * The listener is stored as given, so passing null removes the click handler from the container
   * at the next binding pass.
   */
  public abstract void setSiteNameClickListener(@Nullable SiteConfigurationActivity siteNameClickListener);

  public abstract void setViewModel(@Nullable SiteConfigurationViewModel viewModel);

  /**
   * Returns the last view model set, or null before setViewModel.
   */
  @Nullable
  public SiteConfigurationViewModel getViewModel() {
    return mViewModel;
  }

  @Nullable
  public SiteConfigurationActivity getSiteNameClickListener() {
    return mSiteNameClickListener;
  }

  /**
   * Forwards with the default binding component; attachToRoot controls whether the inflated view
   * joins root.
   */
  @NonNull
  public static ActivitySiteConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySiteConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivitySiteConfigurationBinding>inflateInternal(inflater, R.layout.activity_site_configuration, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySiteConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySiteConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySiteConfigurationBinding>inflateInternal(inflater, R.layout.activity_site_configuration, null, false, component);
  }

  public static ActivitySiteConfigurationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySiteConfigurationBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivitySiteConfigurationBinding)bind(component, view, R.layout.activity_site_configuration);
  }
}
