package com.dortedex.acc.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dortedex.acc.whatsnew.FeatureItemViewModel;

/**
 * Binds one what's-new page. Layout contract (fragment_whats_new_item): a LinearLayout root tagged
 * "layout/fragment_whats_new_item_0" holding an ImageView tagged "binding_1" (src from
 * feature.image), a TextView tagged "binding_2" (text from feature.title) and a TextView tagged
 * "binding_3" (text from feature.description). FeatureItemViewModel is a plain object with the
 * getters getImage(), getTitle() and getDescription(); it is not observed, so its values are read
 * again only when a feature is set or everything is invalidated. Dirty bits: 0x1 feature, 0x2
 * full rebind.
 */
public class FragmentWhatsNewItemBindingImpl extends FragmentWhatsNewItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    // listeners

    public FragmentWhatsNewItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 is the root, 1 the image, 2 the title and 3 the description.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentWhatsNewItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local fields: the feature is a plain object and is not observed.
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-rebind bit; it is part of every mask in executeBindings.
                mDirtyFlags = 0x2L;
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
        // 6 is the id of the feature variable
        if (6 == variableId) {
            setFeature((FeatureItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFeature(@Nullable FeatureItemViewModel Feature) {
        // Not an observable, so there is no registration: only the field and the dirty bit.
        this.mFeature = Feature;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no local field can report a change.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String featureDescription = null;
        java.lang.String featureTitle = null;
        Drawable featureImage = null;
        FeatureItemViewModel feature = mFeature;

        // 0x3 is 0x1 and 0x2 together: feature replaced or full rebind.
        if ((dirtyFlags & 0x3L) != 0) {



                if (feature != null) {
                    // read feature.description
                    featureDescription = feature.getDescription();
                    // read feature.title
                    featureTitle = feature.getTitle();
                    // read feature.image
                    featureImage = feature.getImage();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // With no feature (the first pass, before onBindViewHolder), the views are cleared.
            ImageViewBindingAdapter.setImageDrawable(this.mboundView1, featureImage);
            TextViewBindingAdapter.setText(this.mboundView2, featureTitle);
            TextViewBindingAdapter.setText(this.mboundView3, featureDescription);
        }
    }
    // Listener Stub Implementations
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): feature
        flag 1 (0x2L): null
    flag mapping end*/
}
