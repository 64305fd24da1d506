/*
 * Declares the typed handle for the site-name configuration screen. It exposes the text input
 * layout, its edit text and a second binding object for the bottom button pair as final fields,
 * next to the bound SiteNameConfigurationViewModel. Instances come from the static inflate
 * methods, which build the tree from R.layout.fragment_site_name_configuration, or from bind on a
 * view already inflated from it. setViewModel is abstract and is implemented in a subclass.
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
import com.dortedex.acc.configuration.site.name.SiteNameConfigurationViewModel;
import com.dortedex.lib.ui.EditTextNoErrorText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class FragmentSiteNameConfigurationBinding extends ViewDataBinding {
  @NonNull
  public final TextInputLayout editNameLayout;

  /**
   * Held as a binding rather than a view, so the buttons inside it are reached through that
   * object's own fields.
   */
  @NonNull
  public final TwoBottomButtonsBinding groupSiteNameTwoBottomButtons;

  @NonNull
  public final EditTextNoErrorText siteNameEditText;

  @Bindable
  protected SiteNameConfigurationViewModel mViewModel;

  protected FragmentSiteNameConfigurationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextInputLayout editNameLayout,
      TwoBottomButtonsBinding groupSiteNameTwoBottomButtons,
      EditTextNoErrorText siteNameEditText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editNameLayout = editNameLayout;
    this.groupSiteNameTwoBottomButtons = groupSiteNameTwoBottomButtons;
    this.siteNameEditText = siteNameEditText;
  }

  /**
   * Abstract so the subclass can register for change notifications when the model is replaced.
   * getViewModel returns mViewModel, which this class never assigns itself.
   */
  public abstract void setViewModel(@Nullable SiteNameConfigurationViewModel viewModel);

  @Nullable
  public SiteNameConfigurationViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentSiteNameConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component. When attachToRoot is false, root only
    // supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSiteNameConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSiteNameConfigurationBinding>inflateInternal(inflater, R.layout.fragment_site_name_configuration, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSiteNameConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSiteNameConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and false, so the returned root is detached and has no parent layout
    // parameters.
    return ViewDataBinding.<FragmentSiteNameConfigurationBinding>inflateInternal(inflater, R.layout.fragment_site_name_configuration, null, false, component);
  }

  public static FragmentSiteNameConfigurationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSiteNameConfigurationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is valid only for a view whose layout is fragment_site_name_configuration.
    return (FragmentSiteNameConfigurationBinding)bind(component, view, R.layout.fragment_site_name_configuration);
  }
}
