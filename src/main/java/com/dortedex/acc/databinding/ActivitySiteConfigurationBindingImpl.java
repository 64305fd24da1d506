/*
 * Shows the view model's site name in a TextView and makes the site name container clickable,
 * routing clicks to the activity's onClickSiteName. Setters and view-model property changes only
 * set bits in mDirtyFlags and request a rebind; executeBindings snapshots and clears them and
 * refreshes only views whose masks match. Bits: 0x1 view model, 0x2 listener, 0x4 and 0x8 single
 * view-model properties, 0x10 full invalidation.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;

public class ActivitySiteConfigurationBindingImpl extends ActivitySiteConfigurationBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the six views without binding expressions are listed; slots 0 to 2, the root, the
        // site name container and the site name text, are found by mapBindings through their
        // binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.site_name_group_label, 3);
        sViewsWithIds.put(R.id.site_name_separator, 4);
        sViewsWithIds.put(R.id.horizontal_separator, 5);
        sViewsWithIds.put(R.id.camera_group_label, 6);
        sViewsWithIds.put(R.id.conf_camera_list_view, 7);
        sViewsWithIds.put(R.id.add_tv_fab, 8);
    }
    @NonNull
    private final android.widget.TextView mboundView2;
    private OnClickListenerImpl mSiteNameClickListenerOnClickSiteNameAndroidViewViewOnClickListener;

    public ActivitySiteConfigurationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    @SuppressWarnings("unchecked")
    private ActivitySiteConfigurationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 1 as the local field count because the view model is observed in slot 0.
        super(bindingComponent, root, 1
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.view.View) bindings[5]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[4]
            );
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.scrollViewContainer.setTag(null);
        this.siteNameContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x10, which both masks in executeBindings include, so the next pass
                // refreshes the text and the click handling.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 28 and 45 are the same ids the matching setters pass to notifyPropertyChanged; any other
        // id is refused by returning false.
        if (28 == variableId) {
            setSiteNameClickListener((com.dortedex.acc.configuration.site.SiteConfigurationActivity) variable);
        }
        else if (45 == variableId) {
            setViewModel((com.dortedex.acc.configuration.site.SiteConfigurationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSiteNameClickListener(@Nullable com.dortedex.acc.configuration.site.SiteConfigurationActivity SiteNameClickListener) {
        this.mSiteNameClickListener = SiteNameClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.dortedex.acc.configuration.site.SiteConfigurationViewModel ViewModel) {
        // Registers this binding as an observer of the new view model in local slot 0, dropping
        // the previous registration, so its property changes reach onFieldChange with localFieldId
        // 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.dortedex.acc.configuration.site.SiteConfigurationViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.dortedex.acc.configuration.site.SiteConfigurationViewModel ViewModel, int fieldId) {
        // Field id 0 marks a whole-object change like a new view model; 29 sets 0x4, checked only
        // by the 0x17 mask, so click handling is refreshed; 27 sets 0x8, checked only by 0x19, so
        // just the text is rewritten. Other ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 27) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a setter that runs during this pass sets
        // fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelSiteName = null;
        com.dortedex.acc.configuration.site.SiteConfigurationActivity siteNameClickListener = mSiteNameClickListener;
        boolean viewModelSiteNameConfigurationClickable = false;
        OnClickListenerImpl siteNameClickListenerOnClickSiteName = null;
        com.dortedex.acc.configuration.site.SiteConfigurationViewModel viewModel = mViewModel;

        // 0x17 covers view model, listener, field 29 and full invalidation. Example: after only
        // setSiteNameClickListener the flags are 0x2, which passes this mask but not 0x19, so the
        // text is left alone.
        if ((dirtyFlags & 0x17L) != 0 && siteNameClickListener != null) {
            // reuse the cached listener stub, pointed at the current activity
            if (mSiteNameClickListenerOnClickSiteNameAndroidViewViewOnClickListener == null) {
                mSiteNameClickListenerOnClickSiteNameAndroidViewViewOnClickListener = new OnClickListenerImpl();
            }
            siteNameClickListenerOnClickSiteName = mSiteNameClickListenerOnClickSiteNameAndroidViewViewOnClickListener.setValue(siteNameClickListener);
        }
        if ((dirtyFlags & 0x1fL) != 0) {
            // With no view model the clickable flag stays false and the site name stays null.
            if ((dirtyFlags & 0x17L) != 0 && viewModel != null) {
                viewModelSiteNameConfigurationClickable = viewModel.getSiteNameConfigurationClickable();
            }
            if ((dirtyFlags & 0x19L) != 0 && viewModel != null) {
                viewModelSiteName = viewModel.getSiteName();
            }
        }
        if ((dirtyFlags & 0x19L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelSiteName);
        }
        if ((dirtyFlags & 0x17L) != 0) {
            // setOnClick both sets the listener, possibly null, and applies the clickable flag, so
            // without a view model the container is not clickable even when a listener exists.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.siteNameContainer, siteNameClickListenerOnClickSiteName, viewModelSiteNameConfigurationClickable);
        }
    }
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.dortedex.acc.configuration.site.SiteConfigurationActivity value;
        /**
         * Returning null for a null activity lets the caller attach no listener at all rather than
         * one that would call through null.
         */
        public OnClickListenerImpl setValue(com.dortedex.acc.configuration.site.SiteConfigurationActivity value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickSiteName(arg0); 
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
