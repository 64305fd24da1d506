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
import com.dortedex.acc.whatsnew.FeatureItemViewModel;

/**
 * Public face of fragment_whats_new_item, one page of the what's-new pager. Its views carry no
 * ids, so the class exposes only the feature variable; the subclass binds image, title and
 * description from it.
 */
public abstract class FragmentWhatsNewItemBinding extends ViewDataBinding {
  /**
   * Set only through setFeature. The page reads it once per bind; the model is not observed.
   */
  @Bindable
  protected FeatureItemViewModel mFeature;

  protected FragmentWhatsNewItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setFeature(@Nullable FeatureItemViewModel feature);

  @Nullable
  public FeatureItemViewModel getFeature() {
    return mFeature;
  }

  @NonNull
  public static FragmentWhatsNewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWhatsNewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentWhatsNewItemBinding>inflateInternal(inflater, R.layout.fragment_whats_new_item, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentWhatsNewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWhatsNewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view gets no parent-supplied layout params.
    return ViewDataBinding.<FragmentWhatsNewItemBinding>inflateInternal(inflater, R.layout.fragment_whats_new_item, null, false, component);
  }

  public static FragmentWhatsNewItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWhatsNewItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of fragment_whats_new_item, since that layout id picks the
    // binding class.
    return (FragmentWhatsNewItemBinding)bind(component, view, R.layout.fragment_whats_new_item);
  }
}
